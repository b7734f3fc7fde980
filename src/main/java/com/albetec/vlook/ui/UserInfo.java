/*
 * Shows one user's profile: the avatar and nickname fetched from the member_one endpoint, and a
 * two-page ViewPager switched by two buttons whose colors follow the selected page. onCreate calls
 * initView, initData and addusericon in that order, because initData relabels the letter button
 * found by initView, and addusericon builds its URL from the uid that initData sets. The profile
 * uid comes from the "uid" intent extra and falls back to the logged-in app.uid. ISMYSELF records
 * whether the two match, and that decides where the letter button leads.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.UserInfoList;
import com.albetec.vlook.adapter.UserInfoPageAdapter;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class UserInfo extends BaseFragmentActivity {

	/**
	 * Static, so the list adapter last built by getNewsList is shared by every instance of this
	 * activity.
	 */
	public static UserInfoList adapter;

	private Button selectTraffic, selectShoucang, letter;
	private ImageView usericon;
	private TextView username;
	private ViewPager mViewPager;

	UserInfoPageAdapter mPageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Order matters: initData writes to the letter button, which initView must have found
		// first.
		initView();
		initData();
		// Runs last because its request URL embeds the uid chosen in initData.
		addusericon();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ListView listView;

	@Override
	public void initView() {
		super.initView();
		header_title.setText("用户信息");

		letter = (Button) findViewById(R.id.userinfo_letter);
		letter.setOnClickListener(this);

		username = (TextView) findViewById(R.id.userinfo_name);
		usericon = (ImageView) findViewById(R.id.userinfo_headicon);
		usericon.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.userinfo_activity_viewpager);
		selectTraffic = (Button) findViewById(R.id.userinfo_activity_bt_traffic);
		selectShoucang = (Button) findViewById(R.id.userinfo_activity_bt_shoucang);
		selectTraffic.setOnClickListener(this);
		selectShoucang.setOnClickListener(this);
	}

	private void initData() {

		if (getIntent().getStringExtra("uid") != null) {
			uid = getIntent().getStringExtra("uid");
			// With an extra but nobody logged in (app.uid empty), the ids differ, so the profile
			// is treated as someone else's.
			if(uid.equals(app.uid)){
				ISMYSELF = true;
				letter.setText("我的私聊");
			}else{
				ISMYSELF = false;
			}
			
		} else {
			// No "uid" extra means the logged-in user's own profile is shown.
			ISMYSELF = true;
			letter.setText("我的私聊");
			uid = app.uid;
		}

		
		// The page adapter gets the chosen uid so both pages show this user's content.
		mPageAdapter = new UserInfoPageAdapter(getSupportFragmentManager(),
				this,uid);
		// The listener is attached before the adapter so that swiping between pages also recolors
		// the two buttons.
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		mViewPager.setAdapter(mPageAdapter);

	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			changIndicator(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.userinfo_letter:
			// The login check runs before ISMYSELF is considered, so a logged-out viewer always
			// goes to Login.
			if (MyApplication.getInstance().uid.isEmpty()) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			} else {
				// Own profile opens the private-message list. Anyone else's profile opens a chat
				// addressed to this uid, titled with the displayed nickname.
				if(ISMYSELF){
					Intent intent2 = new Intent(this, UserPrivateLetter.class);
					startActivity(intent2);
				}else{
					Intent intent = new Intent(this, TalkActivity.class);
					// The title is whatever the TextView holds at tap time, which is the layout's
					// text until addusericon's request returns.
					intent.putExtra("title", username.getText().toString());
					intent.putExtra("to_uid", uid);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_push_up_in,
							R.anim.activity_push_up_out);
				}
			}
			break;
		case R.id.userinfo_activity_bt_traffic:
			// The button recolors itself directly. setCurrentItem then fires onPageSelected only
			// if the page actually changes.
			changIndicator(0);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.userinfo_activity_bt_shoucang:
			changIndicator(1);
			mViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	private boolean ISMYSELF = false;
	private String MyUid;

	/**
	 * Only positions 0 and 1 are handled. The selected button gets the green background and white
	 * text, the other white with gray; any other position leaves both unchanged.
	 */
	private void changIndicator(int position) {
		if (position == 0) {
			selectTraffic.setBackgroundColor(getResources().getColor(
					R.color.myradio_music_title_green));
			selectTraffic
					.setTextColor(getResources().getColor(R.color.white));
			selectShoucang.setBackgroundColor(getResources().getColor(
					R.color.white));
			selectShoucang.setTextColor(getResources().getColor(R.color.gray));
		} else if (position == 1) {
			selectShoucang.setBackgroundColor(getResources().getColor(
					R.color.myradio_music_title_green));
			selectShoucang
					.setTextColor(getResources().getColor(R.color.white));
			selectTraffic.setBackgroundColor(getResources().getColor(
					R.color.white));
			selectTraffic.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	private void getNewsList() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			LogHelper.e("userinfo:" + uid);
			// 该用户发布的路况信息
			listurl = ConfigUtils.baseurl
					+ "index.php?c=map&m=traffic_uid&uid=" + uid;
			// Common.getList runs off the UI thread; the adapter is built in onPostExecute on the
			// UI thread.
			new AsyncTask<Void, Object, List<Map<String, String>>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected List<Map<String, String>> doInBackground(
						Void... params) {
					List<Map<String, String>> result = Common
							.getList(listurl);
					return result;
				}

				@Override
				protected void onPostExecute(
						List<Map<String, String>> result) {
					// A null result leaves the list as it was, with no message.
					if (result != null) {
						if (result.isEmpty()) {
							// An empty list still replaces the adapter, so old rows are cleared
							// after the toast.
							toast("暂无路况信息加载！");
						}
						adapter = new UserInfoList(UserInfo.this,
								result);
						listView.setAdapter(adapter);

						// The load time is stamped only after a non-null result.
						app.setLastTraffictextTime();
						super.onPostExecute(result);
					}

				}

			}.execute();
		}

	}

	private String listurl, uid;

	/**
	 * Runs only when someone is logged in, although it fetches the profile of uid, which may
	 * belong to another user.
	 */
	public void addusericon() {
		final String path = ConfigUtils.baseurl
				+ "index.php?c=api&m=member_one&uid=" + uid;
		if (!MyApplication.getInstance().uid.isEmpty()) {
			new AsyncTask<Void, Void, Map<String, String>>() {

				@Override
				protected Map<String, String> doInBackground(Void... params) {
					Map<String, String> maps = Common
							.getMapContent(path);
					return maps;
				}

				protected void onPostExecute(Map<String, String> result) {
					if (result != null) {
						String userimagepath = result.get("avatar");
						// Removes every "_100_100" in the path, e.g. "up/a_100_100.jpg" becomes
						// "up/a.jpg".
						if (userimagepath.contains("_100_100")) {
							userimagepath = userimagepath.replace("_100_100",
									"");
						}
						// Paths of four characters or fewer are skipped, leaving the layout's
						// default icon.
						if (userimagepath.length() > 4) {
							// The avatar path is relative and is prefixed with the server base
							// URL.
							ImageLoader.getInstance().displayImage(
									ConfigUtils.baseurl + userimagepath,
									usericon,
									ImageLoaderHelper
											.getUsericonDisplayImageOptions());
						}
						username.setText(result.get("nickname"));
						super.onPostExecute(result);
					}

				}

			}.execute();
		}
	}

}
