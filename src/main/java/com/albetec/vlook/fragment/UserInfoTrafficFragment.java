/*
 * Fragment that lists one user's traffic posts in a pull-to-refresh list, fetched page by page
 * using the uid from its arguments. onCreateView finds the views, then initData sets the refresh
 * listener and starts the first load. getNewsList runs the request in an AsyncTask and swaps in a
 * new adapter. Tapping a row opens TrafficTextDetail with that row's id.
 */
package com.albetec.vlook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.UserInfoList;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.ui.TrafficTextDetail;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.NetUtil;

import java.util.List;
import java.util.Map;

public class UserInfoTrafficFragment extends Fragment implements View.OnClickListener{
	/**
	 * Current page: onRefresh sets it to 1 or advances it, and getNewsList decrements it again
	 * when offline.
	 */
	private int page=1;
	/**
	 * Overwritten in onCreate from the arguments, so the empty default only holds until then.
	 */
	private String uid="";
	public View mView;
	public Context mContext;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
    /**
     * Each successful load replaces it.
     */
    public UserInfoList mAdapter;
    private ProgressBar mProgressBar;
	public UserInfoTrafficFragment(){
	}
	/**
	 * Puts the uid in the arguments bundle so onCreate can read it back, including after
	 * recreation through the empty constructor.
	 */
	public UserInfoTrafficFragment(String _uid){
		Bundle bundle = new Bundle();
		bundle.putString("uid", _uid);
		setArguments(bundle);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getArguments().getString("uid");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is set right after inflating, and both must exist before initView and initData
		// run.
		mView = inflater.inflate(R.layout.userinfo_traffic_fragment, null);
		mContext = getActivity();
		initView();
		initData();
		return mView;
	}
	
	private void initView(){
		mPullRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(clickListener);
		mProgressBar=(ProgressBar) mView.findViewById(R.id.userinfo_traffic_fragment_progress);
	}
	private void initData(){
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// mode 2 loads the next page
				if(mPullRefreshListView.getCurrentMode()==2){
					page=page+1;
					getNewsList();
				}else{
				// Any pull other than mode 2 reloads from the first page.
				page=1;
				getNewsList();
				}
			}
			
		});
		getNewsList();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	private void getNewsList(){
		// When offline, the progress bar is hidden, the refresh completed and any increment from
		// onRefresh undone.
		if(!NetUtil.isNetConnected(mContext)){
			mProgressBar.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			// Example: at page 2 after a mode 2 pull, being offline sets page back to 1; at page 1
			// it stays 1.
			if(page>1){
				page=page-1;
			}
		}else{
		mProgressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Object, List<Map<String, String>>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mPullRefreshListView.setRefreshing();
			}
			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				// Requests the user's traffic list by uid and page; a null result is handled in
				// onPostExecute.
				String path = ConfigUtils.baseurl
						+"index.php?c=map&m=traffic_uid"+"&uid="+uid+"&page="+page;
                 List<Map<String, String>> result = Common.getList(path);
				return result;
			}
			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				mProgressBar.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				// On null, the old adapter stays in place. Otherwise the list shows only this
				// page's rows.
				if(result!=null){
				mAdapter = new UserInfoList(mContext, result);
				mListView.setAdapter(mAdapter);
				super.onPostExecute(result);
				}
			}
		}.execute();
	  }
	}
	private AdapterView.OnItemClickListener clickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemid) {
			// The position is looked up in mAdapter, the adapter from the latest successful load,
			// and only the row's id is passed on.
			Map<String, String> map = (Map<String, String>) mAdapter.getItem(position);
			Intent intent=new Intent(mContext,TrafficTextDetail.class);
			intent.putExtra("id", map.get("id"));
			startActivity(intent);
		}
	};
}
