/*
 * Stand-in for the Tencent XG push SDK's XGPushManager (not the real SDK): nothing leaves the machine.
 * registerPush answers onSuccess(token, 0) later on the main thread; setTag only keeps the tag.
 * Pushes reach the app as broadcasts described in XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess("vlook-token-" + (account == null ? "device" : account), 0);
			}
		});
	}

	public static void setTag(Context context, String tag) {
		synchronized (tags) {
			tags.add(tag);
		}
	}
}
