/*
 * Tests the Talk room screen that TalkChoice opens with a type and a title. It checks loading,
 * sending text, pictures and voice clips, pushes, and paging. Each test opens Talk with extras,
 * waits for the list to reach an expected count, and then compares the rows with server.store.
 * Sending while logged out leads to Login first.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.SelectPicture;
import com.albetec.vlook.ui.Talk;
import com.albetec.vlook.ui.TalkChoice;
import com.albetec.vlook.ui.TrafficTextPreviewImage;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The public rooms of the older talk API: Talk, chosen in TalkChoice. */
public class TalkRoomTest extends TalkBase {

	/**
	 * The friend room is expected to hold one seeded message, so friends() returns only after that
	 * row has loaded.
	 */
	private Talk friends() throws Exception {
		Talk room = open(Talk.class, "type", "friend", "title", "我的路友");
		waitFor(() -> list(room).getCount() == 1);
		return room;
	}

	@Test
	public void theChosenRoomShowsItsMessagesAndSendsTextOnceLoggedIn() throws Exception {
		TalkChoice choice = open(TalkChoice.class);
		// Each TalkChoice button starts Talk with its own type and title extras. The friend intent
		// is reused below to open the room.
		choice.findViewById(R.id.mylocation).performClick();
		Intent location = next(choice);
		assertEquals(Talk.class.getName(), location.getComponent().getClassName());
		assertEquals("location", location.getStringExtra("type"));
		assertEquals("当前位置", location.getStringExtra("title"));
		choice.findViewById(R.id.myfriend).performClick();
		Intent friends = next(choice);
		assertEquals("friend", friends.getStringExtra("type"));
		assertEquals("我的路友", friends.getStringExtra("title"));

		Talk room = open(Talk.class, friends);
		waitFor(() -> list(room).getCount() == 1);
		assertEquals("我的路友", text(room, R.id.header_title));
		View first = rowView(list(room), 0);
		assertEquals("有人在民族大道附近吗？", ((TextView) first.findViewById(R.id.talk_content)).getText().toString());
		assertEquals("李四", ((TextView) first.findViewById(R.id.talk_username)).getText().toString());
		type(room, "我在附近");
		// Pressing submit while logged out opens Login.
		room.findViewById(R.id.submit).performClick();
		assertEquals(Login.class.getName(), next(room).getComponent().getClassName());

		login("1");
		// The typed text is still in the box after the Login detour, so pressing submit again
		// after logging in sends it.
		room.findViewById(R.id.submit).performClick();
		waitFor(() -> list(room).getCount() == 2);
		// The user's own message shows in the right-hand view of the second row. It is stored with
		// the room's type, and the input is cleared.
		assertEquals("我在附近", ((TextView) rowView(list(room), 1).findViewById(R.id.talk_content_right)).getText().toString());
		assertEquals("friend", server.store.find("talks", "uid", "1").get("type"));
		assertEquals("", text(room, R.id.message));
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aPictureAndAVoiceClipAreSent() throws Exception {
		login("1");
		Talk room = friends();
		room.findViewById(R.id.talk_add).performClick();
		room.findViewById(R.id.talk_selectimage).performClick();
		Intent select = next(room);
		assertEquals(SelectPicture.class.getName(), select.getComponent().getClassName());
		write(ConfigUtils.SDcardPath + ConfigUtils.pickimagepath, "相册里的路况照片");
		// Writes the picked image to the pick path and returns the SelectPicture result. The
		// upload then adds a row whose thumb is a server path under uploads/.
		shadowOf(room).receiveResult(select, 22, new Intent().putExtra("issuccess", true));
		waitFor(() -> list(room).getCount() == 2);
		String thumb = row(list(room), 1).get("thumb");
		assertTrue(thumb.startsWith("uploads/"));
		rowView(list(room), 1).findViewById(R.id.talk_right_image).performClick();
		Intent large = next(room);
		assertEquals(TrafficTextPreviewImage.class.getName(), large.getComponent().getClassName());
		// The preview intent carries the full address, which is ConfigUtils.baseurl joined with
		// the row's relative thumb.
		assertEquals(ConfigUtils.baseurl + thumb, large.getStringExtra("thumb"));

		room.findViewById(R.id.talk_choice).performClick();
		// Holding the audio button for 1100 ms is expected to give an audio_time of "1" second.
		hold(room.findViewById(R.id.talk_audio), 1100, false);
		waitFor(() -> list(room).getCount() == 3);
		Map<String, String> clip = row(list(room), 2);
		assertTrue(clip.get("audio").startsWith("uploads/"));
		assertEquals("1", clip.get("audio_time"));
	}

	@Test
	public void aMessageOfTheRoomArrivesAsAPush() throws Exception {
		login("1");
		Talk room = friends();
		String id = post("c=api&m=talk_save&type=friend", "uid", "2", "message", "我在民族大道东").get("id");
		// The message is saved on the server first, and the push carries only its id. The room
		// fetches the message by that id and appends it as the second row.
		push("{\"type\":\"private\",\"id\":\"" + id + "\",\"uid\":\"2\",\"from_uid\":\"\",\"title\":\"我在民族大道东\"}");
		waitFor(() -> list(room).getCount() == 2);
		assertEquals("我在民族大道东", ((TextView) rowView(list(room), 1).findViewById(R.id.talk_content)).getText().toString());
	}

	@Test
	public void pullingDownPagesBackAndPullingUpReloadsTheNewest() throws Exception {
		// Adds 26 messages after the one seeded message, 27 in all. The first page shows 20, with
		// the newest, number 26, at index 19.
		for (int i = 1; i <= 26; i++) {
			say("2", "", "friend", "第" + i + "条");
		}
		Talk room = open(Talk.class, "type", "friend", "title", "我的路友");
		ListView list = list(room);
		waitFor(() -> list.getCount() == 20);
		assertEquals("第26条", row(list, 19).get("message"));
		// Pulling down pages back to the older messages until all 27 show, with the seeded oldest
		// one at the top. Pulling up then reloads only the newest page of 20.
		pull(room.findViewById(R.id.pull_refresh_list), true);
		waitFor(() -> list.getCount() == 27);
		assertEquals("有人在民族大道附近吗？", row(list, 0).get("message"));
		pull(room.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> list.getCount() == 20);
	}
}
