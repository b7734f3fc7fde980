/* Stand-in for ShareSDK's ShareSDK (not the real SDK): one Platform object per platform name. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return getPlatform(null, name);
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(context, name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
