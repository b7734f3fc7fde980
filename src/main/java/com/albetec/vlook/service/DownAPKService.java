/*
 * Downloads an APK through the system DownloadManager and starts its installation once that
 * download finishes. onCreate reads the target directory and file name from ConfigUtils and
 * registers a receiver for download-complete broadcasts. Each start command calls updateStart,
 * which clears any old file, enqueues a new request and keeps its id in downloadId. The receiver
 * installs only when a completed download's id matches downloadId, and onDestroy unregisters it.
 */
package com.albetec.vlook.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.FileUtils;

public class DownAPKService extends Service {

	/**
	 * Holds the id from the latest enqueue; a second start overwrites it, so only the most recent
	 * download leads to an install.
	 */
	long downloadId;
	String dirName; 
	String apkName;
	private DownloadManager downloadManager;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses -1 when the broadcast has no id extra; the comparison below ignores completions
			// of any other download.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
					-1);
			if (id == downloadId) {
				// The path is plain concatenation, so dirName must end with a separator.
				Common.installApk(getBaseContext(), dirName + apkName);
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	    public void onCreate() {  
	        super.onCreate();
	        dirName=ConfigUtils.cachePath;
	        apkName=ConfigUtils.apkName;
	        downloadManager=(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
	        // Registered once per service instance, not per start; onDestroy must undo it.
	        registerReceiver(receiver, new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	    }  
	  
	    @Override  
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        updateStart();
	        return super.onStartCommand(intent, flags, startId);
	    }
	  
	    public void updateStart(){
	    	if(!FileUtils.checkFileExists(dirName))
				FileUtils.createDirectory(dirName);
			// Removes any earlier copy at the path the receiver installs from.
			FileUtils.deleteFile(dirName + apkName);
			// The download URL is baseurl followed directly by the file name.
			Uri uri=Uri.parse(ConfigUtils.baseurl+apkName);
			DownloadManager.Request request=new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(true);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// Without mounted external storage no destination is set, and DownloadManager picks
			// its own default location.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				request.setDestinationInExternalPublicDir(dirName, apkName);
			}
			request.setTitle(getString(R.string.app_name));
			// enqueue returns at once; completion arrives later through the receiver.
			downloadId=downloadManager.enqueue(request);
		}
	    
	    @Override  
	    public void onDestroy() {  
	        super.onDestroy();
	        unregisterReceiver(receiver);
	    }  
}
