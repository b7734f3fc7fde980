/*
 * Shows a paged, pull-to-refresh list of guestbook messages for the radio id passed in the "radio"
 * intent extra, and lets the user post a new message. getNewsList builds the list URL from radio
 * and the shared page counter, fetches rows with Common.getList on a background task, and then
 * either installs a fresh adapter or appends through uploadMsg. sendLiuYan posts uid, radio and
 * content, and on an "ok" reply resets page to 1 and reloads. A long press on a row opens a dialog
 * whose three entries copy the row's content, share it through TrafficTextShare, or report it
 * through TrafficTextReport.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficDatialCommentAdapter;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.ClipboardManagerUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;
import java.util.Map;

public class RadioMessage extends BaseActivity {
	ListView listView;
	EditText messageET;
	Button submit;
	public List<Map<String, String>> datas;
	PullToRefreshListView mPullToRefreshListView;
	String URL = "";
	/**
	 * 1-based page number. The refresh listener changes it, and getNewsList reads it both to build
	 * the URL and to choose between replacing and appending rows.
	 */
	int page = 1;
	TrafficDatialCommentAdapter adapter;
	/**
	 * Stays empty unless the launching intent carries a "radio" extra; it goes into both the list
	 * query and the posted message.
	 */
	String radio = "";
	String title = "留言";
	/**
	 * Created on the first long press and reused afterwards; each press sets the title and items
	 * again, so the click listener captures that row's map.
	 */
	private AlertDialog.Builder mOnItemBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_message);

		if (getIntent().getStringExtra("radio") != null) {
			radio = getIntent().getStringExtra("radio");
		}

		initView();

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Mode 1 restarts from page 1, and mode 2 asks for the page after the
						// current one (for example 3 after 2). Any other mode triggers no fetch.
						if (mPullToRefreshListView.getCurrentMode() == 1) {
							page = 1;
							getNewsList();
						} else if (mPullToRefreshListView.getCurrentMode() == 2) {
							page += 1;
							getNewsList();
						}
					}
				});
		// Built with the initial page; getNewsList rebuilds it with the current page before every
		// fetch.
		URL = ConfigUtils.baseurl
				+ "index.php?c=api&m=guestbook_list&radio=" + radio + "&page="
				+ page;
		getNewsList();
	}

	public void initView() {
		super.initView();
		header_title.setText(title);
		messageET = (EditText) findViewById(R.id.radio_message_ed);
		submit = (Button) findViewById(R.id.radio_message_submit);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullToRefreshListView.getRefreshableView();
		listView.setOnItemLongClickListener(new onItemLongClickList());
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.radio_message_submit:
			sendLiuYan();
			break;

		default:
			break;
		}
	}

	private void getNewsList() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			mPullToRefreshListView.onRefreshComplete();
			// When offline, the increment from a load-more refresh is undone so the next attempt
			// asks for the same page again; page never goes below 1 here.
			if (page > 1) {
				page -= 1;
			}
			return;
		}
		URL = ConfigUtils.baseurl
				+ "index.php?c=api&m=guestbook_list&radio=" + radio + "&page="
				+ page;
		// The login screen is opened when no uid is stored, but the fetch below still goes ahead.
		if (MyApplication.getInstance().uid.isEmpty()) {
			intent = new Intent(RadioMessage.this, Login.class);
			startActivity(intent);

		}

		new AsyncTask<Void, Object, List<Map<String, String>>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mPullToRefreshListView.setRefreshing();
			}

			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				// Runs off the UI thread and reads URL as it was set just before execute.
				return Common.getList(URL);
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				mPullToRefreshListView.onRefreshComplete();
				// A null or empty result leaves the current list untouched.
				if (result == null || result.isEmpty())
					return;
				// Page 1, or no adapter yet, builds a new adapter and drops earlier rows; for
				// later pages uploadMsg receives the rows and the view is notified.
				if (page == 1 || adapter == null) {
					adapter = new TrafficDatialCommentAdapter(
							RadioMessage.this, result);
					listView.setAdapter(adapter);
				} else {
					if (adapter == null) {
						adapter = new TrafficDatialCommentAdapter(
								RadioMessage.this, result);
					}
					adapter.uploadMsg(result);
					adapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void sendLiuYan() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		// Unlike getNewsList, posting stops here after opening the login screen.
		if (MyApplication.getInstance().uid.isEmpty()) {
			intent = new Intent(RadioMessage.this, Login.class);
			startActivity(intent);
			return;
		}
		// Only zero-length text is rejected, so whitespace-only text is still sent.
		if (messageET.getText().toString().length() == 0) {
			toast("请输入内容。。。！");
			return;
		}
		// read now, the input field is cleared once the post succeeds
		final String content = messageET.getText().toString();

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = ConfigUtils.baseurl
						+ "index.php?c=api&m=guestbook_save";
				RequestParams requestParams = new RequestParams();
				requestParams
						.addBodyParameter("uid", String.valueOf(app.uid));
				requestParams.addBodyParameter("radio", radio);
				requestParams.addBodyParameter("content", content);
				return HttpUtils.httpPost(url, requestParams);
			}

			@Override
			protected void onPostExecute(String result) {
				// Only the exact reply "ok" counts as success; null or any other text shows the
				// failure toast. Success clears the field and reloads from page 1.
				if ("ok".equals(result)) {
					toast("留言成功");
					messageET.setText("");
					page = 1;
					getNewsList();
				} else {
					toast("留言失败！");
				}
				super.onPostExecute(result);
			}
		}.execute();

	}

	private void getOnItemLongDialog(int position,
			final Map<String, String> dataMap) {
		if (mOnItemBuilder == null) {
			mOnItemBuilder = new AlertDialog.Builder(this);
		}
		mOnItemBuilder.setTitle("操作");
		mOnItemBuilder.setItems(new String[] { "复制", "分享", "举报" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ClipboardManagerUtils.copy(
									dataMap.get("content"), RadioMessage.this);
						} else if (which == 1) {
							// Sharing opens only when the row's content is non-empty.
							if (!dataMap.get("content").isEmpty()) {
								showFont(dataMap);
							}
						} else if (which == 2) {
							// 举报
							reportMessageText(dataMap);
						}

					}
				});
		mOnItemBuilder.setNegativeButton("取消", null);
		mOnItemBuilder.show();
	}

	/**
	 * Takes the adapter item at the pressed position as the row map and opens the action dialog
	 * for it; returns false, so the long click is not reported as consumed.
	 */
	private class onItemLongClickList implements AdapterView.OnItemLongClickListener {
		private AlertDialog.Builder builder;
		int pos;

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			pos = position;
			final Map<String, String> dataMap = (Map<String, String>) adapter
					.getItem(position);
			getOnItemLongDialog(position, dataMap);
			return false;
		}
	}

	public void showFont(Map<String, String> dataMap) {
		Intent intent = new Intent(RadioMessage.this, TrafficTextShare.class);
		intent.putExtra("sharetext", dataMap.get("content"));
		startActivity(intent);
	}

	/**
	 * Passes the row's id, uid, content (as the report title) and nickname, together with the
	 * fixed report type "5".
	 */
	public void reportMessageText(Map<String, String> dataMap) {
		Intent intent = new Intent(this, TrafficTextReport.class);
		intent.putExtra("report_id", dataMap.get("id"));
		intent.putExtra("report_uid", dataMap.get("uid"));
		intent.putExtra("report_title", dataMap.get("content"));
		intent.putExtra("reportType", "5");
		intent.putExtra("report_nickname", dataMap.get("nickname"));
		startActivity(intent);
	}
}
