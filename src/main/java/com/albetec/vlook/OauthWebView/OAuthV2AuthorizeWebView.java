package com.albetec.vlook.OauthWebView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.ui.BaseActivity;
import com.albetec.vlook.utils.StringUtils;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Tencent Weibo login page (implicit grant) for the OAuthV2 in the "oauth" extra. When the page
 * redirects to the redirect uri, the token is stored and the filled OAuthV2 goes back with result
 * code 2 (status 0 = logged in).
 */
public class OAuthV2AuthorizeWebView extends BaseActivity {
	private OAuthV2 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(oAuth.getRedirectUri())) {
					authorized(url);
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(ConfigUtils.baseurl + "index.php?c=oauth&m=authorize&client_id="
				+ StringUtils.URLEncoderChange(oAuth.getClientId()) + "&redirect_uri="
				+ StringUtils.URLEncoderChange(oAuth.getRedirectUri()) + "&response_type=token");
	}

	/**
	 * url is redirect_uri#access_token=...&expires_in=...&openid=...
	 */
	private void authorized(String url) {
		Uri fragment = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
		String accessToken = fragment.getQueryParameter("access_token");
		oAuth.setAccessToken(accessToken);
		oAuth.setOpenid(fragment.getQueryParameter("openid"));
		if (accessToken != null) {
			oAuth.setStatus(0);
			new TokenStore().saveoauth(this, oAuth);
		} else {
			oAuth.setStatus(1);
		}
		Intent intent = new Intent();
		intent.putExtra("oauth", oAuth);
		setResult(2, intent);
		finish();
	}
}
