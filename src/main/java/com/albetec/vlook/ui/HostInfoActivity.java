/*
 * Shows one host's profile: nickname, introduction, favorite count and a round avatar. The host id
 * comes from the "host_id" extra and is sent with the current user's id to the zhubo_info endpoint
 * in getHostMapdata. When that reply arrives, the text views are filled and getHeadIcon loads the
 * avatar in a second AsyncTask. The two requests therefore run one after the other, and the header
 * progress bar spans both steps.
 */
package com.albetec.vlook.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class HostInfoActivity extends BaseActivity {

	private ImageView userImageView;
	private TextView userNameTT;
	private TextView favoriteNumTT;
	private TextView introductionTT;
	/**
	 * Stays null when the intent has no "host_id" extra.
	 */
	private String host_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hostinfo);

		initHeadActionBar();

		inidate();

		getHostMapdata();
	}

	@Override
	public void initHeadActionBar() {
		super.initHeadActionBar();
		head_action_title.setText("个人资料");

		// The profile views are looked up here, so any code that touches them must run after
		// initHeadActionBar.
		userImageView = (ImageView) findViewById(R.id.hostinfo_activity_usericon);
		userNameTT = (TextView) findViewById(R.id.hostinfo_activity_username);
		favoriteNumTT = (TextView) findViewById(R.id.hostinfo_activity_favorite_num);
		introductionTT = (TextView) findViewById(R.id.hostinfo_activity_introduction);

	}

	private void inidate() {
		if (getIntent().getStringExtra("host_id") != null) {
			host_id = getIntent().getStringExtra("host_id");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	// 获取Map参数资料
	private void getHostMapdata() {
		head_action_progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				// mid is the logged-in user's id from the app's saved settings. zid is the host
				// being viewed.
				String host_info = ConfigUtils.baseurl
						+ "index.php?c=audio&m=zhubo_info&mid="
						+ MyApplication.getInstance().getSpUtil().getUid()
						+ "&zid=" + host_id;

				return Common.getMapContent(host_info);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				if (result == null || result.isEmpty()) {
					head_action_progressBar.setVisibility(View.GONE);
					return;
				} else {
					userNameTT.setText(result.get("nickname"));
					// Appending "" turns a missing value into the text "null" instead of a null
					// reference. For the avatar, this means getHeadIcon receives a non-empty
					// string and attempts a load.
					introductionTT.setText(result.get("content") + "");
					favoriteNumTT.setText(result.get("favoritenum") + "");

	
					getHeadIcon(result.get("avatar") + "");

				}

			}
		}.execute();// 执行
	}

	private void getHeadIcon(final String pathString) {
		// An empty path ends the chain here, so the progress bar must be hidden before returning.
		if (pathString.isEmpty()) {
			head_action_progressBar.setVisibility(View.GONE);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			// 子线程
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				// loadImageSync blocks until the image is ready, which is why it runs in
				// doInBackground and not on the main thread.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(pathString, ImageLoaderHelper.getDisplayImageOptions());
				return bitmap;
			}

			// 回到主线程
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// When an avatar is loaded, the bar is hidden here, so it stays up until
				// the avatar load finishes.
				head_action_progressBar.setVisibility(View.GONE);
				// A failed load falls back to the bundled user icon. A successful one is turned
				// into a round bitmap.
				if (result == null) {
					userImageView.setImageResource(R.drawable.user_icon);
				} else {
					userImageView.setImageBitmap(ImageUtils.getRoundBitmap(
							HostInfoActivity.this, result));
				}
			}
		}.execute();// 执行
	}

}
