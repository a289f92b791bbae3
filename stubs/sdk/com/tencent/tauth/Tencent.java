package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ SDK's Tencent: answers as when the QQ app is not on the device
 * (login and share report an error through the listener).
 */
public class Tencent {
	public static final String NOT_INSTALLED = "未安装QQ客户端";
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ not installed", NOT_INSTALLED));
		return -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ not installed", NOT_INSTALLED));
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token.getAccessToken()) && !TextUtils.isEmpty(token.getOpenId());
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	/**
	 * expiresIn is dropped, so no expiry is kept and isSessionValid checks only that both values
	 * are non-empty; the QQ SDK's setAccessToken stores the expiry as well.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken);
	}

	/** QQ 不在时不会有结果返回 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}
}
