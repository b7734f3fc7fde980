/*
 * Stand-in for the Baidu Location SDK's LocationClient (not the real SDK): the device position comes from
 * the system property vlook.location, "lat,lng,city,district,street" (default a point on 民族大道 in
 * Nanning). Each registered listener gets it on the main thread after start() and requestLocation(),
 * and every scan span (if > 0) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			String[] f = System.getProperty("vlook.location", "22.817,108.366,南宁市,青秀区,民族大道").split(",", 5);
			BDLocation location = new BDLocation(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], f[3], f[4]);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver.run();
			handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(option.scanSpan > 0 ? scan : deliver);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(deliver);
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}
}
