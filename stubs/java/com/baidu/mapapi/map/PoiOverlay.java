/* Stand-in for the Baidu Map SDK's PoiOverlay (not the real SDK): search results on the map; a tap near one calls onTap(index). */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends Overlay {
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	boolean tap(GeoPoint pt, MapView mapView) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (MKPoiInfo poi : pois) {
			points.add(poi.pt);
		}
		int index = nearest(mapView, pt, points);
		return index >= 0 && onTap(index);
	}
}
