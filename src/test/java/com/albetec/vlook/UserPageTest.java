/*
 * Opens UserInfo for the logged-in member, for another member and for a guest, and opens
 * TrafficText in its own-reports mode, then checks each against the test server's traffic table.
 * Reports are page 0 and favourites page 1 of the page's ViewPager; page finds each through the
 * fragment tag that FragmentPagerAdapter gives it and waits for its list to get an adapter. Counts
 * and expected rows are read from server.store, so the checks follow the seeded data. The last
 * test recreates a UserInfo to show that its lists still belong to its own member while another
 * member's list is open.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.ui.Talk;
import com.albetec.vlook.ui.TalkActivity;
import com.albetec.vlook.ui.TrafficText;
import com.albetec.vlook.ui.TrafficTextDetail;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import vroad.VroadServer;

/** A member's page (用户信息): their reports and their radio favourites, as a report row or the settings open it. */
public class UserPageTest extends OfficialBase {

	/** The list of page 0 (reports) or 1 (favourites), once loaded. */
	private static ListView page(UserInfo user, int page) throws Exception {
		// The wait has three stages: the fragment is added, its view exists, and its list has an
		// adapter; a null at any stage keeps it waiting.
		waitFor(() -> {
			Fragment f = user.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.userinfo_activity_viewpager + ":" + page);
			return f != null && f.getView() != null && list(f.getView()).getAdapter() != null;
		});
		// After the wait the fragment is looked up again, because the lambda keeps no reference to
		// it.
		return list(user.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.userinfo_activity_viewpager + ":" + page).getView());
	}

	/**
	 * Finds a row by the id in the adapter's item map, so deletions that shift positions do not
	 * break the lookup; an id that is not there fails the test.
	 */
	private int position(ListView list, String id) {
		for (int i = 0; i < list.getCount(); i++) {
			// Calling equals on the expected id means an item without an id gives false rather
			// than a null pointer exception.
			if (id.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("id"))) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	@Test
	public void myPageListsMyReportsWhichIDelete() throws Exception {
		login("1");
		UserInfo me = open(UserInfo.class);
		// The name appears only after a load, so the test waits for it before the other checks.
		waitFor(() -> text(me, R.id.userinfo_name).equals("张三"));
		assertEquals("用户信息", text(me, R.id.header_title));
		assertEquals("我的私聊", text(me, R.id.userinfo_letter));
		ListView reports = page(me, 0);
		List<Map<String, Object>> mine = server.store.where("traffic", "uid", "1");
		// The list holds every report of member 1, and its first row matches the first result of
		// the store query.
		assertEquals(mine.size(), reports.getCount());
		View first = row(reports, 0);
		assertEquals(mine.get(0).get("title"), text(first, R.id.traffictext_textcontent));
		reports.performItemClick(first, 0, 0);
		assertEquals(mine.get(0).get("id"), started(me, TrafficTextDetail.class).getStringExtra("id"));

		// the report with a photo: the photo opens, then the report is deleted
		View photo = row(reports, position(reports, "211"));
		photo.findViewById(R.id.traffictext_imagecontent).performClick();
		assertEquals(ConfigUtils.baseurl + "static/traffic_photo.png", started(me, TrafficTextPreviewImage.class).getStringExtra("thumb"));
		photo.findViewById(R.id.userinfo_delete).performClick();
		confirm("是否要删除这条路况信息！");
		waitFor(() -> "删除成功！".equals(toast()));
		// The list has one row fewer, and the server no longer holds report 211.
		assertEquals(mine.size() - 1, reports.getCount());
		assertNull(server.store.find("traffic", "id", "211"));

		// deleted elsewhere meanwhile: the delete fails and the row stays
		server.store.delete("traffic", mine.get(0).get("id").toString());
		row(reports, 0).findViewById(R.id.userinfo_delete).performClick();
		confirm("是否要删除这条路况信息！");
		waitFor(() -> "删除失败！".equals(toast()));
		// The failed delete leaves the count at one fewer than at the start.
		assertEquals(mine.size() - 1, reports.getCount());
	}

	@Test
	public void anotherMembersPageShowsTheirReportsAndFavourites() throws Exception {
		login("1");
		UserInfo user = open(UserInfo.class, "uid", "2");
		waitFor(() -> text(user, R.id.userinfo_name).equals("李四"));
		ListView reports = page(user, 0);
		Map<String, Object> newest = server.store.where("traffic", "uid", "2").get(0);
		View first = row(reports, 0);
		// On another member's page the delete button is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.userinfo_delete).getVisibility());
		first.findViewById(R.id.traffictext_maps).performClick();
		assertEquals(newest.get("longlat"), started(user, MapsActivity.class).getStringExtra("longlat"));
		first.findViewById(R.id.traffictext_mylocation).performClick();
		Intent location = started(user, Talk.class);
		assertEquals("location", location.getStringExtra("type"));
		assertEquals("我的位置路况", location.getStringExtra("title"));
		first.findViewById(R.id.traffictext_ZF).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		waitFor(() -> "分享成功".equals(toast()));

		// the favourites page: a saved programme, then a liked host
		click(user, R.id.userinfo_activity_bt_shoucang);
		// The favourites button switches the pager to page 1.
		assertEquals(1, ((ViewPager) user.findViewById(R.id.userinfo_activity_viewpager)).getCurrentItem());
		ListView favourites = page(user, 1);
		assertEquals(2, favourites.getCount());
		assertEquals("周末出行指南", text(row(favourites, 0), R.id.userinfo_shoucang_item_tv_title));
		assertEquals("主播小雨", text(row(favourites, 0), R.id.userinfo_shoucang_item_tv_jiemu));
		// The first favourite is a saved programme, so its intent carries the host, group, audio
		// URL and title; the second is a liked host, and its intent has no audio id.
		favourites.performItemClick(row(favourites, 0), 0, 0);
		Intent programme = started(user, MyRadioKLActivity.class);
		assertEquals("501", programme.getStringExtra("host_id"));
		assertEquals("主播小雨", programme.getStringExtra("host_name"));
		assertEquals("group_1003", programme.getStringExtra("group_tag"));
		assertEquals(VroadServer.BASE + "radio/audio_503.wav", programme.getStringExtra("userinfo_shoucang_id"));
		assertEquals("周末出行指南", programme.getStringExtra("userinfo_shoucang_title"));
		favourites.performItemClick(row(favourites, 1), 1, 1);
		assertNull(started(user, MyRadioKLActivity.class).getStringExtra("userinfo_shoucang_id"));

		click(user, R.id.userinfo_letter);
		Intent chat = started(user, TalkActivity.class);
		assertEquals("李四", chat.getStringExtra("title"));
		assertEquals("2", chat.getStringExtra("to_uid"));
	}

	@Test
	public void aGuestSeesTheReportsButMustLogInToWrite() throws Exception {
		UserInfo user = open(UserInfo.class, "uid", "2");
		assertEquals(server.store.where("traffic", "uid", "2").size(), page(user, 0).getCount());
		// With no login the reports still load, but the name stays empty.
		assertEquals("", text(user, R.id.userinfo_name));
		click(user, R.id.userinfo_letter);
		started(user, Login.class);
	}

	@Test
	public void myReportsFromTheMapsMenu() throws Exception {
		login("1");
		// The extras ask TrafficText for the logged-in member's own reports, as the maps menu
		// does.
		TrafficText mine = open(TrafficText.class, "Maps_trafficText", "Maps", "type", "myroad");
		waitFor(() -> list(mine).getAdapter() != null);
		assertEquals(server.store.where("traffic", "uid", "1").size(), list(mine).getCount());
		// The member's own reports show their delete button.
		assertTrue(row(list(mine), 0).findViewById(R.id.userinfo_delete).isShown());
	}

	@Test
	public void eachReportListKeepsItsMemberWhenAnotherLoadsOrItIsRecreated() throws Exception {
		login("1");
		TrafficText mine = open(TrafficText.class, "Maps_trafficText", "Maps", "type", "myroad");
		waitFor(() -> list(mine).getAdapter() != null);
		// Another member's UserInfo loads while TrafficText is still open, yet the tapped row must
		// still be member 1's first report.
		ActivityController<UserInfo> his = Robolectric.buildActivity(UserInfo.class, TalkBase.intent(UserInfo.class, "uid", "2")).setup();
		page(his.get(), 0);
		list(mine).performItemClick(row(list(mine), 0), 0, 0);
		assertEquals(server.store.where("traffic", "uid", "1").get(0).get("id"), started(mine, TrafficTextDetail.class).getStringExtra("id"));

		// turned, or brought back after the process ended: both pages are his again
		UserInfo again = his.recreate().get();
		assertEquals(server.store.where("traffic", "uid", "2").size(), page(again, 0).getCount());
		click(again, R.id.userinfo_activity_bt_shoucang);
		assertEquals(2, page(again, 1).getCount());
	}
}
