/* Stand-in for ShareSDK's Email platform (not the real SDK): see cn.sharesdk.framework.Platform. */
package cn.sharesdk.system.email;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {
	public static final String NAME = "Email";

	public Email(Context context) {
		super(context, NAME);
	}
}
