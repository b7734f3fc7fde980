/*
 * Reads the device's default network through ConnectivityManager. When there is none, both public
 * checks report no connection.
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

	public static boolean isNetConnected(Context context) {
		NetworkInfo ni = getActiveNetwork(context);
		// Counts a network that is still connecting as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// 连接类型 1：WIFI，-1：无网络
	public static int getConnectedType(Context context) {
		NetworkInfo ni = getActiveNetwork(context);
		// Requires a fully connected network and returns its ConnectivityManager type constant.
		// Otherwise it returns -1.
		return ni != null && ni.isConnected() ? ni.getType() : -1;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
