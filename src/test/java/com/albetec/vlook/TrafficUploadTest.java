/*
 * Walks a traffic report through the upload screen from start to finish, and then through each of
 * its refusals. The login, location, orientation sensor and Weibo setting are prepared before
 * trafficTab, and the header's post menu then starts TrafficUpload; the test builds the screen
 * from that very intent. The report gets a status, text with an emoticon, a voice clip and a
 * gallery photo. After submit the test checks the row stored on the test server and the new first
 * row of the traffic list. The second test covers the login redirect, the missing status, the
 * double-tap guard, an empty report, a recording that is too short and an empty camera shot.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MainTabActivity;
import com.albetec.vlook.ui.TrafficTextTabsActivity;
import com.albetec.vlook.ui.TrafficUpload;
import com.albetec.vlook.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Installs TalkBase.Microphone as a shadow for every test in this class; the recording steps run
 * against it.
 */
@Config(shadows = TalkBase.Microphone.class)
public class TrafficUploadTest extends TrafficTestBase {

	@Before
	public void mountedStorage() {
		// Each test starts with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aReportWithWordsVoicePhotoAndStatusIsPostedAndShowsOnTheTrafficTab() throws Exception {
		login("1");
		locate();
		// also to Sina Weibo (the setting)
		app.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).edit().putInt("isopenweibo", 1).commit();
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		TrafficTextTabsActivity tabs = trafficTab();
		// the header's post menu: 上报路况
		tabs.findViewById(R.id.header_upload).performClick();
		// Item 0 of the post menu starts the upload with category 1.
		menuItem(0);
		Intent asked = shadowOf(tabs).getNextStartedActivity();
		assertEquals("1", asked.getStringExtra("category"));
		TrafficUpload upload = Robolectric.buildActivity(TrafficUpload.class, asked).setup().get();
		View screen = upload.getWindow().getDecorView();
		assertEquals("上报路况", text(screen, R.id.header_title));
		// The district and road come from the position that locate found.
		assertEquals("南宁市 青秀区", text(screen, R.id.district));
		assertEquals("民族大道", text(screen, R.id.uploadtraffic_roadLoadText));
		// heading north
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
				.setValues(new float[] { 0, 0, 0 }).build());
		// An orientation azimuth of 0 degrees is shown as the north label.
		assertEquals("正北方", text(screen, R.id.uploadtraffic_directionText));

		upload.findViewById(R.id.uploadtraffic_RD).performClick();
		assertEquals("拥堵", text(screen, R.id.uploadtraffic_roadstatusText));
		((EditText) upload.findViewById(R.id.uploadtraffic_roadcontentEdit)).setText("民族大道堵车");
		// an emoticon from the panel
		upload.findViewById(R.id.trafficupload_expressionbut).performClick();
		final ViewPager emoticons = (ViewPager) upload.findViewById(R.id.viewpager);
		waitFor(() -> emoticons.getChildCount() > 0);
		GridView page = (GridView) emoticons.getChildAt(0);
		// Item 5 of the first emoticon page adds its code, f005, to the end of the text.
		page.performItemClick(page.getChildAt(5), 5, 5);
		assertEquals("民族大道堵车f005", text(screen, R.id.uploadtraffic_roadcontentEdit));
		// back closes the panel first
		upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, emoticons.getVisibility());
		// The same back press that closed the panel must not also finish the screen.
		assertFalse(upload.isFinishing());
		// the position found again
		upload.findViewById(R.id.trafficupload_location).performClick();
		// Locating again runs asynchronously; the dialog then lists the district and street it
		// found.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("城区： 青秀区  街道： 民族大道", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// a voice clip, held for more than a second
		upload.findViewById(R.id.uploadtraffic_Textoraudio).performClick();
		View record = upload.findViewById(R.id.uploadtraffic_audio);
		assertEquals(View.VISIBLE, record.getVisibility());
		touch(record, MotionEvent.ACTION_DOWN);
		// The hold uses a real 1.1 s sleep; a hold under one second is dropped, as the second test
		// shows.
		Thread.sleep(1100);
		touch(record, MotionEvent.ACTION_UP);
		// Once a clip is kept, the record button's background becomes audio_exist.
		assertEquals(R.drawable.audio_exist, shadowOf(record.getBackground()).getCreatedFromResId());
		upload.findViewById(R.id.uploadtraffic_Textoraudio).performClick();

		// a photo picked from the gallery
		upload.findViewById(R.id.uploadtraffic_moreselectImageBut).performClick();
		upload.findViewById(R.id.trafficupload_selectimage).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(context().getCacheDir(), "gallery.png");
		// The gallery result must point to a real file, so the test resource is first copied into
		// the cache directory.
		Files.copy(getClass().getResourceAsStream("/vroad/files/static/traffic_photo.png"), photo.toPath());
		// Delivers the picker's answer to the pending request, with the file URI as data.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.uploadtraffic_photopreview).getVisibility());

		upload.findViewById(R.id.uploadtraffic_submit).performClick();
		waitFor(upload::isFinishing);
		assertTrue(ShadowToast.showedToast("发布成功！"));
		// With the Weibo setting on, a share toast follows the post; showedToast searches the
		// whole toast history, not only the latest toast.
		waitFor(() -> ShadowToast.showedToast("分享成功"));
		Map<String, Object> posted = server.store.find("traffic", null, null);
		assertEquals("民族大道堵车f005", posted.get("title"));
		assertEquals("拥堵", posted.get("typename"));
		assertEquals("1", posted.get("category"));
		assertEquals("南宁市 青秀区", posted.get("district"));
		// The street field joins the road name and the compass heading with a space.
		assertEquals("民族大道 正北方", posted.get("street"));
		// The 1.1 s hold is stored as an audio_time of 1.
		assertEquals("1", posted.get("audio_time"));
		// The test fetches the stored audio path back from the test server to check the clip's
		// content.
		assertEquals("#!AMR\n<voice>", HttpUtils.httpGet(ConfigUtils.baseurl + posted.get("audio")));
		// The stored photo name ends with an underscore followed by the picked file's name.
		assertTrue(posted.get("thumb").toString().endsWith("_gallery.png"));

		// the app lands on the traffic tab, whose list now starts with the new report
		Intent landing = shadowOf(upload).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), landing.getComponent().getClassName());
		// The landing intent goes to the existing main tabs, so the tabs and list read below are
		// the same ones as before the upload.
		main.newIntent(landing);
		assertEquals(1, main.get().getTabHost().getCurrentTab());
		// list finds the same fragment as before, so the wait sees a refresh of the list that is
		// already on screen.
		final ListView latest = list(tabs, 0);
		waitFor(() -> text(row(latest, 0), R.id.traffictext_textcontent).equals("民族大道堵车f005"));
		assertEquals(View.VISIBLE, row(latest, 0).findViewById(R.id.traffictext_image_audio).getVisibility());
		assertEquals(View.VISIBLE, row(latest, 0).findViewById(R.id.traffictext_imagecontent).getVisibility());
	}

	@Test
	public void notLoggedInNoStatusTooFastEmptyShortRecordingAndNoCameraFrames() throws Exception {
		// not logged in: the post button, and the upload screen itself, send the user to log in
		TrafficTextTabsActivity tabs = trafficTab();
		tabs.findViewById(R.id.header_upload).performClick();
		assertEquals(Login.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		// Starting TrafficUpload directly without a login also sends the user to log in, and the
		// screen finishes.
		TrafficUpload away = Robolectric.buildActivity(TrafficUpload.class, new Intent(context(), TrafficUpload.class)).setup().get();
		assertEquals(Login.class.getName(), shadowOf(away).getNextStartedActivity().getComponent().getClassName());
		assertTrue(away.isFinishing());

		login("1");
		// The table size before these attempts, used to prove that nothing gets stored.
		int reports = server.store.table("traffic").size();
		TrafficUpload upload = Robolectric.buildActivity(TrafficUpload.class,
				new Intent(context(), TrafficUpload.class).putExtra("category", "1")).setup().get();
		// no road status: a menu asks for one and 缓行 is chosen, nothing is sent
		upload.findViewById(R.id.uploadtraffic_submit).performClick();
		// Submitting with no status opens a popup whose item 0 is the prompt line; with no further
		// click, the status then reads 缓行.
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ask.isShowing());
		assertEquals(" 请选择道路状况！", text(((ListView) ask.getContentView().findViewById(R.id.listView)).getAdapter()
				.getView(0, null, null), R.id.textView));
		assertEquals("缓行", text(upload.getWindow().getDecorView(), R.id.uploadtraffic_roadstatusText));
		// tapped again at once
		upload.findViewById(R.id.uploadtraffic_submit).performClick();
		// A second submit straight afterwards trips the click-interval guard; freshApp resets the
		// last-click time, so the first tap in a test is never blocked.
		assertEquals("操作太快请稍后！", toast());
		// a moment later: a report with no words, voice or photo is refused
		Thread.sleep(900);
		upload.findViewById(R.id.uploadtraffic_submit).performClick();
		waitFor(() -> "上传失败！".equals(toast()));
		// The refused report leaves the traffic table at its earlier size.
		assertEquals(reports, server.store.table("traffic").size());

		// a recording shorter than a second is dropped
		upload.findViewById(R.id.uploadtraffic_Textoraudio).performClick();
		View record = upload.findViewById(R.id.uploadtraffic_audio);
		touch(record, MotionEvent.ACTION_DOWN);
		// A down followed at once by an up makes a recording shorter than one second.
		touch(record, MotionEvent.ACTION_UP);
		assertEquals("录音时间小于1S，请重新录制！", toast());

		// the host's surface comes up and the camera opens, but Robolectric's camera takes an empty picture
		SurfaceView preview = (SurfaceView) upload.findViewById(R.id.uploadtraffic_surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Each registered callback receives surfaceCreated, as when the surface comes up, and the
		// screen then opens its camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Registers block counts for the storage directory: 100000 in total, with 50000 free and
		// 50000 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		upload.findViewById(R.id.uploadtraffic_takephoto).performClick();
		// the shot comes back empty: the app says so and both buttons work again
		assertEquals("相机拍摄失败,请重新拍摄！", toast());
		// After the failure both buttons are enabled again for another try.
		assertTrue(upload.findViewById(R.id.uploadtraffic_takephoto).isEnabled());
		assertTrue(upload.findViewById(R.id.uploadtraffic_submit).isEnabled());
	}

	private static void menuItem(int index) {
		// Reads the most recent popup from the application's shadow, so the caller must have just
		// opened the menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.listView);
		// The click is made with no row view, and the index serves as both the position and the
		// id.
		items.performItemClick(null, index, index);
	}

	private static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		// Sends one event at point (10, 10) with the current uptime; down and up are separate
		// calls, so the caller controls how long the hold lasts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}
}
