package com.wg.wagua.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 列表刷新时间：按 key 保存当前时间（毫秒），由 MUtils.getFriendlyTime 读取。
 */
public class LocalDataUtil {
	static final String NAME_TIME = "refreshTime";

	public static void saveTime(Context context, String key) {
		SharedPreferences.Editor ed = context.getSharedPreferences(NAME_TIME,
				Context.MODE_PRIVATE).edit();
		ed.putLong(key, System.currentTimeMillis());
		ed.commit();
	}

	/** 未保存过时返回 0 */
	static long getTime(Context context, String key) {
		return context.getSharedPreferences(NAME_TIME, Context.MODE_PRIVATE)
				.getLong(key, 0);
	}
}
