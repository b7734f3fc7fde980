/*
 * Tests the one-to-one chat screen between user 1 and user 2 against the test server's talks
 * table: loading, sending text, a voice clip and a gallery picture, deleting the user's own
 * messages, and receiving pushes. The screen is built through a kept ActivityController so that a
 * test can pause and resume it and check the unread count in MessageDB. A message from the other
 * user is saved through the server's chat API and then delivered by a push broadcast carrying the
 * saved id.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.db.MessageDB;
import com.albetec.vlook.ui.TalkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Private chat with 李四 (TalkActivity), as his profile or a host's radio page opens it. */
public class TalkPrivateTest extends TalkBase {

	/**
	 * Kept so that a test can pause and resume the same screen it opened.
	 */
	private ActivityController<TalkActivity> chat;

	/**
	 * Opens the chat with the title and to_uid extras and waits for the expected rows; the seeded
	 * conversation gives 2.
	 */
	private TalkActivity chat(int rows) throws Exception {
		chat = Robolectric.buildActivity(TalkActivity.class, intent(TalkActivity.class, "title", "李四", "to_uid", "2")).setup();
		waitFor(() -> list(chat.get()).getCount() == rows);
		return chat.get();
	}

	@Test
	public void theConversationLoadsAndTextIsSent() throws Exception {
		login("1");
		TalkActivity screen = chat(2);
		ListView list = list(screen);
		assertEquals("李四", text(screen, R.id.header_title));
		// Row 0 is the peer's message on the left, and row 1 is the user's own reply on the right.
		assertEquals("晚上一起听交通1003吗？", ((TextView) rowView(list, 0).findViewById(R.id.talk_content)).getText().toString());
		assertEquals("好的", ((TextView) rowView(list, 1).findViewById(R.id.talk_content_right)).getText().toString());
		// The seeded conversation fits in one page, so pulling for older messages only shows the
		// all-loaded toast.
		pull(screen.findViewById(R.id.pull_refresh_list), true);
		waitFor(() -> "信息已经加载完毕！".equals(toast()));

		screen.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空", toast());
		type(screen, "七点见");
		screen.findViewById(R.id.submit).performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("七点见", row(list, 2).get("title"));
		// The stored row keeps the sender as uid and the recipient as to_uid.
		Map<String, Object> sent = server.store.find("talks", "uid", "1");
		assertEquals("七点见", sent.get("message"));
		assertEquals("2", sent.get("to_uid"));

		// signed out meanwhile: the server refuses
		login("");
		// With an empty uid stored, the server refuses the send and the list keeps three rows.
		type(screen, "在吗");
		screen.findViewById(R.id.submit).performClick();
		waitFor(() -> "发送失败".equals(toast()));
		assertEquals(3, list.getCount());
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aVoiceClipIsSent() throws Exception {
		login("1");
		TalkActivity screen = chat(2);
		screen.findViewById(R.id.talk_choice).performClick();
		hold(screen.findViewById(R.id.talk_audio), 1100, false);
		waitFor(() -> list(screen).getCount() == 3);
		// An 1100 ms hold is sent as a one-second clip, shown followed by a double quote.
		assertEquals("1\"", ((TextView) rowView(list(screen), 2).findViewById(R.id.talk_tv_r_audiotime)).getText().toString());
		Map<String, Object> clip = server.store.find("talks", "uid", "1");
		assertEquals("1", clip.get("audio_time"));
		assertTrue(clip.get("audio").toString().startsWith("uploads/"));
	}

	@Test
	public void aPictureFromTheGalleryIsSent() throws Exception {
		login("1");
		TalkActivity screen = chat(2);
		screen.findViewById(R.id.talk_add).performClick();
		screen.findViewById(R.id.talk_selectimage_photo).performClick();
		Intent gallery = next(screen);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A gallery result with no data gives the picking-error toast.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, null);
		assertEquals("选择图片文件出错", toast());

		// The picture is written under the SD card path, and that path is put in DeviceMedia,
		// whose query returns it for any content URI.
		DeviceMedia.path = write(ConfigUtils.SDcardPath + "DCIM/road.jpg", "朝阳路照片").getPath();
		screen.findViewById(R.id.talk_selectimage_photo).performClick();
		shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		waitFor(() -> list(screen).getCount() == 3);
		String thumb = "" + server.store.find("talks", "uid", "1").get("thumb");
		// The row's thumb is the server base URL plus the relative thumb the server stored.
		assertEquals(vroad.VroadServer.BASE + thumb, row(list(screen), 2).get("thumb"));
		assertEquals(View.VISIBLE, rowView(list(screen), 2).findViewById(R.id.talk_right_image).getVisibility());
	}

	@Test
	public void myMessagesAreDeletedEachByItsOwnLongPress() throws Exception {
		login("1");
		// Two more messages from user 1 to user 2 give four rows after the two seeded ones.
		say("1", "2", "", "路上小心");
		say("1", "2", "", "到了说一声");
		TalkActivity screen = chat(4);
		ListView list = list(screen);
		longPress(list, 0);
		// Row 0 is the peer's message, so a long press there opens no dialog.
		assertNull(dialog());
		longPress(list, 1);
		assertEquals("是否要清除这条聊天信息？", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功！".equals(toast()));
		assertEquals(3, list.getCount());
		// Confirming deletes row 1, the user's own seeded reply, from both the list and the
		// server.
		assertNull(server.store.find("talks", "message", "好的"));

		// deleted elsewhere already: the delete fails
		server.store.delete("talks", row(list, 1).get("id"));
		longPress(list, 1);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除失败！".equals(toast()));
		// Row 2 can still be deleted, which drops the list to two rows.
		longPress(list, 2);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 2);
		assertNull(server.store.find("talks", "message", "到了说一声"));
	}

	@Test
	public void thePeersMessagesArriveAsPushesOrWaitAsUnread() throws Exception {
		login("1");
		TalkActivity screen = chat(2);
		// User 2 saves a message to user 1 through the chat API, and the push carries its id.
		String id = post("c=chat&m=chat_save", "from_uid", "2", "to_uid", "1", "title", "我出发了").get("id");
		push("{\"type\":\"private\",\"id\":\"" + id + "\",\"uid\":\"2\",\"from_uid\":\"2\",\"title\":\"我出发了\"}");
		waitFor(() -> list(screen).getCount() == 3);
		assertEquals("我出发了", ((TextView) rowView(list(screen), 2).findViewById(R.id.talk_content)).getText().toString());

		// with the chat in the background the message waits as unread, until the chat is back
		chat.pause();
		id = post("c=chat&m=chat_save", "from_uid", "2", "to_uid", "1", "title", "到哪了？").get("id");
		push("{\"type\":\"private\",\"id\":\"" + id + "\",\"uid\":\"2\",\"from_uid\":\"2\",\"title\":\"到哪了？\"}");
		idle();
		MessageDB db = MyApplication.getInstance().getMessageDB();
		// While paused, the screen does not take the push into its list. MessageDB counts one
		// unread message from user 2, and resuming the screen clears it.
		assertEquals(1, db.getNewCount("2"));
		chat.resume();
		assertEquals(0, db.getNewCount("2"));
	}

	@Test
	public void withNoChatOpenAMessageIsNotifiedAndTheNotificationOpensTheChat() throws Exception {
		login("1");
		String id = post("c=chat&m=chat_save", "from_uid", "2", "to_uid", "1", "title", "到哪了？").get("id");
		// With no chat open the push becomes notification id 1, whose content intent opens the
		// chat with the sender's title and uid.
		push("{\"type\":\"private\",\"id\":\"" + id + "\",\"uid\":\"2\",\"from_uid\":\"2\",\"title\":\"到哪了？\"}");
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getNotification(1);
		TalkActivity screen = open(TalkActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("李四", text(screen, R.id.header_title));
		waitFor(() -> list(screen).getCount() == 3);
		assertEquals("到哪了？", row(list(screen), 2).get("title"));
	}

	@Test
	public void theNotificationOpensTheChatOfTheNewestSender() throws Exception {
		login("1");
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// a push without custom content (a plain text message) is passed over
		push(null);
		// Messages arrive from two senders in turn, and each loop waits until the single
		// notification's intent targets that sender, so the later message replaces the first.
		for (String from : new String[] { "2", "501" }) {
			String id = post("c=chat&m=chat_save", "from_uid", from, "to_uid", "1", "title", "到哪了？").get("id");
			push("{\"type\":\"private\",\"id\":\"" + id + "\",\"uid\":\"" + from + "\",\"from_uid\":\"" + from
					+ "\",\"title\":\"到哪了？\"}");
			waitFor(() -> shadowOf(notifications).size() == 1 && from.equals(shadowOf(
					shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getStringExtra("to_uid")));
		}
		// The title extra is the newest sender's display name as the app resolves it for uid 501.
		assertEquals("主播小雨", shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent()
				.getStringExtra("title"));
	}
}
