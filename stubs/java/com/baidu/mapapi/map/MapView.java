/*
 * Stand-in for the Baidu Map SDK's MapView (not the real SDK): a ViewGroup that keeps the overlay list,
 * the controller's centre and zoom, and popup child views placed at the GeoPoint of their
 * MapView.LayoutParams. No tiles are drawn. A tap calls the touch listener's onMapClick, then offers
 * the tap to the overlays in the order they were added (bottom first) until one consumes it: the
 * app's marker layers each close the shared popup on any tap and let it pass, so the layer whose
 * marker was hit has to see the tap after the layers below it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private MKMapTouchListener touchListener;
	MKMapViewListener viewListener;
	private float downX, downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		viewListener = listener;
	}

	public void setTraffic(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public float getZoomLevel() {
		return controller.zoom;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mapview_lat", controller.center.getLatitudeE6());
		outState.putInt("mapview_lng", controller.center.getLongitudeE6());
		outState.putFloat("mapview_zoom", controller.zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("mapview_lat")) {
			controller.center = new GeoPoint(state.getInt("mapview_lat"), state.getInt("mapview_lng"));
			controller.zoom = state.getFloat("mapview_zoom");
			refresh();
		}
	}

	/** Screen pixels per degree at the current zoom (256-pixel world at zoom 0). */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, controller.zoom) / 360;
	}

	Point toPixels(GeoPoint pt) {
		double ppd = pixelsPerDegree();
		int x = (int) (getWidth() / 2 + (pt.getLongitudeE6() - controller.center.getLongitudeE6()) / 1E6 * ppd);
		int y = (int) (getHeight() / 2 - (pt.getLatitudeE6() - controller.center.getLatitudeE6()) / 1E6 * ppd);
		return new Point(x, y);
	}

	GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree();
		return new GeoPoint((int) (controller.center.getLatitudeE6() - (y - getHeight() / 2) / ppd * 1E6),
				(int) (controller.center.getLongitudeE6() + (x - getWidth() / 2) / ppd * 1E6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams p = child.getLayoutParams();
			GeoPoint pt = controller.center;
			int align = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			if (p instanceof LayoutParams && ((LayoutParams) p).point != null) {
				pt = ((LayoutParams) p).point;
				align = ((LayoutParams) p).align;
			}
			Point xy = toPixels(pt);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = xy.x, y = xy.y;
			int horizontal = align & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = align & Gravity.VERTICAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				x -= w / 2;
			} else if (horizontal == Gravity.RIGHT) {
				x -= w;
			}
			if (vertical == Gravity.BOTTOM) {
				y -= h;
			} else if (vertical == Gravity.CENTER_VERTICAL) {
				y -= h / 2;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && controller.clickEnabled
				&& Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
			GeoPoint pt = fromPixels(event.getX(), event.getY());
			if (touchListener != null) {
				touchListener.onMapClick(pt);
			}
			for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
				if (overlay.tap(pt, this)) {
					break;
				}
			}
		}
		return true;
	}

	/** Popup position: the view's bottom centre (align 81) sits on point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint point;
		final int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
			this.align = align;
		}
	}
}
