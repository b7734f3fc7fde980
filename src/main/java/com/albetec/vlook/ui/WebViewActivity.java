/*
 * Loads the page from the url extra into a WebView with JavaScript enabled, and puts the title
 * extra in the header.
 */
package com.albetec.vlook.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.albetec.vlook.R;

/**
 * Web page of a group or menu entry: extras "url" (loaded) and "title" (header).
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		initHeadActionBar();
	}

	@Override
	public void initHeadActionBar() {
		super.initHeadActionBar();
		head_action_title.setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview_activity_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// SinaWeiBoActivity's client handles page loading and is handed this screen's progress
		// bar.
		webView.setWebViewClient(new SinaWeiBoActivity.MyWebViewClient(
				(ProgressBar) findViewById(R.id.webview_activity_progressBar)));
		// Runs after the client is set, so the first load already goes through it.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
