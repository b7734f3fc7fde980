package com.albetec.vlook.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.albetec.vlook.ui.AppStart;

/**
 * Keeps MyApplication's city, district, street and longlat current while it runs, with the
 * location code of AppStart.
 */
public class LocationService extends Service {
	private LocationClient mLocationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = AppStart.startLocation(this);
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}
}
