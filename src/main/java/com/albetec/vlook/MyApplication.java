/*
 * Application singleton that holds the current user, the last location and lazily built helpers.
 * attachBaseContext publishes the instance before onCreate runs. onCreate records the screen
 * width, starts the image loader and the Baidu map manager, loads the user from the "vlook"
 * preferences and installs a crash handler that sends stack traces to ExceptionInfoService. Other
 * code reads the public fields directly and shares helpers through getSpUtil and getMessageDB.
 */
package com.albetec.vlook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.albetec.vlook.db.MessageDB;
import com.albetec.vlook.service.ExceptionInfoService;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局应用：当前用户、位置等全局数据
 */
public class MyApplication extends Application {

	/**
	 * Null until attachBaseContext has run, so getInstance returns null before that point.
	 */
	private static MyApplication instance;

	// 我的电台音乐是否在播放
	public static boolean myradio_music_is_open = false;
	// 最后打开的主播
	public static String host_id = "";
	// 发布路况成功的标志
	public static int IS_UPLOAD_TRAFFIC = 0;
	// 屏幕宽度（像素）
	public static int display_width;

	// 当前用户，uid为空表示未登录
	public String uid = "";
	public String nickname = "";
	public String guest = "";
	public int groupid = 0;
	public int showTextSize = 20;
	public int receiveNotice = 1;
	// 最近一次定位，longlat为"经度,纬度"
	public String city = "", district = "", street = "", longlat = "";
	public BMapManager mBMapManager;

	private SharePreferenceUtil spUtil;
	private MessageDB messageDB;

	public static MyApplication getInstance() {
		return instance;
	}

	// 尽早设置，清单中的广播接收者在 onCreate 之前就会创建
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		display_width = getResources().getDisplayMetrics().widthPixels;
		// Adapters call ImageLoader.getInstance().displayImage, and the loader is initialised only
		// here, with default settings.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mBMapManager = new BMapManager(this);
		initInfo();
		// 未捕获的异常提交到服务器
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// The full stack trace is printed into a string and sent as the "info" extra of
				// the service intent.
				StringWriter info = new StringWriter();
				ex.printStackTrace(new PrintWriter(info));
				startService(new Intent(MyApplication.this, ExceptionInfoService.class)
						.putExtra("info", info.toString()));
			}
		});
	}

	// 从偏好设置读取当前用户信息
	public void initInfo() {
		SharedPreferences sp = getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		nickname = sp.getString("nickname", "");
		groupid = sp.getInt("groupid", 0);
		showTextSize = sp.getInt("showTextSize", 20);
		receiveNotice = sp.getInt("receiveNotice", 1);
		guest = sp.getString("guest", "");
		// Runs on first launch only. It builds a guest id from the last five digits of the
		// millisecond clock, e.g. 1234567 % 100000 gives "34567", and stores it so later launches
		// reuse the same id.
		if (guest.isEmpty()) {
			guest = String.valueOf(System.currentTimeMillis() % 100000);
			sp.edit().putString("guest", guest).commit();
		}
	}

	public SharePreferenceUtil getSpUtil() {
		if (spUtil == null) {
			spUtil = new SharePreferenceUtil(this, ConfigUtils.Apk);
		}
		return spUtil;
	}

	/**
	 * Synchronized so that threads racing on first use end up sharing one database helper.
	 */
	public synchronized MessageDB getMessageDB() {
		if (messageDB == null) {
			messageDB = new MessageDB(this);
		}
		return messageDB;
	}

	public boolean isNetworkConnected() {
		return NetUtil.isNetConnected(this);
	}

	/**
	 * Returns null instead of throwing when the package lookup fails.
	 */
	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	// 记录最近一次查看路况列表的时间（秒）
	public void setLastTraffictextTime() {
		// Stored as a string of whole seconds, e.g. 1234567890 ms becomes "1234567".
		// getLastTraffictextTime returns "0" until this has been called once.
		getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).edit()
				.putString("lasttraffictexttime", System.currentTimeMillis() / 1000 + "").commit();
	}

	public String getLastTraffictextTime() {
		return getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).getString("lasttraffictexttime", "0");
	}
}
