/*
 * Second login step: it shows the phone number passed from LoginActivity, counts 60 seconds down
 * on a label and sends the typed code with the phone to the server. A non-empty userId in the
 * reply is saved, MainActivity opens, and both this screen and LoginActivity close. An empty
 * userId means the number is not registered. If a push client id is stored, initData also
 * registers it with the server under the stored user id, and the back button clears stored login
 * data before closing.
 */
package com.wg.wagua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.common.WGApplication;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.http.HttpRequest;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.SPUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二次登录
 *
 */
public class LoginCodeActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.tv_login_code_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_login_code_phone)
	private TextView tvPhone;
	@ViewInject(R.id.btn_login_code_wagua)
	private Button btnWagua;
	@ViewInject(R.id.et_login_code_phone)
	private EditText etCode;

	/**
	 * Seconds shown in tvTime. Unlike LoginActivity, this countdown stops at 0 without enabling or
	 * changing any other view.
	 */
	private int time = 60;

	private String phone;
	/**
	 * Starts empty, so a reply without a readable userId leaves it empty and triggers the
	 * not-registered toast.
	 */
	private String userId = "";  //初始值为空，服务器核对验证码后给出

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_login_code);
	}

	@Override
	public void initView() {
		ViewUtils.inject(context);
		llLeftBack.setOnClickListener(this);
		tvTitle.setText("获取验证码");
		// Starts the countdown; handler already exists because field initialisers run before
		// initView.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		btnWagua.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			phone = bundle.getString("phone");
			
			String cid = SPUtil.getStringContent(context, SPUtil.CLIENTID_NAME, SPUtil.CLIENTID_NAME);
			// Nothing is sent to the push endpoint when no client id has been stored.
			if (!TextUtils.isEmpty(cid)) {  //个推
				geTui(cid,context);
			}
		}
		tvPhone.setText("+86 " + phone);
	}

	/**
	 * 个推
	 */
	public void geTui(String cid,Context context) {
        WGApplication app = WGApplication.getInstance();
        HttpRequest getReQuest = app.GetReQuest();
        // The URL path is the stored user id and the client id joined by a slash. The request goes
        // through the application-wide HttpRequest instead of the activity's request.
        String url = Constants.WAGUA_GETUI
                + UserLoginInfoShared.getUserInfo(context).Id
                + "/" + cid;
        getReQuest.doQuestByPostMethod(url, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data --> " + data);
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo+"  :  "+errorMsg);
            }
        });
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			// Going back clears both the login-info store and the saved user id, so the user
			// returns to LoginActivity logged out.
			UserLoginInfoShared.clearLoginInfo(context);
			SPUtil.clearData(context, SPUtil.USER_ID_NAME);
			finish();
			break;
		case R.id.btn_login_code_wagua:
			String etcode = etCode.getText().toString();
			if (TextUtils.isEmpty(etcode)) {
				MUtils.toast(context, "验证码不能为空");
				return;
			}
			HttpParams params = new HttpParams(); // 服务器核对验证码，对了才给 userId
			// Phone and code are added by position, phone first, so their order must match what
			// the endpoint expects.
			params.add(phone);
			params.add(etcode);
			request.doQuestByGetMethod(Constants.WAGUA_LOGIN2_CODE, params, new HttpCallBackListener() {
				@Override
				public void requestSuccess(String data) {
					try {
						// A reply without userId throws here. The exception is printed and userId
						// keeps its earlier value, normally empty, so the check below shows the
						// toast.
						userId = new JSONObject(data).getString("userId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(userId)) {
						MUtils.toast(context, "号码没有注册,请先注册!");
						return;
					}
					SPUtil.saveContent(context, SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY, userId);
					MUtils.startActivity(context, MainActivity.class);
					// Closes the LoginActivity still on the back stack through the shared activity
					// manager, so pressing back from MainActivity does not return to login.
					appManager.finishActivity(LoginActivity.class);
					finish();
				}

				@Override
				public void requestFailed(String errorNo, String errorMsg) {
					MUtils.toast(context, errorMsg);
				}
			});
			break;
		}
	}

	/**
	 * Each tick posts one decrement a second later and sends message 1 again. When time reaches 0
	 * the chain stops, and the label stays at 0s.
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
							tvTime.setText(time + "s");
							handler.sendEmptyMessage(1);
						}
					}, 1000);
				}
				break;
			}
		};
	};

	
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
