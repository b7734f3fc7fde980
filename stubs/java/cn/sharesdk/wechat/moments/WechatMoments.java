/* Stand-in for ShareSDK's WechatMoments platform (not the real SDK): see cn.sharesdk.framework.Platform. */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;
		public String title;
	}
}
