/* Stand-in for ShareSDK's OnekeyShare (not the real SDK): no sheet is shown; show() shares the text on the platform set and calls back. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private String text;
	private String platform;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform p = ShareSDK.getPlatform(context, platform);
		p.setPlatformActionListener(callback);
		Platform.ShareParams params = new Platform.ShareParams();
		params.text = text;
		p.share(params);
	}
}
