/*
 * Tests the app centre tab: its new-item badges, which come from timestamps saved in shared
 * preferences, the entries that start other screens, and the voice command. Each test opens the
 * centre with openAppCenter and then uses backToTabs to run the tab host through its lifecycle
 * again, which is when the centre redraws its badges. Since started() consumes the next started
 * intent, the checks must follow the order of the clicks.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.vlook.ui.AppCenterActivity;
import com.albetec.vlook.ui.AskWay;
import com.albetec.vlook.ui.DongMentActivity;
import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.NewsActivity;
import com.albetec.vlook.ui.RadioActivity;
import com.albetec.vlook.ui.RadioMessage;
import com.albetec.vlook.ui.SinaWeiBoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NewsAppCenterTest extends NewsScreens {

	@Test
	public void newsBadgeCountsItemsSinceTheLastVisitAndClearsOnceTheNewsAreOpened() throws Exception {
		// setPref stores strings only, so the timestamp is saved as text and read back as text.
		setPref("time_news", "1765046800"); // four items came after this
		AppCenterActivity center = openAppCenter();
		final TextView badge = (TextView) center.findViewById(R.id.appcenter_news_isnew_tt);
		// The count arrives asynchronously, so the test waits for the badge to appear before it
		// reads it.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("4", badge.getText().toString());

		center.findViewById(R.id.appcenter_news).performClick();
		// Opening the news screen from the captured intent is the visit that clears the count.
		open(NewsActivity.class, started(center, NewsActivity.class));
		backToTabs();
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void aseanBadgeShowsWhileTheChannelIsOnAndClearsOnlyItsOwnTimestamp() throws Exception {
		setPref("time_news", "1765046800");
		AppCenterActivity center = openAppCenter();
		final View asean = center.findViewById(R.id.appcenter_layout_news_dongmeng);
		final TextView badge = (TextView) center.findViewById(R.id.appcenter_tv_dongmeng_news_isnew);
		// The entry and its count load asynchronously, so the test waits for both to show.
		waitFor(() -> asean.getVisibility() == View.VISIBLE && "6".equals(badge.getText().toString()));

		asean.performClick();
		open(DongMentActivity.class, started(center, DongMentActivity.class));
		// The ASEAN list writes a newer timestamp to its own key and leaves time_news unchanged,
		// so the two badges clear independently.
		assertTrue(Long.parseLong(pref("dongmeng_time_news")) > 1765046800L);
		assertEquals("1765046800", pref("time_news"));
		backToTabs();
		waitFor(() -> badge.getVisibility() == View.GONE);

		// the channel switched off hides the entry
		server.store.find("dm_channel", null, null).put("isuse", "0");
		// Changing the stored channel record has no effect until the tabs come back and reload it.
		backToTabs();
		waitFor(() -> asean.getVisibility() == View.GONE);
	}

	@Test
	public void entriesOpenRadioMapAskTheWayMessageBoardAndSinaWeibo() throws Exception {
		AppCenterActivity center = openAppCenter();
		center.findViewById(R.id.appcenter_radio).performClick();
		started(center, RadioActivity.class);
		center.findViewById(R.id.appcenter_maps).performClick();
		started(center, MapsActivity.class);
		center.findViewById(R.id.appcenter_message).performClick();
		// The message board is opened for a named station, passed as the "radio" extra.
		assertEquals("name_910", started(center, RadioMessage.class).getStringExtra("radio"));
		center.findViewById(R.id.appcenter_sina).performClick();
		started(center, SinaWeiBoActivity.class);

		// asking the way needs a login
		center.findViewById(R.id.appcenter_askway).performClick();
		started(center, Login.class);
		// Setting uid on the application singleton counts as logged in, so the next click starts
		// AskWay instead of Login.
		MyApplication.getInstance().uid = "1";
		center.findViewById(R.id.appcenter_askway).performClick();
		started(center, AskWay.class);
	}

	@Test
	public void voiceCommandOpensTheStationItNamesOrSaysNothingWasFound() throws Exception {
		AppCenterActivity center = openAppCenter();
		center.findViewById(R.id.appcenter_speakhelp).performClick();
		say("我想听交通台");
		// A phrase that names the traffic station opens the radio screen with that station's
		// index, here 4.
		assertEquals(4, started(center, RadioActivity.class).getIntExtra("speakHelperIndex", -1));

		center.findViewById(R.id.appcenter_speakhelp).performClick();
		say("今天天气怎么样");
		// Speech that matches no station starts nothing and shows only this toast.
		assertEquals("没有找到您要的内容。", toast());
	}

	/** The user speaks into the recogniser dialog (typed into its text box) and confirms. */
	private static void say(String words) {
		// The latest dialog is the recogniser that the speak-help click opened; button1 is its
		// confirm button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(words);
		dialog.findViewById(android.R.id.button1).performClick();
	}
}
