package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import android.os.Environment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Helpers of the account tests: signing in as a stored member, screens, clicks, toasts, prefs. */
public abstract class AccountBase extends VroadTest {

	/**
	 * The device's SD card: mounted, always at the same place (Robolectric gives each test a new one),
	 * with the app's folder the splash makes.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File(ConfigUtils.SDcardPath).getParentFile().toPath());
		new File(ConfigUtils.SDcardPath).mkdirs();
	}

	/** What the app holds after a remembered login of this member. */
	protected static void signedIn(String uid, String nickname) {
		prefs().edit().putString("uid", uid).putString("nickname", nickname).putInt("groupid", 1).commit();
		MyApplication.getInstance().initInfo();
	}

	protected static SharedPreferences prefs() {
		return MyApplication.getInstance().getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the activity started last, with the intent it gave. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = started(from, screen);
		return open(screen, intent);
	}

	protected static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks, then waits for the toast the click leads to. */
	protected static void clickUntilToast(Activity activity, int id, String expected) throws Exception {
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> expected.equals(toast()));
	}
}
