/*
 * Small replacement for the Baidu Map SDK's MKSearch (not the real SDK): searches the places in
 * pois.json beside this class and plans straight driving routes. Each result reaches the listener
 * later, on the main thread, with error 0 (ok) or 100 (no result).
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches a place list parsed once from pois.json into a static cache, where the online SDK
 * queries its servers; a key matches by substring of name, address or tag, and an unreadable file
 * makes the search throw IllegalStateException. Results reach the listener given to init() through
 * a post to the main looper, not during the call; destory() drops the listener and pending posts.
 */
public class MKSearch {
	private static List<JSONObject> places;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Places of the city whose name, address or tag contains key. */
	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (JSONObject p : places()) {
			String pcity = p.optString("city");
			if ((pcity.startsWith(city) || city.startsWith(pcity)) && matches(p, key)) {
				found.add(info(p));
			}
		}
		postPoiResult(found);
		return 0;
	}

	/** Places within radius metres of center that match key, nearest first. */
	public int poiSearchNearBy(String key, final GeoPoint center, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (JSONObject p : places()) {
			MKPoiInfo info = info(p);
			if (matches(p, key) && DistanceUtil.getDistance(center, info.pt) <= radius) {
				found.add(info);
			}
		}
		Collections.sort(found, new Comparator<MKPoiInfo>() {
			@Override
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(center, a.pt), DistanceUtil.getDistance(center, b.pt));
			}
		});
		postPoiResult(found);
		return 0;
	}

	/** One straight step from start to end, with its real length. */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = start.pt == null || end.pt == null ? null
				: new MKDrivingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt,
						(int) DistanceUtil.getDistance(start.pt, end.pt))));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result, result == null ? 100 : 0);
				}
			}
		});
		return 0;
	}

	public void destory() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private void postPoiResult(ArrayList<MKPoiInfo> found) {
		final MKPoiResult result = found.isEmpty() ? null : new MKPoiResult(found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result, 0, result == null ? 100 : 0);
				}
			}
		});
	}

	private static boolean matches(JSONObject p, String key) {
		return p.optString("name").contains(key) || p.optString("address").contains(key) || p.optString("tag").contains(key);
	}

	private static MKPoiInfo info(JSONObject p) {
		MKPoiInfo info = new MKPoiInfo();
		info.name = p.optString("name");
		info.address = p.optString("address");
		info.city = p.optString("city");
		info.pt = new GeoPoint((int) (p.optDouble("lat") * 1E6), (int) (p.optDouble("lng") * 1E6));
		return info;
	}

	private static synchronized List<JSONObject> places() {
		if (places == null) {
			places = new ArrayList<JSONObject>();
			try {
				InputStream in = MKSearch.class.getResourceAsStream("pois.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					places.add(array.getJSONObject(i));
				}
			} catch (Exception e) {
				throw new IllegalStateException("pois.json missing or unreadable", e);
			}
		}
		return places;
	}
}
