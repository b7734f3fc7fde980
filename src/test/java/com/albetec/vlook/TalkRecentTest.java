/*
 * Robolectric tests for the talk tab that MainTabActivity hosts, run against a test server whose
 * rows sit in server.store. Each test seeds groups or versions, logs in or out, and builds the tab
 * with talkTab(). It then taps rows, buttons, long presses and dialogs, and checks the next
 * started intent, the toast, or the server rows. The main field keeps the controller from talkTab
 * so that comeBack can pause and resume the same activity, which makes the tab load its list
 * again.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.service.DownAPKService;
import com.albetec.vlook.ui.GroupAddActivity;
import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MainTabActivity;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.ui.MyradioSearchActivity;
import com.albetec.vlook.ui.NewsActivity;
import com.albetec.vlook.ui.TalkGroupWeiXinActivity;
import com.albetec.vlook.ui.TalkGroupXGActivity;
import com.albetec.vlook.ui.TalkRecentActivity;
import com.albetec.vlook.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.Map;

/** The talk tab (tab 0): my groups with unread badges, opening them, deleting, creating, the update check. */
public class TalkRecentTest extends TalkBase {

	/**
	 * Set by each talkTab call; comeBack depends on it, so a test must build the tab first.
	 */
	private ActivityController<MainTabActivity> main;

	private TalkRecentActivity talkTab() throws Exception {
		// setup() runs create, start and resume. getCurrentActivity is expected to return the
		// embedded talk tab, which opens first.
		main = Robolectric.buildActivity(MainTabActivity.class, new Intent(app(), MainTabActivity.class)).setup();
		TalkRecentActivity tab = (TalkRecentActivity) main.get().getCurrentActivity();
		// More than one row means the groups have arrived, because row 0 is the news row even
		// before any group loads.
		waitFor(() -> list(tab).getAdapter().getCount() > 1);
		return tab;
	}

	/** The user comes back to the tab (from a room): it loads the list again. */
	private void comeBack() {
		// Pausing and then resuming the same controller runs the tab's onResume again, and the
		// tests rely on that to reload the rows.
		main.pause().resume();
	}

	private static ListView list(TalkRecentActivity tab) {
		return (ListView) tab.findViewById(R.id.appmainselectactivity_listview);
	}

	private static String badge(ListView list, int position) {
		TextView badge = (TextView) rowView(list, position).findViewById(R.id.talkrecentactivity_item_isnew_tt);
		// A hidden badge gives an empty string, so "" means no badge is shown, not a shown badge
		// with empty text.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/**
	 * Inserts a server group row. group_tag is derived as "group_" plus the id, so id 410 gives
	 * group_410, the tag the tapped-row test expects in the radio intent. Thumb and content start
	 * empty.
	 */
	private void group(String id, String title, String type, String uid, String status, String url) {
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("id", id);
		group.put("title", title);
		group.put("type", type);
		group.put("uid", uid);
		group.put("status", status);
		group.put("url", url);
		group.put("group_tag", "group_" + id);
		group.put("thumb", "");
		group.put("content", "");
		server.store.insert("groups", group);
	}

	@Test
	public void theTabListsTheNewsAndMyGroupsWithUnreadBadgesThatPushesRaise() throws Exception {
		login("1");
		TalkRecentActivity tab = talkTab();
		ListView list = list(tab);
		// With only the seeded data, the list is expected to show the news row plus two groups.
		assertEquals(3, list.getAdapter().getCount());
		// the news row counts the news items since the last look; a group shows its last message
		assertEquals(String.valueOf(server.store.table("news").size()), badge(list, 0));
		assertEquals("路况快报", text(rowView(list, 1), R.id.talkrecentactivity_item_tt));
		assertEquals("[语音]", text(rowView(list, 1), R.id.talkrecentactivity_content));
		assertEquals("", badge(list, 1));

		// lisi writes in 路况快报 and the XG service pushes it: stored as unread, shown on the badge, notified
		String id = post("c=groups&m=chats_save", "uid", "2", "groupid", "402", "title", "友爱路畅通").get("id");
		push("{\"type\":\"group\",\"id\":\"" + id + "\",\"uid\":\"2\",\"tag\":\"group_road\",\"title\":\"友爱路畅通\"}");
		// The push is handled asynchronously. Waiting for exactly one notification keeps the badge
		// assertion from running too early.
		waitFor(() -> shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
		assertEquals("1", badge(list, 1));
		// The notification is looked up by the id 2 it is expected to be posted under. Its pending
		// intent must open the group room for 402.
		Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		Intent room = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TalkGroupXGActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("402", room.getStringExtra("group_id"));

		// opening the group reads the messages: the badge goes
		tap(list, 1);
		assertEquals(TalkGroupXGActivity.class.getName(), next(tab).getComponent().getClassName());
		// Returning from the room reloads the list. After the room has been opened, the unread
		// count for the group is expected to be cleared, so the badge disappears.
		comeBack();
		waitFor(() -> badge(list, 1).isEmpty());

		// back once warns, the second back leaves
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出微路", toast());
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tab.isFinishing());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aTappedRowOpensItsRoomByItsType() throws Exception {
		group("410", "晓雪的电台", "", "401", "1", "");
		group("411", "限行查询", "url", "0", "1", "talk/roads.html");
		group("412", "我的车友", "private", "1", "0", "");
		group("413", "东盟车友", "private", "2", "1", "");
		login("1");
		TalkRecentActivity tab = talkTab();
		ListView list = list(tab);
		String[] opens = { NewsActivity.class.getName(), TalkGroupXGActivity.class.getName(), null,
				WebViewActivity.class.getName(), MyRadioKLActivity.class.getName(), TalkGroupXGActivity.class.getName(),
				TalkGroupWeiXinActivity.class.getName() };
		for (int i = 0; i < opens.length; i++) {
			tap(list, i);
			Intent started = next(tab);
			if (opens[i] == null) {
				assertNull(started);
				assertEquals("暂未审核通过，管理员通过审核，方可进入聊天！", toast());
			} else {
				assertEquals(opens[i], started.getComponent().getClassName());
			}
			if (i == 3) {
				// A url-type group opens the web view at the server BASE joined with the group's
				// relative url, for example BASE plus "talk/roads.html".
				assertEquals(vroad.VroadServer.BASE + "talk/roads.html", started.getStringExtra("url"));
				assertEquals("限行查询", started.getStringExtra("title"));
			} else if (i == 4) {
				// A group of type "" owned by 401 opens as that host's radio room. Its extras
				// carry the owner id as host_id and the derived tag group_410.
				assertEquals("401", started.getStringExtra("host_id"));
				assertEquals("410", started.getStringExtra("group_id"));
				assertEquals("group_410", started.getStringExtra("group_tag"));
				assertEquals("晓雪的电台", started.getStringExtra("host_name"));
			} else if (i == 6) {
				assertEquals("交通1003", started.getStringExtra("group_name"));
				assertEquals("401", started.getStringExtra("group_id"));
			}
		}
		// logged out: a tap asks to log in
		login("");
		// After logging out, the same row tap is expected to lead to Login instead of a room.
		tap(list, 1);
		assertEquals(Login.class.getName(), next(tab).getComponent().getClassName());
	}

	@Test
	public void longPressingMyPrivateGroupDeletesIt() throws Exception {
		group("412", "我的车友", "private", "1", "1", "");
		group("413", "另一个车友群", "private", "1", "1", "");
		login("1");
		TalkRecentActivity tab = talkTab();
		ListView list = list(tab);
		// a public group offers nothing
		longPress(list, 3);
		assertNull(dialog());

		longPress(list, 2);
		assertEquals("是否要删除该群组！", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功！".equals(toast()));
		// Deleting one row leaves 4; the row must also be gone from the server store.
		assertEquals(4, list.getAdapter().getCount());
		assertNull(server.store.find("groups", "id", "412"));

		// a group already gone on the server: the delete fails
		server.store.delete("groups", "413");
		longPress(list, 1);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除失败！".equals(toast()));
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aNewGroupIsAppliedForWithNameDescriptionAndPicture() throws Exception {
		TalkRecentActivity tab = talkTab();
		tab.findViewById(R.id.appmainselectactivity_add).performClick();
		assertEquals(Login.class.getName(), next(tab).getComponent().getClassName());
		login("1");
		tab.findViewById(R.id.appmainselectactivity_add).performClick();
		Intent add = next(tab);
		assertEquals(GroupAddActivity.class.getName(), add.getComponent().getClassName());

		GroupAddActivity screen = open(GroupAddActivity.class, add);
		assertEquals("添加群组", text(screen, R.id.head_action_title));
		screen.findViewById(R.id.groupadd_activity_bt_submit).performClick();
		assertEquals("请输入群名", toast());
		((TextView) screen.findViewById(R.id.groupadd_activity_ed_name)).setText("朝阳路车友");
		screen.findViewById(R.id.groupadd_activity_bt_submit).performClick();
		assertEquals("请输入群简介", toast());
		((TextView) screen.findViewById(R.id.groupadd_activity_ed_description)).setText("朝阳路上下班的车友");
		// the picture comes from SelectPicture, picked from the gallery
		screen.findViewById(R.id.groupadd_activity_iv_icon).performClick();
		Intent select = next(screen);
		// Stands in for the gallery pick: the image is written to the fixed pick path, then the
		// result SelectPicture would return is delivered with issuccess set to true.
		write(ConfigUtils.SDcardPath + ConfigUtils.pickimagepath, "群头像");
		shadowOf(screen).receiveResult(select, 22, new Intent().putExtra("issuccess", true));
		// signed out meanwhile: the server refuses
		login("");
		screen.findViewById(R.id.groupadd_activity_bt_submit).performClick();
		waitFor(() -> "建群失败，请稍候尝试！".equals(toast()));
		login("1");
		screen.findViewById(R.id.groupadd_activity_bt_submit).performClick();
		waitFor(screen::isFinishing);
		assertEquals("建群成功，通过审核之后即可和路友聊天！", toast());
		Map<String, Object> group = server.store.find("groups", "title", "朝阳路车友");
		// A new group is stored as private with status "0", owned by the submitter. Its picture is
		// uploaded under uploads/.
		assertEquals("private", group.get("type"));
		assertEquals("0", group.get("status"));
		assertEquals("1", group.get("uid"));
		assertTrue(group.get("thumb").toString().startsWith("uploads/"));
	}

	@Test
	public void theTabsButtonsOpenTheMapAndTheRadioSearch() throws Exception {
		TalkRecentActivity tab = talkTab();
		tab.findViewById(R.id.appmainselectactivity_top_map).performClick();
		assertEquals(MapsActivity.class.getName(), next(tab).getComponent().getClassName());
		tab.findViewById(R.id.appmainselectactivity_search).performClick();
		assertEquals(MyradioSearchActivity.class.getName(), next(tab).getComponent().getClassName());
	}

	@Test
	public void theTabOffersANewerVersion() throws Exception {
		Map<String, Object> version = new HashMap<String, Object>();
		version.put("version", "1.1");
		version.put("message", "聊天室可以发图片了");
		server.store.insert("versions", version);
		// Registers StatFs figures for the external storage directory before the tab starts, so
		// StatFs queries on that directory return these values during the update flow.
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100, 100, 100000);
		TalkRecentActivity tab = talkTab();
		// Stored version 1.1 is expected to count as newer than the app, so the check opens a
		// dialog with the version in its title and the stored message as its text.
		waitFor(() -> dialog() != null);
		assertEquals("微路有新的版本啦,V1.1", shadowOf(dialog()).getTitle().toString());
		assertEquals("聊天室可以发图片了", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("开始下载新版本安装包...", toast());
		// Accepting the dialog shows the download toast and starts DownAPKService.
		assertEquals(DownAPKService.class.getName(), shadowOf(tab).getNextStartedService().getComponent().getClassName());
	}
}
