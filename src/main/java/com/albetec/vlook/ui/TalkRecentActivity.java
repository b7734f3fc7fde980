/*
 * Home list of recent chat groups with a news entry placed first, plus entry points to the map,
 * search, group creation and login. onCreate binds the views, creates the shared adapter and asks
 * the server whether a newer app version exists. Each onResume then reloads the list in the
 * background and hands it to the adapter. Tapping a row opens a screen chosen by the row's title
 * and type. A long press lets the owner delete a private group, and back must be pressed twice to
 * exit the app.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TalkRecentAdapter;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.FileUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utils.OneKeyExit;
import com.albetec.vlook.utils.UpdateApk;
import com.albetec.vlook.utilsVlook.IntentUtils;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkRecentActivity extends BaseActivity {
	private TextView reload;
	private ProgressBar mProgressBar;
	/**
	 * Static, so it is shared by every instance, and each getlistdata call replaces it.
	 */
	public static TalkRecentAdapter adapter;
	private ListView mListView;
	List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkrecent_activity);
		initView();

		// Must follow initView, which binds the list and progress bar it uses, and must run before
		// onResume because uploadMsg reads and fills the adapter.
		getlistdata();
		// 获取网络版本信息，检测当前版本
		checkVersion();
		exit = new OneKeyExit();
		preferenceUtil = new SharePreferenceUtil(context, ConfigUtils.Apk);
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferenceUtil = new SharePreferenceUtil(this, ConfigUtils.Apk);
		uploadMsg();
	}

	//更新信息列表
	private void uploadMsg() {
		// 判断是否有网络
		if (!NetUtil.isNetConnected(this)) {
			// 显示网络无连接的文本，隐藏进度条
			if (adapter.getCount() == 0) {
				// The offline notice is shown only when nothing is listed yet, so a list that is
				// already loaded stays visible without it.
				reload.setVisibility(View.VISIBLE);
			}
			mProgressBar.setVisibility(View.GONE);
			reload.setText("无法链接网络，请检查网络");
		} else {
			new AsyncTask<Void, Void, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Void... arg0) {
					list = new ArrayList<Map<String, String>>();

					String path = ConfigUtils.baseurl
								+ "index.php?c=groups&m=list_home&uid="+ app.uid;
					String path_news = ConfigUtils.baseurl
							+ "index.php?c=news&m=latest_one"
																+ "&lasttime="
																+ MyApplication
																.getInstance()
																.getSpUtil()
																.getTimeNews();
					// Common.getList replaces the list built above, and the news entry is then
					// inserted at index 0, which onItemClick relies on to send position 0 to
					// NewsActivity.
					list = Common.getList(path);
					list.add(0, addFirstNewsItem(Common.getDetail(path_news)));
					return list;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					mProgressBar.setVisibility(View.GONE);
					// Null or empty results leave the adapter untouched and show the reload text,
					// which the user can tap to retry.
					if (result == null) {
						reload.setVisibility(View.VISIBLE);
					} else if (result.isEmpty()) {
						reload.setVisibility(View.VISIBLE);
					} else {
						//隐藏提示信息
						reload.setVisibility(View.GONE);
						//刷新列表
						adapter.uploadMsg(result);
						super.onPostExecute(result);
					}
				}
			}.execute();
		}
	}

	//增加新闻
	private Map<String, String> addFirstNewsItem(Map<String, String> map) {
		// A failed news lookup still yields a row, because a null map becomes an empty one before
		// the fields are set.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// These five keys are always overwritten with empty strings, so any values the news
		// response carried for them are dropped, and row 0 gives clearNewCount an empty tag rather
		// than null.
		map.put("thumb", "");
		map.put("content", "");
		map.put("last_title", "");
		map.put("last_time", "");
		map.put("group_tag", "");
		return map;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		findViewById(R.id.appmainselectactivity_top_map).setOnClickListener(
				this);
		mListView = (ListView) findViewById(R.id.appmainselectactivity_listview);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setOnItemLongClickListener(itemLongClickListener); // 长按删除
		mProgressBar = (ProgressBar) findViewById(R.id.appmainselectactivity_progressBar);
		findViewById(R.id.appmainselectactivity_add).setOnClickListener(this);
		mProgressBar.setVisibility(View.VISIBLE);
		numTalk = (TextView) findViewById(R.id.appmainselectactivity_header_title);
		reload = (TextView) findViewById(R.id.appmainselectactivity_reload_tt);
		reload.setOnClickListener(this);
		findViewById(R.id.appmainselectactivity_search).setOnClickListener(this);
		
	}

	private TextView numTalk;
	private TextView mapActivity;
	private Handler mHandler;
	/**
	 * 适配器选择项监听事件 查看列表数据选择
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> mAdapterView, View v,
				int position, long item) {
			// Opening any row requires a logged-in user; with an empty uid the tap goes to Login
			// instead.
			if(!MyApplication.getInstance().uid.isEmpty()) {
				Intent intent = null;
				@SuppressWarnings("unchecked")
				Map<String, String> dataMap = (Map<String, String>) ((Adapter) mAdapterView
						.getAdapter()).getItem(position);
				// The unread count for the row's group tag is cleared before routing, even when
				// the private-group check below then refuses entry.
				MyApplication.getInstance().getMessageDB().clearNewCount(dataMap.get("group_tag"));
				if (position == 0) {
					intent = new Intent(TalkRecentActivity.this,
							NewsActivity.class);
					startActivity(intent);
				} else {
					// Routing order matters: the three listed titles win over any type, then an
					// empty type opens the radio screen, url opens a web page, private needs
					// approval, and anything else opens the custom group screen. Title and type
					// must be present, since equals and length are called on them directly.
					if (dataMap.get("title").equals("交通1003")
							|| dataMap.get("title").equals("新闻910")
							|| dataMap.get("title").equals("私家车930")) {
						intent = new Intent(TalkRecentActivity.this,
								TalkGroupWeiXinActivity.class); 
						intent.putExtra("group_name", dataMap.get("title"));
					} else if (dataMap.get("type").length() == 0) {
						intent = new Intent(TalkRecentActivity.this,
								MyRadioKLActivity.class); // 电台
					} else if (dataMap.get("type").equals("url")) {
						intent = new Intent(TalkRecentActivity.this,
								WebViewActivity.class); // 网页群组
						intent.putExtra("url", dataMap.get("url"));
						intent.putExtra("title", dataMap.get("title")); 
					} else if (dataMap.get("type").equals("private")) {
						// 私有群组
						if (dataMap.get("status").equals("0")) {
							// A private group with status 0 is not yet approved, so the tap ends
							// here and no screen opens.
							toast("暂未审核通过，管理员通过审核，方可进入聊天！");
							return;
						} 
						intent = new Intent(TalkRecentActivity.this,
								TalkGroupXGActivity.class);
					} else{
						intent = new Intent(TalkRecentActivity.this,
								TalkGroupXGActivity.class); // 自定义群组
					}
					// String.valueOf turns a missing uid into the text null, so host_id is never a
					// null extra.
					intent.putExtra("host_id", new StringBuilder(String.valueOf(dataMap.get("uid"))).toString());
					intent.putExtra("host_name", dataMap.get("title"));
					intent.putExtra("group_id", dataMap.get("id"));
					intent.putExtra("group_tag", dataMap.get("group_tag"));					
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(TalkRecentActivity.this, Login.class);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 适配器选择项监听事件 
	 * 删除列表数据 长按
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(!MyApplication.getInstance().uid.isEmpty()) {
				@SuppressWarnings("unchecked")
				Map<String, String> dataMap = (Map<String, String>) ((Adapter) parent
						.getAdapter()).getItem(position);
				String uid = dataMap.get("uid");
				// Only private groups created by the current user can be deleted, e.g. a row with
				// type private whose uid equals the app's uid; every other long press returns
				// false, so the event is not consumed.
				if (dataMap.get("type").equals("private") && uid.equals(MyApplication.getInstance().uid)) {
					deleteGroup(dataMap.get("id"), position);
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.appmainselectactivity_top_map:
			intent = new Intent(TalkRecentActivity.this, MapsActivity.class);
			startActivity(intent);
			break;
		case R.id.appmainselectactivity_search:
			// uploadMsg starts right after search is launched, and onResume reloads the list again
			// when this screen returns.
			IntentUtils.startActivity(this, MyradioSearchActivity.class);
			uploadMsg();
			break;
		case R.id.appmainselectactivity_add:
			if (MyApplication.getInstance().uid.isEmpty()) {
				intent = new Intent(TalkRecentActivity.this, Login.class);
				startActivity(intent);
			} else {
				intent = new Intent(TalkRecentActivity.this,
						GroupAddActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.appmainselectactivity_reload_tt:
			// Swaps the retry text for the progress bar before reloading, reversing the state that
			// a failed uploadMsg leaves.
			reload.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			uploadMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * 创建列表适配器
	 */
	private void getlistdata() {
		mProgressBar.setVisibility(View.VISIBLE);
		adapter = new TalkRecentAdapter(TalkRecentActivity.this);
		mListView.setAdapter(adapter);
	}

	SharePreferenceUtil preferenceUtil;
	private OneKeyExit exit;

	/**
	 * 点击返回键退出程序 连续两次 则退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here, so it never closes just this screen.
			pressAgainExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 连续两次退出
	 */
	private void pressAgainExit() {
		// The first press shows a hint and arms exit through doExitInOneSecond. A second press
		// while isExit reports true cancels this app's notification with id 2566 and closes the
		// app through AppManager.
		if (exit.isExit()) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager
					.cancel(2566);
			AppManager.getAppManager().AppExit(this);
		} else {
			Toast.makeText(getApplicationContext(), "再按一次返回键退出微路", Toast.LENGTH_SHORT)
					.show();
			exit.doExitInOneSecond();
		}
	}

	/**
	 * 检查网络版本
	 */
	public void checkVersion() {
		// Skipped entirely when offline. The installed versionName is posted to the server, and a
		// dialog appears only when the reply is non-null and contains the text version.
		if (app.isNetworkConnected()) {
			final PackageInfo pinfo = app.getPackageInfo();
			new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... params) {
					String url = ConfigUtils.baseurl + "index.php?c=api&m=version";
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("version", pinfo.versionName);
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String version) {
					if (version != null) {
						if (version.contains("version")) {
							// The reply is parsed into a map whose version and message entries
							// fill the dialog title and body.
							final Map<String, String> map = Common.str2mapstr(version); 
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("微路有新的版本啦,V" + map.get("version"));
							builder.setMessage(map.get("message"));
							builder.setPositiveButton("立即更新",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											toast("开始下载新版本安装包...");
											// The update downloads only when FileUtils reports
											// enough card space; otherwise a long toast asks the
											// user to check the card.
											boolean isEnough = FileUtils.isSKCardSpaceEnough();
											if (isEnough) {
												MainUtil.setVlookFile();
												UpdateApk update = new UpdateApk(
														TalkRecentActivity.this);
												update.doNewVersionUpdate();
											} else {
												Toast.makeText(
														TalkRecentActivity.this,
														"内存卡不可用或者空间不足...请检查后再进行下载！",
														Toast.LENGTH_LONG).show();
											}
										}

									});
							builder.setNegativeButton("暂不", null);
							builder.show();
						}
					}
				}
			}.execute();
		}
	}
	
	private void deleteGroup(final String id, final int pos) {
		// Asks for confirmation first; only the positive button sends the delete request, and the
		// neutral button just closes the dialog.
		new AlertDialog.Builder(this).setTitle("删除")
		.setIcon(android.R.drawable.ic_delete)
		.setMessage("是否要删除该群组！")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new AsyncTask<Void, Void, Map<String, String>>() {

					@Override
					protected void onPostExecute(Map<String, String> result) {
						// A null parse result shows no message at all. Status 0 means the server
						// deleted the group, and then row pos is removed from the adapter without
						// reloading the list.
						if (result != null) {
							LogHelper.e(result.toString());
							if (result.containsKey("status")
									&& result.get("status").equals("0")) {
								Toast.makeText(TalkRecentActivity.this,
										"删除成功！",
										Toast.LENGTH_LONG).show();
								adapter.removeData(pos);
							} else {
								Toast.makeText(TalkRecentActivity.this,
										"删除失败！",
										Toast.LENGTH_LONG).show();								
							}
							super.onPostExecute(result);
						}
					}

					@Override
					protected Map<String, String> doInBackground(
							Void... params) {
						// The request pairs the uid kept in the shared-preference helper with the
						// group id captured at long-press time.
						String path = ConfigUtils.baseurl + "index.php?c=groups&m=del_group&uid="+MyApplication.getInstance().getSpUtil().getUid()+"&id="+id;
						String respose = HttpUtils.httpGet(path);
						return Common.str2mapstr(respose);
					}
				}.execute();	
			}
		})
		.setNeutralButton("取消", null).show();
	}
}
