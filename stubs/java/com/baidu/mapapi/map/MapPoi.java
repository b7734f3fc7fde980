/* Stand-in for the Baidu Map SDK's MapPoi (not the real SDK): a base-map POI; only a parameter type here. */
package com.baidu.mapapi.map;

public class MapPoi {
}
