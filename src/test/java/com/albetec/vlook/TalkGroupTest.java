/*
 * Exercises the group room for group 402 end to end. Chats are seeded into the test server's
 * group_chats table, the room is opened with the group's extras, and the tests check what the
 * list, toasts, started intents and stored rows show. The room helper waits until the list has the
 * expected count and the header button is enabled, and the tests treat that as loading done before
 * they act. A message from another user is simulated by posting to the server as user 2 and then
 * broadcasting a push with the saved id. Notifications are checked when no room is open.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.HostActivity;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.ui.TalkGroupXGActivity;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.TrafficTextReport;
import com.albetec.vlook.ui.TrafficTextShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** A group room (TalkGroupXGActivity), opened from the talk tab for 路况快报. */
public class TalkGroupTest extends TalkBase {

	/**
	 * Opens the room with the extras the talk tab would pass, all read from the group's stored
	 * row, and waits for the first page. Here rows is the expected count, for example 2 for the
	 * seeded group 402, or 20 once 25 chats are added, since a page holds 20.
	 */
	private TalkGroupXGActivity room(String groupId, int rows) throws Exception {
		Map<String, Object> group = server.store.find("groups", "id", groupId);
		TalkGroupXGActivity room = open(TalkGroupXGActivity.class, "host_id", "" + group.get("uid"), "host_name",
				"" + group.get("title"), "group_id", groupId, "group_tag", "" + group.get("group_tag"));
		// Both conditions are needed: the count alone can match before the header button is
		// enabled.
		waitFor(() -> list(room).getCount() == rows && room.findViewById(R.id.header_upload).isEnabled());
		return room;
	}

	/**
	 * Writes a chat straight into the server's store, with empty media fields, without going
	 * through the app.
	 */
	private void say(String groupId, String uid, String text) {
		Map<String, Object> chat = new HashMap<String, Object>();
		chat.put("groupid", groupId);
		chat.put("uid", uid);
		chat.put("message", text);
		chat.put("audio", "");
		chat.put("audio_time", "");
		chat.put("thumb", "");
		server.store.insert("group_chats", chat);
	}

	/**
	 * The list's bottom row, where the room puts the newest message.
	 */
	private static Map<String, String> last(ListView list) {
		return row(list, list.getCount() - 1);
	}

	@Test
	public void theRoomShowsTheGroupAndItsMessagesPageByPage() throws Exception {
		login("1");
		for (int i = 1; i <= 25; i++) {
			say("402", "2", "第" + i + "条路况");
		}
		// The 25 new chats plus the 2 already seeded make 27. The first page shows the newest 20,
		// which are chats 6 to 25.
		TalkGroupXGActivity room = room("402", 20);
		ListView list = list(room);
		assertEquals("路况快报", text(room, R.id.header_title));
		assertEquals("路友互报路况", text(room, R.id.talk_group_type_title));
		// the newest at the bottom
		assertEquals("第25条路况", last(list).get("title"));
		assertEquals("第6条路况", row(list, 0).get("title"));

		// pulled down at the top: the older page comes in above
		pull(room.findViewById(R.id.pull_refresh_list), true);
		// The pull brings in the 7 older rows (chats 1 to 5 and the two seeded ones) above the
		// page, making 27.
		waitFor(() -> list.getCount() == 27);
		assertEquals("朝阳路口两车相撞，请绕行", row(list, 0).get("title"));
		pull(room.findViewById(R.id.pull_refresh_list), true);
		// With nothing older left, a further pull only shows the all-loaded toast.
		waitFor(() -> "信息已经加载完毕！".equals(toast()));
		// pulled up at the bottom: the newest page again
		pull(room.findViewById(R.id.pull_refresh_list), false);
		// Pulling up reloads the newest page, so the count drops back to 20.
		waitFor(() -> list.getCount() == 20);
	}

	@Test
	public void textWithAnEmoticonIsSentAndShownAsMine() throws Exception {
		login("1");
		TalkGroupXGActivity room = room("402", 2);
		// An empty message field gives the empty-content toast.
		room.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空", toast());

		room.findViewById(R.id.talk_expressionbut).performClick();
		idle();
		ViewPager pages = (ViewPager) room.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, pages.getVisibility());
		GridView first = (GridView) pages.getChildAt(0);
		// Clicking the first cell of the first emoticon page puts one emoticon into the field as
		// an ImageSpan.
		first.performItemClick(first.getChildAt(0), 0, 0);
		EditText message = (EditText) room.findViewById(R.id.message);
		message.append("前方堵车");
		assertEquals(1, message.getText().getSpans(0, 4, ImageSpan.class).length);
		room.findViewById(R.id.submit).performClick();
		waitFor(() -> list(room).getCount() == 3);
		// The emoticon is sent as its text code, f000, ahead of the typed words, and the server
		// stores the same string.
		assertEquals("f000前方堵车", last(list(room)).get("title"));
		assertEquals("f000前方堵车", server.store.find("group_chats", "groupid", "402").get("message"));
		View mine = rowView(list(room), 2);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.talk_right_linear).getVisibility());
		TextView shown = (TextView) mine.findViewById(R.id.talk_content_right);
		// The row sits on the right as the user's own, and the code is drawn back as one
		// ImageSpan.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		// The field is cleared after a successful send.
		assertEquals("", message.getText().toString());

		// the group is gone on the server: the send fails, and the button works again
		server.store.delete("groups", "402");
		type(room, "还有人吗");
		room.findViewById(R.id.submit).performClick();
		waitFor(() -> "发送失败".equals(toast()));
		// After the failed send the submit button is enabled again and no row is added.
		assertTrue(room.findViewById(R.id.submit).isEnabled());
		assertEquals(3, list(room).getCount());
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aVoiceClipIsRecordedSentAndAClipPlays() throws Exception {
		login("1");
		TalkGroupXGActivity room = room("402", 2);
		// The choice button switches the input to the hold-to-talk button.
		room.findViewById(R.id.talk_choice).performClick();
		View talkButton = room.findViewById(R.id.talk_audio);
		assertEquals(View.VISIBLE, talkButton.getVisibility());
		// A 200 ms hold is under one second and is rejected. Sliding 200 px away before release
		// cancels the recording. A still 1100 ms hold is sent.
		hold(talkButton, 200, false);
		assertEquals("录音时间小于1S，请重新录制！", toast());
		hold(talkButton, 1100, true);
		assertEquals("滑动取消录音！", toast());
		hold(talkButton, 1100, false);
		waitFor(() -> list(room).getCount() == 3);
		Map<String, Object> clip = server.store.find("group_chats", "groupid", "402");
		// The 1100 ms hold is stored as a whole second, and the uploaded clip's path lies under
		// uploads/.
		assertEquals("1", clip.get("audio_time"));
		assertTrue(clip.get("audio").toString().startsWith("uploads/"));
		// The user's own row shows the duration followed by a double quote.
		assertEquals("1\"", ((TextView) rowView(list(room), 2).findViewById(R.id.talk_tv_r_audiotime)).getText().toString());

		// 晓雪's clip: tapped, it plays (a 3 s clip on the host's player) and the speaker stops when it ends
		String url = vroad.VroadServer.BASE + "talk/clip.amr";
		// Registers a 3000 ms clip at that URL with the shadow media player so that playback can
		// reach its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView speaker = (ImageView) rowView(list(room), 1).findViewById(R.id.talk_iv_leftaudio);
		speaker.performClick();
		// Tapping the speaker starts MediaService with the clip URL as its path extra and turns
		// the icon into an animation.
		Intent play = shadowOf(room).getNextStartedService();
		assertEquals(url, play.getStringExtra("path"));
		assertTrue(speaker.getDrawable() instanceof AnimationDrawable);
		// The service is run by hand, because Robolectric only records started services. Idling 4
		// s lets the 3 s clip end, which resets the icon.
		Robolectric.buildService(MediaService.class, play).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(speaker.getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void aPhotoIsTakenSentAndOpensLarge() throws Exception {
		login("1");
		TalkGroupXGActivity room = room("402", 2);
		room.findViewById(R.id.talk_add).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.linearlayout_moreselect).getVisibility());
		room.findViewById(R.id.talk_selectimage_camera).performClick();
		Intent camera = next(room);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes content into the file DeviceMedia holds as its path, then returns an OK camera
		// result with no data.
		write(DeviceMedia.path, "照片");
		shadowOf(room).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		waitFor(() -> list(room).getCount() == 3);
		String thumb = last(list(room)).get("thumb");
		// The row's thumb is the server base URL joined with the relative thumb path the server
		// stored.
		assertEquals(vroad.VroadServer.BASE + server.store.find("group_chats", "groupid", "402").get("thumb"), thumb);

		// Tapping the user's own image opens the preview screen with that same thumb URL.
		rowView(list(room), 2).findViewById(R.id.talk_right_image).performClick();
		Intent large = next(room);
		assertEquals(TrafficTextPreviewImage.class.getName(), large.getComponent().getClassName());
		assertEquals(thumb, large.getStringExtra("thumb"));
	}

	@Test
	public void aLongPressCopiesSharesDeletesMineAndReportsOthers() throws Exception {
		login("1");
		// Two messages by user 1 plus the two seeded rows make four rows, and row 3 is the newest,
		// the user's own.
		say("402", "1", "我到朝阳路了");
		say("402", "1", "前面在修路");
		TalkGroupXGActivity room = room("402", 4);
		ListView list = list(room);
		// Each long press opens a list dialog whose entry is picked by its label. Copy puts the
		// text on the clipboard, and share starts the share screen with it.
		longPress(list, 3);
		choose("复制");
		assertEquals("前面在修路", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		longPress(list, 3);
		choose("分享");
		Intent share = next(room);
		assertEquals(TrafficTextShare.class.getName(), share.getComponent().getClassName());
		assertEquals("前面在修路", share.getStringExtra("sharetext"));
		longPress(list, 3);
		choose("删除");
		waitFor(() -> "删除成功！".equals(toast()));
		// Deleting removes the row from the list and from the server, leaving the earlier message
		// as user 1's only chat.
		assertEquals(3, list.getCount());
		assertEquals("我到朝阳路了", server.store.find("group_chats", "uid", "1").get("message"));

		// lisi's message is reported
		longPress(list, 0);
		choose("举报");
		Intent report = next(room);
		assertEquals(TrafficTextReport.class.getName(), report.getComponent().getClassName());
		// The report extras come from the other user's row: its chat id 403, the author uid 2 with
		// that user's nickname, and report type 2.
		assertEquals("403", report.getStringExtra("report_id"));
		assertEquals("2", report.getStringExtra("report_uid"));
		assertEquals("李四", report.getStringExtra("report_nickname"));
		assertEquals("2", report.getStringExtra("reportType"));

		// already deleted elsewhere: the delete fails
		server.store.delete("group_chats", row(list, 2).get("id"));
		longPress(list, 2);
		choose("删除");
		waitFor(() -> "删除失败！".equals(toast()));
		assertEquals(3, list.getCount());
	}

	@Test
	public void anotherUsersMessageArrivesAsAPush() throws Exception {
		login("1");
		TalkGroupXGActivity room = room("402", 2);
		// User 2 saves a chat through the server's API, and the returned id goes into the push so
		// that the push refers to that saved chat.
		String id = post("c=groups&m=chats_save", "uid", "2", "groupid", "402", "title", "友爱路畅通").get("id");
		push("{\"type\":\"group\",\"id\":\"" + id + "\",\"uid\":\"2\",\"tag\":\"group_road\",\"title\":\"友爱路畅通\"}");
		// The open room takes the pushed message into its list, shown on the left with the
		// sender's nickname.
		waitFor(() -> list(room).getCount() == 3);
		View row = rowView(list(room), 2);
		assertEquals("友爱路畅通", ((TextView) row.findViewById(R.id.talk_content)).getText().toString());
		assertEquals("李四", ((TextView) row.findViewById(R.id.talk_username)).getText().toString());
	}

	@Test
	public void withTheRoomClosedAPushIsNotifiedAndTheNotificationOpensTheRoom() throws Exception {
		login("1");
		// With no room open the push becomes a notification, which this test finds under id 2.
		String id = post("c=groups&m=chats_save", "uid", "2", "groupid", "402", "title", "朝阳路通了").get("id");
		push("{\"type\":\"group\",\"id\":\"" + id + "\",\"uid\":\"2\",\"tag\":\"group_road\",\"title\":\"朝阳路通了\"}");
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getNotification(2);
		// Opening the room from the notification's saved intent shows the pushed chat, and a reply
		// from there is stored for group 402.
		TalkGroupXGActivity room = open(TalkGroupXGActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		waitFor(() -> list(room).getCount() == 3 && room.findViewById(R.id.header_upload).isEnabled());
		assertEquals("朝阳路通了", last(list(room)).get("title"));
		type(room, "谢谢提醒");
		room.findViewById(R.id.submit).performClick();
		waitFor(() -> list(room).getCount() == 4);
		assertEquals("402", server.store.find("group_chats", "message", "谢谢提醒").get("groupid"));
	}

	@Test
	public void theHeaderButtonOpensTheHostsOrTheHostsRadio() throws Exception {
		login("1");
		TalkGroupXGActivity room = room("402", 2);
		// For group 402 the header button starts HostActivity with the group's title as type and
		// its id as groupid.
		room.findViewById(R.id.header_upload).performClick();
		Intent hosts = next(room);
		assertEquals(HostActivity.class.getName(), hosts.getComponent().getClassName());
		assertEquals("路况快报", hosts.getStringExtra("type"));
		assertEquals("402", hosts.getStringExtra("groupid"));

		// a host's own group (type "") leads to the host's radio page
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("id", "410");
		group.put("uid", "401");
		group.put("title", "晓雪的电台");
		group.put("type", "");
		group.put("group_tag", "group_410");
		group.put("thumb", "");
		group.put("description", "晓雪和你聊路况");
		server.store.insert("groups", group);
		// The new group has no chats, so the room waits for 0 rows. Its header button then starts
		// the radio page with the group's uid as host_id.
		TalkGroupXGActivity hostRoom = room("410", 0);
		hostRoom.findViewById(R.id.header_upload).performClick();
		Intent radio = next(hostRoom);
		assertEquals(MyRadioKLActivity.class.getName(), radio.getComponent().getClassName());
		assertEquals("401", radio.getStringExtra("host_id"));
		assertEquals("410", radio.getStringExtra("group_id"));
	}
}
