/*
 * Full-screen viewer for one image. It takes the "imageviewpath" extra, appends "/460", downloads
 * the bytes in an AsyncTask and shows a progress bar until the download ends. Tapping the image,
 * or any unconsumed touch-down, finishes the activity.
 */
package com.albetec.vlook.tweibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.albetec.vlook.OauthWebView.Httpurl;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.BaseActivity;

public class Lookimageview extends BaseActivity {
    ImageView imageView;
    ProgressBar bar;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_lookimageview);
		
		imageView = (ImageView) findViewById(R.id.lookingimageview);
		// The image stays hidden so only the progress bar shows until the download returns.
		imageView.setVisibility(View.GONE);
		bar = (ProgressBar) findViewById(R.id.lookimageview_progressBar1);
		String imageviewpath = getIntent().getStringExtra("imageviewpath");
		if(!isNetworkConnected()){
			toast("请先连接网络");
		}else{
			new AsyncTask<String, Void, byte[]>() {
				@Override
				protected void onPostExecute(byte[] result) {
					// The bar is hidden and the view shown even when the result is null, leaving
					// an empty view.
					bar.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					if(result!=null){
					Bitmap bm = BitmapFactory.decodeByteArray(result,0,result.length);
					imageView.setImageBitmap(bm);
					super.onPostExecute(result);
					}
				}

				@Override
				protected byte[] doInBackground(String... params) {
				Httpurl httpurl = new Httpurl();
				byte[] bs = httpurl.getimagecontent(params[0]);
					return bs;
				}
			}.execute(new StringBuilder(String.valueOf(imageviewpath)).append("/460").toString());
			// This listener is set only when online; offline, onTouchEvent still closes the
			// screen.
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Lookimageview.this.finish();
				}
			});
		}
	}
	// Any touch closes the viewer
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns true while the active network is connected or still connecting.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
