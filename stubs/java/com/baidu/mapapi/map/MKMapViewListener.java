/* Stand-in for the Baidu Map SDK's MKMapViewListener (not the real SDK). */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();

	void onMapLoadFinish();

	void onMapMoveFinish();
}
