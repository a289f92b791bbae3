package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils 2's LogUtils: only e(String), written to android.util.Log.
 */
public class LogUtils {
	private static final String TAG = "wagua";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
