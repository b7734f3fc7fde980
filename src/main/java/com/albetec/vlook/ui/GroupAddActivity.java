/*
 * Lets the user create a group from a typed name, a typed description and an optional icon, and
 * posts them to the server's apply_group endpoint. Tapping the icon starts SelectPicture for a
 * result. onActivityResult stores the chosen file's path in mImagepth and previews the image.
 * Tapping submit runs getMapdata, which checks the input and then posts the data in an AsyncTask.
 * The activity closes only when the reply carries a non-zero id.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utils.ToastUtils;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

public class GroupAddActivity extends BaseActivity {

	private ImageView mGroupIcon;
	private TextView mGroupName;
	private TextView mGroupDescription;

	/**
	 * Path of the chosen icon file. Empty means no icon, and then no thumb part is sent. It is set
	 * or cleared only in onActivityResult.
	 */
	private String mImagepth = "";

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static int SELECTPICKTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupadd);

		initHeadActionBar();

		// Views must be looked up before the next call attaches listeners to them.
		myFindViewById();
		
		myOnClickLisenter();

	}

	@Override
	public void initHeadActionBar() {
		super.initHeadActionBar();
		head_action_title.setText("添加群组");
		super.initHeadActionBar();
	}

	private void myFindViewById() {
		mGroupIcon = (ImageView) findViewById(R.id.groupadd_activity_iv_icon);
		mGroupName = (TextView) findViewById(R.id.groupadd_activity_ed_name);
		mGroupDescription = (TextView) findViewById(R.id.groupadd_activity_ed_description);
	}

	private void myOnClickLisenter() {
		// Both clicks go to onClick in this class, which switches on the view id.
		mGroupIcon.setOnClickListener(this);
		findViewById(R.id.groupadd_activity_bt_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.groupadd_activity_iv_icon:
			Intent intent = new Intent(this, SelectPicture.class);
			startActivityForResult(intent, SELECTPICKTURE);
			break;
		case R.id.groupadd_activity_bt_submit:

			getMapdata();

			break;

		default:
			break;
		}
	}

	private void getMapdata() {

		// With no network this method returns without a message of its own.
		if (!NetUtil.isNetConnected(this)) {
			return;
		}
		// An empty name or description stops the submission with a toast before any request is
		// made. Only the length is checked, so whitespace-only text is accepted.
		if (mGroupName.getText().length() == 0) {
			ToastUtils.showShort(this, "请输入群名");
			return;
		}
		if (mGroupDescription.getText().length() == 0) {
			ToastUtils.showShort(this, "请输入群简介");
			return;
		}

		new AsyncTask<Void, Void, Map<String, String>>() {
			// 子线程
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				String url;
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", MyApplication.getInstance()
						.getSpUtil().getUid());
				params.addBodyParameter("title", mGroupName.getText().toString());
				params.addBodyParameter("description", mGroupDescription
						.getText().toString());
				
				// The icon is sent as a file part only when one was picked. The user id from the
				// app's saved settings and both text fields are always sent.
				if (!mImagepth.isEmpty()) {
					File file = new File(mImagepth);
					params.addBodyParameter("thumb", file);
				}
				url = ConfigUtils.baseurl + "index.php?c=groups&m=apply_group";
				String str = HttpUtils.httpPost(url, params);
				return Common.str2mapstr(str);
			}

			// 回到主线程
			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				LogHelper.e("error_code"+result);
				// A null or empty map is treated as a failed creation.
				if (result == null || result.isEmpty()) {
					ToastUtils.showShort(GroupAddActivity.this, "建群失败，请稍候尝试！");
				} else {
					LogHelper.e(result.toString());
					// Status "1" means failure. Otherwise an id other than "0" means success,
					// which shows the review-pending toast and closes the screen. For example
					// {status:0, id:42} closes the screen, while {id:0}, or a map with neither
					// key, shows nothing and leaves the form open.
					if (result.containsKey("status")
							&& (result.get("status").equals("1"))) {
						ToastUtils.showShort(GroupAddActivity.this, "建群失败，请稍候尝试！");
					} else if(result.get("id") != null && !result.get("id").equals("0")){
						ToastUtils.showShort(GroupAddActivity.this, "建群成功，通过审核之后即可和路友聊天！");
						finish();
					}

				}

			}
		}.execute();// 执行
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 11 uses the file at the camera image path and 22 uses the file at the picked
		// image path. Any other code leaves mImagepth unchanged. When the issuccess flag is false
		// the path is cleared, so no icon is uploaded.
		if (requestCode == SELECTPICKTURE) {
			if (resultCode == 11) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);

				if (issuccess) {
					mImagepth = ConfigUtils.SDcardPath
							+ ConfigUtils.cameraimagepath;
					ImageLoader.getInstance().displayImage("file://" + mImagepth,
							mGroupIcon, ImageLoaderHelper.getDisplayImageWithDefautlOptions());
				} else {
					toast("拍照失败");
					mImagepth = "";
				}
			} else if (resultCode == 22) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					mImagepth = ConfigUtils.SDcardPath
							+ ConfigUtils.pickimagepath;

					Bitmap bitmaptem = BitmapFactory.decodeFile(mImagepth);

					mGroupIcon.setImageBitmap(bitmaptem);

				} else {
					toast("获取图片失败");
					mImagepth = "";
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
