/* Stand-in for the Baidu Map SDK's RouteOverlay (not the real SDK): one route; reports the span of its end points. */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		return Math.abs(route.getStart().getLatitudeE6() - route.getEnd().getLatitudeE6());
	}

	public int getLonSpanE6() {
		return Math.abs(route.getStart().getLongitudeE6() - route.getEnd().getLongitudeE6());
	}
}
