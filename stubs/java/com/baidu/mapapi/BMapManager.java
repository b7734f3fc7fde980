/* Stand-in for the Baidu Map SDK's BMapManager (not the real SDK): the engine handle; nothing to start or free. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public void destroy() {
	}
}
