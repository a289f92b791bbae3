/*
 * Login screen offering phone login plus QQ, WeChat and Weibo sign-in. Phone path: getCode asks
 * the server for a code, starts a 60-second countdown on the login button and opens
 * LoginCodeActivity with the number. QQ path: login goes to loginListener, then initOpenidAndToken
 * sets the token on the shared Tencent instance and updateUserInfo fetches the profile. mHandler
 * then parses that profile on the main thread, and getRegister posts it, saves the returned userId
 * and opens MainActivity. WeChat only sends an auth request from here, and Weibo authorisation
 * only saves the token and shows a toast.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.AccessTokenKeeper;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.tv_title_right)
	private TextView tvRight;
	@ViewInject(R.id.et_login_phone_num)
	private EditText etPhone;
	@ViewInject(R.id.btn_login)
	private Button btLogin;
	@ViewInject(R.id.tv_login_qq)
	private TextView tvQQ;
	@ViewInject(R.id.tv_login_wexin)
	private TextView tvWeiXin;
	@ViewInject(R.id.tv_login_webo)
	private TextView tvWeiBo;
	@ViewInject(R.id.tv_login_see)
	private TextView tvSee;

	/**
	 * Seconds left on the login button countdown. It is reset to 60 on each successful code
	 * request, and handler lowers it once a second.
	 */
	private int time = 60;

	// QQ
	public static Tencent mTencent;
	// webo
	public static IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Weibo auth configuration and SSO handler. The Weibo click handler rebuilds mSsoHandler if it
	 * has become null.
	 */
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	// weixin
	public static IWXAPI wxApi;
	// 个人信息
	private UserInfo mInfo;

	@Override
	public void initContentView() {
		setContentView(R.layout.actvity_login);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setVisibility(View.GONE);

		// QQ
		if (mTencent == null) {
			// mTencent is static, so it is created once and reused by later LoginActivity
			// instances. initOpenidAndToken and mHandler both depend on it being set here.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}

		// weixin
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// Unlike mTencent, wxApi is recreated and registered again every time initView runs.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// webo
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "YOUR_WEIBO_APP_SECRET");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		// Loads any previously saved Weibo token; AuthListener replaces it after a new
		// authorisation.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); 

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		btLogin.setOnClickListener(this);
		tvSee.setOnClickListener(this);
		tvWeiBo.setOnClickListener(this);
		tvWeiXin.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		llLeftBack.setOnClickListener(this);
		tvSee.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);
		tvQQ.setOnClickListener(this);
		tvRight.setText("注册");
		tvTitle.setText("登录");
	}

	@Override
	public void onClick(View v) {
		AnimationUtils.loadAnimation(context,
				R.anim.shake);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			MUtils.startActivity(context, RegisterActivity.class);
			break;
		case R.id.btn_login:
			String phone = etPhone.getText().toString();
			// Only emptiness is checked here. Any other problem with the number comes back from
			// the server, and getCode shows that error text.
			if (TextUtils.isEmpty(phone)) {
				MUtils.toast(context, "手机号码不能为空");
				return;
			}
			getCode(phone);
			break;
		// Lets the user browse MainActivity without logging in; finish removes the login screen
		// from the back stack.
		case R.id.tv_login_see:   //先看看
			MUtils.startActivity(context, MainActivity.class);
			finish();
			break;
		case R.id.tv_login_qq :   //qq登录
			onClickLogin();
			break;
		case R.id.tv_login_wexin:
			if (!wxApi.isWXAppInstalled()) {
				MUtils.toast(context, "您还没有安装微信，请先安装微信");
				return;
			}
			// The snsapi_userinfo scope asks for profile access. WeChat returns the state string
			// with its reply so the reply can be matched to this request.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wx_longin";
			wxApi.sendReq(req);
			break;
		case R.id.tv_login_webo:
			// The toast in the else branch appears only when mAuthInfo is also null, since
			// otherwise a new handler is built here.
			if (mSsoHandler == null && mAuthInfo != null) {
				mSsoHandler = new SsoHandler(context, mAuthInfo);
			}
			
			if (mSsoHandler != null) {
				mSsoHandler.authorize(new AuthListener());
			} else {
				MUtils.toast(context,"Please setWeiboAuthInfo(...) for first");
			}
			
			
			break;
		}
	}
	
	/**
	 * BaseUiListener calls this only after it has rejected null and empty responses. The token
	 * must be set first, because updateUserInfo checks isSessionValid.
	 */
	IUiListener loginListener = new BaseUiListener() {        //QQ登录
		@Override
		protected void doComplete(JSONObject values) {
			LogUtils.e("SDKQQAgentPref -->AuthorSwitch_SDK:"
					+ SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();                             //获取用户信息
		}
	};
	/**
	 * Receives QQ profile responses posted by updateUserInfo's listener, so parsing and the
	 * register request start on the main looper. A ret of 0 leads to getRegister, with the QQ open
	 * id passed in the phone parameter. Any other ret is dropped without notice, and a parse error
	 * is only printed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Object obj = msg.obj;
			try {
				JSONObject obejcet = new JSONObject(obj.toString());
				int ret = obejcet.getInt("ret");
				if (ret == 0) {
					String imageUrl = obejcet.getString("figureurl_qq_1");
					String username = obejcet.getString("nickname");
					String gender = obejcet.getString("gender");
					getRegister(imageUrl, mTencent.getOpenId(),username, gender);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Shared QQ callback: null or an empty JSON object shows a failure toast. Anything else shows
	 * a success toast and goes to doComplete, which subclasses override; the base doComplete does
	 * nothing.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				MUtils.toast(context,"登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				MUtils.toast(LoginActivity.this,"登录失败");
				return;
			}
			MUtils.toast(context,"登录成功");
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			MUtils.toast(context,e.errorDetail);
		}

		@Override
		public void onCancel() {

		}
	}

	private void onClickLogin() {
		// The result comes back through onActivityResult, which forwards it to loginListener.
		mTencent.login(this, "all", loginListener);
	}

	private void updateUserInfo() {
		// Does nothing if the token set by initOpenidAndToken is missing or no longer valid.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					// Posting to mHandler moves handling onto the thread that created it, which is
					// this activity's UI thread.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
				}
			};
			// 个人信息
			mInfo = new UserInfo(this, mTencent.getQQToken());   //获取个人信息
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * Static and writes to the static mTencent, so initView must have run first. A missing key
	 * throws and is swallowed, leaving the old token in place; both setters run only when all
	 * three values are non-empty.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	public void getCode(final String phone) {
		// The phone number is appended directly to the URL path.
		String url = Constants.WAGUA_LOGIN2_CODE + phone;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {
			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data---> " + data);
				try {
					JSONObject obj = new JSONObject(data);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone); // 验证码与 userId 由服务器在下一步核对后给出
					// Reset before message 1 is sent so each new request counts down from a full
					// 60.
					time = 60;
					handler.sendEmptyMessage(1);
					// The button stays disabled until the countdown reaches 0, so no second code
					// request can be sent during the wait.
					btLogin.setEnabled(false);
					MUtils.startActivity(context, LoginCodeActivity.class,
							bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				MUtils.toast(context, errorMsg);
			}
		});
	}

	/**
	 * Each message 1 schedules one decrement a second later, and that step sends message 1 again.
	 * Starting from 60, the label shows 59s, 58s … 0s; the next message then finds time at 0 and
	 * restores the button.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (time > 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							time--;
							btLogin.setText(time + "s");
							handler.sendEmptyMessage(1);
						}
					}, 1000);
				} else {
					btLogin.setEnabled(true);
					btLogin.setText("登录");
				}
				break;
			}
		};
	};
	
	/**
     * 微博认证授权回调类。
     * 当授权成功后，保存 Token 信息。
     */
    class AuthListener implements WeiboAuthListener {
        
        /**
         * Only a valid session is saved through AccessTokenKeeper. Otherwise the failure toast
         * adds any "code" value the bundle carried.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
	 * 完善用户资料
	 * @param imageUrl 头像
	 * @param phone 手机号
	 * @param username  用户名
	 * @param sex   性别
	 */
	public void getRegister(String imageUrl,String phone, String username, String sex) {
		// sexCode starts at 0, so a null or empty sex maps to 0, the same as 女. Only a non-empty
		// value other than 女 gives 1; for example, QQ's 男 becomes 1.
		int sexCode = 0;
		if (!TextUtils.isEmpty(sex)) {
			if ("女".equals(sex)) {   //0：女   1：男
				sexCode = 0;
			} else {
				sexCode = 1;
			}
		}

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nick", username);
		param.put("icon", imageUrl);
		param.put("sex", sexCode);
		param.put("phone", phone);

		Gson gson = new Gson();
		String json = gson.toJson(param);

		HttpParams params = new HttpParams();
		// baseKey "user" names the record type, and the JSON object travels in "value", the same
		// shape as the other requests in these screens.
		params.putParams("baseKey", "user");
		params.putParams("value", json);
		request.doQuestByPostMethod(Constants.WAGUA_REGISTER, params, new HttpCallBackListener() {
					@Override
					public void requestSuccess(String data) {
						try {
							JSONObject object = new JSONObject(data);
							// getString throws if userId is absent, which skips navigation. An
							// empty id still opens MainActivity but stores nothing.
							String userId = object.getString("userId");
							if (!TextUtils.isEmpty(userId)) {
								SPUtil.saveContent(context,SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY, userId);
							}
							MUtils.startActivity(context, MainActivity.class);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						LogUtils.e(errorNo + "  : " + errorMsg);
						// Only error 101 is shown to the user; every other error is just logged.
						if ("101".equals(errorNo)) {
							MUtils.toast(context, errorMsg);
						}
					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only these two request codes are passed to the Tencent SDK with loginListener; all
		// results also reach the superclass.
		if (requestCode == 11101
				|| requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
}
