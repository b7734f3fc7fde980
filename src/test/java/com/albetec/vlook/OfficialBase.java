package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the official-notice, user-page, report-list and private-letter tests. Gestures (pulling a
 * list, holding a record button with the host's microphone) are the chat tests' (TalkBase).
 */
abstract class OfficialBase extends VroadTest {

	/** The device: its SD card is in (recordings go there). */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Signs uid in the way Login leaves it ("" signs out). */
	static void login(String uid) {
		TalkBase.login(uid);
	}

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		return TalkBase.open(screen, extras);
	}

	/** The screen the activity started last; opened, with the intent it was given. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return TalkBase.open(screen, started(from, screen));
	}

	static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static ListView list(View parent) {
		return (ListView) parent.findViewById(android.R.id.list);
	}

	static ListView list(Activity screen) {
		return list(screen.getWindow().getDecorView());
	}

	/** The row as the list shows it (scrolled into view). */
	static View row(ListView list, int position) {
		return TalkBase.rowView(list, position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Answers the confirm dialog the app shows last: yes. */
	static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The service the app started last (a clip to play: its path). */
	static Intent service() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}
}
