/* Stand-in for the Baidu Map SDK's GraphicsOverlay (not the real SDK): keeps the lines added to it. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	/** Adds one graphic (each call adds) and returns its id. */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}
}
