/*
 * Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (not the real SDK). A push is a broadcast
 * with action ACTION_PUSH_MESSAGE and the extras below; the extra KIND picks the callback:
 * "register" (EXTRA_TOKEN), "unregister", "settag"/"deletetag" (EXTRA_TAG), "showed", "clicked",
 * "deleted" (notification cleared), anything else or none = a text message (onTextMessage).
 * EXTRA_ERROR_CODE (int, default SUCCESS) goes to the *Result callbacks.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts with any other action return without a callback; "clicked" and "deleted" both reach
 * onNotifactionClickedResult, told apart only by the type in XGPushClickedResult, and the error
 * code goes only to the register, unregister and tag callbacks.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String EXTRA_KIND = "kind";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG = "tag";
	public static final String EXTRA_ERROR_CODE = "error_code";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			return;
		}
		String kind = intent.getStringExtra(EXTRA_KIND);
		int error = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if ("register".equals(kind)) {
			onRegisterResult(context, error, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
		} else if ("unregister".equals(kind)) {
			onUnregisterResult(context, error);
		} else if ("settag".equals(kind)) {
			onSetTagResult(context, error, intent.getStringExtra(EXTRA_TAG));
		} else if ("deletetag".equals(kind)) {
			onDeleteTagResult(context, error, intent.getStringExtra(EXTRA_TAG));
		} else if ("showed".equals(kind)) {
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
		} else if ("clicked".equals(kind) || "deleted".equals(kind)) {
			long type = "clicked".equals(kind) ? XGPushClickedResult.NOTIFACTION_CLICKED_TYPE
					: XGPushClickedResult.NOTIFACTION_DELETED_TYPE;
			onNotifactionClickedResult(context, new XGPushClickedResult(type, title, content, custom));
		} else {
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
		}
	}

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
