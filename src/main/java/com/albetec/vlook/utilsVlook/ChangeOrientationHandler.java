package com.albetec.vlook.utilsVlook;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.albetec.vlook.ui.TrafficUpload;

/**
 * Receives OrientationSensorListener's messages on the activity's main thread and stores the
 * orientation (1 portrait, 2 landscape, 3 reverse landscape) in TrafficUpload.screenOrientation,
 * which decides how a taken photo is rotated.
 */
public class ChangeOrientationHandler extends Handler {

	public ChangeOrientationHandler(Activity activity) {
		super(activity.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		TrafficUpload.screenOrientation = msg.what;
	}
}
