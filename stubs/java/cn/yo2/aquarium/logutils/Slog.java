/* Stand-in for the yo2 aquarium Slog helper (not the real library): logs to android.util.Log with tag "Slog". */
package cn.yo2.aquarium.logutils;

import android.util.Log;

public class Slog {
	private static final String TAG = "Slog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
