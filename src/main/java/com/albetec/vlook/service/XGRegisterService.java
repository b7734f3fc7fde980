package com.albetec.vlook.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.ui.AppStart;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * Started by XGMessageReceiver when XG push registration failed: registers once more, the same way
 * AppStart does, stores the token on success and stops itself.
 */
public class XGRegisterService extends Service {
	private SharePreferenceUtil sharePreferenceUtil;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sharePreferenceUtil = MyApplication.getInstance().getSpUtil();
		if (sharePreferenceUtil.getUid().isEmpty()) {
			XGPushManager.registerPush(getApplicationContext(), callback);
		} else {
			XGPushManager.registerPush(getApplicationContext(),
					AppStart.changeuid(sharePreferenceUtil.getUid()), callback);
		}
		return START_NOT_STICKY;
	}

	private XGIOperateCallback callback = new XGIOperateCallback() {
		// data is the device token.
		@Override
		public void onSuccess(Object data, int flag) {
			sharePreferenceUtil.setXGTokenId(String.valueOf(data));
			stopSelf();
		}

		@Override
		public void onFail(Object data, int errCode, String msg) {
			stopSelf();
		}
	};
}
