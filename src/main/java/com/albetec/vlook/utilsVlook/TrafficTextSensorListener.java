/*
 * Treats the accelerometer as a shake detector, ignoring every other sensor type. When a reading
 * passes 18 on any axis, TrafficTextFragment.ttsUtils is set and TTSUtils.ISOPEN is false, it
 * sends message 1 to the handler given at construction and vibrates for 800 ms.
 */
package com.albetec.vlook.utilsVlook;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Vibrator;

import com.albetec.vlook.fragment.TrafficTextFragment;
import com.albetec.vlook.utils.LogHelper;

public class TrafficTextSensorListener implements SensorEventListener {
	Vibrator vibrator;
	Handler handler;
	String streettemp = "";

	public TrafficTextSensorListener(Context context, Handler handler) {
		super();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.handler = handler;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 获取传感器类型
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		// Accelerometer values are in m/s² and gravity alone is about 9.8, so a device at rest
		// never passes 18; each axis is checked on its own.
		if (Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math.abs(values[2]) > 18) // 摇晃强度
		{
			LogHelper.e("  x " + String.valueOf(Math.abs(values[0])) + "  y " + String.valueOf(Math.abs(values[1]))
					+ "  Z " + String.valueOf(Math.abs(values[2])));
			if (TrafficTextFragment.ttsUtils != null) {
				if (!TTSUtils.ISOPEN) {
					int what = 1;
					handler.sendEmptyMessage(what);
					// 震动须在权限里面添加，如果不添加程序会闪退
					vibrator.vibrate(800);
				}
			}

		}

	}

}
