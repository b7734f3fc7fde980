/*
 * Shows a one-item dialog that offers to favorite an audio and, when the item is chosen, sends the
 * favorite request in the background and toasts the outcome. dialogComment builds the dialog and
 * passes mid and audio_id to addMyLike. addMyLike runs the HTTP GET off the UI thread and reports
 * the result on it.
 */
package com.albetec.vlook.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utils.ToastUtils;
import com.albetec.vlook.utilsVlook.MyJsonUtils;

import java.util.Map;

public class MyradioKLActivityData {
	private Context mContext;
	public MyradioKLActivityData(Context _c){
		mContext = _c;
	}
	/**
	 * Created once and then kept, so later calls reuse the same builder and only replace its item
	 * list and listener.
	 */
	private AlertDialog.Builder mBuilder;
	public void dialogComment(final String mid,final String audio_id){
		if (mBuilder == null) {
			mBuilder = new AlertDialog.Builder(mContext);
			mBuilder.setCancelable(false);
		}
		// The array holds a single entry, so which is 0 in the only case handled.
		mBuilder.setItems(new String[]{"收藏"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					addMyLike(mid,audio_id);
					break;
				}
			}
		});
		mBuilder.show();
	}
	private void addMyLike(final String mid, final String audio_id) {
		// When offline, returns with no message and no request.
		if(!NetUtil.isNetConnected(mContext)){return ;}
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... arg0) {
				String path = ConfigUtils.baseurl+"index.php?c=audio&m=fav_audio_add"+"&mid="+mid+"&audio_id="+audio_id;
				LogHelper.e(path);
				String respose = HttpUtils.httpGet(path);
				return respose;
			}
			@Override
			protected void onPostExecute(String result) {
				// A null response counts as a loading error. Otherwise the JSON state decides
				// success, and on failure the server's msg field is put in front of the failure
				// text.
				if(result ==null){
					ToastUtils.showShort(mContext,"数据加载有误，请稍候尝试！");
				}else{
					LogHelper.e("res:"+result);
					if(MyJsonUtils.isCheckState(result)){
						ToastUtils.showShort(mContext,"收藏成功！");
					}else{
						Map<String, Object> dataMap = Common.str2map(result);
						ToastUtils.showShort(mContext,dataMap.get("msg")+"收藏失败！");
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
