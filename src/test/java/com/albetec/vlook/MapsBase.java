package com.albetec.vlook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.albetec.vlook.utils.AudioUtils;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Helpers of the maps and ask-the-way tests: taps, held record buttons, toasts, started screens. */
abstract class MapsBase extends VroadTest {

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** A finger tap in the middle of the view. */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Holds a record button for ms, sliding up by slide pixels before letting go. The app times the
	 * hold with the wall clock (System.currentTimeMillis), so the finger really stays down that long.
	 * The host's microphone: Robolectric's recorder writes no file, so the clip is written here.
	 */
	static void hold(View button, long ms, float slide) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(button, MotionEvent.ACTION_DOWN, 10, 100);
		Field recorder = AudioUtils.class.getDeclaredField("mediaRecorder");
		recorder.setAccessible(true);
		String clip = shadowOf((MediaRecorder) recorder.get(null)).getOutputPath();
		Files.write(Paths.get(clip), "#!AMR\n".getBytes());
		touch(button, MotionEvent.ACTION_MOVE, 10, 100 - slide);
		Thread.sleep(ms);
		touch(button, MotionEvent.ACTION_UP, 10, 100 - slide);
	}
}
