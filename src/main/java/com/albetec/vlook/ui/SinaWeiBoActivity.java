/*
 * Shows Sina Weibo pages in an embedded WebView under a header bar, with a drop-down menu that
 * switches between pages. onCreate reads the menu labels, then initHeadActionBoth binds the web
 * view, loads the start page and wires the header image. initPopSelect then builds the menu, and
 * each item's index picks the URL to load. MyWebViewClient keeps link navigation inside the web
 * view and shows a progress bar while each page loads.
 */
package com.albetec.vlook.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetec.vlook.R;

public class SinaWeiBoActivity extends BaseActivity{
	private WebView webView;
	private ProgressBar progressBar;
	private String[] bottomSelect;
	private PopMenu popBottmoSelect;
	private String path = "";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_webview_activity);
        // The labels must be read before initPopSelect adds them to the menu, and their order must
        // match the index-to-URL mapping in onItemClick.
        bottomSelect = getResources().getStringArray(R.array.sina_arrry);
        initHeadActionBoth(); 
        initPopSelect();
	}

	@Override
	public void initHeadActionBar() {
		super.initHeadActionBar();
		head_action_title = (TextView) findViewById(R.id.head_action_title);
		head_action_title.setText("新浪微博");		
		progressBar = (ProgressBar) findViewById(R.id.webview_activity_progressBar);	
		
		webView = (WebView) findViewById(R.id.webview_activity_webview);
		webView.loadUrl("http://weibo.com/channel_f");
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.setWebViewClient(new MyWebViewClient(progressBar));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_action_both_imageView:
			// popBottmoSelect is created in initPopSelect during onCreate, so the menu exists
			// before any click arrives; it drops down under the tapped image.
			popBottmoSelect.showAsDropDown(v);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initHeadActionBoth() {
		super.initHeadActionBoth();
		head_action_both_title.setText("新浪微博");
		head_action_both_rightButton.setVisibility(View.GONE);
		head_action_both_image.setImageResource(R.drawable.head_more_selector);
		
		progressBar = (ProgressBar) findViewById(R.id.webview_activity_progressBar);	
		
		webView = (WebView) findViewById(R.id.webview_activity_webview);
		webView.loadUrl("http://weibo.com");
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.setWebViewClient(new MyWebViewClient(progressBar));
		findViewById(R.id.head_action_both_imageView).setOnClickListener(this);
	}
	
	private void initPopSelect(){
		popBottmoSelect = new PopMenu(this);
		popBottmoSelect.addItems(bottomSelect);		
		popBottmoSelect.setPopBackground(R.drawable.head_bg);
		popBottmoSelect.setOnItemClickListener(new PopMenu.OnItemClickListener() {

			@Override
			public void onItemClick(int index) {
				// Index is the menu position, e.g. tapping the third entry gives 2 and loads
				// channel_b; indexes outside 0 to 7 load nothing, and path keeps the last URL
				// chosen.
				switch (index) {
				case 0:	
					path = "http://weibo.com/";
					webView.loadUrl(path);
					break;
				case 1:
					path = "http://weibo.com/channel_a";
					webView.loadUrl(path);
					break;
				case 2:
					path = "http://weibo.com/channel_b";
					webView.loadUrl(path);
					break;
				case 3:
					path = "http://weibo.com/channel_c";
					webView.loadUrl(path);
					break;
				case 4:
					path = "http://weibo.com/channel_d";
					webView.loadUrl(path);
					break;
				case 5:
					path = "http://weibo.com/channel_e";
					webView.loadUrl(path);
					break;
				case 6:
					path = "http://weibo.com/channel_f";
					webView.loadUrl(path);
					break;
				case 7:
					path = "http://weibo.com/channel_g";
					webView.loadUrl(path);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Shows progressBar while a page loads; WebViewActivity uses it too.
	 */
	public static class MyWebViewClient extends WebViewClient {  
		private ProgressBar progressBar;

		public MyWebViewClient(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Loading the URL in the same view and returning true keeps followed links inside this
            // WebView rather than handing them to another app.
            view.loadUrl(url);  
            return true;  
        }  
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
            super.onPageStarted(view, url, favicon);  
            // Shown at every page start and hidden in onPageFinished, so each redirect or link tap
            // shows it again.
            progressBar.setVisibility(View.VISIBLE);
          
        }  
        @Override  
        public void onPageFinished(WebView view, String url) {  
            super.onPageFinished(view, url);    
            progressBar.setVisibility(View.GONE);
        }  
    }  
}
