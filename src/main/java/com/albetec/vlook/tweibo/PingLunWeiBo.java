package com.albetec.vlook.tweibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.OauthWebView.Httpurl;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.BaseActivity;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment screen for the post in the "weiboID" extra. It sends the edit box text and closes once
 * the comment is accepted.
 */
public class PingLunWeiBo extends BaseActivity {
	OAuthV2 authV2;
    String statusString;
	
     protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_pinglunweibo);
		TokenStore store = new TokenStore();
		// Must be loaded before getusericoniamge, which uses authV2.
		authV2 = store.getoauth(this);
		TextView title = (TextView) findViewById(R.id.pinglun_title);
		title.setText("评论");
		getusericoniamge();
		Button closebt = (Button) findViewById(R.id.pinglun_close);
		Button sendweibobt = (Button) findViewById(R.id.pinglun_sendweibo);
		// When offline, neither button gets a listener, so close and send do nothing.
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
				 // The id is read from the launching intent at click time and is null if the
				 // caller did not pass it.
				 final String weiboID = getIntent().getStringExtra("weiboID");
				
				EditText ed = (EditText) findViewById(R.id.pinglun_editText1);
				ed.setSelection(0);
				final String content = ed.getText().toString();
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						TAPI tapi = new TAPI("2.a");
						try {
							return tapi.comment(authV2, "json", content, "127.0.0.1", weiboID);
						} catch (Exception e) {
							Log.i("==================error==============", "error");
							e.printStackTrace();
							return null;
						}
					}

					@Override
					protected void onPostExecute(String result) {
						statusString = result;
						if (statusString == null) {
							Toast.makeText(PingLunWeiBo.this, "评论失败", Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(statusString);
							// Only errcode "0" counts as success and closes the screen; any other
							// value shows failure.
							if("0".equals(jsonObject.getString("errcode"))){
								Toast.makeText(PingLunWeiBo.this, "评论成功", Toast.LENGTH_LONG).show();
								PingLunWeiBo.this.finish();
							}else{
								Toast.makeText(PingLunWeiBo.this, "评论失败", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
				
			}
		});
	}

	}
	/**
	 * Shows the signed-in user's icon from data.head with "/40" appended. Any failure is only
	 * printed, and the layout's default image stays.
	 */
	private void getusericoniamge(){
		UserAPI api = new UserAPI("2.a");
		try {
			String iconjsonString = api.info(authV2, "json");
			String iconpath = new JSONObject(iconjsonString).getJSONObject("data").getString("head");
			Httpurl httpurl = new Httpurl();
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
