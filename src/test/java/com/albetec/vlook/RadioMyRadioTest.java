/*
 * Robolectric tests drive MyRadioKLActivity, a host's programme page, through its list, its sort
 * menu, paging, playback, phone-call handling, and liking, saving and rating. Each test asserts on
 * both the views and the rows held by the fake server's store. Every test starts from open(),
 * which builds the page from a host row's extras and waits for ten rows and the host's title. The
 * helpers below script single gestures: a long-press menu, the rating dialog, the sort popup and a
 * seek-bar drag. drag and list are also used by RadioPlayerScreenTest.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.service.PlayerService;
import com.albetec.vlook.ui.HostInfoActivity;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.ui.TalkGroupXGActivity;
import com.view.FlowView.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

/** A host's radio page (MyRadioKLActivity) with its programmes played by PlayerService. */
public class RadioMyRadioTest extends RadioBase {

	/** As a host row (HostActivitydapter) starts it. */
	private MyRadioKLActivity open() throws Exception {
		// The page uses host_name for its header and host_id for its data. group_tag comes back
		// later on the chat intent, and host_id on the profile intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRadioKLActivity.class)
				.putExtra("host_name", "主播小雨").putExtra("host_id", "501").putExtra("group_id", "401")
				.putExtra("group_tag", "group_1003");
		// setup() runs the activity through create, start and resume, so the page has already
		// asked for its first page of programmes when get() returns.
		MyRadioKLActivity page = Robolectric.buildActivity(MyRadioKLActivity.class, intent).setup().get();
		// Both the ten-row adapter and the header title are awaited, so no test step runs against
		// an empty list or a default header.
		settle(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 10
				&& text(page, R.id.head_action_both_title).equals("主播小雨"));
		return page;
	}

	@Test
	public void hostPageListsProgrammesInEachOrderAndPage() throws Exception {
		MyRadioKLActivity page = open();
		assertEquals("主播小雨", text(page, R.id.myradio_activity_host_name_tt));
		assertEquals("早高峰路况", title(page, 0));
		// The host's banner flow shows exactly one child.
		ViewFlow banner = (ViewFlow) page.findViewById(R.id.myradio_host_info_flowview);
		assertTrue(shown(banner) && banner.getChildCount() == 1);

		// Sort-menu entries 1 and 2 reorder the list, and each is checked by the new first title.
		// Entry 3 (below) opens the profile instead of sorting.
		sort(page, 1);
		settle(() -> title(page, 0).equals("周末出行指南"));
		sort(page, 2);
		settle(() -> title(page, 0).equals("南宁夜市"));

		// The first pull-up appends two rows (10 to 12). The second finds nothing more and only
		// shows the "加载完了..." toast.
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list);
		RadioStationTest.pullUp(pull);
		settle(() -> list(page).getAdapter().getCount() == 12);
		RadioStationTest.pullUp(pull);
		settle(() -> "加载完了...".equals(toast()));

		// The popup's fourth entry starts HostInfoActivity for host 501 rather than changing the
		// order.
		sort(page, 3);
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(HostInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("501", profile.getStringExtra("host_id"));
		// the host's profile
		HostInfoActivity info = Robolectric.buildActivity(HostInfoActivity.class, profile).setup().get();
		settle(() -> text(info, R.id.hostinfo_activity_username).equals("主播小雨"));
		assertEquals("每天早上七点，陪你听路况、聊南宁。", text(info, R.id.hostinfo_activity_introduction));
		// The host icon opens the group chat with the group_tag passed in by open().
		page.findViewById(R.id.myradio_activity_hosticon_iv).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(TalkGroupXGActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("group_1003", chat.getStringExtra("group_tag"));
	}

	@Test
	public void onWifiTheFirstProgrammePlaysByItself() throws Exception {
		// The active network is set to connected Wi-Fi before open(), so that state is in place
		// when the page first loads. The first programme then starts without any row click.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MyRadioKLActivity page = open();
		settle(() -> player().isPlaying());
		assertEquals("早高峰路况", text(page, R.id.myradio_activity_listen_title_tt));
	}

	@Test
	public void programmesPlayPauseContinueSeekAndGoOnToTheNext() throws Exception {
		MyRadioKLActivity page = open();
		// Row 2 is programme 503, which is 2000 ms long. Its end time "00:02" shows once the
		// player knows the length.
		list(page).performItemClick(null, 2, 2);
		settle(() -> text(page, R.id.myradio_activity_music_endtime_tt).equals("00:02"));
		// The shadow's raw position is read directly, so positions can be compared across the
		// pause and the seek.
		ShadowMediaPlayer player = shadowOf(player());
		assertTrue(playing("503"));
		assertEquals("周末出行指南", text(page, R.id.myradio_activity_listen_title_tt));
		// the play is counted for this programme, and the ongoing notification names it
		settle(() -> "6".equals(server.store.find("audios", "id", "503").get("playtimes")));
		// The notification is fetched by the activity's public id. Its RemoteViews are inflated to
		// read the title, and its content intent must carry host_id so the page can be reopened.
		Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MyRadioKLActivity.myradio_notify_flag);
		assertEquals("周末出行指南", ((TextView) notice.contentView.apply(RuntimeEnvironment.getApplication(), null)
				.findViewById(R.id.myradio_notification_layout_title)).getText().toString());
		assertEquals("501", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("host_id"));

		// After one simulated second the current-time label reads 00:01. The seek bar's maximum is
		// the 2000 ms length.
		elapse(1000);
		assertEquals("00:01", text(page, R.id.myradio_activity_music_currenttime_tt));
		SeekBar bar = (SeekBar) page.findViewById(R.id.myradio_activity_music_seekBar);
		assertEquals(2000, bar.getMax());

		// The same button pauses and then resumes. While paused, the raw position must not move
		// across another simulated second.
		page.findViewById(R.id.myradio_activity_bot_open_iv).performClick();
		settle(() -> !player().isPlaying());
		int pausedAt = player.getCurrentPositionRaw();
		elapse(1000);
		assertEquals(pausedAt, player.getCurrentPositionRaw());
		page.findViewById(R.id.myradio_activity_bot_open_iv).performClick();
		settle(() -> player().isPlaying());

		// Dragging to a quarter of the bar gives a progress of about 500 out of 2000. The player
		// must follow to within 50 ms and stay under 1000, which shows the seek went back from
		// past the one-second mark.
		drag(bar, 0.25f);
		settle(() -> Math.abs(player.getCurrentPositionRaw() - bar.getProgress()) < 50 && bar.getProgress() < 1000);

		// listening to all: the end of one programme plays the next row
		page.findViewById(R.id.myradio_activity_program_listen_all_iv).performClick();
		// Two more simulated seconds run 503 to its end. With listen-all on, that starts the next
		// row, 504.
		elapse(2000);
		settle(() -> text(page, R.id.myradio_activity_listen_title_tt).equals("雨天行车安全"));
		assertTrue(playing("504"));
	}

	@Test
	public void aPhoneCallPausesTheProgrammeAndItsEndResumesIt() throws Exception {
		MyRadioKLActivity page = open();
		// Row 0 is programme 501.
		list(page).performItemClick(null, 0, 0);
		settle(() -> player().isPlaying());
		// RINGING must pause playback. OFFHOOK keeps it paused, and only the following IDLE
		// resumes the same programme, 501.
		call(TelephonyManager.CALL_STATE_RINGING);
		settle(() -> !player().isPlaying());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		call(TelephonyManager.CALL_STATE_IDLE);
		settle(() -> player().isPlaying());
		assertTrue(playing("501"));
	}

	/**
	 * Sets the shadow TelephonyManager's call state, then sends a bare PHONE_STATE_CHANGED
	 * broadcast. The broadcast carries no extras, so the state set on the shadow is the only state
	 * available to listeners.
	 */
	private static void call(int state) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Test
	public void likingTheHostSavingAndRatingAProgramme() throws Exception {
		// Member "1" is logged in, so the favorites and stars rows are looked up by mid "1".
		login("1");
		MyRadioKLActivity page = open();
		ImageView like = (ImageView) page.findViewById(R.id.myradio_activity_like_iv);
		// The first tap stores a favorites row with zid = host 501 and swaps to the "has like"
		// icon. The second tap deletes that row and restores the plain icon.
		like.performClick();
		settle(() -> shown(like) && icon(like) == R.drawable.myradio_music_haslike_kl_icon);
		assertEquals("501", server.store.find("favorites", "mid", "1").get("zid"));
		like.performClick();
		settle(() -> shown(like) && icon(like) == R.drawable.myradio_music_like_kl_icon);
		assertEquals(null, server.store.find("favorites", "mid", "1"));

		// Saving row 0 stores audio_id 501. Saving it again is refused with the "already saved"
		// toast.
		keep(page, 0);
		settle(() -> "收藏成功！".equals(toast()));
		assertEquals("501", server.store.find("favorites", "mid", "1").get("audio_id"));
		keep(page, 0);
		settle(() -> "已经收藏过了，收藏失败！".equals(toast()));

		// Four stars on row 1 (programme 502) are stored as the string "4.0".
		rate(page, 1, 4);
		settle(() -> "感谢您的评价！".equals(toast()));
		Map<String, Object> star = server.store.find("stars", "mid", "1");
		assertEquals("502", star.get("music_id"));
		assertEquals("4.0", star.get("star"));
	}

	@Test
	public void savingAndRatingNeedALogin() throws Exception {
		// With no login, saving asks the user to log in, rating fails with "评级失败！", and the stars
		// table stays empty.
		MyRadioKLActivity page = open();
		keep(page, 0);
		settle(() -> "请先登录，收藏失败！".equals(toast()));
		rate(page, 0, 3);
		settle(() -> "评级失败！".equals(toast()));
		assertTrue(server.store.table("stars").isEmpty());
	}

	/** Long-press on a row, then "收藏". */
	private static void keep(MyRadioKLActivity page, int position) throws Exception {
		// getChildAt only reaches rows that are laid out, so the wait ensures the row at this
		// position exists as a child view.
		waitFor(() -> list(page).getChildCount() > position);
		list(page).getChildAt(position).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/**
	 * Taps the row's rating control, sets the stars on ratingBar1 of the newest dialog, and
	 * submits with button1.
	 */
	private static void rate(MyRadioKLActivity page, int position, int stars) throws Exception {
		waitFor(() -> list(page).getChildCount() > position);
		list(page).getChildAt(position).findViewById(R.id.myradio_list_item_pinglun).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(stars);
		dialog.findViewById(R.id.button1).performClick();
	}

	private static int icon(ImageView view) {
		// Returns the resource id the ImageView's drawable was created from, which lets the tests
		// tell the like and has-like icons apart.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The user drags the seek bar's thumb to that fraction of its length. */
	static void drag(SeekBar bar, float fraction) {
		// x lies within the padded track. With width 200, padding 10 on each side and fraction
		// 0.25, x = 10 + 180 × 0.25 = 55.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP are sent at the same x, the vertical middle and the same time. Each
		// event is recycled after dispatch.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * Opens the header's popup menu and clicks the given row of its ListView. Items 1 and 2
	 * reorder the list; item 3 opens the profile.
	 */
	private static void sort(MyRadioKLActivity page, int item) {
		page.findViewById(R.id.head_action_both_imageView).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.listView)).performItemClick(null, item, item);
	}

	static ListView list(android.app.Activity page) {
		// Returns the ListView inside the pull-to-refresh wrapper. It takes any Activity because
		// MyRadioActivity uses the same layout id.
		return ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	static String title(android.app.Activity page, int position) {
		// Adapter rows are Map<String, String>, hence the unchecked cast. This reads the row's
		// "title".
		return ((Map<String, String>) list(page).getAdapter().getItem(position)).get("title");
	}
}
