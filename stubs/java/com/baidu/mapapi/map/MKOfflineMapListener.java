/* Stand-in for the Baidu Map SDK's MKOfflineMapListener (not the real SDK). */
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
