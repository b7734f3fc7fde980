/*
 * Shows the detail of one post whose ID arrives as the "weiboID" intent extra. addData fetches the
 * post JSON through TAPI.show with the stored OAuth token, off the main thread. It then downloads
 * the author's avatar and the first attached image, formats the date, and hands everything to
 * onPostExecute to fill the views. The weiboID and imageviewpath fields are shared with the click
 * listeners. Repost and comment buttons pass weiboID to their screens, and tapping the content
 * image opens Lookimageview with the path the fetch stored.
 */
package com.albetec.vlook.tweibo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.OauthWebView.Httpurl;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.BaseActivity;
import com.tencent.weibo.api.TAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The lint warning is suppressed because the SimpleDateFormat in addData is built with the default
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class DetialUserweiboinfo extends BaseActivity {
	ImageView usericon,contentimage;
	TextView username,content,souce,time;
	Button zhuanbo,pinglun;
	/**
	 * weiboID comes from the intent, and imageviewpath is the first image URL set by the
	 * background fetch; both stay null until then, and imageviewpath stays null for posts without
	 * images.
	 */
	String weiboID,imageviewpath;
    
     
	 protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detialweiboinfo);
		// initview must run before addData and the listener setup below, since both use the view
		// fields it assigns.
		initview();
		addData();
		
		zhuanbo.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(DetialUserweiboinfo.this,zhuanboweibo.class);
				intent.putExtra("weiboID", weiboID);
				startActivity(intent);
			}
		});
		
		pinglun.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(DetialUserweiboinfo.this,PingLunWeiBo.class);
				intent.putExtra("weiboID", weiboID);
				startActivity(intent);
			}
		});
		
		
		
		contentimage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(DetialUserweiboinfo.this,Lookimageview.class);
				// The path extra is added only when non-empty; otherwise the viewer starts without
				// it.
				if(imageviewpath!=null && imageviewpath.length()>0){
					intent.putExtra("imageviewpath", imageviewpath);
				}
				startActivity(intent);
			}
		});
		Button goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DetialUserweiboinfo.this.finish();
			}
		});
	}
	
	private void initview(){
		usericon = (ImageView) findViewById(R.id.detialweibo_imageView1);
		contentimage = (ImageView) findViewById(R.id.detial_contentimage);
		username = (TextView) findViewById(R.id.detial_name);
		zhuanbo = (Button) findViewById(R.id.detial_zhuanbo);
		pinglun = (Button) findViewById(R.id.detial_pinglun);
		content = (TextView) findViewById(R.id.detial_content);
		souce = (TextView) findViewById(R.id.detial_souce);
		time = (TextView) findViewById(R.id.detial_time);
		
	}
	
	
	private void addData(){
		// When offline only a toast appears: nothing is fetched and weiboID stays null, though the
		// buttons are still wired.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			
			
			final TokenStore tokenStore =new TokenStore();
			final TAPI tapi = new TAPI("2.a");
		
			
			if(getIntent().getStringExtra("weiboID")!=null){
				weiboID = getIntent().getStringExtra("weiboID");
				// The post and its images are fetched off the main thread; the views are filled
				// once all have come.
				new AsyncTask<Void, Void, Object[]>() {
					@Override
					protected Object[] doInBackground(Void... params) {
				try {
					String showweibojsondate =tapi.show(tokenStore.getoauth(DetialUserweiboinfo.this), "json", weiboID);
					JSONObject dateObject = new JSONObject(showweibojsondate).getJSONObject("data");
					String name = dateObject.getString("nick");
					String contentString = dateObject.getString("origtext");
					String soucestring = dateObject.getString("from");
					// The pattern has no time of day and ends in a space, so every post from the
					// same day shows the same text.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
					// timestamp is in seconds
					Long timeLong = Long.valueOf(dateObject.getString("timestamp"))*1000;
					Date date = new Date(timeLong);
					String timeString = dateFormat.format(date);
					
					// The head URL is used with "/40" appended, so a head value H is requested as
					// H/40.
					String iconimageString = new StringBuilder(dateObject.getString("head")).append("/40").toString();
					Httpurl httpurl = new Httpurl();
					byte[] iconbyte =httpurl.getimagecontent(iconimageString);
					// A null download makes iconbyte.length throw, and the catch below then drops
					// the whole post, not just the avatar.
					Bitmap bitmap = BitmapFactory.decodeByteArray(iconbyte,0, iconbyte.length);
					Bitmap bitmap1 = null;
					// optJSONArray gives null when "image" is missing or not an array; only
					// element 0 is used, with "/120" appended.
					if( dateObject.optJSONArray("image")!=null && dateObject.optJSONArray("image").length()>0){
					 imageviewpath = dateObject.getJSONArray("image").getString(0);
					byte[] contentimagebyte =httpurl.getimagecontent(new StringBuilder(imageviewpath).append("/120").toString());
					bitmap1 = BitmapFactory.decodeByteArray(contentimagebyte,0, contentimagebyte.length);
					}
					// The slot order is the contract with onPostExecute: avatar, content image
					// (null if none), nick, text, source, date.
					return new Object[] { bitmap, bitmap1, name, contentString, soucestring, timeString };
				} catch (Exception e) {
					// On any failure, the screen keeps its layout defaults and the user gets no
					// message.
					e.printStackTrace();
					return null;
				}
					}

					@Override
					protected void onPostExecute(Object[] post) {
						if (post == null) {
							return;
						}
						// The image view is hidden when the post had no image.
						contentimage.setVisibility(imageviewpath != null ? View.VISIBLE : View.GONE);
						contentimage.setImageBitmap((Bitmap) post[1]);
						usericon.setImageBitmap((Bitmap) post[0]);
						username.setText((String) post[2]);
						// origtext is rendered as HTML rather than shown literally.
						content.setText(Html.fromHtml((String) post[3]));
						souce.setText(new StringBuilder("来自：").append((String) post[4]).toString());
						time.setText((String) post[5]);
					}
				}.execute();
			}else{
				// Without a weiboID extra nothing is fetched and only this toast is shown.
				Toast.makeText(this, "数据加载不成功，请重新加载！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
