/* Stand-in for the Baidu Map SDK's Overlay (not the real SDK): base of everything kept in MapView.getOverlays(). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class Overlay {
	/** A tap on the map at pt; true consumes it. */
	boolean tap(GeoPoint pt, MapView mapView) {
		return false;
	}

	/** Index of the point nearest to the tap within 40 pixels, or -1. */
	static int nearest(MapView mapView, GeoPoint tap, List<GeoPoint> points) {
		Point t = mapView.toPixels(tap);
		int best = -1;
		double bestDistance = 40;
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i) == null) {
				continue;
			}
			Point p = mapView.toPixels(points.get(i));
			double d = Math.hypot(p.x - t.x, p.y - t.y);
			if (d <= bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}
}
