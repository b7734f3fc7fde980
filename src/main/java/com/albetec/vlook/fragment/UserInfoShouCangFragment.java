/*
 * Fragment that lists a user's favorited audio items in a pull-to-refresh list, loaded page by
 * page from the server. The uid travels through the fragment arguments from the constructor to
 * onCreate. onCreateView finds the views, then initData wires the refresh listener and starts the
 * first load. getNewsList fetches the current page in an AsyncTask and replaces the adapter with
 * the result, and tapping a row opens MyRadioKLActivity with that row's fields.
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
import com.albetec.vlook.adapter.UserInfoShouCangFragmentAdapter;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.NetUtil;

import java.util.List;
import java.util.Map;

public class UserInfoShouCangFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Read from the arguments in onCreate and sent as the mid parameter of the request.
	 */
	private String uid;
	public View mView;
	public Context mContext;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Page to request. onRefresh changes it before each reload, and getNewsList rolls it back when
	 * offline.
	 */
	private int page = 1;
	private UserInfoShouCangFragmentAdapter mAdapter;
	private ProgressBar mProgressBar;
	
	/**
	 * The framework recreates fragments through this constructor and restores the saved arguments,
	 * so uid is still found in onCreate.
	 */
	public UserInfoShouCangFragment(){
	}
	/**
	 * Stores the uid in the arguments bundle rather than in a field, so onCreate reads it back.
	 */
	public UserInfoShouCangFragment(String _uid){
		Bundle bundle = new Bundle();
		bundle.putString("uid", _uid);
		setArguments(bundle);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so the fragment has to be built with the uid
		// constructor or have its arguments set.
		uid = getArguments().getString("uid");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.userinfo_traffic_fragment, null);
		mContext = getActivity();
		initView();
		initData();
		return mView;
	}
	
	/**
	 * Must run before initData, because the refresh listener and the first load use the list and
	 * progress bar found here.
	 */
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
					// Example: once page 1 is shown, a mode 2 pull requests page 2, while any
					// other mode goes back to page 1.
					page=page+1;
					getNewsList();
				}else{
				page=1;
				getNewsList();
				}
				
			}
			
		});
		// First load, made with page still at 1.
		getNewsList();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	public void getNewsList(){
		// When offline, the progress bar is hidden, the refresh completed and any increment
		// onRefresh already made undone.
		if(!NetUtil.isNetConnected(mContext)){
			mProgressBar.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			// Decrements only above 1, so page never drops below 1. For example, a pull to page 3
			// made offline returns page to 2.
			if(page>1){
				page=page-1;
			}
		}else{
		mProgressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Object, List<Map<String, String>>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the list's refreshing state while the request runs.
				mPullRefreshListView.setRefreshing();
			}
			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				// Sends uid as mid together with the page value read at the moment the request is
				// built.
				String path = ConfigUtils.baseurl
						+"index.php?c=audio&m=favorite_list"+"&mid="+uid+"&page="+page;
                 List<Map<String, String>> result = Common.getList(path);
				return result;
			}
			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				mProgressBar.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				// A null result keeps the previous adapter and rows. Otherwise the whole list is
				// replaced rather than appended to, so after a pull to page 2 only page 2's items
				// are shown.
				if(result!=null){
				mAdapter = new UserInfoShouCangFragmentAdapter(mContext, result);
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
			
			// Looks the row up in the adapter from the latest successful load. zid is concatenated
			// onto an empty string, so a missing value becomes the text "null".
			Map<String, String> dataMap = (Map<String, String>) mAdapter.getItem(position);
				Intent intent = new Intent(mContext,MyRadioKLActivity.class);
				intent.putExtra("host_id", ""+dataMap.get("zid"));
				intent.putExtra("host_name", dataMap.get("nickname"));
				intent.putExtra("group_id", dataMap.get("group_id"));
				intent.putExtra("group_tag", dataMap.get("group_tag"));
				// Type 0 adds nothing further; type 1 also passes the item's url and title as the
				// favorite's id and title.
				if(dataMap.get("type").equals("0")){
					
				}else if(dataMap.get("type").equals("1")){
					intent.putExtra("userinfo_shoucang_id", dataMap.get("url"));
					intent.putExtra("userinfo_shoucang_title", dataMap.get("title"));
				}
				startActivity(intent);
		}
	};
}
