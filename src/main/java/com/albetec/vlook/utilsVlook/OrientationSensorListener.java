package com.albetec.vlook.utilsVlook;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * From the accelerometer's x/y gravity, tells how the phone is held and sends that to the handler
 * as the message's what: 1 upright (portrait), 2 turned left (landscape, top of the phone to the
 * left), 3 turned right (reverse landscape). Only changes are sent. Lying flat or upside down sends
 * nothing, so the last orientation stays.
 */
public class OrientationSensorListener implements SensorEventListener {
	Handler handler;
	int orientation = 0;

	public OrientationSensorListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		// 平放时 x、y 都很小，不判断
		if (Math.abs(x) < 3 && Math.abs(y) < 3) {
			return;
		}
		int now;
		if (y >= Math.abs(x)) {
			now = 1;
		} else if (x >= Math.abs(y)) {
			now = 2;
		} else if (-x >= Math.abs(y)) {
			now = 3;
		} else {
			return;
		}
		if (now != orientation) {
			orientation = now;
			handler.sendEmptyMessage(now);
		}
	}

}
