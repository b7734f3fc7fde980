/*
 * Shows a paged, pull-to-refresh list of comments for the id passed in the launching intent, or of
 * a question's answers when the "askway" extra is true. onCreate reads the id and loads page 1,
 * and the refresh listener changes the shared page field before each reload. getNewListDate
 * fetches rows off the main thread, then creates or feeds the adapter.
 */
package com.albetec.vlook.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficDatialCommentAdapter;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.Common;

import java.util.List;
import java.util.Map;

public class TrafficTextCommentActivity extends BaseActivity {

	PullToRefreshListView pullToRefreshListView;
	TrafficDatialCommentAdapter adapter;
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
	        if(!getIntent().getStringExtra("id").isEmpty()){
				// id must be set before getNewListDate builds the URL, so this runs before the
				// first load.
				id=getIntent().getStringExtra("id");
			}
	        getNewListDate();
	        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Mode 1 restarts from page 1; any other mode moves forward one page, which
					// the load keeps or rolls back depending on its result.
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
		// Rebuilt on every call so it carries the current page, e.g. id 7 on page 2 ends in
		// tid=7&page=2.
		URL = ConfigUtils.baseurl + "index.php?c=api&m=comment_list_tid&tid=" + id + "&page=" + page;
		// A question's answers (AskWayDetial's "more") come from their own list.
		if (getIntent().getBooleanExtra("askway", false)) {
			URL = ConfigUtils.baseurl + "index.php?c=askway&m=answer_list_askid&askid=" + id + "&page=" + page;
		}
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

				if (result != null) {
					// Page 1 always gets a fresh adapter, dropping earlier rows; later pages go to
					// the existing adapter, or create one if no earlier load succeeded.
					if (page == 1) {
						adapter = new TrafficDatialCommentAdapter(TrafficTextCommentActivity.this, result);
						listView.setAdapter(adapter);
					} else {
						if(adapter == null){
							adapter = new TrafficDatialCommentAdapter(TrafficTextCommentActivity.this, result);
							listView.setAdapter(adapter);
						} else {
							adapter.uploadMsg(result);
						}
					}
					super.onPostExecute(result);
				} else if (page > 1) {
					page--;
				}
			}
		}.execute();
	}
}
