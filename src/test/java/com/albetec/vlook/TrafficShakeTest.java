/*
 * Shakes the device with a fake accelerometer while the traffic tab is open. It checks that nearby
 * reports are read aloud in a dialog and that a help request is posted to the test server's
 * traffic table only on the first shake. The stored shake setting, the login, the location and the
 * sensor are all in place before trafficTab builds the screens.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.albetec.vlook.utilsVlook.TTSUtils;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Map;

public class TrafficShakeTest extends TrafficTestBase {

	@Test
	public void aShakeReadsNearbyReportsAloudAndAsksForHelpOnce() throws Exception {
		login("1");
		locate();
		// The shake feature is switched on through the stored setting flag before the screens
		// start.
		app.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).edit().putInt("isopenyaoyiyao", 1).commit();
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		trafficTab();

		shake(sensors, accelerometer);
		waitFor(() -> TTSUtils.ISOPEN && ttsDialog() != null);
		assertEquals("为您发布附近路况求助信息，请到求助信息栏目查看！", toast());
		Map<String, Object> help = server.store.find("traffic", null, null);
		assertEquals("民族大道路况怎么样？", help.get("title"));
		assertEquals("3", help.get("category"));
		assertEquals("张三", help.get("nickname"));
		// the dialog's button stops the reading
		ttsDialog().findViewById(R.id.traffictexttts_pop_close).performClick();
		assertFalse(TTSUtils.ISOPEN);

		// shaken again within 5 minutes: read again, but no second call for help
		shake(sensors, accelerometer);
		waitFor(() -> TTSUtils.ISOPEN);
		// The id is the same as before, so the second shake inside the interval posted no new
		// request.
		assertEquals(help.get("id"), server.store.find("traffic", null, null).get("id"));
		// the reading ends by itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(TTSUtils.ISOPEN);
	}

	private static void shake(SensorManager sensors, Sensor accelerometer) {
		// One reading with x at 25 and gravity on z is the event sent to every registered
		// listener.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 25, 3, 9.8f }).build());
	}

	/** The shown dialog of the shake reading. */
	private static Dialog ttsDialog() {
		// The shown-dialog list also keeps closed dialogs, so only a dialog that is still showing
		// and has the reading's close button is returned; null means none is open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.traffictexttts_pop_close) != null) {
				return dialog;
			}
		}
		return null;
	}
}
