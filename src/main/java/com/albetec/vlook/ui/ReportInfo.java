/*
 * Shows the paged report list from the map report_list endpoint in a pull-to-refresh list. Refresh
 * mode 1 resets page to 1 and mode 2 advances it. getNewsList then builds the URL, fetches on a
 * background task, and replaces or appends rows. The adapter is a public static field, so it is
 * shared by every instance of this activity and reachable from other classes.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.ReportInfoList;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.Common;

import java.util.List;
import java.util.Map;

public class ReportInfo extends BaseActivity {
	ListView listView;
	PullToRefreshListView mPullToRefreshListView;
	String URL = "";
	int page = 1;
	/**
	 * Static, so it outlives this activity instance; page 1 always replaces it.
	 */
	public static ReportInfoList adapter;
	String title = "举报信息";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		initView();

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Mode 1 reloads from the first page; mode 2 requests the next one.
						if (mPullToRefreshListView.getCurrentMode() == 1) {
							page = 1;
							getNewsList();
						} else if (mPullToRefreshListView.getCurrentMode() == 2) {
							page += 1;
							getNewsList();
						}
					}
				});
		getNewsList();
	}

	public void initView() {
		super.initView();
		header_title.setText(title);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullToRefreshListView.getRefreshableView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		default:
			break;
		}
	}

	private void getNewsList() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			// Undoes a load-more increment when offline, so the same page is retried later.
			if (page > 1)
				page -= 1;
			mPullToRefreshListView.onRefreshComplete();
			return;
		}
		URL = ConfigUtils.baseurl + "index.php?c=map&m=report_list&page="
				+ page;

		// Opens the login screen when no uid is stored; the fetch still runs afterwards.
		if (MyApplication.getInstance().uid.isEmpty()) {
			intent = new Intent(ReportInfo.this, Login.class);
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
				return Common.getList(URL);
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				mPullToRefreshListView.onRefreshComplete();
				if (result == null || result.isEmpty())
					return;
				// Page 1 installs a new adapter holding only these rows.
				if (page == 1) {
					adapter = new ReportInfoList(ReportInfo.this, result);
					listView.setAdapter(adapter);
				} else {
					// If a later page arrives with no adapter, its rows become the whole list and
					// the method returns early.
					if (adapter == null) {
						adapter = new ReportInfoList(ReportInfo.this, result);
						listView.setAdapter(adapter);
						return;
					}
					// Appends straight into the adapter's datas list and then notifies the view.
					adapter.datas.addAll(result);
					adapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

}
