package com.wg.wagua.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写：文件名与键名由调用方给出。
 */
public class SPUtil {
	/** 登录用户 id 的文件名与键名 */
	public static final String USER_ID_NAME = "userId";
	public static final String USER_ID_KEY = "userIdKey";
	/** 个推 clientId，文件名同时用作键名 */
	public static final String CLIENTID_NAME = "clientId";

	public static void saveContent(Context context, String fileName,
			String key, String value) {
		SharedPreferences.Editor ed = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE).edit();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * 没有存过时返回 ""，不返回 null。
	 */
	public static String getStringContent(Context context, String fileName,
			String key) {
		String value = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE).getString(key, "");
		return value == null ? "" : value;
	}

	public static void clearData(Context context, String fileName) {
		SharedPreferences.Editor ed = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE).edit();
		ed.clear();
		ed.commit();
	}
}
