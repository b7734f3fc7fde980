/*
 * Tests the WeChat-style room of the 交通1003 station group: its three menu buttons, its chat bar,
 * photo sending and deleting, and the station's host list. room() opens group 401 and waits until
 * its messages and its menu have loaded. menu() drives a popup entry. Replies and pushes are
 * checked as new list rows, and deletions against server.store. The host test also seeds the app's
 * local MessageDB, so that an unread badge appears and is then cleared.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetec.vlook.model.MessageItem;
import com.albetec.vlook.ui.HostActivity;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.ui.RadioActivity;
import com.albetec.vlook.ui.TalkGroupWeiXinActivity;
import com.albetec.vlook.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The WeChat-style room of a radio station's group (交通1003), its menu, and the station's hosts. */
public class TalkWeiXinTest extends TalkBase {

	private TalkGroupWeiXinActivity room() throws Exception {
		TalkGroupWeiXinActivity room = open(TalkGroupWeiXinActivity.class, "group_name", "交通1003", "host_id", "0",
				"host_name", "交通1003", "group_id", "401", "group_tag", "group_1003");
		// The messages and the menu load asynchronously. The menu and host buttons become enabled
		// only once their data arrives, so tests wait for both before clicking.
		waitFor(() -> list(room).getCount() == 2 && room.findViewById(R.id.talk_weixin_function_1).isEnabled()
				&& room.findViewById(R.id.header_upload).isEnabled());
		return room;
	}

	/** Taps a menu button that has entries, then the entry. */
	private static void menu(TalkGroupWeiXinActivity room, int button, String entry) {
		room.findViewById(button).performClick();
		// Takes the newest popup window in the application, which is the one the button just
		// opened.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView entries = (ListView) popup.getContentView().findViewById(R.id.listView);
		for (int i = 0; i < entries.getCount(); i++) {
			// Entries are matched by the adapter item's value. If no entry matches, nothing is
			// clicked and no error is raised. The position is also passed as the item id.
			if (entry.equals(entries.getItemAtPosition(i))) {
				entries.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void theMenuOpensWebPagesAndAnswersClicks() throws Exception {
		login("1");
		TalkGroupWeiXinActivity room = room();
		assertEquals("交通1003", text(room, R.id.header_title));
		assertEquals("路况", text(room, R.id.talk_weixin_function_1));
		assertEquals("节目单", text(room, R.id.talk_weixin_function_2));
		assertEquals("官网", text(room, R.id.talk_weixin_function_3));

		// A link entry opens WebViewActivity, and the page it loads is the server BASE joined with
		// the entry's path.
		menu(room, R.id.talk_weixin_function_1, "实时路况");
		Intent page = next(room);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("实时路况", page.getStringExtra("title"));
		WebViewActivity web = open(WebViewActivity.class, page);
		assertEquals("实时路况", text(web, R.id.head_action_title));
		assertEquals(vroad.VroadServer.BASE + "talk/roads.html",
				shadowOf((WebView) web.findViewById(R.id.webview_activity_webview)).getLastLoadedUrl());

		// A text entry is answered in the room: a new row from the station's name holds the reply.
		menu(room, R.id.talk_weixin_function_1, "今日限行");
		waitFor(() -> list(room).getCount() == 3);
		View answer = rowView(list(room), 2);
		assertEquals("今日限行：尾号1和6的车辆7:00-9:00不得驶入民族大道", ((TextView) answer.findViewById(R.id.talk_content)).getText().toString());
		assertEquals("交通1003", ((TextView) answer.findViewById(R.id.talk_username)).getText().toString());
		// A button without entries acts right away. Button 2 adds the programme row, and button 3
		// opens the station page.
		room.findViewById(R.id.talk_weixin_function_2).performClick();
		waitFor(() -> list(room).getCount() == 4);
		assertTrue(row(list(room), 3).get("title").startsWith("7:00 早高峰直播"));
		room.findViewById(R.id.talk_weixin_function_3).performClick();
		assertEquals(vroad.VroadServer.BASE + "talk/fm1003.html", next(room).getStringExtra("url"));

		// a group without a menu
		open(TalkGroupWeiXinActivity.class, "group_name", "私家车930", "group_id", "402", "group_tag", "group_road");
		waitFor(() -> "获取信息失败！".equals(toast()));
	}

	@Test
	public void theChatBarSendsTextAndOthersMessagesArrive() throws Exception {
		login("1");
		TalkGroupWeiXinActivity room = room();
		// The chat bar stays hidden until its toggle is tapped. The send button appears only once
		// there is text.
		assertEquals(View.GONE, room.findViewById(R.id.talk_weixin_chat_layout).getVisibility());
		room.findViewById(R.id.talk_weixin_select_chat_iv).performClick();
		waitFor(() -> room.findViewById(R.id.talk_weixin_chat_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, room.findViewById(R.id.submit).getVisibility());
		type(room, "晓雪早上好");
		assertEquals(View.VISIBLE, room.findViewById(R.id.submit).getVisibility());
		room.findViewById(R.id.submit).performClick();
		waitFor(() -> list(room).getCount() == 3);
		assertEquals("晓雪早上好", server.store.find("group_chats", "groupid", "401").get("message"));

		String id = post("c=groups&m=chats_save", "uid", "401", "groupid", "401", "title", "早上好，今天民族大道畅通").get("id");
		// The push's tag group_1003 matches the tag this room was opened with, so the message is
		// added here. The sender's name, 李晓雪, is shown as the row's username.
		push("{\"type\":\"group\",\"id\":\"" + id + "\",\"uid\":\"401\",\"tag\":\"group_1003\",\"title\":\"早上好\"}");
		waitFor(() -> list(room).getCount() == 4);
		View row = rowView(list(room), 3);
		assertEquals("早上好，今天民族大道畅通", ((TextView) row.findViewById(R.id.talk_content)).getText().toString());
		assertEquals("李晓雪", ((TextView) row.findViewById(R.id.talk_username)).getText().toString());
	}

	@Test
	public void aPhotoIsSentAndMyMessageDeleted() throws Exception {
		login("1");
		TalkGroupWeiXinActivity room = room();
		room.findViewById(R.id.talk_weixin_select_chat_iv).performClick();
		waitFor(() -> room.findViewById(R.id.talk_weixin_chat_layout).getVisibility() == View.VISIBLE);
		room.findViewById(R.id.talk_add).performClick();
		room.findViewById(R.id.talk_selectimage_camera).performClick();
		Intent camera = next(room);
		// The camera result carries no data. The test writes the photo to DeviceMedia.path, where
		// the room is expected to read it after RESULT_OK.
		write(DeviceMedia.path, "照片");
		shadowOf(room).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		waitFor(() -> list(room).getCount() == 3);
		// The row's thumb is the server BASE joined with the relative thumb the server stored for
		// the chat.
		assertEquals(vroad.VroadServer.BASE + server.store.find("group_chats", "uid", "1").get("thumb"),
				row(list(room), 2).get("thumb"));

		longPress(list(room), 2);
		// Choosing delete on the user's own message removes it from both the list and the server.
		choose("删除");
		waitFor(() -> "删除成功！".equals(toast()));
		assertEquals(2, list(room).getCount());
		assertEquals(null, server.store.find("group_chats", "uid", "1"));
	}

	@Test
	public void theStationsHostsAreListedAndOpenTheirRadio() throws Exception {
		// Gives host 401 its own group, 410, so the host's tile can open a radio room. Host tiles
		// with no group show a toast instead.
		Map<String, Object> own = new HashMap<String, Object>();
		own.put("id", "410");
		own.put("uid", "401");
		own.put("title", "晓雪的电台");
		own.put("type", "");
		own.put("group_tag", "group_410");
		own.put("thumb", "");
		server.store.insert("groups", own);
		// Saves one message locally under group_410. The host's tile is expected to show it as the
		// unread count "1".
		MyApplication.getInstance().getMessageDB().saveMsg("group_410", new MessageItem(1, "", 1L, "在吗", "", true, 1));
		login("1");
		TalkGroupWeiXinActivity room = room();
		room.findViewById(R.id.header_upload).performClick();
		Intent hosts = next(room);
		assertEquals(HostActivity.class.getName(), hosts.getComponent().getClassName());

		HostActivity screen = open(HostActivity.class, hosts);
		GridView grid = (GridView) screen.findViewById(R.id.hostactivity_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
		assertEquals("主持人", text(screen, R.id.head_action_both_title));
		waitFor(() -> "交通1003".equals(text(screen, R.id.hostactivity_head_title)));
		assertEquals("FM100.3", text(screen, R.id.hostactivity_head_content));
		View xiaoxue = grid.getChildAt(0), aming = grid.getChildAt(1);
		assertEquals("晓雪", ((TextView) xiaoxue.findViewById(R.id.hostactivity_gridview_item_tt)).getText().toString());
		assertEquals("1", ((TextView) xiaoxue.findViewById(R.id.hostactivity_gridview_item_isnew_tt)).getText().toString());

		aming.findViewById(R.id.hostactivity_gridview_item_iv).performClick();
		assertEquals("主持人尚未开通群！", toast());
		xiaoxue.findViewById(R.id.hostactivity_gridview_item_iv).performClick();
		Intent radio = next(screen);
		assertEquals(MyRadioKLActivity.class.getName(), radio.getComponent().getClassName());
		assertEquals("401", radio.getStringExtra("host_id"));
		assertEquals("晓雪", radio.getStringExtra("host_name"));
		assertEquals("410", radio.getStringExtra("group_id"));
		assertEquals("group_410", radio.getStringExtra("group_tag"));
		// Opening the host's room clears the local unread count for group_410.
		assertEquals(0, MyApplication.getInstance().getMessageDB().getNewCount("group_410"));
		screen.findViewById(R.id.head_action_both_imageView).performClick();
		assertEquals(RadioActivity.class.getName(), next(screen).getComponent().getClassName());

		// opened without the group's name it cannot load
		HostActivity nameless = open(HostActivity.class);
		assertTrue(ShadowToast.showedToast("加载失败"));
		assertTrue(nameless.isFinishing());
	}
}
