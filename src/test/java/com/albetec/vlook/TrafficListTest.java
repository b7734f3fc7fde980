package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albetec.vlook.adapter.TrafficTextList;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.NewsActivity;
import com.albetec.vlook.ui.TrafficText;
import com.albetec.vlook.ui.TrafficTextOfficialDetail;
import com.albetec.vlook.ui.TrafficTextTabsActivity;
import com.albetec.vlook.ui.TrafficUpload;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrafficListTest extends TrafficTestBase {

	@Test
	public void latestAndNearbyListsRefreshAndPage() throws Exception {
		locate();
		final TrafficTextTabsActivity tabs = trafficTab();
		// the newest official notice heads the tab
		assertEquals("竹溪立交今晚22时起封闭施工，请绕行", text(tabs.getWindow().getDecorView(), R.id.head_official_text));
		// latest reports, newest first, 8 rows shown of the first page of 10, with the distance from here
		final ListView latest = list(tabs, 0);
		// and the newest news item's title heads the news link
		View page = (View) latest.getParent().getParent().getParent();
		waitFor(() -> text(page, R.id.head_news_text).equals("南宁新增十条夜班公交线路"));
		assertEquals(8, latest.getAdapter().getCount());
		View first = row(latest, 0);
		assertEquals("民族大道南湖路段严重拥堵f012", text(first, R.id.traffictext_textcontent));
		assertEquals("李四", text(first, R.id.traffictext_name));
		assertEquals("拥堵  来自Android客户端", text(first, R.id.traffictext_roadstate));
		assertEquals("　评论 :5", text(first, R.id.traffictext_PL));
		assertEquals("614米", text(first, R.id.distance));

		// scrolled to the bottom the rest of the page shows; pulled up, the next page is added
		toBottom(latest);
		assertEquals(10, latest.getAdapter().getCount());
		pull((View) latest.getParent().getParent(), false);
		waitFor(() -> ((TrafficTextList) latest.getAdapter()).datas.size() == 12);
		toBottom(latest);
		assertEquals(12, latest.getAdapter().getCount());
		assertEquals("朝阳路往火车站方向一路畅通", text(row(latest, 11), R.id.traffictext_textcontent));

		// a report posted meanwhile shows at the top when the list is pulled down
		Map<String, Object> report = new LinkedHashMap<String, Object>(server.store.find("traffic", "id", "212"));
		report.remove("id");
		report.remove("addtime");
		report.put("title", "民族大道刚刚恢复畅通");
		server.store.insert("traffic", report);
		latest.setSelection(0);
		waitFor(() -> latest.getFirstVisiblePosition() == 0);
		pull((View) latest.getParent().getParent(), true);
		waitFor(() -> text(row(latest, 0), R.id.traffictext_textcontent).equals("民族大道刚刚恢复畅通"));

		// nearby: only reports on the street the app located
		waitFor(() -> list(tabs, 1) != null && list(tabs, 1).getAdapter() != null);
		ListView nearby = list(tabs, 1);
		assertEquals(5, nearby.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertTrue(text(row(nearby, i), R.id.traffictext_textcontent).startsWith("民族大道"));
		}
	}

	@Test
	public void theTrafficScreenOfTheMapAndNewsShowsNearbyOrLatestReports() throws Exception {
		locate();
		// the map's menu: reports near me
		final TrafficText nearby = Robolectric.buildActivity(TrafficText.class,
				new Intent(context(), TrafficText.class).putExtra("Maps_trafficText", "Maps").putExtra("type", "nearly")).setup().get();
		waitFor(() -> nearby.findViewById(android.R.id.list) != null && ((ListView) nearby.findViewById(android.R.id.list)).getAdapter() != null);
		ListView rows = (ListView) nearby.findViewById(android.R.id.list);
		assertEquals(5, rows.getAdapter().getCount());
		// the news screen's notice: the latest reports
		final TrafficText latest = Robolectric.buildActivity(TrafficText.class, new Intent(context(), TrafficText.class)).setup().get();
		waitFor(() -> latest.findViewById(android.R.id.list) != null && ((ListView) latest.findViewById(android.R.id.list)).getAdapter() != null);
		rows = (ListView) latest.findViewById(android.R.id.list);
		assertEquals(8, rows.getAdapter().getCount());
		assertEquals("民族大道南湖路段严重拥堵f012", text(row(rows, 0), R.id.traffictext_textcontent));
	}

	@Test
	public void theHeadersLeadToTheMapOfficialNoticesNewsAndPostingAndBackLeavesTheTab() throws Exception {
		login("1");
		TrafficTextTabsActivity tabs = trafficTab();
		View page = (View) list(tabs, 0).getParent().getParent().getParent();
		int[][] links = { { R.id.traffictabs_map, 0 }, { R.id.head_official, 1 }, { R.id.main_top_map, 0 },
				{ R.id.head_official, 1 }, { R.id.head_news, 2 } };
		Class<?>[] screens = { MapsActivity.class, TrafficTextOfficialDetail.class, NewsActivity.class };
		for (int i = 0; i < links.length; i++) {
			(i < 2 ? tabs.getWindow().getDecorView() : page).findViewById(links[i][0]).performClick();
			assertEquals(screens[links[i][1]].getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		}
		// the post menu: 我要爆料 opens the upload screen for tips
		tabs.findViewById(R.id.header_upload).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		TrafficUpload upload = next(tabs, TrafficUpload.class);
		assertEquals("我要爆料", text(upload.getWindow().getDecorView(), R.id.header_title));
		assertEquals(View.GONE, upload.findViewById(R.id.trafficupload_top).getVisibility());
		// back on the traffic tab goes to the chat tab
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, main.get().getTabHost().getCurrentTab());
		assertFalse(tabs.isFinishing());
	}

	/** Scrolls until the last row the list holds is shown. */
	private static void toBottom(ListView list) throws Exception {
		for (int i = 0; i < 5; i++) {
			list.setSelection(list.getAdapter().getCount() - 1);
			waitFor(() -> true);
		}
	}
}
