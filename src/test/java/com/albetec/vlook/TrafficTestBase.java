package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.ui.MainTabActivity;
import com.albetec.vlook.ui.TrafficTextTabsActivity;
import com.albetec.vlook.utils.Common;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Screens and gestures the traffic tests share. */
public abstract class TrafficTestBase extends VroadTest {

	protected MyApplication app;
	protected ActivityController<MainTabActivity> main;

	@Before
	public void freshApp() {
		app = MyApplication.getInstance();
		// a freshly started app has had no click yet
		ReflectionHelpers.setStaticField(Common.class, "lastClickTime", 0L);
	}

	/** The member as the app keeps a stored login (read at start). */
	protected void login(String uid) {
		app.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
		app.initInfo();
	}

	/** The position the app's start finds, through its location service. */
	protected void locate() throws Exception {
		Robolectric.buildService(LocationService.class).create();
		waitFor(() -> !app.street.isEmpty());
	}

	/** Tab 1 of the main tabs, with the list of its first page loaded. */
	protected TrafficTextTabsActivity trafficTab() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup();
		main.get().getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		final TrafficTextTabsActivity tabs = (TrafficTextTabsActivity) main.get().getCurrentActivity();
		waitFor(() -> list(tabs, 0) != null && list(tabs, 0).getAdapter() != null);
		return tabs;
	}

	/** The report list of a page of the traffic tabs (null until that page is made). */
	protected static ListView list(TrafficTextTabsActivity tabs, int page) {
		Fragment fragment = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		return fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** A row as the list shows it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Drags the pull-to-refresh view: down from the list's top, or up from its bottom. */
	protected static void pull(View pullView, boolean down) {
		int from = down ? 20 : 180, to = down ? 500 : -300, step = down ? 40 : -40;
		long t = SystemClock.uptimeMillis();
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, from + step, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** The screen the activity started last, as the host starts it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
