/*
 * Sends an error report to the server and then ends the app's process. Each start command takes
 * the "info" string extra and, if it is present, hands it to postStat. postStat acts only while
 * the network is connected. It builds a header of app version, OS version, phone model and brand,
 * then runs an AsyncTask that posts this header with the message and user id. When the post
 * returns, onPostExecute kills the current process, so the report is the last thing this process
 * does.
 */
package com.albetec.vlook.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.lidroid.xutils.http.RequestParams;

public class ExceptionInfoService extends Service {
	private Intent intent;
	/**
	 * Written in postStat and read by the background task; rebuilt for every report.
	 */
	private String info_phone ="";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	    public void onCreate() {  
	        super.onCreate();  
	    }  
	  
	    @Override  
	    public int onStartCommand(Intent intent, int flags, int startId) {  
	    	// A null intent or a missing "info" extra is only logged, and nothing is posted.
	    	if (intent != null && intent.getStringExtra("info") != null) {
				postStat(intent.getStringExtra("info"));									
			} else {
				LogHelper.e("信息提交不成功");
			}
	    	
	    	
	        return super.onStartCommand(intent, flags, startId);  
	    }  
	  
	    private void postStat(final String errorMsg){
	    	// With no connection nothing is sent and the process is left running.
	    	if(NetUtil.isNetConnected(this)){
				PackageInfo pinfo = MyApplication.getInstance().getPackageInfo();
				info_phone = "\nOSVersion:" + android.os.Build.VERSION.RELEASE + "\n" + "PhoneModel:" + android.os.Build.MODEL +
							 "\nPhoneBrand:" + android.os.Build.BRAND +"\n";
				// The version prefix is added only when package info exists; with versionName
				// "2.0" the header starts "version:2.0\nOSVersion:".
				if(pinfo!=null) info_phone = "version:"+pinfo.versionName+info_phone;
				LogHelper.e("msg:"+ info_phone +"  " + errorMsg);
				AsyncTask<Object, Object, String> asyncTask=new AsyncTask<Object, Object, String>(){
					@Override
					protected String doInBackground(Object... params) {
						String url=ConfigUtils.baseurl+"index.php?c=api&m=save_error";
						RequestParams requestParams=new RequestParams();
						String uid=MyApplication.getInstance().getSpUtil().getUid();
						requestParams.addBodyParameter("catid","1");
						// An empty uid is sent as "0".
						if(uid.isEmpty()){
								requestParams.addBodyParameter("uid","0");
						}else{
								requestParams.addBodyParameter("uid",uid);
						}
						requestParams.addBodyParameter("phone",info_phone);
						requestParams.addBodyParameter("content", errorMsg);
						return HttpUtils.httpPost(url, requestParams);
					}
					@Override
					protected void onPostExecute(String result) {
						LogHelper.e(result);
						// Ends the process whatever the post returned.
						android.os.Process.killProcess(android.os.Process.myPid()); 
					}
				};
				asyncTask.execute();
				// Logged right after scheduling, before the post has finished.
				LogHelper.e("end_post");
			}
	    	
	    }
	 }
