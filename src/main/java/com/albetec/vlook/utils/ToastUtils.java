/*
 * Shows a toast right away. show's duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
