/* Stand-in for the Baidu Map SDK's MyLocationOverlay (not the real SDK): the user's position; a tap on it calls dispatchTap(). */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Collections;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	boolean tap(GeoPoint pt, MapView mapView) {
		if (data == null) {
			return false;
		}
		GeoPoint me = new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6));
		return nearest(mapView, pt, Collections.singletonList(me)) == 0 && dispatchTap();
	}
}
