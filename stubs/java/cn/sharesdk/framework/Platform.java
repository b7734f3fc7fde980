/*
 * Stand-in for ShareSDK's Platform (not the real SDK): nothing leaves the machine. authorize, showUser
 * and share call the listener's onComplete later on the main thread. The account is the system
 * property vlook.sharesdk.user (default "vlook_tester"); whether a platform is authorized is kept in
 * memory per platform name.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;
	private static final Set<String> authorized = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	static String account() {
		return System.getProperty("vlook.sharesdk.user", "vlook_tester");
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		setValid(true);
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** The account's profile with the keys of Sina Weibo (name, avatar_hd) and QZone (nickname, figureurl_qq_2). */
	public void showUser(String account) {
		setValid(true);
		String avatar = System.getProperty("vlook.baseurl", "http://127.0.0.1:8910/vroad/") + "static/avatar.png";
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("name", account());
		res.put("nickname", account());
		res.put("avatar_hd", avatar);
		res.put("figureurl_qq_2", avatar);
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	public boolean isValid() {
		synchronized (authorized) {
			return authorized.contains(name);
		}
	}

	public void removeAccount() {
		setValid(false);
	}

	public void SSOSetting(boolean disable) {
	}

	public PlatformDb getDb() {
		return new PlatformDb(name);
	}

	private void setValid(boolean valid) {
		synchronized (authorized) {
			if (valid) {
				authorized.add(name);
			} else {
				authorized.remove(name);
			}
		}
	}

	/** The listener set when the answer arrives gets it. */
	private void complete(final int action, final HashMap<String, Object> res) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		public String text;
	}
}
