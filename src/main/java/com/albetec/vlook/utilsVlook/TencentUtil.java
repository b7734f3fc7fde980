/*
 * Handles Tencent Weibo OAuth2 login through a shared static OAuthV2. checkTecentOauth builds it
 * from the configured redirect URI and client credentials, swaps in the stored token when there is
 * one, and says whether it did. LoginTecent opens the web authorization page with that object, so
 * checkTecentOauth must run first.
 */
package com.albetec.vlook.utilsVlook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.OauthWebView.OAuthV2AuthorizeWebView;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * 功能描述：腾讯微博授权认证
 *
 */
public  class	TencentUtil	{

	public static OAuthV2	oAuth;
	public	static	boolean	checkTecentOauth(Activity   context)	{
		oAuth = new OAuthV2(ConfigUtils.redirectUri);
		oAuth.setClientId(ConfigUtils.clientId);
		oAuth.setClientSecret(ConfigUtils.clientSecret);
		TokenStore store = new TokenStore();
		// Returns true only when the stored access token is non-null; otherwise oAuth keeps the
		// fresh setup, which has no token.
		if(store.getoauth(context).getAccessToken() != null)	{
			oAuth = store.getoauth(context);
			return	true;
		}
		return false;
	}
	/**
	 * context must be an Activity, because the confirm button casts it to start the activity.
	 */
	public	static	void	LoginTecent(final    Context    context)	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.tencentweibo_icon);
		builder.setTitle("登录");
		builder.setMessage("您需要登录腾讯微博账号，才能进行浏览、评论、转发微博！");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				Intent    intent = new Intent(context,OAuthV2AuthorizeWebView.class);
				intent.putExtra("oauth", oAuth);
				((Activity)context).startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

}
