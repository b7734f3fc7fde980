/*
 * Launches the splash screen, advances the main looper past its delay and follows the started
 * intent into the tabbed main screen. It then waits until the talk tab's list has loaded its three
 * rows from the test server and checks the second row.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.ui.AppStart;
import com.albetec.vlook.ui.MainTabActivity;
import com.albetec.vlook.ui.TalkRecentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends VroadTest {

	@Test
	public void splashShowsTheVersionThenTheMainTabsWithTheChatGroups() throws Exception {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertEquals("V1.0", ((TextView) start.findViewById(R.id.version)).getText().toString());
		// Idling three seconds of the main looper's clock runs the splash screen's delayed start
		// of the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		// Building the main tabs from the captured intent reproduces what the splash screen
		// started.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// The tab host holds four tabs and opens on the talk tab, whose child activity is cast
		// below.
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		final TalkRecentActivity talk = (TalkRecentActivity) main.getCurrentActivity();
		final ListView list = (ListView) talk.findViewById(R.id.appmainselectactivity_listview);
		// the newest news item, then the chat groups, newest first
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("路况快报", ((java.util.Map<?, ?>) TalkRecentActivity.adapter.getItem(1)).get("title"));
	}
}
