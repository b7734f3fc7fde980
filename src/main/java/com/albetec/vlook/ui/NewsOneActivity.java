/*
 * Shows one news item as native views: a title, an HTML-formatted body, a picture and a bottom
 * banner image. When a news id is supplied, onCreate starts two background tasks. Each one sleeps
 * one second, makes its request, then on the UI thread hides the loading view and fills views from
 * a non-null result, sending image paths through getdata, which loads them with ImageLoader and
 * scales them to width. The open button reads the title aloud, and the listener's onEnd then reads
 * the body, with ISOPEN keeping that to a single pass. The synthesizer exists only between
 * onResume and onPause.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.view.PhotoView.PhotoViewAttacher;

import java.util.Map;

public class NewsOneActivity extends BaseActivity {
	LinearLayout loading;

	ImageView openIV;
	TextView titleTV;
	TextView contentTV;
	ImageView contentImageView;
	ImageView bottomImageView;

	/**
	 * Stays empty when the intent has no news_id, and then neither background fetch is started.
	 */
	String news_id = "";

	SynthesizerPlayer player = null;
	/**
	 * False means the body has not been read yet for the current press of the open button; onEnd
	 * sets it once the body reading starts.
	 */
	boolean ISOPEN = false;

	BitmapManager bitmapManager;
	private ImageLoader mImageLoader;
	private PhotoViewAttacher mAttacher; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsonelisen);
		intent = new Intent(this, MmsService.class);
	    stopService(intent);
		initView();

		mImageLoader = ImageLoader.getInstance();

		if (getIntent().getStringExtra("news_id") != null) {
			news_id = getIntent().getStringExtra("news_id");
			getNewsList();
			getBottomImage();
		}

		bitmapManager = new BitmapManager();
	}

	public void initView() {
		super.initView();
		header_title.setText("新闻播报");
		loading = (LinearLayout) findViewById(R.id.loading);

		openIV = (ImageView) findViewById(R.id.newsdetial_open);
		openIV.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.newsdetial_title);
		contentTV = (TextView) findViewById(R.id.newsdetial_content);
		contentImageView = (ImageView) findViewById(R.id.newsdetial_image);

		findViewById(R.id.newsdetial_jubao).setOnClickListener(this);

		bottomImageView = (ImageView) findViewById(R.id.newsdetial_bottom_ImageView);

		
	}

	@Override
	public void onClick(View v) {
		// Handled before the network check so the back button works offline.
		if (v.getId() == R.id.goback) {
			finish();
			return;
		}
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;

		case R.id.newsdetial_open:
			// Reading starts with the title; resetting ISOPEN lets onEnd follow with the body.
			if (titleTV.getText().toString().isEmpty() == false) {
				ISOPEN = false;
				loadRead(titleTV.getText().toString());
			}
			break;
		case R.id.newsdetial_jubao:
			intent = new Intent(this,TrafficTextReport.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void getNewsList() {
		if (!app.isNetworkConnected()) {
			loading.setVisibility(View.GONE);
			toast("请先连接网络");
			return;
		}

		new AsyncTask<Object, Object, Map<String, String>>() {

			@Override
			protected Map<String, String> doInBackground(Object... params) {
			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Runs on the worker thread; onPostExecute below runs on the UI thread, where the
				// views are filled.
				return Common.getMapContent(ConfigUtils.baseurl
						+ "index.php?c=api&m=news_detail&id=" + news_id);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				// Both tasks hide the same loading view, so it disappears when whichever task
				// finishes first returns.
				loading.setVisibility(View.GONE);
				if (result != null) {
					titleTV.setText(result.get("title"));
					contentTV.setText(Html.fromHtml(result.get("content")));
					// A thumb shorter than four characters counts as no image: "" or "x.p" is
					// skipped, while "a.jpg" (five characters) loads from baseurl plus that path.
					if (result.get("thumb").toString().length() >= 4) {
						getdata(contentImageView,
								ConfigUtils.baseurl
										+ new String(result.get("thumb")));
					}
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	public void getBottomImage() {
		if (!app.isNetworkConnected()) {
			loading.setVisibility(View.GONE);
			toast("请先连接网络");
			return;
		}

		new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... params) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return HttpUtils.httpGet(ConfigUtils.baseurl
						+ "index.php?c=api&m=news_detail_bottompic");
			}

			@Override
			protected void onPostExecute(String result) {
				loading.setVisibility(View.GONE);
				if (result != null) {
					// The response body is taken as an image path relative to baseurl.
					getdata(bottomImageView, ConfigUtils.baseurl + result);
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	@SuppressWarnings("deprecation")
	private void getdata(final ImageView imageView, String pathString) {
		if (!NetUtil.isNetConnected(NewsOneActivity.this)) {
			return;
		}
		// The check sees the full URL, since both callers have already prepended baseurl.
		if (pathString.length() < 3) {
			return;
		}

		// load the full-size image instead of the 100x100 thumbnail
		if(pathString.contains("_100_100")){
			// For example "pic_100_100.jpg" becomes "pic.jpg"; every occurrence of the suffix is
			// removed.
			pathString = pathString.replace("_100_100", "");
		}
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.displayImage(pathString, imageView,
				ImageLoaderHelper.getDisplayImageOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed load shows the fixed failure drawable instead.
						imageView.setImageResource(R.drawable.image_load_fail);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Replaces the image ImageLoader displayed with the result of
						// ImageUtils.scaleBitmapWidth.
						imageView.setImageBitmap(ImageUtils
								.scaleBitmapWidth(loadedImage));// 设置图片
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	public void loadRead(String content){
		// Checked on each call, so losing the connection between title and body ends the reading
		// with the toast.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		toast("请稍等，语音加载中...");
		player.playText(content, null, synbgListener);
	}
	SynthesizerPlayerListener synbgListener = new SynthesizerPlayerListener() {

		public void onPlayBegin() {

		}

		public void onPlayResumed() {
			loading.setVisibility(View.GONE);
		}

		public void onPlayPercent(int arg0, int arg1, int arg2) {

		}

		// The loading view is shown while playback is paused and hidden again on resume.
		public void onPlayPaused() {
			loading.setVisibility(View.VISIBLE);
		}

		public void onBufferPercent(int arg0, int arg1, int arg2) {
		}

		// after the title has been read, read the content once
		public void onEnd(SpeechError error) {
			// Trace: a press sets ISOPEN false and reads the title; the title's onEnd sees a
			// non-empty body and false, reads the body and sets true; the body's onEnd then sees
			// true and stops.
			if (contentTV.getText().toString().isEmpty() == false && ISOPEN == false) {
				loadRead(contentTV.getText().toString());
				// Set after loadRead because playText returns before playback ends, so the flag is
				// already true when the body's onEnd arrives.
				ISOPEN = true;
			}
		}
	};
	@Override
	protected void onPause() {
		// The player is released on every pause; onResume creates a new one before the activity is
		// back in the foreground.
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
		// mAttacher is cleaned up only when it has been set.
		if (mAttacher != null) {   
            mAttacher.cleanup();   
        }  
		super.onDestroy();
	}
}
