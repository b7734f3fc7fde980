package com.albetec.vlook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.broadcast.XGMessageReceiver;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Helpers of the chat tests: the user, the screens, the other user (through the server) and the device. */
abstract class TalkBase extends VroadTest {

	/** The host's microphone: the clip the app records into exists (a few AMR bytes). */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		protected void setOutputFile(String path) {
			super.setOutputFile(path);
			write(path, "#!AMR\n<voice>");
		}
	}

	/**
	 * The host's media store, holding one picture: the file last scanned (the camera's output file,
	 * which the app hands over as a file:// URI) or the one a test puts in the gallery.
	 */
	public static class DeviceMedia extends ContentProvider {
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void freshDevice() {
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		// a fresh app process: no chat screen listens for pushes yet; the SD card is in
		XGMessageReceiver.XGList.clear();
		XGMessageReceiver.XGOneList.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs uid in the way Login leaves it: the stored uid, read by the app. */
	static void login(String uid) {
		app().getSharedPreferences(ConfigUtils.Apk, 0).edit().putString("uid", uid).commit();
		MyApplication.getInstance().initInfo();
	}

	static Intent intent(Class<?> screen, String... extras) {
		Intent intent = new Intent(app(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The other user does something: a call to the server as they would make it. */
	static Map<String, String> post(String call, String... values) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < values.length; i += 2) {
			params.addBodyParameter(values[i], values[i + 1]);
		}
		return Common.str2mapstr(HttpUtils.httpPost(ConfigUtils.baseurl + "index.php?" + call, params));
	}

	/** A text of the older talk API, stored as the server keeps it: to a public room (type, no to) or to one user (to). */
	void say(String from, String to, String type, String text) {
		Map<String, Object> talk = new HashMap<String, Object>();
		talk.put("uid", from);
		talk.put("to_uid", to);
		talk.put("type", type);
		talk.put("message", text);
		talk.put("audio", "");
		talk.put("audio_time", "");
		talk.put("thumb", "");
		server.store.insert("talks", talk);
	}

	/** The XG service delivers a push (its custom content) as the XG stand-in does. */
	static void push(String customContent) {
		app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "微路").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent));
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> row(ListView list, int position) {
		return (Map<String, String>) list.getAdapter().getItem(position);
	}

	/** The row as the list shows it (scrolled into view). */
	static View rowView(ListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, position), position, position);
	}

	static void tap(ListView list, int position) {
		list.performItemClick(rowView(list, position), position, position);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, String text) {
		((TextView) screen.findViewById(R.id.message)).setText(text);
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Chooses the dialog's list entry. */
	static void choose(String entry) {
		AlertDialog dialog = dialog();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			if (entry.equals(dialog.getListView().getItemAtPosition(i))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Holds the button for ms milliseconds; moved=true slides the finger 200 px away before letting go. */
	static void hold(View button, long ms, boolean moved) throws InterruptedException {
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20));
		Thread.sleep(ms);
		if (moved) {
			button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 220));
		}
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, moved ? 220 : 20));
	}

	/** Scrolls the list to its top and pulls it down (older messages), or to its bottom and pulls it up (the newest again). */
	static void pull(View pullList, boolean down) {
		int from = down ? 100 : 300, to = down ? 500 : -100;
		ListView list = (ListView) pullList.findViewById(android.R.id.list);
		list.setSelection(down ? 0 : list.getCount() - 1);
		idle();
		pullList.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from));
		pullList.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, from + (down ? 30 : -30)));
		pullList.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to));
		pullList.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to));
	}

	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0);
	}

	/** A file on the device (a photo taken or picked). */
	static File write(String path, String content) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes("UTF-8"));
			return file;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
