/*
 * Saves and loads a Weibo OAuth2 token in a private SharedPreferences file, stored as four keys.
 * writeAccessToken and readAccessToken must use the same key names for a saved token to read back
 * intact.
 */
package com.wg.wagua.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存、读取微博的 Token（SharedPreferences）。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token writes nothing and leaves any saved token as it was.
		if (null == context || null == token) {
			return;
		}
		SharedPreferences.Editor ed = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		ed.putString(KEY_UID, token.getUid());
		ed.putString(KEY_ACCESS_TOKEN, token.getToken());
		ed.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		ed.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes to disk synchronously, so the token can be read back right after this
		// call.
		ed.commit();
	}

	/** 没有保存过时返回空 Token（isSessionValid 为 false） */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (null == context) {
			return token;
		}
		SharedPreferences shared = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Missing keys read back as empty strings and an expiry time of 0.
		token.setUid(shared.getString(KEY_UID, ""));
		token.setToken(shared.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(shared.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(shared.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
