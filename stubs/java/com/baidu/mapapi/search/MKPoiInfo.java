/* Stand-in for the Baidu Map SDK's MKPoiInfo (not the real SDK): one place of a POI result. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
}
