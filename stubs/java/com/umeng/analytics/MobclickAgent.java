/* Stand-in for Umeng's MobclickAgent (not the real SDK): analytics; records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
