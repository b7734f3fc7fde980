/*
 * Splash screen that prepares the app and then hands off to MainTabActivity. onCreate shows the
 * version, creates the SD card directory, starts the location and phone state services, posts a
 * login count and seeds two news timestamps. onResume runs a three-second alpha animation: its
 * start registers XG push, whose success callback subscribes to server group tags, and its end
 * calls Redirct. A static helper builds a Baidu LocationClient whose listener writes city,
 * district, street and "longitude,latitude" into MyApplication fields.
 */
package com.albetec.vlook.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.broadcast.PhoneStateReceiver;
import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 闪屏
 */
public class AppStart extends BaseActivity {

	private SharePreferenceUtil sharePreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.start);
		// 显示当前版本号
		TextView version = (TextView) findViewById(R.id.version);
		PackageInfo pinfo = app.getPackageInfo();
		version.setText("V" + pinfo.versionName);

		// 创建SD卡目录
		File file = new File(ConfigUtils.SDcardPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// 检查网络
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		}

		/**
		 * 开启后台service
		 */
		Intent locationservice = new Intent(AppStart.this,
				LocationService.class);
		// Setting the package makes the service intent explicit to this app.
		locationservice.setPackage("com.albetec.vlook");
		startService(locationservice);
		/**
		 * 更新登录计数器
		 */
		postLoginCount();
		/**
		 * 开启电话监听的后台service
		 */
		Intent PhoneStateIntent = new Intent(this, PhoneStateReceiver.class);
		startService(PhoneStateIntent);
		// Each timestamp is written only when empty, so the value from the first launch survives
		// later ones; it is stored as whole seconds, e.g. 1234567 ms becomes "1234".
		if(MyApplication.getInstance().getSpUtil().getTimeNews().isEmpty()){
			MyApplication.getInstance().getSpUtil().setTimeNews(System.currentTimeMillis()/1000 +"");
		}
		if (MyApplication.getInstance().getSpUtil().getTimeDongMengNews().isEmpty()) {
			MyApplication.getInstance().getSpUtil().setTimeDongMengNews(System.currentTimeMillis()/1000 +"");
		}
	}

	// 跳到下个页面
	public void Redirct() {
		intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from MainTabActivity does not
		// return here.
		finish();
	}

	/**
	 * 注册信鸽推送
	 */
	private void initXGPush() {
		sharePreferenceUtil = new SharePreferenceUtil(this, ConfigUtils.Apk);
		// [建议]是否开启debug输出日志,默认关闭.
		XGPushConfig.enableDebug(this, false);
		// With no stored uid the device registers without an account; otherwise the uid, padded by
		// changeuid, is the account.
		if (sharePreferenceUtil.getUid().isEmpty()) {
			// 注册XGpush
			XGPushManager.registerPush(getApplicationContext(),
					mXgiOperateCallback);
		} else {
			/**
			 * 以uid为账号注册，一位数的uid前补0
			 */
			XGPushManager.registerPush(getApplicationContext(),
					changeuid(sharePreferenceUtil.getUid()),
					mXgiOperateCallback);
		}
	}

	// [定义]注册回调
	private XGIOperateCallback mXgiOperateCallback = new XGIOperateCallback() {
		@Override
		public void onSuccess(Object data, int flag) {
			// 注册成功回调
			getTagListdata();
		}

		@Override
		public void onFail(Object data, int errCode, String msg) {
			// 注册失败回调
		}
	};

	public static String changeuid(String uid) {
		// Only a one-character uid is padded: "7" becomes "07", while "12" and "" come back
		// unchanged; a null uid throws NullPointerException at length().
		if (uid.length() == 1) {
			uid = 0 + uid;
		}
		return uid;
	}

	// 获取标签列表（群id）
	private void getTagListdata() {
		new AsyncTask<Void, Void, List<Map<String, String>>>() {

			@Override
			protected List<Map<String, String>> doInBackground(Void... arg0) {
				String strUrl = ConfigUtils.baseurl + "index.php?c=groups&m=tag_list";
				return Common.getList(strUrl);
			}

			protected void onPostExecute(List<Map<String, String>> result) {
				// A null or empty tag list sets no tags.
				if (result == null || result.isEmpty()) {
					return;
				} else {
					for (int i = 0; i < result.size(); i++) {
						// Each map's "group_tag" value is set as a separate XG tag.
						XGPushManager.setTag(getApplicationContext(), result
								.get(i).get("group_tag"));
					}
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	// 启动程序3S 后的效果
	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout view = (LinearLayout) findViewById(R.id.appstart);
		// 设置动画
		AlphaAnimation animation = new AlphaAnimation(0.9f, 1.0f);
		animation.setDuration(3000); // 三秒
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			// 启动动画完成以后
			@Override
			public void onAnimationEnd(Animation animation) {
				Redirct(); // 跳转页面
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// 启动动画开始
			@Override
			public void onAnimationStart(Animation animation) {
				/**
				 * 在动画开始时注册信鸽推送
				 */
				initXGPush();
			}
		});
	}

	// 点击移动事件后的响应
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Redirct();
			break;
		}
		return false;
	}

	/**
	 * 获取当前位置并记录相关数据. LocationService calls this and stops the returned client.
	 */
	public static LocationClient startLocation(Context context) {
		// 高精度定位
		LocationClient mLocationClient = new LocationClient(context.getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// A 10000 ms span asks the client to repeat location requests every ten seconds until it
		// is stopped.
		option.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// requestLocation is only called on a started client; otherwise the last stored longlat is
		// logged as a warning.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			LogHelper.w("locClient is null or not started" + MyApplication.getInstance().longlat);
		}
		return mLocationClient;
	}

	/**
	 * 定位接口实现
	 */
	public static class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			MyApplication app = MyApplication.getInstance();
			if (location != null) {
				// The shared fields change only when the fix has a street, so a fix without one
				// keeps the previous values; longitude 108.3 and latitude 22.8 give longlat
				// "108.3,22.8".
				if (location.getStreet() != null) {
					String city = null;
					String country = null;
					String street = null;
					String longlat = null;
					city = location.getCity();
					country = location.getDistrict();
					street = location.getStreet();
					longlat = location.getLongitude() + ","
							+ location.getLatitude();
					// 存到全局
					app.city = city;
					app.district = country;
					app.street = street;
					app.longlat = longlat;
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 每次启动app请求服务器更新登录计数
	 */
	public void postLoginCount() {
		// 网络不可用和登录未成功情况下不进行操作
		if (app.isNetworkConnected() && !MyApplication.getInstance().uid.isEmpty()) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The uid travels as a query parameter of a GET whose reply is ignored.
					String path = ConfigUtils.baseurl
							+ "index.php?c=member&m=update_logincount&uid="
							+ app.uid;
					HttpUtils.httpGet(path);
					return null;
				}
			}.execute();
		}

	}


}
