/*
 * Shows one news item by loading its server detail page in a WebView and can read the page's text
 * aloud. onCreate stops two background services, takes the news id from the launching intent and
 * sets up the header and WebView. When a page finishes loading, MyWebViewClient injects a script
 * that passes the body HTML to Handler.show through the "handler" bridge, which stores its plain
 * text in content. The header's right button hands content to the synthesizer, which exists only
 * between onResume and onPause.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.service.MyradioNotifyService;
import com.albetec.vlook.utils.HtmlRegexpUtils;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

public class NewsDetialWebActivity extends BaseActivity {
	LinearLayout loading;

	ImageView openIV;
	ImageView contentImageView;
	ImageView bottomImageView;
	/**
	 * Stays empty when the intent carries no news_id, so the detail URL then ends with an empty
	 * id.
	 */
	String news_id = "";

	SynthesizerPlayer player = null;
	boolean ISOPEN = false;

	private String path = ConfigUtils.baseurl + "";

	private ProgressBar progressBar;
	/**
	 * Empty until the page script reports back; while it is empty the voice button does nothing.
	 */
	private String content="";
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetialwebview);
		
		intent = new Intent(this, MmsService.class);
	    stopService(intent);
	    intent = new Intent(this, MyradioNotifyService.class);
	    stopService(intent);
	    
		if( getIntent().getStringExtra("news_id")!=null){
			news_id = getIntent().getStringExtra("news_id");
		}
		
		
		initHeadActionBoth();
	}

	public void initHeadActionBoth() {
		super.initHeadActionBoth();
		head_action_both_title.setText("新闻播报");
		head_action_both_rightButton.setText("语音");
		head_action_both_rightButton.setOnClickListener(this);
		head_action_both_image.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.newsdetial_progressBar);
		webView = (WebView) findViewById(R.id.newsdetial_webview);
		// 设置WebView
		webView.loadUrl(ConfigUtils.baseurl + "index.php?c=news&m=detail&id="
				+ news_id);
		webView.getSettings().setJavaScriptEnabled(true);
		// The name "handler" must match window.handler in the script injected by onPageFinished,
		// or show is never called and content stays empty.
		webView.addJavascriptInterface(new Handler(), "handler");
		webView.setWebViewClient(new MyWebViewClient());
		
		bottomImageView = (ImageView) findViewById(R.id.newsdetial_bottom_ImageView);
	}
	
	
	
	@Override
	public void onClick(View v) {
		// This check runs before the switch, so with no connection the goback button also only
		// shows the toast.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		switch (v.getId()) {
		case R.id.head_action_both_rightbutton:
			if (content.isEmpty() == false) {
				ISOPEN = false;
				loadRead(content);
			}
			break;
		case R.id.goback:
			finish();
			break;
		}
	}

	public void loadRead(String content){
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		toast("请稍等，语音加载中...");
		// Uses the player created in onResume; synbgListener receives the playback callbacks.
		player.playText(content, null, synbgListener);
	}
	
	SynthesizerPlayerListener synbgListener = new SynthesizerPlayerListener() {

		public void onPlayBegin() {

		}

		public void onPlayResumed() {
			// this layout never binds the loading view
			if (loading != null) {
				loading.setVisibility(View.GONE);
			}
		}

		public void onPlayPercent(int arg0, int arg1, int arg2) {

		}

		public void onPlayPaused() {
			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
			}
		}

		public void onBufferPercent(int arg0, int arg1, int arg2) {
		}

		public void onEnd(SpeechError error) {
		}
	};
	@Override
	protected void onPause() {
		// Destroying and nulling the player here pairs with onResume, which builds a new one on
		// every return to the foreground.
		if (player != null) {
			player.destory();
			player = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		player = SynthesizerPlayer.createSynthesizerPlayer(
						getApplicationContext(), ConfigUtils.iflyCode);
		player.setVoiceName("xiaoyan");
		player.setVolume(100);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/*webview*/
	
	
	class Handler {

		// called from the page script with the body HTML; keeps its plain text for reading aloud
		@JavascriptInterface
		public void show(String data) {
			// JavascriptInterface methods run on a WebView background thread, so content is
			// written there and read later by onClick on the main thread.
			content = HtmlRegexpUtils.Html2Text(data);
		}
	}
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load any URL the page navigates to, so link
			// taps stay on this page.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished load, including the first, so content is refreshed each
			// time a page completes.
			view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
			progressBar.setVisibility(View.GONE);
		}

	}

}
