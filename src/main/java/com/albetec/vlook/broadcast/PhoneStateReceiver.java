/*
 * Pauses and resumes the app's audio around phone calls. Each phone-state broadcast goes to
 * doReceivePhone, which maps the call state to an action: ringing and off-hook both stop
 * MmsService and, if MyApplication.myradio_music_is_open is set, send MSG 2 to the music service,
 * while idle sends MSG 4.
 */
package com.albetec.vlook.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.service.MmsService;

public class PhoneStateReceiver extends BroadcastReceiver {

	private static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
	private Intent mMSIntent;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		doReceivePhone(context, intent);

	}

	public void doReceivePhone(Context context, Intent intent) {
		String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The state comes from getCallState when the receiver runs, not from the state extra
		// carried by the broadcast, so the branch follows the device's current call state.
		int state = telephony.getCallState();
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			/* 空闲（通话结束）时恢复播放 */
			keeponVoice(context);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			/* 来电接听时的广播 */
			stopVoice(context);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			/* 来电等待接听（振铃）会产生的广播 */
			stopVoice(context);
			break;
		default:
			break;
		}
	}

	private void stopVoice(Context context) {
		// The intent is rebuilt on every call, so mMSIntent holds only the most recent stop
		// request.
		mMSIntent = new Intent(context, MmsService.class);
		context.stopService(mMSIntent);
		if (MyApplication.myradio_music_is_open) {
			Intent intent = new Intent();
			intent.setAction("com.vlook.media.MUSIC_SERVICE");
			intent.putExtra("MSG", 2);
			intent.setPackage("com.albetec.vlook");
			context.startService(intent);
		}
	}

	/**
	 * Sends MSG 4 without checking myradio_music_is_open, so every idle broadcast asks the music
	 * service to resume.
	 */
	private void keeponVoice(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.vlook.media.MUSIC_SERVICE");
		intent.putExtra("MSG", 4);
		intent.setPackage("com.albetec.vlook");
		context.startService(intent);
	}
}
