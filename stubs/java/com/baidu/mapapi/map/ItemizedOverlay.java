/* Stand-in for the Baidu Map SDK's ItemizedOverlay (not the real SDK): a list of markers; a tap near one calls onTap(index). */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** Any tap on the map: calls onTap(index) for the item under it. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (Item item : items) {
			points.add(item.getPoint());
		}
		int index = nearest(mapView, pt, points);
		return index >= 0 && onTap(index);
	}

	@Override
	boolean tap(GeoPoint pt, MapView mapView) {
		return onTap(pt, mapView);
	}
}
