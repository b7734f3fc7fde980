/* Stand-in for the Baidu Map SDK's DistanceUtil (not the real SDK): great-circle distance in metres. */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class DistanceUtil {
	private static final double EARTH_RADIUS = 6371000;

	/** Haversine distance in metres between two points given in 1E6 degrees. */
	public static double getDistance(GeoPoint p1, GeoPoint p2) {
		double lat1 = Math.toRadians(p1.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(p2.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((p2.getLongitudeE6() - p1.getLongitudeE6()) / 1E6);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		// Latitudes outside ±90 (a swapped point) can push a out of [0, 1]
		a = Math.min(1, Math.max(0, a));
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
