/*
 * Traffic text home tab. A ViewPager holds five category pages labelled by CONTENT, with a
 * TabPageIndicator above it. A header strip shows the latest official traffic item, fetched once
 * in onCreate. For a logged-in user the upload button opens a four-entry popup that starts
 * TrafficUpload with category "1" to "4". Back is handed to MainTabActivity.selectTab instead of
 * closing this screen. Destroying the activity stops MmsService and LocationService. Network work
 * runs in AsyncTasks and updates views only in onPostExecute.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficTabsActivityAdapter;
import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.OneKeyExit;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.albetec.vlook.utilsVlook.TrafficTextSensorListener;
import com.lidroid.xutils.http.RequestParams;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Map;

public class TrafficTextTabsActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Taken from the singleton when the activity is constructed; uid, city, street and the network
	 * check all come from this object.
	 */
	private MyApplication app = MyApplication.getInstance();
	/**
	 * Guard that lets postStat send once per activity instance; it is set inside doInBackground,
	 * just before the POST.
	 */
	private boolean isPostStat = false;
	/**
	 * Used by pressAgainExit: the first call shows a toast and calls doExitInOneSecond, and a
	 * later call while isExit is true exits through AppManager.
	 */
	private OneKeyExit exit = new OneKeyExit();
	private long lasttime = 0;
	private SensorManager sensorManager;
	private TrafficTextSensorListener sensorListener;
	private PopupWindow TrafficTextListenPop;
	private Intent intent;

	private PopMenu popBottmoSelect;// 交通文本底部选择栏
	/**
	 * Entry order fixes the popup index used in onItemClick, and index n becomes category n+1, so
	 * reordering here changes what each entry uploads.
	 */
	private String[] bottomSelect = new String[] { "上报路况", "我要爆料", "发布求助",
			"分享便民" };
	private TrafficTabsActivityAdapter adapter;
private long nowtime=0;
	/**
	 * Tab titles passed to the adapter; the indicator shows the pages in this order.
	 */
	private static final String[] CONTENT = new String[] { "最新路况", "附近路况",
			"最新爆料", "求助信息", "便民信息" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_traffictexttabs);
		adapter = new TrafficTabsActivityAdapter(getSupportFragmentManager(),
				CONTENT, this);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// initView assigns the header TextViews, so it must run before getOneOfficialDtetail,
		// whose onPostExecute writes to them.
		initView();
		
		getOneOfficialDtetail();
	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		findViewById(R.id.traffictabs_map).setOnClickListener(this);
		findViewById(R.id.header_upload).setOnClickListener(this);
		OfficialTrafficTV = (TextView) findViewById(R.id.head_official_text);
		officialTimeTV = (TextView) findViewById(R.id.head_official_time);
		findViewById(R.id.head_official).setOnClickListener(this);
		// 交通文本底部选择菜单
		popBottmoSelect = new PopMenu(this);
		popBottmoSelect.addItems(bottomSelect);
		popBottmoSelect.setPopBackground(R.drawable.head_bg);
		popBottmoSelect.setOnItemClickListener(new PopMenu.OnItemClickListener() {

			@Override
			public void onItemClick(int index) {
				switch (index) {
				// Example: tapping the third entry gives index 2, and TrafficUpload is started
				// with category "3".
				case 0:// 上报路况
					Intent intent = new Intent(TrafficTextTabsActivity.this,
							TrafficUpload.class);
					intent.putExtra("category", "1");
					startActivity(intent);
					break;
				case 1:// 我要爆料
					Intent intent2 = new Intent(TrafficTextTabsActivity.this,
							TrafficUpload.class);
					intent2.putExtra("category", "2");
					startActivity(intent2);
					break;
				case 2:// 发布求助
					Intent intent3 = new Intent(TrafficTextTabsActivity.this,
							TrafficUpload.class);
					intent3.putExtra("category", "3");
					startActivity(intent3);
					break;
				case 3:// 分享便民
					Intent intent4 = new Intent(TrafficTextTabsActivity.this,
							TrafficUpload.class);
					intent4.putExtra("category", "4");
					startActivity(intent4);
					break;

				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogHelper.e("TrafficTextonDestroy");
		// Both services are stopped whenever this tab is destroyed, whichever screen started them.
		Intent mmsservice= new Intent(TrafficTextTabsActivity.this,MmsService.class); 
		 this.stopService(mmsservice);
		 Intent locationservice= new Intent(TrafficTextTabsActivity.this,LocationService.class); 
		 this.stopService(locationservice);
		 
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.traffictabs_map:
			intent = new Intent(this, MapsActivity.class);
			startActivity(intent);
			break;
		case R.id.header_upload:
			// Login is judged by an empty uid; in that case Login opens instead of the popup menu.
			if( MyApplication.getInstance().uid.isEmpty()){
				intent = new Intent(this,Login.class);
				startActivity(intent);
			}
			else {
				// The menu is anchored under the tapped upload button.
				popBottmoSelect.showAsDropDown(v);
			}
			
			break;
		case R.id.head_official:
			intent = new Intent(this, TrafficTextOfficialDetail.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 设置最新活动通知列表查看时间，拉去最新
	 */
	private void setNoticeTime() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String pathString = ConfigUtils.baseurl
						+ "index.php?c=map&m=get_time";
				return HttpUtils.httpGet(pathString);
			}

			protected void onPostExecute(String result) {
				if (result != null && !result.isEmpty()) {
					SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(
							TrafficTextTabsActivity.this, ConfigUtils.Apk);
					preferenceUtil.setAppMainSelect(result);
					// 地址
					preferenceUtil.setAppMainstreet(app.street);
					super.onPostExecute(result);
				}
			};
		}.execute();
	}

	private TextView OfficialTrafficTV;// 官方路况
	private TextView officialTimeTV;// 官方路况时间

	/**
	 * 获取最新官方路况
	 */
	public void getOneOfficialDtetail() {
		new AsyncTask<Void, Void, Map<String, String>>() {

			@Override
			protected Map<String, String> doInBackground(Void... params) {
				// limit=1 requests a single official item; Common.getMapContent turns the reply
				// into a key/value map.
				String url = ConfigUtils.baseurl + "index.php?c=map&m=official_lastone&limit=1";
				Map<String, String> result = Common.getMapContent(url);
				return result;
			}

			protected void onPostExecute(Map<String, String> result) {
				// A null or empty map leaves the header text unchanged; otherwise the title and
				// addtime fields fill the two header views.
				if (result != null && !result.isEmpty()) {
					OfficialTrafficTV.setText(result.get("title"));
					officialTimeTV.setText(result.get("addtime"));
				}
				super.onPostExecute(result);
			};
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Returning true for Back consumes the key, so the activity is not finished; selectTab
		// moves the tab host instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTabActivity.selectTab();
		} else {
			// 让之后的接管入“返回”键起作用
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void pressAgainExit() {
		if (exit.isExit()) {
			AppManager.getAppManager().AppExit(this);
		} else {
			Toast.makeText(getApplicationContext(), "再按一次返回键退出微路",
					Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}

	/**
	 * 上报统计信息，只上报一次
	 */
	public void postStat() {
		// Nothing is sent without a network connection or once isPostStat is true; a later call
		// with the network back can still send if it was skipped.
		if (app.isNetworkConnected() && !isPostStat) {
			new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... params) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=stat&m=base_save";
					RequestParams requestParams = new RequestParams();
					PackageInfo pinfo = app.getPackageInfo();
					if (pinfo != null) {
						requestParams.addBodyParameter("version", pinfo.versionName);
					}
					// Appending an empty string sends "null" when uid is null instead of failing.
					requestParams.addBodyParameter("uid", app.uid + "");
					requestParams.addBodyParameter("city", app.city);
					requestParams.addBodyParameter("district", app.district);
					requestParams.addBodyParameter("lnglat", app.longlat);
					requestParams.addBodyParameter("OSVersion", Build.VERSION.RELEASE);
					requestParams.addBodyParameter("PhoneModel", Build.MODEL);
					requestParams.addBodyParameter("PhoneBrand", Build.BRAND);
					// PhoneOS is always sent as "1".
					requestParams.addBodyParameter("PhoneOS", String.valueOf(1));
					isPostStat = true;
					return HttpUtils.httpPost(url, requestParams);
				}

				// The server reply is ignored, and isPostStat stays true even if the POST failed.
				@Override
				protected void onPostExecute(String result) {
				}
			}.execute();
		}
	}

	public void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// 官方路况地址url
	private final String url_official = ConfigUtils.baseurl + "index.php?c=map&m=official_lastone&limit=1";

}
