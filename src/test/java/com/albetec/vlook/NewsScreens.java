package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.webkit.WebView;

import com.albetec.vlook.ui.AppCenterActivity;
import com.albetec.vlook.ui.MainTabActivity;
import com.albetec.vlook.utils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

/** Helpers of the news area's tests: the app centre tab, started screens, pulls and web pages. */
public abstract class NewsScreens extends VroadTest {

	/** The main tabs the app centre was opened in. */
	protected ActivityController<MainTabActivity> tabs;

	/** Tab 2 ("find") of the main tabs, as the user opens it. */
	protected AppCenterActivity openAppCenter() throws Exception {
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		tabs.get().getTabHost().setCurrentTab(2);
		return (AppCenterActivity) tabs.get().getCurrentActivity();
	}

	/** The user comes back to the main tabs from a screen they opened. */
	protected void backToTabs() {
		tabs.pause().stop().restart().start().resume();
	}

	/** The screen the app started last, checked to be of the given class. */
	protected static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void setPref(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	protected static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the screen draw a frame (lays out what changed). */
	protected static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The user scrolls the list to its end (1) or its top (-1). */
	protected static void scroll(AbsListView list, int direction) {
		for (int i = 0; i < 20 && list.canScrollList(direction); i++) {
			list.scrollListBy(direction * list.getHeight());
			layout();
		}
	}

	/** The user's finger drags the view by dy pixels (down > 0, up < 0) and lets go. */
	protected static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = Math.signum(dy) * 30;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + step, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + step + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + step + dy, 0));
	}

	/**
	 * What the device's WebView does with the page the app loaded: fetches it, reports it finished,
	 * and runs the script the app then loads (window.handler.show(document.body.innerHTML)) with the
	 * page's body, calling the bridge only through a method marked @JavascriptInterface.
	 */
	protected static void loadPage(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		String html = HttpUtils.httpGet(url);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("javascript:window.handler.show(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("handler");
		Method show = bridge.getClass().getMethod("show", String.class);
		if (show.isAnnotationPresent(JavascriptInterface.class)) {
			show.setAccessible(true);
			show.invoke(bridge, html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")));
		}
	}
}
