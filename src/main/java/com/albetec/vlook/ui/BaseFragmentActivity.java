/*
 * Gives fragment-hosting screens the same header behaviour on a support FragmentActivity: a
 * title-less window, AppManager registration in onCreate with release in onDestroy, header view
 * lookup and the server notice fetch. Unlike the plain-activity base, it overrides neither onPause
 * nor onResume, so these screens make no analytics calls. Subclasses set their content and then
 * call the init method for their header. Clicks wired by initView arrive in onClick, which lets
 * Back through at all times and gates every other header action on network connectivity.
 */
package com.albetec.vlook.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;

public class BaseFragmentActivity extends FragmentActivity implements OnClickListener {

	public ImageButton goback;

	public TextView header_title;
	public TextView notice;
	public TextView head_title;
	public TextView head_action_title;
	public TextView head_action_both_title;
	public ImageButton header_upload;
	public ImageView head_action_backimage;
	public ImageView head_action_both_back;
	public ImageView head_action_both_image;
	public Button head_action_both_rightButton;
	public ProgressBar head_progressbar;
	public ProgressBar head_both_progressBar;
	public ProgressBar head_action_progressBar;
	public ProgressBar header_progreBar;
	/**
	 * Shared between the worker thread, which assigns it in getNotice, and onPostExecute, which
	 * receives the same string.
	 */
	public String noticeString = "";
	/**
	 * Assigned in onCreate; any onClick or getNotice call before that would find it null.
	 */
	public MyApplication app;
	Context context;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before content is set, which forces subclasses to call super.onCreate
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		app = MyApplication.getInstance();
		AppManager.getAppManager().addActivity(BaseFragmentActivity.this);
	}


	/**
	 * Call this after setContentView. Missing goback, header_upload or notice views are tolerated
	 * and left null, but GoneNotice and VisibleNotice assume notice exists.
	 */
	public void initView() {
		goback = (ImageButton) findViewById(R.id.goback);
		if (goback != null) {
			goback.setOnClickListener(this);
		}

		header_upload = (ImageButton) findViewById(R.id.header_upload);
		if (header_upload != null) {
			header_upload.setOnClickListener(this);
		}
		header_title = (TextView) findViewById(R.id.header_title);
		notice = (TextView) findViewById(R.id.notice);
		if (notice != null) {
			notice.setOnClickListener(this);
		}
		header_progreBar = (ProgressBar) findViewById(R.id.header_progressBar);
	}

	public void initViewtitle() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_progressbar = (ProgressBar) findViewById(R.id.head_progressBar);
	}

	/**
	 * The back image is not null-checked here, so a layout used with this method must include it;
	 * its tap closes the screen even when offline.
	 */
	public void initHeadActionBar() {
		head_action_title = (TextView) findViewById(R.id.head_action_title);
		head_action_backimage = (ImageView) findViewById(R.id.head_action_backimage);
		head_action_backimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_action_progressBar = (ProgressBar) findViewById(R.id.head_action_left_progressBar);
	}

	/**
	 * The back tap also applies the push-down exit animation, and the right button is left for the
	 * subclass to wire.
	 */
	public void initHeadActionBoth() {
		head_action_both_title = (TextView) findViewById(R.id.head_action_both_title);
		head_action_both_back = (ImageView) findViewById(R.id.head_action_both_backimage);
		head_action_both_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_push_down_in,
						R.anim.activity_push_down_out);
			}
		});
		head_action_both_image = (ImageView) findViewById(R.id.head_action_both_imageView);
		head_action_both_rightButton = (Button) findViewById(R.id.head_action_both_rightbutton);
		head_both_progressBar = (ProgressBar) findViewById(R.id.head_action_both_progressBar);
	}

	@Override
	public void onClick(View v) {
		// Back works offline; offline, every other header click only shows the toast.
		if (v.getId() == R.id.goback) {
			finish();
			return;
		}
		if (app.isNetworkConnected()) {
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.notice:
				Intent intent = new Intent(this, AboutusActivity.class);
				intent.putExtra("notice", "通知");
				startActivity(intent);
				break;
			case R.id.header_upload:
				// With no uid the user is sent to Login and this screen stays; otherwise
				// TrafficUpload opens and this screen finishes.
				if(MyApplication.getInstance().uid.isEmpty()){
				
					Intent intent2 = new Intent(this, Login.class);
					startActivity(intent2);
				}else{
				
					Intent intent2 = new Intent(this, TrafficUpload.class);
					startActivity(intent2);
					finish();
				}
				break;
			}
		} else {
			toast("请先连接网络");
		}
	}

	/**
	 * Toast提示
	 * 
	 * @param str
	 */
	public void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Log输出
	 * 
	 * @param str
	 */
	public void log(String str) {
		LogHelper.d(str);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	public void GoneNotice() {
		notice.setVisibility(TextView.GONE);
	}

	public void VisibleNotice() {
		notice.setVisibility(TextView.VISIBLE);
	}

	/*
	 * 获取notice信息
	 */
	public void getNotice() {

		// Offline calls do nothing at all, not even a toast.
		if (app.isNetworkConnected()) { // 联网状态
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// Runs on the worker thread, so the blocking HttpUtils.httpGet never stalls
					// the UI.
					String pathString = new StringBuilder(String.valueOf(ConfigUtils.baseurl))
							.append("index.php?c=api&m=notice_one").toString();
					noticeString = HttpUtils.httpGet(pathString);
					return noticeString;
				}

				@Override
				protected void onPostExecute(String result) {
					// A non-empty reply replaces the notice text on the UI thread; an empty one
					// keeps what was shown.
					if (!result.isEmpty()) {
						notice.setText(result);
						super.onPostExecute(result);
					}

				}

			}.execute();

		}

	}


}
