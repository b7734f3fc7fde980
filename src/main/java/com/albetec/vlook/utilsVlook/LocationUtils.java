package com.albetec.vlook.utilsVlook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.utils.LogHelper;

public class LocationUtils {
	public Context context;
	//百度定位
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
    public MyApplication app;
    //进度对话框
    public ProgressDialog progressDialog;
    public AlertDialog.Builder dialog;
	/**
	 * Needs an Activity because the app object is cast from its application and the dialogs need a
	 * window context.
	 */
	public LocationUtils(Activity _context) {
		context = _context;
		app = (MyApplication) _context.getApplication();
		dialog = new AlertDialog.Builder(context);
	}
	
	/**
	 * 定位开始
	 */
	public void startLocation() {
		// The progress dialog shows before the client starts and is closed when a location
		// result arrives.
		ShowprogressDialog();
		// Each call builds a new client and registers the same listener on it; a client from an
		// earlier call is stopped first.
		stopLocation();
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//开启GPS
		option.setIsNeedAddress(true);//返回地址信息
		option.setAddrType("all");//返回全部地址信息
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		// A location is requested only when start() left the client started; otherwise only a
		// warning with the last stored coordinates is logged.
		mLocationClient.start();
		// 获取地址
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
		else
			LogHelper.w("locClient is null or not started" + app.longlat);
	}

	/**
	 * 展示进度对话框
	 */
	public void ShowprogressDialog() {
		// The dialog is made once and reused, so later calls only set the message and show it
		// again.
		if(progressDialog == null){ 
			progressDialog = new ProgressDialog(context); 
		} 
		progressDialog.setMessage("定位中....请稍等！\n温馨提示：室外开启GPS定位更准确 ^_^"); 
		progressDialog.show(); 
	} 
	
	/**
	 * 关闭进度对话框
	 */
	public void dismissprogressDialog() {
		if(progressDialog != null && progressDialog.isShowing()){ 
			progressDialog.dismiss(); 
		} 
	}
	
	/**
	 * 显示定位结果对话框
	 */
	public void ShowResultDialog(String info) {
		// The builder keeps the title, message and buttons from earlier calls; each call sets them
		// again and shows a new dialog.
		if(dialog == null){ 
			dialog = new AlertDialog.Builder(context);
		} 				
		dialog.setTitle("定位结果").setMessage(info).setPositiveButton("确定", null);
		dialog.setNegativeButton("再次定位", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// 获取地址
				if (mLocationClient != null && mLocationClient.isStarted())
					mLocationClient.requestLocation();
				// Shows the progress dialog even when the client is not started; it then stays
				// until a location result arrives.
				ShowprogressDialog();
				Toast.makeText(context, "如果定位相同，请稍后再进行定位!", Toast.LENGTH_LONG).show();
			}
		});
		dialog.show();
	}

	
	/**
	 * 定位结束
	 */
	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	
	
	/***
	 * 百度定位自动返回当前城区-街道
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Results without a street are dropped, so the app fields keep their previous values.
			if (location == null || location.getStreet() == null) {
				dismissprogressDialog();
				Toast.makeText(context, "定位失败，请稍后再试!", Toast.LENGTH_LONG).show();
				return;
			}
			app.city = location.getCity();
			app.district = location.getDistrict();
			app.street = location.getStreet();
			// Stored as "longitude,latitude", longitude first.
			app.longlat = location.getLongitude() + "," + location.getLatitude();
			dismissprogressDialog();
			String info = "城区： " + location.getDistrict() + "  街道： " + location.getStreet();
			ShowResultDialog(info);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	
}
