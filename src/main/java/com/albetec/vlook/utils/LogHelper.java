/*
 * Writes error, warning and debug logs under one tag. String.valueOf makes a null message log as
 * "null".
 */
package com.albetec.vlook.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogHelper {

	private static final String TAG = "vlook";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
