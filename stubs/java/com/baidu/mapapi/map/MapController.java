/* Stand-in for the Baidu Map SDK's MapController (not the real SDK): keeps the map's centre and zoom level. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(22817000, 108366000);
	float zoom = 12;
	boolean clickEnabled;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.refresh();
		if (mapView.viewListener != null) {
			mapView.viewListener.onMapMoveFinish();
		}
	}

	public void setZoom(float level) {
		zoom = Math.max(3, Math.min(19, level));
		mapView.refresh();
	}

	public void setOverlookingGesturesEnabled(boolean enable) {
	}

	public void setRotationGesturesEnabled(boolean enable) {
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Picks the largest zoom at which the span fits the view (480x800 before layout). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int h = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		double ppd = Math.min(w / Math.max(lonSpanE6 / 1E6, 1E-6), h / Math.max(latSpanE6 / 1E6, 1E-6));
		setZoom((float) Math.floor(Math.log(ppd * 360 / 256) / Math.log(2)));
	}
}
