/*
 * Tests the station-group home screen, the update offer made when it opens, and the web screen.
 * The group test seeds one group and one chat in the server's store and then checks the row that
 * shows them. The update test opens the home screen twice, first with no free space registered on
 * the mounted card and then with space, and checks that only the second run starts the download
 * service.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetec.vlook.service.DownAPKService;
import com.albetec.vlook.ui.AppMainSelectActivity;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.SinaWeiBoActivity;
import com.albetec.vlook.ui.TrafficUpload;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.Map;

public class NewsHomeTest extends NewsScreens {

	private static AppMainSelectActivity openHome() {
		return open(AppMainSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppMainSelectActivity.class));
	}

	@Test
	public void stationGroupHomeListsTheGroupsAndOpensMapAndTrafficPostAndExitsOnASecondBack() throws Exception {
		// The group is inserted first so that its id can be read back from the map and put into
		// the chat.
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("title", "新闻910");
		group.put("type", "station");
		server.store.insert("groups", group);
		Map<String, Object> chat = new HashMap<String, Object>();
		// Prefixing an empty string turns the group's id into the String form that the chat
		// stores.
		chat.put("groupid", "" + group.get("id"));
		chat.put("uid", "2");
		chat.put("message", "早高峰民族大道车多");
		chat.put("audio", "");
		chat.put("thumb", "");
		server.store.insert("group_chats", chat);
		AppMainSelectActivity home = openHome();
		ListView list = (ListView) home.findViewById(R.id.appmainselectactivity_listview);
		// The adapter holds eight rows as soon as the screen opens; the inserted group shows at
		// position 1.
		assertEquals(8, list.getAdapter().getCount());
		// The hidden progress bar marks that the groups' last messages have loaded.
		waitFor(() -> home.findViewById(R.id.appmainselectactivity_progressBar).getVisibility() == View.GONE);
		// each group's last message and how many it holds
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("新闻910", ((TextView) row.findViewById(R.id.appmainselectactivity_item_tt)).getText().toString());
		assertEquals("早高峰民族大道车多", ((TextView) row.findViewById(R.id.appmainselectactivity_content)).getText().toString());
		// The badge counts the group's messages, one here; row 0 holds none, so its badge is
		// hidden.
		assertEquals("1", ((TextView) row.findViewById(R.id.appmainselectactivity_item_isnew_tt)).getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.appmainselectactivity_item_isnew_tt).getVisibility());

		home.findViewById(R.id.appmainselectactivity_top_map).performClick();
		started(home, MapsActivity.class);
		home.findViewById(R.id.appmainselectactivity_camera).performClick();
		// The camera opens the traffic upload with no category extra.
		assertNull(started(home, TrafficUpload.class).getStringExtra("category"));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only warns and leaves the screen running.
		assertEquals("再按一次返回键退出微路", toast());
		assertFalse(home.isFinishing());
		// The second Back comes at once, within any interval the screen allows, so the screen
		// finishes.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void newerReleaseIsOfferedAndDownloadedWhenTheCardHasRoom() throws Exception {
		Map<String, Object> release = new HashMap<String, Object>();
		release.put("version", "1.1");
		release.put("message", "新增在线东盟频道");
		server.store.insert("versions", release);
		// A mounted card with no StatFs stats registered counts as having no room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// no room on the card
		openHome();
		update();
		assertEquals("内存卡不可用或者空间不足...请检查后再进行下载！", toast());
		// With no room, no service may have started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// The arguments are block count, free blocks and available blocks for the card's path,
		// which gives it enough room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// The offer is made when the screen opens, so a new home screen is opened for the second
		// run.
		openHome();
		update();
		assertEquals(DownAPKService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** Waits for the update dialog and takes the update. */
	private static void update() throws Exception {
		// The dialog appears after the version check returns; isShowing guards against a dialog
		// left over from an earlier run.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title joins a fixed text with "V" and the stored version.
		assertEquals("微路有新的版本啦,V1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("新增在线东盟频道", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive click posted, so that the download service is actually
		// started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sinaWeiboShowsTheSiteAndItsChannelsFromTheMenu() throws Exception {
		SinaWeiBoActivity sina = open(SinaWeiBoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SinaWeiBoActivity.class));
		// The screen's header shows the site name and loads its home page.
		assertEquals("新浪微博", ((TextView) sina.findViewById(R.id.head_action_both_title)).getText().toString());
		WebView web = (WebView) sina.findViewById(R.id.webview_activity_webview);
		assertEquals("http://weibo.com", shadowOf(web).getLastLoadedUrl());

		// The header image opens the channel menu as a popup.
		sina.findViewById(R.id.head_action_both_imageView).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView channels = (ListView) menu.getContentView().findViewById(R.id.listView);
		assertEquals(8, channels.getAdapter().getCount());
		assertEquals("国内", channels.getAdapter().getItem(2));
		// Passing position 2 and id 2 picks "国内", which loads that channel's page and closes the
		// menu.
		channels.performItemClick(null, 2, 2);
		assertEquals("http://weibo.com/channel_b", shadowOf(web).getLastLoadedUrl());
		assertFalse(menu.isShowing());
	}
}
