/*
 * Shows a paged, pull-to-refresh list from the comment_list endpoint, with no item id in the
 * request. onCreate binds the list view and loads page 1, and the refresh listener either resets
 * page to 1 when the mode is 1 or advances it, then reloads. getNewListDate builds the URL from
 * page, fetches rows off the main thread via Common.getList, and on the main thread creates or
 * feeds mAdapter.
 */
package com.albetec.vlook.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficOfficialCommentAdapter;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.Common;

import java.util.List;
import java.util.Map;

public class TrafficTextOfficialCommentActivity extends BaseActivity {
	PullToRefreshListView pullToRefreshListView;
	TrafficOfficialCommentAdapter mAdapter;
	ListView listView;
	public int page = 1;
	String URL = "";
	String id;
	public List<Map<String, String>> datas;
	
	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        setContentView(R.layout.traffictextpllistview);							//调用要展示的布局文件
	        initView();  
	        getNewListDate();
	        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Mode 1 restarts from page 1; other modes request the next page.
					if (pullToRefreshListView.getCurrentMode() == 1) {
						page = 1;
						getNewListDate();
					} else {
						page++;
						getNewListDate();
					}

				}
			});
	    
	 }
	 
	@Override
	public void initView() {
		super.initView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullToRefreshListView.getRefreshableView();
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}
	 
	 public void getNewListDate() {
		// Built fresh per call so it carries the current page, e.g. page 3 ends in &page=3.
		URL = ConfigUtils.baseurl + "index.php?c=api&m=comment_list" + "&page=" + page;
		new AsyncTask<Void, Object, List<Map<String, String>>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pullToRefreshListView.setRefreshing();
			}

			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				return Common.getList(URL);
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				pullToRefreshListView.onRefreshComplete();

				// A null result changes nothing here, so page keeps the value onRefresh set.
				if (result != null) {
					// Page 1 replaces the adapter, dropping older rows; later pages go to the
					// existing adapter through uploadMsg, or create one if none exists yet.
					if (page == 1) {
						mAdapter = new TrafficOfficialCommentAdapter(TrafficTextOfficialCommentActivity.this, result);
						listView.setAdapter(mAdapter);
					} else {
						if(mAdapter == null){
							mAdapter = new TrafficOfficialCommentAdapter(TrafficTextOfficialCommentActivity.this, result);
							listView.setAdapter(mAdapter);
						} else {
							mAdapter.uploadMsg(result);
						}
					}
					super.onPostExecute(result);
				}
			}
		}.execute();
	}
}
