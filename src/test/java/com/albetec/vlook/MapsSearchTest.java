/*
 * Tests the route search and nearby search that the map screen opens for a result. Each test
 * clicks a bottom button, takes the intent started for a result, builds the search screen from it,
 * drives it, and hands the search screen's result intent back to the map with receiveResult. It
 * then checks the map's overlays. openMap sets the shared maps and map fields before every test,
 * and waits until the location is known and the map holds its first two overlays.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.MapsNearlySearch;
import com.albetec.vlook.ui.MapsRouteSearch;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MapsSearchTest extends MapsBase {

	/**
	 * Set afresh by openMap before each test.
	 */
	MapsActivity maps;
	MapView map;

	/** The app's start runs the location service (app.longlat), then the map is opened. */
	@Before
	public void openMap() throws Exception {
		Robolectric.buildService(LocationService.class).create();
		// The service fills longlat later, so the test polls until it is non-empty before it opens
		// the map.
		waitFor(() -> !MyApplication.getInstance().longlat.isEmpty());
		maps = Robolectric.buildActivity(MapsActivity.class, new Intent()).setup().get();
		map = (MapView) maps.findViewById(R.id.bmapsView);
		// The map's starting state is two overlays; the route test expects to return to this
		// count.
		waitFor(() -> map.getOverlays().size() == 2);
	}

	/**
	 * Reads the popup as the MapView's last child, so it works only while the popup is the newest
	 * view added; any other view added after it breaks the cast.
	 */
	private String popup() {
		return ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void drivingRouteFromAPickedPlaceToMe() throws Exception {
		maps.findViewById(R.id.maps_bottom_xl).performClick();
		// The same captured intent both builds the search screen and routes the result back to the
		// map.
		ShadowActivity.IntentForResult asked = shadowOf(maps).getNextStartedActivityForResult();
		assertEquals(MapsActivity.requestCodeMapsRoute, asked.requestCode);
		MapsRouteSearch route = Robolectric.buildActivity(MapsRouteSearch.class, asked.intent).setup().get();
		EditText start = (EditText) route.findViewById(R.id.maps_route_start);
		EditText end = (EditText) route.findViewById(R.id.maps_route_end);
		ListView list = (ListView) route.findViewById(R.id.maps_route_resultlist);

		// Submitting with nothing chosen gives the "pick a detailed address" toast instead of a
		// result.
		route.findViewById(R.id.header_upload).performClick();
		assertEquals("请选择一个详细的搜索地址！", toast());
		// Typing into the end field starts a search; this name finds nothing, so the not-found
		// toast appears.
		end.setText("火星");
		waitFor(() -> "抱歉，未找到结果".equals(toast()));

		// from the place to me: the switch moves "my position" to the end
		route.findViewById(R.id.maps_route_switch).performClick();
		assertEquals("我的位置", end.getText().toString());
		start.setText("南宁东站");
		// The search is asynchronous; it waits for exactly one match for the station.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		// Picking the match fills the field with the city and the place name, joined by three
		// spaces.
		assertEquals("南宁市   南宁东站", start.getText().toString());
		route.findViewById(R.id.header_upload).performClick();
		assertTrue(route.isFinishing());
		Intent result = shadowOf(route).getResultIntent();
		// The default of true makes this fail if the extra is missing, so the switched direction
		// must be sent as false.
		assertFalse(result.getBooleanExtra("is_start_from_here", true));
		// The latitude travels in microdegrees (E6), so 22868000 is 22.868000 degrees.
		assertEquals(22868000, result.getIntExtra("LatitudeE6", 0));

		shadowOf(maps).receiveResult(asked.intent, Activity.RESULT_OK, result);
		// After the result, the map is back to two overlays, and the route sits at index 0.
		waitFor(() -> map.getOverlays().size() == 2);
		assertTrue(map.getOverlays().get(0) instanceof RouteOverlay);
	}

	@Test
	public void nearbyPlacesOfAPickedKind() throws Exception {
		maps.findViewById(R.id.maps_bottom_nearly).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(maps).getNextStartedActivityForResult();
		assertEquals(MapsActivity.requestCodeMapsNearly, asked.requestCode);
		MapsNearlySearch nearly = Robolectric.buildActivity(MapsNearlySearch.class, asked.intent).setup().get();
		nearly.findViewById(R.id.header_upload).performClick();
		// On this screen the header button opens the traffic upload screen rather than submitting.
		assertEquals("com.albetec.vlook.ui.TrafficUpload", screen(next(nearly)));
		nearly.findViewById(R.id.maps_nearly_traffic_jy).performClick();
		// Picking the petrol-station kind finishes the screen at once with its result.
		assertTrue(nearly.isFinishing());

		shadowOf(maps).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(nearly).getResultIntent());
		// The nearby result leaves the map with a single overlay.
		waitFor(() -> map.getOverlays().size() == 1);
		tap(map);
		// The popup shows the place name and its address on two lines.
		assertEquals("中国石化民族大道加油站\n青秀区民族大道88号", popup());
	}
}
