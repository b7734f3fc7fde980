/*
 * Shows the installed version next to the server's current version and offers to download an
 * update. onCreate binds the views, then getNetVersion fetches the server's version string in a
 * background task. Its onPostExecute fills both labels and compares the two strings exactly; any
 * difference makes button1 visible and turns the title red. Pressing button1 checks free storage,
 * prepares the app folder through MainUtil.setVlookFile and hands the download to
 * UpdateApk.doNewVersionUpdate.
 */
package com.albetec.vlook.ui;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.FileUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.UpdateApk;
import com.albetec.vlook.utilsVlook.MainUtil;

/***
 * 版本更新界面
 * */

public class Version extends BaseActivity {
	TextView netVersion;
	TextView localVersion;
	TextView title;
	Button button1;
	Button button2;
	long DownloadId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		initView();
		getNetVersion();
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText("版本信息");
		title = (TextView) findViewById(R.id.title);
		netVersion = (TextView) findViewById(R.id.netVersion);
		localVersion = (TextView) findViewById(R.id.localVersion);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button1:
			// The button is disabled first so that repeated taps can't start a second download.
			button1.setClickable(false);
			button1.setText("下载中，请稍等...");
			String tip = "开始下载安装包...";
			toast(tip);
			boolean isSpaceEnough = FileUtils.isSKCardSpaceEnough();
			if (isSpaceEnough) {
				MainUtil.setVlookFile();
				UpdateApk update = new UpdateApk(this);
				update.doNewVersionUpdate(); 
			}else{
				Toast.makeText(this, "内存卡不可用或者空间不足...请检查后再进行下载！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	public void getNetVersion() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			AsyncTask<Object, Object, String> menuTask = new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... params) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=api&m=version";
					String s = HttpUtils.httpGet(url);
					return s;
				}

				@Override
				protected void onPostExecute(String version) {
					// A null reply leaves both labels unset and the download button as the layout
					// defines it.
					if (version != null) {
						PackageInfo pinfo = app.getPackageInfo();
						localVersion.setText("" + pinfo.versionName);
						netVersion.setText(version);

						// Plain string equality, so "1.2" against "1.2.0" counts as a new version
						// and shows the button.
						if (!version.equals(pinfo.versionName)) {
							button1.setVisibility(View.VISIBLE);
							title.setText("发现新的版本，建议立即更新！ ");
							title.setTextColor(getResources().getColor(R.color.red));
						}
						super.onPostExecute(version);
					}
				}
			};
			menuTask.execute();
		}
	}

}
