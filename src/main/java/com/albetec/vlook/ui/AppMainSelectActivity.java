/*
 * Shows the main screen's list of radio and chat groups and refreshes its contents from the server
 * every time the screen resumes. The list starts from two parallel local arrays, and a later "talk
 * home" response is handed to the adapter as a raw string. A bottom popup menu and a camera button
 * both open TrafficUpload, and a speech recognizer session can open other screens through
 * MainUtil. onCreate also runs a one-off server version check that can offer an APK update. A
 * double press of Back exits the whole app.
 */
package com.albetec.vlook.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.AppMainSelectAdapter;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.FileUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.OneKeyExit;
import com.albetec.vlook.utils.UpdateApk;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class AppMainSelectActivity extends BaseActivity {
	private ListView mListView;
	private ProgressBar mProgressBar;
	private AppMainSelectAdapter adapter;
	/**
	 * Order matters: the popup menu index of each label becomes the "category" extra in initView,
	 * so index 0 sends "1" and index 3 sends "4".
	 */
	private String[] bottomSelect = new String[] { "上报路况", "我要爆料",
			"发布求助",  "分享便民" };
	/**
	 * Paired by position with imageGroup, so entry i's name and icon form one list row; both
	 * arrays hold eight entries and must stay the same length.
	 */
	private String[] nameGroup = { "娱乐八卦群", "新闻910", "私家车930",
			"950MusicRadio", "970女主播", "广西交通广播", "北部湾之声", "北部湾在线", };
	private int[] imageGroup = { R.drawable.appmainselectactivity_hotgroup_icon,
			R.drawable.appmainselectactivity_910_icon,
			R.drawable.appmainselectactivity_930_icon,
			R.drawable.appmainselectactivity_950_icon,
			R.drawable.appmainselectactivity_970_icon,
			R.drawable.appmainselectactivity_1003_icon,
			R.drawable.appmainselectactivity_bbr_icon,
			R.drawable.appmainselectactivity_albetec_icon, };	private TextView mapActivity;
	private PopMenu popBottmoSelect;
	SharePreferenceUtil preferenceUtil;
	private OneKeyExit exit;
	/**
	 * Whole seconds since the epoch as text, e.g. 1234567 ms gives "1234".
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appmainselect);
		// initView must run before getlistdata, which needs mListView; the adapter built there
		// must exist before onResume's callback calls adapter.changDate.
		initView();
		getlistdata();
		checkVersion();
		exit = new OneKeyExit();
		preferenceUtil = new SharePreferenceUtil(context, ConfigUtils.Apk);
		time = String.valueOf((int) Math.ceil(System.currentTimeMillis() / 1000));
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferenceUtil = new SharePreferenceUtil(AppMainSelectActivity.this, ConfigUtils.Apk);
		// Posts with no parameters on a worker thread; onPostExecute runs on the UI thread, where
		// touching the adapter and progress bar is allowed.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String strUrl = ConfigUtils.baseurl + "index.php?c=talk&m=home";
				String dataString = "";
				RequestParams p = new RequestParams();
				dataString = HttpUtils.httpPost(strUrl, p);
				return dataString;
			}

			protected void onPostExecute(String result) {
				// A null or empty reply only hides the spinner, so the adapter keeps whatever rows
				// it already shows.
				if (result == null) {
					mProgressBar.setVisibility(View.GONE);
				} else if (result.isEmpty()) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					adapter.changDate(result);
					mProgressBar.setVisibility(View.GONE);
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		findViewById(R.id.appmainselectactivity_top_map).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.appmainselectactivity_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.appmainselectactivity_progressBar);
		findViewById(R.id.appmainselectactivity_camera).setOnClickListener(this);
		mProgressBar.setVisibility(View.VISIBLE);
		// Built once per activity; the listener below turns the chosen index into a TrafficUpload
		// category, and any index outside 0 to 3 does nothing.
		popBottmoSelect = new PopMenu(this);
		popBottmoSelect.addItems(bottomSelect);
		popBottmoSelect.setPopBackground(R.drawable.pop_buttom);
		popBottmoSelect.setOnItemClickListener(new PopMenu.OnItemClickListener() {
					@Override
					public void onItemClick(int index) {
						switch(index){
						case 0:
							Intent intent0 = new Intent(AppMainSelectActivity.this,TrafficUpload.class);
							intent0.putExtra("category", "1");
							startActivity(intent0);
							break;
						case 1:
							Intent intent1 = new Intent(AppMainSelectActivity.this,TrafficUpload.class);
							intent1.putExtra("category", "2");
							startActivity(intent1);
							break;
						case 2:
							Intent intent2 = new Intent(AppMainSelectActivity.this,TrafficUpload.class);
							intent2.putExtra("category", "3");
							startActivity(intent2);
							break;
						case 3:
							Intent intent3 = new Intent(AppMainSelectActivity.this,TrafficUpload.class);
							intent3.putExtra("category", "4");
							startActivity(intent3);
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appmainselectactivity_top_map:
			Intent intent = new Intent(this, MapsActivity.class);
			startActivity(intent);
			break;
		case R.id.appmainselectactivity_camera:
			// Unlike the popup path, this opens TrafficUpload with no "category" extra.
			Intent intent_camera = new Intent(this, TrafficUpload.class);
			startActivity(intent_camera);
			break;
		default:
			break;
		}
	}

	@SuppressLint("UseValueOf")
	private void getlistdata() {
		adapter = new AppMainSelectAdapter(this, nameGroup,
				imageGroup);
		mListView.setAdapter(adapter);
	}

	public void startRecognizer() {
		// A fresh dialog is made on each call, but all of them share the one recognizeListener
		// field and its collected text.
		RecognizerDialog isrDialog = new RecognizerDialog(this,ConfigUtils.iflyCode);
		isrDialog.setEngine("sms", "vad_bos=2000", null);
		isrDialog.setListener(recognizeListener);
		isrDialog.show();
	}

	RecognizerDialogListener recognizeListener = new RecognizerDialogListener() {
		// Collects text across all onResults calls of one session; it is cleared at the end of
		// every session.
		String voiceString = "";

		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			// Appends the text of every result in arrival order, whether or not isLast is set.
			for (int i = 0; i < results.size(); i++) {
				voiceString += results.get(i).text;
			}
		}

		@SuppressLint("ShowToast")
		public void onEnd(SpeechError error) {
			// Only a session that ended without error is dispatched; MainUtil.startActivitys
			// returning 0 means no match, which shows a toast. Text from a failed session is
			// dropped.
			if (error == null) {
				int type = MainUtil.startActivitys(
						AppMainSelectActivity.this, voiceString);
				if (type == 0)
					toast("没有找到您要的内容...");
			}
			voiceString = "";
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here (true is returned); every other key goes to the base class.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pressAgainExit();// 双击退出
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * 双击退出
	 */
	private void pressAgainExit() {
		// The first press shows a toast and arms OneKeyExit through doExitInOneSecond; a press
		// while isExit() still reports true closes every activity through AppManager.
		if (exit.isExit()) {
			AppManager.getAppManager().AppExit(this);
		} else {
			Toast.makeText(
					getApplicationContext(), "再按一次返回键退出微路",
					Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}

	/**
	 * 检查版本 方便旧版本手机更新
	 */
	  public void checkVersion() {
	  	// Without a network the check is skipped entirely, not retried.
	  	if(app.isNetworkConnected()) {
	  		// Declared final so the background task can read versionName.
	  		final PackageInfo pinfo = app.getPackageInfo();
	  		new AsyncTask<Object, Object, String>() {
	  			@Override
	  			protected String doInBackground(Object... params) {
	  				String url = ConfigUtils.baseurl + "index.php?c=api&m=version";
	  				RequestParams requestParams = new RequestParams();
	  				requestParams.addBodyParameter("version", pinfo.versionName);
	  				// 异步访问方法中，调用同步访问方法
	  				return HttpUtils.httpPost(url, requestParams);
	  			}
	  			protected void onPostExecute(final String version) {
	  				// A reply is treated as an update offer only if it contains the text
	  				// "version"; Common.str2mapstr then supplies the "version" and "message"
	  				// values for the dialog title and body.
	  				if (version != null && version.contains("version")) {
	  					Map<String, String> map = Common.str2mapstr(version);
	  					AlertDialog.Builder builder = new AlertDialog.Builder(context);
	  					builder.setTitle("微路有新的版本啦,V" + map.get("version"));
	  					builder.setMessage(map.get("message"));
	  					builder.setPositiveButton("立即更新",
	  							new DialogInterface.OnClickListener() {
	  								@Override
	  								public void onClick(DialogInterface dialog,
	  										int which) {
	  									toast("开始下载新版本安装包...");
	  									// The download starts only when FileUtils reports enough
	  									// card space; MainUtil.setVlookFile runs before
	  									// UpdateApk.doNewVersionUpdate, otherwise a long toast
	  									// asks the user to check the card.
	  									boolean isEnough = FileUtils.isSKCardSpaceEnough();
	  									if(isEnough){
	  										MainUtil.setVlookFile();
	  										new UpdateApk(AppMainSelectActivity.this)
	  										.doNewVersionUpdate();
	  									}else{
	  										Toast.makeText(AppMainSelectActivity.this, "内存卡不可用或者空间不足...请检查后再进行下载！",
	  												Toast.LENGTH_LONG).show();
	  									}
	  								}
	  							});
	  					// A null listener makes this button just dismiss the dialog.
	  					builder.setNegativeButton("暂不", null);
	  					builder.show();
	  				}
	  			}
	  		}.execute();
	  	}
	  }
};
