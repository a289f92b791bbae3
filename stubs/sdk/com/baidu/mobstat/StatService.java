/*
 * Baidu's SDK records these calls as page statistics for its analytics; here each one ends at a
 * log line.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu mobstat's StatService (analytics): only logs the page events.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(Context context, String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(Context context, String page) {
		Log.d(TAG, "onPageEnd " + page);
	}
}
