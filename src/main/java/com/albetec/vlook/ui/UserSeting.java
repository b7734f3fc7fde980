/*
 * Personal settings screen. It shows the avatar from the stored head-icon URL and opens the
 * picture picker, the name screen and the password screen. A picture result is cropped, saved,
 * previewed and uploaded. Name and signature results are posted to the server. Activity results
 * are told apart by request code, and picture results also by result code 11 or 22. Every network
 * action first checks connectivity and otherwise shows a toast.
 */
package com.albetec.vlook.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

public class UserSeting extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the returning screens apart.
	 */
	static int RESQUESTCODE_ICON = 1;
	static int RESQUESTCODE_NAME = 2;
	static int RESQUESTCODE_SIGN = 3;
	Dialog dialog;

	TextView username, usersign;
	String path;
	private ImageLoader mImageLoader;

	ImageView usericon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_set);
		iniView();
	}

	public void iniView() {
		// Calls the base initView explicitly, because this method has a different name and does
		// not override it.
		super.initView();
		header_title.setText("个人设置");
		findViewById(R.id.goback).setOnClickListener(this);

		findViewById(R.id.usersetting_layout1).setOnClickListener(this);
		findViewById(R.id.usersetting_layout3).setOnClickListener(this);
		findViewById(R.id.usersetting_layout4).setOnClickListener(this);
		usericon = (ImageView) findViewById(R.id.usersetting_icon);
		usericon.setOnClickListener(this);

		usersign = (TextView) findViewById(R.id.usersetting_signature);
		path = ConfigUtils.baseurl
				+ "index.php?c=api&m=member_one&uid="
				+ app.uid;
		// Must be assigned before addusericon, which uses it.
		mImageLoader = ImageLoader.getInstance();
		addusericon();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.usersetting_layout1:
			intent = new Intent(this, SelectPicture.class);
			startActivityForResult(intent, RESQUESTCODE_ICON);
			break;

		case R.id.usersetting_icon:
			// The preview opens only when a head-icon URL has been stored, for example by a
			// successful uploadAvatar.
			if (!MyApplication.getInstance().getSpUtil().getHeadIcon()
					.isEmpty()) {
				intent = new Intent(this, TrafficTextPreviewImage.class);
				intent.putExtra("thumb", MyApplication.getInstance()
						.getSpUtil().getHeadIcon());
				startActivity(intent);
			}
			break;

		case R.id.usersetting_layout3:
			intent = new Intent(this, UserSettingName.class);
			startActivity(intent);
			break;
		case R.id.usersetting_layout4:
			Intent intent2 = new Intent(this, ChangePassword.class);
			startActivity(intent2);

			overridePendingTransition(R.anim.activity_push_up_in,
					R.anim.activity_push_up_out);// 关键的语句，控制切换效果
			break;

		case R.id.goback:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		String temp = ConfigUtils.SDcardPath
				+ ConfigUtils.avatar;
		// 相机
		if (requestCode == RESQUESTCODE_ICON) {
			// The picker returns 11 for a camera capture, read from SDcardPath + cameraimagepath,
			// and 22 for a gallery pick, read from SDcardPath + pickimagepath.
			if (resultCode == 11) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				String pathString = ConfigUtils.SDcardPath
						+ ConfigUtils.cameraimagepath;
				if (issuccess) {
					// The bitmap is cropped with size argument 500 and written as
					// ConfigUtils.avatar under cachePath. The preview is then decoded from
					// SDcardPath + avatar, the file uploadAvatar sends.
					Bitmap bitmap = ImageUtils.ImageCrop(
							BitmapFactory.decodeFile(pathString), 500);
					ImageUtils.writeBitMapToSD(ConfigUtils.cachePath,
							ConfigUtils.avatar, bitmap);
					Bitmap bp = BitmapFactory.decodeFile(temp);
					usericon.setImageBitmap(bp);
					// Upload starts only after the preview is set; on failure the preview stays.
					uploadAvatar();
				} else {
					toast("头像修改失败");
				}
			}
			// 图库
			if (resultCode == 22) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					Bitmap bitmap = ImageUtils.ImageCrop(
							BitmapFactory.decodeFile(ConfigUtils.SDcardPath
									+ ConfigUtils.pickimagepath), 500);
					ImageUtils.writeBitMapToSD(ConfigUtils.cachePath,
							ConfigUtils.avatar, bitmap);
					Bitmap bp = BitmapFactory.decodeFile(temp);
					usericon.setImageBitmap(bp);
					uploadAvatar();
				} else {
					toast("头像修改失败");
				}
			}
		}
		if (requestCode == RESQUESTCODE_NAME && resultCode == RESULT_OK) {
			String nameString = data.getStringExtra("username");
			// Empty strings are ignored, so no request is sent for them.
			if (nameString.length() > 0) {
				username.setText(nameString);
				changeUserName(nameString);
			}
		}
		if (requestCode == RESQUESTCODE_SIGN && resultCode == RESULT_OK) {
			String signString = data.getStringExtra("usersign");
			if (signString.length() > 0) {
				usersign.setText(signString);
				changePersonalText(signString);
			}
		}
		// The base class still receives every result after this activity's handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void changeUserName(String name) {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String pathString = ConfigUtils.baseurl
							+ "index.php?c=api&m=member_nickname_save";
					RequestParams requestParams = new RequestParams();
					// Form fields are uid and nickname, posted to member_nickname_save.
					requestParams.addBodyParameter("uid",
							String.valueOf(app.uid));
					requestParams.addBodyParameter("nickname", params[0]);

					String result = HttpUtils.httpPost(pathString,
							requestParams);
					return result;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only the exact body "ok" counts as success; app.nickname is then copied from
					// the label set in onActivityResult.
					if (result.equals("ok")) {
						UserSeting.this.app.nickname = UserSeting.this.username
								.getText().toString();
						toast("修改昵称成功！");
					} else {
						toast("修改昵称失败！");
					}
				};

			}.execute(name);
		}
	}

	private void changePersonalText(String text) {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String pathString = ConfigUtils.baseurl
							+ "index.php?c=api&m=member_sign_save";
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid",
							String.valueOf(app.uid));
					requestParams.addBodyParameter("sign", params[0]);

					String result = HttpUtils.httpPost(pathString,
							requestParams);
					return result;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// As with the nickname, only an exact "ok" body is success.
					if (result.equals("ok")) {
						toast("修改个性签名成功！");
					} else {
						toast("修改个性签名失败！");
					}
				};

			}.execute(text);
		}
	}

	public void uploadAvatar() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			// The upload reads the avatar file from SDcardPath, the same location the preview was
			// decoded from.
			final String pathName = ConfigUtils.SDcardPath
					+ ConfigUtils.avatar;
			new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... params) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=member&m=avatar_save&uid="
							+ UserSeting.this.app.uid;
					RequestParams requestParams = new RequestParams();
					// Sent as a multipart file field named "avatar"; the uid travels in the query
					// string.
					requestParams.addBodyParameter("avatar", new File(pathName));
					String result = HttpUtils.httpPost(url, requestParams);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					LogHelper.e(result);
					// A null response ends silently. An empty one is a failure, and so is any body
					// containing "error_code".
					if (result != null) {
						if (result.isEmpty()) {
							toast("头像修改失败");
						} else {
							// Parsed before the error check; the map's "msg" is used only on
							// success.
							Map<String, String> dataMap = Common
									.str2mapstr(result);
							if (!result.contains("error_code")) {
								// Stores the returned avatar URL; addusericon and the icon preview
								// read it back from here.
								MyApplication.getInstance().getSpUtil()
										.setHeadIcon(dataMap.get("msg"));
								toast("头像修改成功！");
							} else {
								toast("头像修改失败");
							}
						}
					}
				};

			}.execute();

		}

	}

	/**
	 * Loads the icon from the locally stored head-icon URL rather than the server profile.
	 * Offline, the layout's default image stays.
	 */
	public void addusericon() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			mImageLoader.displayImage(MyApplication.getInstance().getSpUtil()
					.getHeadIcon(), usericon, ImageLoaderHelper
					.getUsericonDisplayImageOptions());

		}

	}

}
