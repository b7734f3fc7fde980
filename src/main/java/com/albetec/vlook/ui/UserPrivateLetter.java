/*
 * Lists the logged-in user's private-message conversations, one page at a time, with
 * pull-to-refresh. onCreate finds the views, registers the refresh listener, builds the
 * message_list URL from app.uid, then loads page 1. Pulling down resets page to 1 and replaces the
 * adapter; pulling up increments page and appends the result to the existing adapter. Tapping a
 * row opens SendPrivateMessage for that row's sender. A "title" intent extra replaces the default
 * header text.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.UserPrivateLetterList;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.Common;

import java.util.List;
import java.util.Map;

public class UserPrivateLetter extends BaseActivity {

	ListView listView;
	UserPrivateLetterList adapter;
	public List<Map<String, String>> datas;

	PullToRefreshListView mPullToRefreshListView;

	String title = "我的私聊";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
		}
		initView();

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 1: 下拉刷新, 2: 上拉加载更多
						if (mPullToRefreshListView.getCurrentMode() == 1) {
							page = 1;
							getNewsList();
						} else if (mPullToRefreshListView.getCurrentMode() == 2) {
							page++;
							getNewsList();
						}
					}
				});
		// Must be set before the first getNewsList; each request appends "&page=" and the current
		// page to it.
		URL = ConfigUtils.baseurl
				+ "index.php?c=api&m=message_list&uid="
				+ app.uid;
		getNewsList();
	}

	String URL = "";
	int page = 1;
	String radio = "";

	@Override
	public void initView() {
		super.initView();
		header_title.setText(title);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullToRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new OnItemOnClick());

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	private void getNewsList() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			// Undoes the pull-up increment so the next attempt asks for the same page, e.g. 2
			// becomes 3 on pull-up, then back to 2 offline; page 1 stays 1.
			if (page > 1) {
				page--;
			}
			// Stops the refresh animation that the pull gesture started.
			mPullToRefreshListView.onRefreshComplete();
		} else {
			// When nobody is logged in, Login is opened and no request is made.
			if (MyApplication.getInstance().uid.isEmpty()) {
				intent = new Intent(this, Login.class);
				startActivity(intent);
				return;
			}
			// 获取私信列表

			new AsyncTask<Void, Object, List<Map<String, String>>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mPullToRefreshListView.setRefreshing();
				}

				@Override
				protected List<Map<String, String>> doInBackground(
						Void... params) {
					// page is read on the background thread when the task runs, so it uses the
					// value set just before execute.
					List<Map<String, String>> result = Common
							.getList(URL + "&page=" + page);
					return result;
				}

				@Override
				protected void onPostExecute(
						List<Map<String, String>> result) {
					// Stops the refresh animation before the result is checked, so a failed or
					// empty load still clears it.
					mPullToRefreshListView.onRefreshComplete();
					if (result != null) {
						// Null or empty results change nothing, keeping the rows already shown.
						if (!result.isEmpty()) {
							// Page 1 always builds a fresh adapter, discarding earlier pages.
							if (page == 1) {
								adapter = new UserPrivateLetterList(
										UserPrivateLetter.this, result);
								listView.setAdapter(adapter);
							} else {
								if (adapter == null) {
									adapter = new UserPrivateLetterList(
											UserPrivateLetter.this, result);
									listView.setAdapter(adapter);
								} else {
									// Appends to the adapter's own list, then syncs its count,
									// e.g. 20 shown plus 20 fetched gives 40.
									adapter.datas.addAll(result);
									adapter.setCount(adapter.datas.size());
								}
								// Needed only here; setAdapter on page 1 already redraws the list.
								adapter.notifyDataSetChanged();
							}
							super.onPostExecute(result);
						}
					}

				}

			}.execute();
		}
	}

	private class OnItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The row map supplies the sender's nickname and from_uid, which become the recipient
			// of the new message.
			Map<String, String> data = (Map<String, String>) adapter
					.getItem(position);

			Intent intent = new Intent(UserPrivateLetter.this,
					SendPrivateMessage.class);
			intent.putExtra("name", data.get("nickname"));
			intent.putExtra("to_uid", data.get("from_uid"));
			startActivity(intent);
		}
	}

}
