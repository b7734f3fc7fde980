/*
 * Checks the map screen: report markers and their popups, starting centred on a given report, the
 * live-traffic and one-way layers, my location, keyword search, the side menu, the header notice
 * and upload, and the offline city list. open builds the activity without extras and waits for two
 * overlays. Later tests count overlays to see layers being added or removed. A marker is hit by
 * centring the map on its coordinates and tapping the middle of the view, and popup reads the
 * newest child view on the map.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.MapsOffline;
import com.albetec.vlook.utilsVlook.TrafficMaps;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MapsMapTest extends MapsBase {

	MapsActivity maps;
	MapView map;

	/** The map as the app centre opens it (no extras): my location, then the report markers. */
	private void open() throws Exception {
		maps = Robolectric.buildActivity(MapsActivity.class, new Intent()).setup().get();
		map = (MapView) maps.findViewById(R.id.bmapsView);
		// Two overlays mark the loaded state. Hiding my location drops the count to one, and each
		// extra layer raises it to three.
		waitFor(() -> map.getOverlays().size() == 2);
	}

	private void panTo(String longlat) {
		// str2point parses a "longitude,latitude" string. Because tap hits the middle of the view,
		// centring on a point is how the test taps a marker there.
		map.getController().setCenter(TrafficMaps.str2point(longlat));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void reportMarkerShowsItsPopupWhichOpensTheReport() throws Exception {
		open();
		panTo("108.3515,22.8195");
		tap(map);
		View pop = map.findViewById(R.id.popTraffic);
		assertEquals("青秀区", text(pop, R.id.district));
		assertEquals("缓行", text(pop, R.id.typename));
		assertEquals("民族大道往东车多\n缓慢通行", text(pop, R.id.title));
		// The report's time is shown as month-day hour:minute.
		assertEquals("12-08 21:20", text(pop, R.id.addtime));
		pop.performClick();
		Intent detail = next(maps);
		assertEquals("com.albetec.vlook.ui.TrafficTextDetail", screen(detail));
		assertEquals("600", detail.getStringExtra("id"));

		// a report without a photo: the placeholder
		panTo("108.3210,22.8190");
		tap(map);
		pop = map.findViewById(R.id.popTraffic);
		assertEquals("朝阳路口两车刮擦", text(pop, R.id.title));
		// A report without a photo gets the without drawable as its thumbnail.
		assertEquals(R.drawable.without, shadowOf(((ImageView) pop.findViewById(R.id.thumb)).getDrawable()).getCreatedFromResId());
		pop.performClick();
		assertEquals("601", next(maps).getStringExtra("id"));
	}

	@Test
	public void startedWithAReportTheMapCentresOnIt() throws Exception {
		// Given longlat and groupid, the screen centres on that point, and the check below finds
		// one overlay instead of the usual two.
		Intent intent = new Intent().putExtra("longlat", "108.3210,22.8190").putExtra("groupid", "3");
		maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
		map = (MapView) maps.findViewById(R.id.bmapsView);
		Bundle state = new Bundle();
		waitFor(() -> {
			// The centre is read back through onSaveInstanceState. The saved mapview_lng is
			// compared with the requested point's longitude in E6 units.
			map.onSaveInstanceState(state);
			return state.getInt("mapview_lng") == TrafficMaps.str2point("108.3210,22.8190").getLongitudeE6();
		});
		assertEquals(1, map.getOverlays().size());
	}

	@Test
	public void liveTrafficLayerDrawsTheRedLinesWhichTellTheirRoad() throws Exception {
		open();
		ImageButton traffic = (ImageButton) maps.findViewById(R.id.traffic);
		traffic.performClick();
		// The toast appears at once. The GraphicsOverlay is added as the third overlay only after
		// the data arrives.
		assertEquals("请稍等,实时路况加载中...", toast());
		waitFor(() -> map.getOverlays().size() == 3);
		assertTrue(map.getOverlays().get(2) instanceof GraphicsOverlay);
		// The button's icon marks the layer as on. A second press removes the layer and restores
		// the first icon.
		assertEquals(R.drawable.maps_traffic02, shadowOf(traffic.getDrawable()).getCreatedFromResId());
		panTo("108.3660,22.8180");
		tap(map);
		// Tapping a red line shows a popup naming that road section and its state.
		waitFor(() -> map.getChildCount() > 0 && popup().equals("民族大道（竹溪立交—金湖广场）拥堵"));
		traffic.performClick();
		assertEquals(2, map.getOverlays().size());
		assertEquals(R.drawable.maps_traffic01, shadowOf(traffic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void oneWaySignsShowTheirRuleAndCanBeFilteredByRoad() throws Exception {
		open();
		maps.findViewById(R.id.single).performClick();
		assertEquals("请稍等,单行线加载中...", toast());
		assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_single).getVisibility());
		// Opening the one-way layer also reveals btn_single, which filters the signs by road.
		waitFor(() -> map.getOverlays().size() == 3);
		// the layer moves the map to 建政路, where the first sign stands
		tap(map);
		assertEquals("建政路：由东往西单向通行", popup());

		maps.findViewById(R.id.btn_single).performClick();
		// Choosing item 1 in the filter list moves the map to another road, so a tap at the centre
		// now reaches that road's sign.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		tap(map);
		assertEquals("思贤路：由南往北单向通行", popup());
	}

	/** The text of the last popup put on the map. */
	private String popup() {
		// Popups are added as children of the map, so the last child is the most recent popup.
		return ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void myLocationIsShownWithItsAddressAndCanBeHidden() throws Exception {
		open();
		// the first fix centres the map on me
		tap(map);
		// The address popup shows the district and street for my location.
		assertEquals("城区： 青秀区  街道： 民族大道", popup());
		// location toggles the my-location overlay: the first press leaves one overlay, and the
		// second restores two.
		maps.findViewById(R.id.location).performClick();
		assertEquals(1, map.getOverlays().size());
		maps.findViewById(R.id.location).performClick();
		assertEquals(2, map.getOverlays().size());
	}

	@Test
	public void keywordSearchPutsThePlacesOnTheMap() throws Exception {
		open();
		EditText keywords = (EditText) maps.findViewById(R.id.keywords);
		// An empty keyword is refused before any search. A keyword with no match ends in the
		// not-found toast.
		maps.findViewById(R.id.submit).performClick();
		assertEquals("搜索关键词不能为空！", toast());
		keywords.setText("火星");
		maps.findViewById(R.id.submit).performClick();
		waitFor(() -> "抱歉，未找到结果".equals(toast()));

		keywords.setText("万象城");
		maps.findViewById(R.id.submit).performClick();
		// After a hit, the map holds a single overlay, the PoiOverlay, down from two.
		waitFor(() -> map.getOverlays().size() == 1 && map.getOverlays().get(0) instanceof PoiOverlay);
		tap(map);
		assertEquals("万象城\n青秀区民族大道136号", popup());
	}

	@Test
	public void sideMenuOpensTheReportListsTalkAndOfflineMaps() throws Exception {
		open();
		View bar = maps.findViewById(R.id.left_bar);
		maps.findViewById(R.id.left_menu).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Tapping the map hides the side bar again.
		tap(map);
		assertEquals(View.GONE, bar.getVisibility());
		maps.findViewById(R.id.left_menu).performClick();
		// The friends entry opens nothing and only shows a toast.
		maps.findViewById(R.id.left_friend).performClick();
		assertEquals("暂未开启，敬请期待！", toast());
		maps.findViewById(R.id.left_myroad).performClick();
		Intent list = next(maps);
		assertEquals("com.albetec.vlook.ui.TrafficText", screen(list));
		// The report-list entries open TrafficText with Maps_trafficText set and a type of myroad,
		// new or nearly.
		assertEquals("Maps", list.getStringExtra("Maps_trafficText"));
		assertEquals("myroad", list.getStringExtra("type"));
		maps.findViewById(R.id.left_office).performClick();
		assertEquals("new", next(maps).getStringExtra("type"));
		maps.findViewById(R.id.left_offlinemap).performClick();
		assertEquals(MapsOffline.class.getName(), screen(next(maps)));
		maps.findViewById(R.id.left_nearly).performClick();
		assertEquals("nearly", next(maps).getStringExtra("type"));
		// The map is finishing after the nearly entry, yet the talk entry still starts its screen.
		assertTrue(maps.isFinishing());
		maps.findViewById(R.id.left_talk).performClick();
		assertEquals("com.albetec.vlook.ui.TalkChoice", screen(next(maps)));
	}

	@Test
	public void noticeAndUploadInTheHeader() throws Exception {
		open();
		TextView notice = (TextView) maps.findViewById(R.id.notice);
		// The notice text is the same notice_one reply that FoundationTest reads through httpGet.
		waitFor(() -> notice.getText().toString().equals("民族大道今晚22点起封闭施工，请绕行。"));
		notice.performClick();
		Intent about = next(maps);
		assertEquals("com.albetec.vlook.ui.AboutusActivity", screen(about));
		assertEquals("通知", about.getStringExtra("notice"));
		// A second intent is started after the about screen, and the test skips it here.
		next(maps);
		maps.findViewById(R.id.header_upload).performClick();
		// For a guest, upload opens Login. With uid 1 it opens the upload screen and finishes the
		// map.
		assertEquals("com.albetec.vlook.ui.Login", screen(next(maps)));
		MyApplication.getInstance().uid = "1";
		maps.findViewById(R.id.header_upload).performClick();
		assertEquals("com.albetec.vlook.ui.TrafficUpload", screen(next(maps)));
		assertTrue(maps.isFinishing());
	}

	@Test
	public void offlineMapsKeepTheDownloadedCities() throws Exception {
		open();
		maps.findViewById(R.id.left_offlinemap).performClick();
		MapsOffline offline = Robolectric.buildActivity(MapsOffline.class, next(maps)).setup().get();
		ListView local = (ListView) offline.findViewById(R.id.localmaplist);
		// Pressing start with no city chosen only shows a toast.
		offline.findViewById(R.id.start).performClick();
		assertEquals("请先选择城市", toast());
		shadowOf((ListView) offline.findViewById(R.id.allcitylist)).performItemClick(0);
		assertEquals("南宁市", text(offline.getWindow().getDecorView(), R.id.city));
		// Picking the first city fills in its name, the id 261 and the not-downloaded state.
		assertEquals("261", text(offline.getWindow().getDecorView(), R.id.cityid));
		assertEquals("未下载", text(offline.getWindow().getDecorView(), R.id.state));
		offline.findViewById(R.id.start).performClick();
		assertEquals("已下载", text(offline.getWindow().getDecorView(), R.id.state));
		// Downloaded cities are kept in the offline_citys preference. With one city, the value is
		// just its name.
		assertEquals("南宁市", offline.getSharedPreferences(ConfigUtils.Apk, 0).getString("offline_citys", ""));
		// populateItems lays out the local list's rows, so that child 0 exists to be read and
		// clicked.
		shadowOf(local).populateItems();
		View row = local.getChildAt(0);
		assertEquals("南宁市", text(row, R.id.title));
		assertEquals("已下载", text(row, R.id.ratio));
		row.findViewById(R.id.remove).performClick();
		assertEquals(0, local.getAdapter().getCount());
		// Removing the only city empties the list and leaves an empty string in the preference,
		// rather than removing the key.
		assertEquals("", offline.getSharedPreferences(ConfigUtils.Apk, 0).getString("offline_citys", null));
	}
}
