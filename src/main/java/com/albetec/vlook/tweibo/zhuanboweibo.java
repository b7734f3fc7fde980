/*
 * Repost screen that reuses the comment layout with its own title text, loads the OAuthV2 kept by
 * TokenStore, and fetches the current user's avatar in the background. When the network is
 * connected, the send button reads the "weiboID" extra and the typed text and hands a TAPI reAdd
 * call to a WeiboSendTask; the close button only finishes. authV2 is set before getusericoniamge
 * runs and before any send, since both read it.
 */
package com.albetec.vlook.tweibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.OauthWebView.Httpurl;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.BaseActivity;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

public class zhuanboweibo extends BaseActivity {
	ImageView iconImageView;
	OAuthV2 authV2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_pinglunweibo);
		TokenStore store = new TokenStore();
		authV2 = store.getoauth(this);
		TextView titleTextView = (TextView) findViewById(R.id.pinglun_title);
		titleTextView.setText("转播");
		iconImageView = (ImageView) findViewById(R.id.pinglun_imageView1);
		getusericoniamge();
		Button closebt = (Button) findViewById(R.id.pinglun_close);
		Button sendweibobt = (Button) findViewById(R.id.pinglun_sendweibo);

		closebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhuanboweibo.this.finish();
			}
		});
		sendweibobt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!app.isNetworkConnected()){
					toast("请先连接网络");
				}
				else{
					// The post id and the text are read when the button is clicked, so the latest
					// typed content is sent; they are final so the anonymous task can capture
					// them.
					final String weiboID =  getIntent().getStringExtra("weiboID");
					EditText pinglunEditText = (EditText) findViewById(R.id.pinglun_editText1);
					pinglunEditText.setSelection(0);
					final String content = pinglunEditText.getText().toString();
					new WeiboSendTask(zhuanboweibo.this, "转播") {

						@Override
						protected String send() throws Exception {
							return new TAPI("2.a").reAdd(authV2, "json", content, "127.0.0.1", weiboID);
						}
					}.execute();
				}
			}
		});
	
	}

	/**
	 * Runs off the UI thread: it fetches the user info JSON, reads data.head, and downloads that
	 * path with "/40" appended. Any exception is printed and leaves the result null.
	 */
	private void getusericoniamge() {
		new AsyncTask<Void, Void, byte[]>() {

			@Override
			protected byte[] doInBackground(Void... params) {
				UserAPI userAPI = new UserAPI("2.a");
				byte[] iconbyte = null ;
				try {
					String iconjsonString = userAPI.info(authV2, "json");
					JSONObject jsonObject = new JSONObject(iconjsonString);
					JSONObject sJsonObject = jsonObject.getJSONObject("data");
					String iconpath = sJsonObject.getString("head");
					Httpurl httpurl = new Httpurl();
					// For example, if head is "X" the request goes to "X/40".
					iconbyte = httpurl.getimagecontent(iconpath+"/40");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return iconbyte;
			}
			@Override
			protected void onPostExecute(byte[] bytes) {
				// A null result from a failed request or parse leaves the image view untouched; a
				// result of 8 bytes or fewer is treated as no image and shows the default
				// user_icon.
				if (bytes != null) {
					if (bytes.length > 8) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						iconImageView.setImageBitmap(bitmap);
					} else {
						iconImageView.setImageResource(R.drawable.user_icon);
					}
					super.onPostExecute(bytes);
				}
			}
		}.execute();
	
	}
}
