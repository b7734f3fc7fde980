/*
 * Shows one news item's server page in a WebView and can read its text aloud. onCreate stops
 * MmsService, takes news_id from the launching intent and builds the header. The WebViewClient
 * blocks link navigation and, when a page finishes, injects script that passes the body HTML to
 * the JavaScript bridge, which stores it as plain text in content. The right header button sends
 * that text to a speech player that is created in onResume and destroyed in onPause, so the player
 * exists only while the screen is in the foreground.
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
import com.albetec.vlook.utils.HtmlRegexpUtils;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

/*
 * 首页详细webActivity
 */
public class DongMengDetialWebActivity extends BaseActivity {

	/**
	 * Stays empty when the intent carries no news_id, in which case the detail URL ends with "id="
	 * and no value.
	 */
	String news_id = "";
	ImageView contentImageView;
	ImageView bottomImageView;
	LinearLayout loading;
	private ProgressBar progressBar;
	private WebView webView;
	SynthesizerPlayer player = null;
	boolean ISOPEN = false;
	private String path = new StringBuilder(String.valueOf(ConfigUtils.baseurl)).toString();
	/**
	 * Filled by the JavaScript bridge after each page load; until then the voice button does
	 * nothing.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetialwebview);
		intent = new Intent(this, MmsService.class);
		stopService(intent); // 停止service
		if (getIntent().getStringExtra("news_id") != null) {
			news_id = getIntent().getStringExtra("news_id");

		}

		initHeadActionBoth();

	}

	@Override
	public void initHeadActionBoth() {
		super.initHeadActionBoth();
		head_action_both_title.setText("新闻播报");
		head_action_both_rightButton.setText("语音");
		head_action_both_rightButton.setOnClickListener(this);
		head_action_both_image.setVisibility(View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.newsdetial_progressBar);
		webView = (WebView) findViewById(R.id.newsdetial_webview);
		webView.loadUrl(ConfigUtils.baseurl
				+ "index.php?c=dm_news&m=detail&id=" + news_id);
		webView.getSettings().setJavaScriptEnabled(true);// 可用JS
		// Registers the bridge under the name "handler", which is the name the script injected in
		// onPageFinished calls as window.handler.show.
		webView.addJavascriptInterface(new Handler(), "handler");
		webView.setWebViewClient(new MyWebViewClient());
		bottomImageView = (ImageView) findViewById(R.id.newsdetial_bottom_ImageView);

	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 拦截网页里面的链接，不进行跳转
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			progressBar.setVisibility(View.VISIBLE); // 显示进度条

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 把网页内容传给handler，供语音播报使用
			view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
			progressBar.setVisibility(View.GONE); // 隐藏进度条

		}

	}

	@Override
	public void onClick(View v) {
		// This override does not call super, so only goback and the right button respond here;
		// while offline, taps on either only show the toast.
		if (app.isNetworkConnected()) {
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.head_action_both_rightbutton:
				if (!content.isEmpty()) {
					ISOPEN = false;
					loadRead(content);
				}

				break;

			}
		} else {
			toast("请先连接网络");
		}
	}

	/**
	 * Relies on the player built in onResume; pause and resume events from playback come back
	 * through synbgListener.
	 */
	public void loadRead(String content) {
		if (app.isNetworkConnected()) {
			toast("请稍等，语音加载中...");
			player.playText(content, null, synbgListener);
		} else {
			toast("请先连接网络");
		}

	}

	SynthesizerPlayerListener synbgListener = new SynthesizerPlayerListener() {

		@Override
		public void onPlayPercent(int arg0, int arg1, int arg2) {

		}

		@Override
		public void onPlayPaused() {
			if (loading != null) {
				loading.setVisibility(LinearLayout.VISIBLE);
			}
		}

		@Override
		public void onPlayResumed() {
			if (loading != null) {
				loading.setVisibility(LinearLayout.GONE);
			}
		}

		@Override
		public void onPlayBegin() {

		}

		@Override
		public void onEnd(SpeechError error) {

		}

		@Override
		public void onBufferPercent(int arg0, int arg1, int arg2) {

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh player is built on every resume, with the configured app code, the named voice
		// and full volume, to replace the one released in onPause.
		player = SynthesizerPlayer.createSynthesizerPlayer(
				getApplicationContext(), ConfigUtils.iflyCode);
		player.setVoiceName("xiaoyan");
		player.setVolume(100);
	}

	@Override
	protected void onPause() {

		// Releasing the player before super.onPause and nulling the field means the next onResume
		// always starts from a new instance.
		if (player != null) {
			player.destory();
			player = null;
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The WebView calls show through the JavaScript bridge rather than on the UI thread; it strips
	 * the HTML through HtmlRegexpUtils before storing the text for loadRead.
	 */
	class Handler {
		@JavascriptInterface
		public void show(String data) {

			content = HtmlRegexpUtils.Html2Text(data);

		}
	}
}
