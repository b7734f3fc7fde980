/*
 * Drives the first page of the traffic tabs, which the base class's trafficTab opens, and checks
 * what tapping each part of a report row does. After each tap the test reads the next started
 * activity or service from the tabs' shadow, so taps and reads must stay paired in this order.
 * Most rows come from row, which asks the adapter for a fresh view; the long press and the voice
 * clip instead use the ListView's own laid-out children. The voice test starts MediaService itself
 * from the captured intent, then advances the main looper's clock so the clip can end.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.TrafficTextDetail;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.TrafficTextTabsActivity;
import com.albetec.vlook.ui.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class TrafficRowTest extends TrafficTestBase {

	@Test
	public void aRowOpensItsPosterMapPictureAndComments() throws Exception {
		TrafficTextTabsActivity tabs = trafficTab();
		// Page 0 of the tabs; list returns null until that fragment's view exists, and trafficTab
		// has already waited for its adapter.
		final ListView latest = list(tabs, 0);
		// The adapter builds this row with no recycled view, so clicks on it run the adapter's
		// listeners even though the row is not laid out in the list.
		View first = row(latest, 0);
		first.findViewById(R.id.traffictext_icon).performClick();
		// getNextStartedActivity removes the intent from the queue, so the map click below reads
		// its own intent and not this one.
		Intent user = shadowOf(tabs).getNextStartedActivity();
		assertEquals(UserInfo.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("uid"));
		first.findViewById(R.id.traffictext_maps).performClick();
		Intent map = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("108.360,22.817", map.getStringExtra("longlat"));

		// the first comments open under the row, and close again
		final ListView comments = (ListView) first.findViewById(R.id.traffictext_listview);
		// The comments load asynchronously, so their count of 4 is read only once the nested list
		// has turned visible.
		first.findViewById(R.id.traffictext_PL).performClick();
		waitFor(() -> comments.getVisibility() == View.VISIBLE);
		assertEquals(4, comments.getAdapter().getCount());
		first.findViewById(R.id.traffictext_close).performClick();
		assertEquals(View.GONE, comments.getVisibility());
		// a report nobody commented on opens its detail instead
		row(latest, 2).findViewById(R.id.traffictext_PL).performClick();
		// peek leaves the intent queued while waiting, because the detail screen starts only after
		// the load finds no comments; the intent is then taken with get.
		waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent detail = shadowOf(tabs).getNextStartedActivity();
		assertEquals(TrafficTextDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("210", detail.getStringExtra("id"));

		// the picture, full screen, until tapped
		row(latest, 1).findViewById(R.id.traffictext_imagecontent).performClick();
		// next checks the started class and builds that screen from the same intent, so the
		// preview runs as it would when started from the row.
		final TrafficTextPreviewImage preview = next(tabs, TrafficTextPreviewImage.class);
		assertEquals(ConfigUtils.baseurl + "static/traffic_photo.png", preview.getIntent().getStringExtra("thumb"));
		final ImageView image = (ImageView) preview.findViewById(R.id.traffictext_image);
		// A loaded drawable and a progress bar set to GONE together mark the asynchronous image
		// load as finished.
		waitFor(() -> image.getDrawable() != null && preview.findViewById(R.id.traffictext_progressBar).getVisibility() == View.GONE);
		image.performClick();
		assertTrue(preview.isFinishing());

		// a long press offers sharing the report on WeChat
		latest.getOnItemLongClickListener().onItemLongClick(latest, latest.getChildAt(0), 0, 0);
		Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog's content root holds one layout whose first child is the WeChat choice;
		// this index path breaks if the dialog's layout order changes.
		View wechat = ((ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		wechat.performClick();
		waitFor(() -> "分享成功".equals(toast()));
		assertTrue(!share.isShowing());
	}

	@Test
	public void aVoiceClipPlaysWithItsAnimationUntilItEnds() throws Exception {
		TrafficTextTabsActivity tabs = trafficTab();
		ListView latest = list(tabs, 0);
		ImageView audio = (ImageView) latest.getChildAt(0).findViewById(R.id.traffictext_image_audio);
		// The row shows the clip length in seconds followed by a double quote: 6 seconds shows as
		// 6".
		assertEquals("6\"", text(latest.getChildAt(0), R.id.traffictext_audio_time));
		audio.performClick();
		// The icon becomes an animation as soon as the tap happens, before any playback.
		assertTrue(audio.getDrawable() instanceof AnimationDrawable);
		// The row asks a service to play the clip by URL; the test reads that start request and
		// runs the service itself.
		Intent play = shadowOf(tabs).getNextStartedService();
		assertEquals(ConfigUtils.baseurl + "static/traffic_voice.amr", play.getStringExtra("path"));
		// the host's player knows the clip: 2 seconds
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The service is created and started with the captured intent and start id 1, as the
		// system would do after startService.
		Robolectric.buildService(MediaService.class, play).create().startCommand(0, 1);
		// At 1 s into the 2 s clip the animation is still showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(audio.getDrawable() instanceof AnimationDrawable);
		// At 3 s the clip has finished, and the row's icon is reset to the static audio_icon
		// resource.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.audio_icon, shadowOf(audio.getDrawable()).getCreatedFromResId());
	}
}
