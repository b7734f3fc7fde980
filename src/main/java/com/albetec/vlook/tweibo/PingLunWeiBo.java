/*
 * Comment composer for the post named by the "weiboID" extra. onCreate loads the stored OAuth
 * token and shows the signed-in user's avatar from UserAPI.info. It then wires the close and send
 * buttons, but only when online. Send reads the text and the ID at click time and posts them
 * through TAPI.comment inside a WeiboSendTask.
 */
package com.albetec.vlook.tweibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PingLunWeiBo extends BaseActivity {
	OAuthV2 authV2;
	
     protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_pinglunweibo);
		TokenStore store = new TokenStore();
		// authV2 must be loaded first, since the avatar lookup and the send call both use it.
		authV2 = store.getoauth(this);
		TextView title = (TextView) findViewById(R.id.pinglun_title);
		title.setText("评论");
		// The avatar request runs in onCreate itself; any failure is only logged and the layout's
		// default image stays.
		getusericoniamge();
		Button closebt = (Button) findViewById(R.id.pinglun_close);
		Button sendweibobt = (Button) findViewById(R.id.pinglun_sendweibo);
		// When offline neither button gets a listener, so even close does nothing.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
		closebt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				PingLunWeiBo.this.finish();
			}
		});
		
		sendweibobt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				 final String weiboID = getIntent().getStringExtra("weiboID");
				
				EditText ed = (EditText) findViewById(R.id.pinglun_editText1);
				// The cursor moves to the start before reading; the text itself is unchanged.
				ed.setSelection(0);
				final String content = ed.getText().toString();
				new WeiboSendTask(PingLunWeiBo.this, "评论") {

					@Override
					protected String send() throws Exception {
						return new TAPI("2.a").comment(authV2, "json", content, "127.0.0.1", weiboID);
					}
				}.execute();
				
			}
		});
	}

	}
	private void getusericoniamge(){
		UserAPI api = new UserAPI("2.a");
		try {
			String iconjsonString = api.info(authV2, "json");
			String iconpath = new JSONObject(iconjsonString).getJSONObject("data").getString("head");
			Httpurl httpurl = new Httpurl();
			// The avatar URL is data.head with "/40" appended, the same suffix the detail screen
			// uses.
			byte[] iconbyte =httpurl.getimagecontent(new StringBuilder(iconpath).append("/40").toString());
			ImageView iconImageView = (ImageView) findViewById(R.id.pinglun_imageView1);
			Bitmap bitmap = BitmapFactory.decodeByteArray(iconbyte,0, iconbyte.length);
			iconImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
