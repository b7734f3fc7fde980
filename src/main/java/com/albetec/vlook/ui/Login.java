/*
 * Logs a user in either with typed credentials or through a QQ Zone or Sina Weibo authorization,
 * then opens MainTabActivity. A typed login posts the username and password to the check_login URL
 * on a background task, and any reply whose parsed map lacks error_code counts as success. A
 * third-party login fetches the platform user and keeps its id, nickname and avatar URL in fields.
 * It then posts that id with a fixed password to the same URL, registers the id if that login
 * fails, and uploads the avatar after either one succeeds. The shared loadingDialog, the isLoading
 * flag and those user fields carry state between these steps.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.StringUtils;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Login extends BaseActivity {

	/**
	 * Used only inside saveAuthorizeIcon to fetch the avatar synchronously; assigned in onCreate.
	 */
	private ImageLoader mImageLoader;
	EditText username;
	EditText password;
	String url;
	CheckBox remember;
	/**
	 * These three fields are filled by the listener's onComplete before AuthorizeLogin runs, and
	 * read later by AuthorizeRegist and saveAuthorizeIcon; they stay empty strings until a
	 * platform returns user info.
	 */
	String username_id ="";
	String nickname = "";
	String user_icon = "";
	/**
	 * Shared by the typed, authorization and registration paths; each background task dismisses it
	 * when its reply arrives.
	 */
	private ProgressDialog loadingDialog=null;
	
	/**
	 * Blocks a second typed submit while one is in flight; post() clears it on null, error and
	 * success replies alike.
	 */
	private boolean isLoading;
	private boolean isRegist = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (!app.isNetworkConnected())
			toast("网络状况不佳，请重新连接网络！");
		initView();
		// Both post() and AuthorizeLogin read this URL, so it must be set before any click can
		// start them.
		url = ConfigUtils.baseurl + "index.php?c=api&m=check_login";
		
		ShareSDK.initSDK(this);
		mImageLoader= ImageLoader.getInstance();
	}

	public void initView() {

		super.initView();
		
		this.header_title.setText("请先登录");
		this.findViewById(R.id.btnSubmit).setOnClickListener(this);
		this.findViewById(R.id.regist).setOnClickListener(this);
		this.findViewById(R.id.login_qq).setOnClickListener(this);
		this.findViewById(R.id.login_xinlang).setOnClickListener(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		remember = (CheckBox) findViewById(R.id.remember);
		this.findViewById(R.id.resetPwd).setOnClickListener(this);
		// The null check lets post() build the same dialog itself if this method has not created
		// it yet.
		if (loadingDialog == null){
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getResources().getString(R.string.login_message));
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnSubmit:	
				post();
				break;
			case R.id.login_qq:	
				loginQQ();
				break;
			case R.id.login_xinlang:	
				LoginSinaWeibo();
				break;
			case R.id.regist:		
				intent = new Intent(this, RegistActivity.class);
				startActivity(intent);
				break;
			case R.id.resetPwd:
				resetPwd();
				break;
			case R.id.goback:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * QZone is fetched from the ShareSDK registry while Sina Weibo is constructed directly; both
	 * then go through authorize.
	 */
	private void loginQQ() {
		Platform plat = ShareSDK.getPlatform(context, QZone.NAME);
		authorize(plat);
	}
	private void LoginSinaWeibo() {
		Platform plat = new SinaWeibo(this);
		authorize(plat);
	}
	private void authorize(Platform plat) {
		// Removing a still-valid account makes the platform ask the user again instead of reusing
		// the stored session.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		loadingDialog.show();
		// The listener is attached before showUser so the profile callback reaches it.
		plat.setPlatformActionListener(new listener());
		plat.showUser(null);
		plat.SSOSetting(false);
	}
	/**
	 * Error and success are forwarded to handler, which shows the toasts and dismisses the dialog;
	 * cancel handles the dialog directly.
	 */
	public class listener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int errorAction , Throwable throwable) {
			handler.sendEmptyMessage(0);
			LogHelper.e(throwable.getMessage());
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			LogHelper.e(res.toString() );
			// Message 1 only shows a toast; the dialog stays up until AuthorizeLogin's reply
			// dismisses it.
			handler.sendEmptyMessage(1);
			if (action == Platform.ACTION_USER_INFOR) {
		
				username_id = plat.getDb().getUserId();
				String PlatformNname =  plat.getDb().getPlatformNname();
				
				// The platform name chooses which response keys hold the nickname and avatar URL;
				// any other name leaves the fields unchanged.
				if(PlatformNname.equals("SinaWeibo")){
					
					nickname = res.get("name").toString();
					user_icon = res.get("avatar_hd").toString();
					
					
				}else if(PlatformNname.equals("QZone")){
					
					nickname = res.get("nickname").toString();
					user_icon = res.get("figureurl_qq_2").toString();
				}
								
				// The platform user id serves as the username and "123" as the password, the same
				// pair AuthorizeRegist registers, so a later login of that id can succeed.
				AuthorizeLogin(username_id,"123",plat);
				
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			loadingDialog.dismiss();
			toast("授权取消！");
		}
	}
	/**
	 * what 0 means authorization failed and closes the dialog; what 1 means success and only shows
	 * a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				loadingDialog.dismiss();
				toast("授权失败，请重新尝试！");
			}
			else if (msg.what == 1) 
				toast("授权成功，正在登陆！");
		}
	};
	
	/**
	 * Validates input, then posts the credentials on a background task and, on success, stores the
	 * profile and opens MainTabActivity.
	 */
	public void post() {
		if (isLoading)
			return;
		if (!app.isNetworkConnected()) {
			toast("网络状况不佳，请重新连接网络！");
			return;
		}
		// Fields are checked in order, so an empty username is reported even when the password is
		// also empty.
		if (username.getText().length() == 0) {
			toast("用户名不能为空！");
			return;
		} else if (password.getText().length() == 0) {
			toast("密码不能为空！");
			return;
		}
		if(loadingDialog==null)
		{
			loadingDialog=new ProgressDialog(this);
			loadingDialog.setMessage(getResources().getString(R.string.login_message));
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
		}
		loadingDialog.show();
		isLoading = true;
		new AsyncTask<Object, String, String>()
		{
			@Override
			protected String doInBackground(Object... params) {
				RequestParams data = new RequestParams();
				data.addBodyParameter("username",username.getText().toString());
				data.addBodyParameter("password",password.getText().toString());	
					String result = HttpUtils.httpPost(url, data);
					return result;
			}
			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				// A null reply only clears isLoading and shows no message.
				if (result != null) {
					Map<String, String> data = Common
							.str2mapstr(result);
					LogHelper.e(result.toString());
					// The presence of any error_code key, whatever its value, is reported as wrong
					// credentials.
					if (data.get("error_code") != null) {
						toast("用户名或密码错误！");
						isLoading = false;
					} else {

						// Only with remember checked are groupid (taken from catid), uid and
						// nickname persisted and app.initInfo reloaded; app.uid is set either way.
						if (remember.isChecked()) {
							SharedPreferences info = getSharedPreferences(
									ConfigUtils.Apk, MODE_PRIVATE);
							info.edit()
									.putInt("groupid",
											StringUtils.toInt(data.get("catid")))
									.putString("uid", data.get("id"))
									.putString("nickname", data.get("nickname"))
									
									.commit();
							app.initInfo();
						}
						app.uid = data.get("id");
						isLoading = false;
						toast("登录成功！");
						intent = new Intent(context, MainTabActivity.class);
						startActivity(intent);
						finish();
						super.onPostExecute(result);
					}
				} else {
					isLoading = false;
				}

			}

		}.execute();

	}

	private void resetPwd() {
		Intent intent = new Intent(this, ResetPassword.class);
		startActivity(intent);
	}
	
	 
	/**
	 * Downloads the image at path, writes it to the fixed third-party avatar file under
	 * ConfigUtils.SDcardPath, then uploads that file to avatar_save for the current user.
	 */
	private void saveAuthorizeIcon(final String path) {

		LogHelper.e(path);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				final Bitmap bitmap = mImageLoader.loadImageSync(path,
	                    ImageLoaderHelper.getUsericonDisplayImageOptions());
				try {
					// A failed download returns null and skips both the file write and the upload.
					if (bitmap == null)
						return null;
					ImageUtils.saveImageToSD(ConfigUtils.SDcardPath+ConfigUtils.avatar_three_party, bitmap, 90);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
					// This local url shadows the field, and app.uid is read when the background
					// step runs.
					final String url = ConfigUtils.baseurl
							+ "index.php?c=member&m=avatar_save&uid=" + app.uid;
					final RequestParams data = new RequestParams();
					
					
					data.addBodyParameter("avatar", new File(ConfigUtils.SDcardPath+ConfigUtils.avatar_three_party));
					
					result = HttpUtils.httpPost(url, data);
				return result;
				
			}

			public void onPostExecute(String result) {

				LogHelper.e("saveAuthorizeIcon" + result);
				super.onPostExecute(result);

			};

		}.execute();
	}
	
	
	/**
	 * Tries check_login with the platform id; a null reply or an error_code falls through to
	 * AuthorizeRegist, otherwise it stores the profile like post() does, uploads the avatar and
	 * opens MainTabActivity.
	 */
	public void AuthorizeLogin(final String name, final String password,
			final Platform plat) {
		new AsyncTask<Object, String, String>() {

			@Override
			protected String doInBackground(Object... params) {

				RequestParams data = new RequestParams();
				data.addBodyParameter("username", name);
				data.addBodyParameter("password", password);
				String result = HttpUtils.httpPost(url, data);
				return result;
			}

			public void onPostExecute(String result) {
				// Dismissed before AuthorizeRegist, which shows the same dialog again with its own
				// message.
				loadingDialog.dismiss();
				if (result == null)
					AuthorizeRegist();

				else {
					Map<String, String> data = Common.str2mapstr(result);
					if (data.get("error_code") != null)
						AuthorizeRegist();

					else {

						if (remember.isChecked()) {
							SharedPreferences info = getSharedPreferences(
									ConfigUtils.Apk, MODE_PRIVATE);

							info.edit()
									.putInt("groupid",StringUtils.toInt(data.get("catid")))
									.putString("uid", data.get("id"))
									.putString("nickname", data.get("nickname"))
									
									.commit();

							app.initInfo();
						}

						app.uid = data.get("id");
						toast("登录成功！"+"欢迎"+ data.get("nickname"));

						saveAuthorizeIcon(user_icon);
						intent = new Intent(context, MainTabActivity.class);
						startActivity(intent);
						finish();
						super.onPostExecute(result);
					}

				}

			};

		}.execute();

	}

	/**
	 * Registers username_id with the fixed password "123", the platform nickname, and tel and
	 * email both set to "1".
	 */
	public void AuthorizeRegist() {
	
		// The new message stays on the shared dialog for any later show.
		loadingDialog.setMessage("正在注册信息，请稍候...");
		loadingDialog.show();
		new AsyncTask<Object, String, String>() {

			@Override
			protected String doInBackground(Object... params) {

				final String url2 = ConfigUtils.baseurl + "index.php?c=member&m=regist";
				 final RequestParams data = new RequestParams();
				 
				 data.addBodyParameter("username",username_id);
				 data.addBodyParameter("password", "123");
				 data.addBodyParameter("nickname", nickname);
				 data.addBodyParameter("tel", "1");
				 data.addBodyParameter("email", "1");
				 String result = HttpUtils.httpPost(url2, data);
				 
				 return result;
			
			}

			public void onPostExecute(String result) {
				loadingDialog.dismiss();
				if (result == null)

					toast("授权登陆失败，请重新尝试！");

				else {
					Map<String, String> data = Common.str2mapstr(result);
					if (data.get("error_code") != null)

						toast("授权登陆失败，请重新尝试！");

					else {

						// Registration persists uid, groupid and nickname whether or not remember
						// is checked, and reads groupid from the groupid key rather than catid.
						SharedPreferences info = getSharedPreferences(
								ConfigUtils.Apk, MODE_PRIVATE);

						info.edit()
								.putString("uid", data.get("id"))
								.putInt("groupid",StringUtils.toInt(data.get("groupid")))
								.putString("nickname", data.get("nickname"))
								
								.commit();

						app.initInfo();
						saveAuthorizeIcon(user_icon);
						toast("注册成功！"+"欢迎"+ data.get("nickname")+"的到来！");
						intent = new Intent(context, MainTabActivity.class);
						startActivity(intent);
						finish();
						
						super.onPostExecute(result);
					}

				}

			};

		}.execute();

	}

}
