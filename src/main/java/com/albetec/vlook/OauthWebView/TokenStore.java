package com.albetec.vlook.OauthWebView;

import android.content.Context;
import android.content.SharedPreferences;

import com.albetec.vlook.ConfigUtils;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Keeps the Tencent Weibo login in the app's preferences.
 */
public class TokenStore {

	/**
	 * The app's OAuthV2 settings with the stored token; getAccessToken() is null when no one has
	 * logged in.
	 */
	public OAuthV2 getoauth(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
		OAuthV2 oAuth = new OAuthV2(ConfigUtils.redirectUri);
		oAuth.setClientId(ConfigUtils.clientId);
		oAuth.setClientSecret(ConfigUtils.clientSecret);
		oAuth.setAccessToken(sp.getString("tweibo_access_token", null));
		oAuth.setOpenid(sp.getString("tweibo_openid", null));
		return oAuth;
	}

	public void saveoauth(Context context, OAuthV2 oAuth) {
		context.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).edit()
				.putString("tweibo_access_token", oAuth.getAccessToken())
				.putString("tweibo_openid", oAuth.getOpenid()).commit();
	}
}
