/* Stand-in for the Baidu Map SDK's LocationData (not the real SDK): what MyLocationOverlay shows. */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
