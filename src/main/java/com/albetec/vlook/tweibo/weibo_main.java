/*
 * Entry screen for the Tencent Weibo feature. It builds an OAuthV2 object, and if TokenStore
 * already holds an access token it swaps in that stored object, opens UserWeibo and finishes.
 * Without a token it shows a login dialog whose confirm button starts OAuthV2AuthorizeWebView for
 * a result with request code 2. onActivityResult then reads back the serialized OAuthV2 and opens
 * UserWeibo when its status is 0, or finishes otherwise. initview has to run before checkOauth and
 * Login, because the dialog sends whatever oAuth holds.
 */
package com.albetec.vlook.tweibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.albetec.vlook.OauthWebView.OAuthV2AuthorizeWebView;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.tencent.weibo.oauthv2.OAuthV2;

public class weibo_main extends Activity implements View.OnClickListener {
	Button FM100, FM970, FM930, FMBBB, FM910, FM950;
	Button exitButton;
	private static String TAG = "OAuthV2ImplicitGrantActivity.class";
	private String redirectUri = "http://www.baidu.com";
	private String clientId = "YOUR_CLIENT_ID";
	private String clientSecret = "YOUR_CLIENT_SECRET";
	/**
	 * Shared by checkOauth, the login dialog and onActivityResult: it holds the fresh object from
	 * initview, then the stored one from TokenStore if a token exists, then whatever the authorize
	 * screen returns.
	 */
	public OAuthV2 oAuth;
	Intent intent;
	AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_main);
		initview();
		// With a stored token the login step is skipped, and this activity finishes so that Back
		// from UserWeibo does not return here.
		if(checkOauth()){
			intent = new Intent(this, UserWeibo.class);
			intent.putExtra("FMID", "weiborx910");
			startActivity(intent);
			weibo_main.this.finish();
		}
		else{
			Login();
		}
		

	}

	/**
	 * Builds the unauthorized OAuthV2 that the authorize web view receives, configured with the
	 * redirect URI, client id and secret held in the fields above.
	 */
	private void initview() {
		oAuth = new OAuthV2(redirectUri);
		oAuth.setClientId(clientId);
		oAuth.setClientSecret(clientSecret);
	}

	/**
	 * Returns true only when TokenStore yields an OAuthV2 whose access token is non-null, and in
	 * that case keeps the stored object in oAuth; otherwise oAuth stays as initview built it.
	 */
	private boolean checkOauth() {
		boolean isauth = false;
		TokenStore store = new TokenStore();
		if(store.getoauth(this).getAccessToken()!=null){
			oAuth = store.getoauth(this);
			isauth = true;
		}
		return isauth;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the 02 passed in Login, and result code 2 is taken to mean the
		// authorize screen put an OAuthV2 under "oauth".
		if (requestCode == 2 && resultCode == 2) {
			oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			// Status 0 counts as success; on success this activity stays open beneath UserWeibo,
			// while on failure it finishes.
			if (oAuth.getStatus() == 0) {
				Toast.makeText(weibo_main.this, "登陆成功", Toast.LENGTH_SHORT)
						.show();
				
				intent = new Intent(this, UserWeibo.class);
				intent.putExtra("FMID", "weiborx910");
				startActivity(intent);
			}else{
				Toast.makeText(weibo_main.this, "登陆失败！", Toast.LENGTH_SHORT).show();
				weibo_main.this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * A new dialog is built on each call. Confirm starts authorization for a result and leaves
	 * onActivityResult to decide what follows; cancel finishes the activity.
	 */
	private void Login(){
		AlertDialog.Builder builder = new AlertDialog.Builder(weibo_main.this);
		builder.setIcon(R.drawable.logo_tencentweibo);
		builder.setTitle("登录");
		builder.setMessage("您需要登录腾讯微博账号，才能进行浏览、评论、转发微博！");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						Intent intent = new Intent(
								weibo_main.this,
								OAuthV2AuthorizeWebView.class);// 腾讯微博用户登录Activity
						intent.putExtra("oauth", oAuth);
						startActivityForResult(intent, 02);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				weibo_main.this.finish();
			}
		});
		builder.show();
	}
}
