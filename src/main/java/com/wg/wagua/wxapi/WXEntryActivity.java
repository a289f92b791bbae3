/*
 * Handles the results WeChat sends back to the app. After a login it trades the returned code for
 * an openid and access token, fetches the user's profile, and posts that profile to the app's
 * register endpoint; after a share it shows a toast. Control runs onResp → getResult → handler →
 * getUID → handler → getRegister, and each HTTP callback hands its result on through the shared
 * handler. All three network calls use the request field set in onCreate, so onCreate must run
 * before any of them.
 */
package com.wg.wagua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.common.WGApplication;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.http.HttpRequest;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private HttpRequest request;
	/**
	 * Message "what" codes for the handler: the first step carries a Bundle with openid and
	 * access_token, the second carries the raw profile JSON string.
	 */
	protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
	protected static final int RETURN_NICKNAME_UID = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			request = WGApplication.getInstance().GetReQuest() ;
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
			// Dispatches the launching intent to onReq or onResp on this activity.
			api.handleIntent(getIntent(), this);
		} catch (NullPointerException  e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		// 微信登陆返回的时SendAuth.Resp 微信分享类型时 SendMessageToWX.Resp
		if (baseResp instanceof SendAuth.Resp) {
			SendAuth.Resp resp = (SendAuth.Resp) baseResp;
			// Only ERR_OK starts the code exchange; finish() is called right away either way, and
			// the exchange carries on through its callbacks.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) { // 拒绝或取消授权时没有 code
				getResult(resp.token);
			}
			finish();
		}else if (baseResp instanceof SendMessageToWX.Resp) {
			SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
			// Only shares sent with the transaction "wagua_detail" get a toast, and any other
			// result code shows nothing.
			if (baseResp.transaction.equals("wagua_detail")) {
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					MUtils.toast(this, "分享成功 ");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					MUtils.toast(this, "分享拒绝   ");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					MUtils.toast(this, "分享取消   ");
					break;
				default:
					break;
				}
			} 
			finish();
		}
	}
	/**
	 * The token argument is the authorization code from SendAuth.Resp and fills the code
	 * parameter.
	 */
	private void getResult(String token) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" + "&secret="
				+ "YOUR_WECHAT_APP_SECRET" + "&code=" + token +"&grant_type=authorization_code";
		request.doQuestByGetMethodGetAllJson(url, new HttpCallBackListener() {
			
			@Override
			public void requestSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// getString throws JSONException when a field is absent, as in an error
						// reply without openid, and that exception text is shown in a toast.
						String openid = obj.getString("openid").trim();
						String access_token = obj.getString("access_token").trim();
						
						// Sends the values to the handler so that getUID is started from the
						// handler's thread rather than from the HTTP callback.
						Message msg = handler.obtainMessage();
						msg.what = RETURN_OPENID_ACCESSTOKEN;
						Bundle data = new Bundle();
						data.putString("openid", openid);		
						data.putString("access_token", access_token);
						msg.obj = data;		
						handler.sendMessage(msg);
						
					}catch (JSONException e) {
						MUtils.toast(WXEntryActivity.this, e.toString());
						e.printStackTrace();
					}
				}
			}
			@Override
			public void requestFailed(String errorNo, String strMsg) {
				MUtils.toast(WXEntryActivity.this, errorNo + " : " +strMsg);
			}
		});
	}
	
	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity, which is
	 * the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RETURN_OPENID_ACCESSTOKEN:
				Bundle data=(Bundle)msg.obj;
				String access_token=data.getString("access_token");
				String openid=data.getString("openid");
				getUID(openid,access_token);
				break;
			case RETURN_NICKNAME_UID:
				String result = (String) msg.obj;
				try {
					String image = "";
					String username = "";
					String mobile = "";
					// Defaults are used for any field the profile lacks: empty strings and sex 1.
					// An empty result registers with all defaults.
					int  sex = 1 ;
					if (!TextUtils.isEmpty(result)) {
						JSONObject wgobj = new JSONObject(result);
						if (wgobj.has("headimgurl")) {
							image = wgobj.getString("headimgurl");
						}
						if (wgobj.has("nickname")) {
							username = wgobj.getString("nickname");
						}
						if (wgobj.has("sex")) {
							sex = wgobj.getInt("sex");
						}
						if (wgobj.has("unionid")) {
							// The unionid goes into the value that getRegister sends under the key
							// "phone".
							mobile = wgobj.getString("unionid");
						}
						if (wgobj.has("id")) {
							wgobj.getString("id");
						}
					}
					getRegister(image,mobile, username,sex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	private void getUID(String openid,String access_token) {
		// Uses the openid and access token from the first step; a non-empty reply is passed on
		// unparsed.
		String url="https://api.weixin.qq.com/sns/userinfo?access_token="+ access_token +"&openid="+ openid;
		request.doQuestByGetMethodGetAllJson(url, new HttpCallBackListener() {
			@Override
			public void requestSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try{
						Message msg = handler.obtainMessage();
						msg.what = RETURN_NICKNAME_UID;
						msg.obj = result;
						handler.sendMessage(msg);
					}catch (Exception e){  
						e.printStackTrace();
					}  
				}
			}
			@Override
			public void requestFailed(String errorNo, String strMsg) {
				MUtils.toast(WXEntryActivity.this, errorNo + " : " +strMsg);
			}
		});
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		api.handleIntent(intent, this);
		// setIntent makes later getIntent calls return this newer intent.
		setIntent(intent);
	}
	
	/**
	 * Builds a JSON object with the keys nick, icon, sex and phone, and posts it as "value" with
	 * baseKey "user". For example, nickname "A" and sex 2 give nick "A" and sex 2, with an empty
	 * icon if none was found.
	 */
	public void getRegister(String image,String mobile,String username,int sex){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nick", username);
		map.put("icon", image);
		map.put("sex", sex );
		map.put("phone", mobile);
		Gson gson = new Gson();
		String json = gson.toJson(map);
		
		HttpParams params = new HttpParams();
		params.putParams("baseKey", "user");
		params.putParams("value", json);
		request.doQuestByPostMethod(Constants.WAGUA_REGISTER, params, new HttpCallBackListener() {
			
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// getString throws when userId is absent, so MainActivity is not opened and
					// the activity stays open.
					String userId = obj.getString("userId");
					if (!TextUtils.isEmpty(userId)) {
						SPUtil.saveContent(WXEntryActivity.this, SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY, userId);
					}
					MUtils.startActivity(WXEntryActivity.this, MainActivity.class);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestFailed(String errorNo, String strMsg) {
				LogUtils.e(errorNo + "  : " +strMsg);
				// Only error code "101" gets a toast saying the account is already registered; any
				// other failure is just logged.
				if ("101".equals(errorNo)) {
					MUtils.toast(WXEntryActivity.this, "该帐号已经注册");
				}
			}
		});
	}
}
