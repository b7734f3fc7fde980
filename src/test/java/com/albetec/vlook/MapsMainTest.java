/*
 * Tests the main screen built straight from its activity class: the unread-report badge, the usage
 * stats sent on start, the offer of a newer version with its storage check, voice search opened by
 * the proximity sensor, and the exit dialog. Tests seed the server store or the shadowed system
 * services before open, so the screen finds that data as it starts. Views are found by tag on the
 * decor view or by id. Outcomes are read from dialogs, toasts, started intents and stored rows.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.vlook.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.Map;

/** The old main screen: nothing in the app starts it, the host starts it through its manifest entry. */
public class MapsMainTest extends MapsBase {

	private Main open() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * Searches the whole window for a view carrying the given tag, for views the test reaches by
	 * tag rather than by id.
	 */
	private static View tagged(Main main, String tag) {
		return main.getWindow().getDecorView().findViewWithTag(tag);
	}

	@Test
	public void unreadReportsAndUsageStats() throws Exception {
		// Marks now as the last read time. Both seeded reports carry an addtime one minute later,
		// in Unix seconds, so the badge should count 2.
		MyApplication.getInstance().setLastTraffictextTime();
		for (int i = 0; i < 2; i++) {
			Map<String, Object> report = new HashMap<String, Object>();
			report.put("title", "新路况" + i);
			report.put("addtime", String.valueOf(System.currentTimeMillis() / 1000 + 60));
			server.store.insert("traffic", report);
		}
		Main main = open();
		TextView badge = (TextView) tagged(main, "traffictext_pop");
		// The condition waits for two separate results of starting the screen: the badge turning
		// visible and a stats row arriving in the store.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && !server.store.where("stats", null, null).isEmpty());
		assertEquals("2", badge.getText().toString());
		Map<String, Object> stat = server.store.find("stats", null, null);
		assertEquals("1.0", stat.get("version"));
		assertEquals("1", stat.get("PhoneOS"));

	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception {
		Map<String, Object> release = new HashMap<String, Object>();
		release.put("version", "2.0");
		release.put("message", "地图更准了");
		server.store.insert("versions", release);
		Main main = open();
		// The version offer comes after start, so the test waits for the dialog instead of reading
		// it at once.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("微路有新的版本啦,V2.0", shadowOf(offer).getTitle().toString());
		assertEquals("地图更准了", shadowOf(offer).getMessage().toString());

		// With storage removed, the download is refused with a toast. Once storage is mounted and
		// free space is registered, the same button starts DownAPKService.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("内存卡不可用或者空间不足...请检查后再进行下载！", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.albetec.vlook.service.DownAPKService", shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bringingThePhoneToTheEarOpensTheSpokenStation() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		Main main = open();
		// The first opening takes two readings of 5. Later, a single further reading brings the
		// dialog back.
		for (int reading = 0; reading < 2; reading++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		}
		Dialog recognizer = ShadowDialog.getLatestDialog();
		((EditText) recognizer.findViewById(android.R.id.edit)).setText("打开950音乐");
		recognizer.findViewById(android.R.id.button1).performClick();
		assertEquals("com.albetec.vlook.ui.RadioActivity", screen(next(main)));

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		recognizer = ShadowDialog.getLatestDialog();
		((EditText) recognizer.findViewById(android.R.id.edit)).setText("今天天气");
		recognizer.findViewById(android.R.id.button1).performClick();
		assertEquals("没有找到您要的内容。", toast());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Main main = open();
		// Back does not leave at once. It opens a confirm dialog, and only that dialog's yes
		// button finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出微路吗？", ((TextView) exit.findViewById(R.id.exit_content)).getText().toString());
		exit.findViewById(R.id.bt_exit_yes).performClick();
		assertTrue(main.isFinishing());
	}
}
