/*
 * Shows a group's header (image, title and keywords) and a grid of its hosts, both loaded from the
 * server when the screen opens. onCreate requires a "type" extra, which names the group for the
 * member list. Without it the activity shows a toast and finishes before any load starts.
 * getHeadTypeData fetches the group detail by the "groupid" extra and fills the header.
 * getListdata fetches the members by group name and binds them to the grid through
 * HostActivitydapter. The two tasks run independently, so either one can finish first.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.HostActivitydapter;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class HostActivity extends BaseActivity {

	private HostActivitydapter mAdapter;

	private GridView mGridView;

	private ImageView headTypeImage;
	private TextView headTypeTitle;
	private TextView headTypeContent;
	/**
	 * Group name taken from the "type" intent extra. It is URL-encoded into the member list
	 * request.
	 */
	private String typeString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_host);
		initHeadActionBoth();

		if (getIntent().getStringExtra("type") != null) {
			typeString = getIntent().getStringExtra("type");
		} else {
			toast("加载失败");
			this.finish();
			// Returning here stops onCreate, so no request starts after finish.
			return;
		}

		getHeadTypeData();
		getListdata();
	}

	@Override
	public void initHeadActionBoth() {
		super.initHeadActionBoth();

		head_action_both_title.setText("主持人");
		head_action_both_rightButton.setVisibility(View.GONE);
		// The header image button is handled in onClick, which opens RadioActivity.
		head_action_both_image.setOnClickListener(this);

		headTypeImage = (ImageView) findViewById(R.id.hostactivity_head_imageview);
		headTypeTitle = (TextView) findViewById(R.id.hostactivity_head_title);
		headTypeContent = (TextView) findViewById(R.id.hostactivity_head_content);

		mGridView = (GridView) findViewById(R.id.hostactivity_gridView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_action_both_imageView:
			// intent is a field from BaseActivity, not a local variable.
			intent = new Intent(this, RadioActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getHeadTypeData() {
		if (!NetUtil.isNetConnected(this)) {
			return;
		}

		new AsyncTask<Object, Object, Map<String, String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, String> doInBackground(Object... params) {

				// The group id is read straight from the intent. Only the member list request uses
				// the name held in typeString.
				String URL = ConfigUtils.baseurl + "index.php?c=groups&m=detail&id=" + getIntent().getStringExtra("groupid");

				return Common.getDetail(URL);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {

				if (result == null || result.isEmpty()) {
					return;
				}

				BitmapManager bitmapManager = new BitmapManager();
				// Only thumb values longer than eight characters are loaded. An empty or very
				// short value leaves the default header image in place.
				if (result.get("thumb").length() > 8) {
					bitmapManager.loadBitmap(result.get("thumb"), headTypeImage);
				}
				headTypeTitle.setText(result.get("title"));
				headTypeContent.setText(result.get("keywords"));
				
				super.onPostExecute(result);
			}
		}.execute();// 执行
	}

	private void getListdata() {

		if (!NetUtil.isNetConnected(this)) {
			return;
		}
		// The progress bar is shown here and hidden at the start of onPostExecute, whatever the
		// result.
		head_both_progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			// 子线程
			@Override
			protected List<Map<String, String>> doInBackground(Void... arg0) {
				String url = ConfigUtils.baseurl + "index.php?c=member&m=list_by_groupname&groupname=" + StringUtils.URLEncoderChange(typeString);

				return Common.getList(url);
			}

			// 回到主线程
			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				head_both_progressBar.setVisibility(View.GONE);
				// A null result leaves the grid empty with no message. An empty list shows a "no
				// hosts" toast and also leaves the grid without an adapter.
				if (result != null) {
					
					if(result.isEmpty()){
						toast("暂无主持人");
						return;
					}

					mAdapter = new HostActivitydapter(HostActivity.this, result);
					mGridView.setAdapter(mAdapter);
					super.onPostExecute(result);
				}
			}
		}.execute();// 执行
	}

	private void getMapdata() {

		new AsyncTask<Void, Void, Map<String, String>>() {
			// 子线程
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				String url = "";
				return Common.getMapContent(url);
			}

			// 回到主线程
			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);

			}
		}.execute();// 执行
	}

	private void getStringdata() {

		new AsyncTask<Void, Void, String>() {
			// 子线程
			@Override
			protected String doInBackground(Void... arg0) {
				String url = "";
				String str = HttpUtils.httpGet(url);
				return str;
			}

			// 回到主线程
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

			}
		}.execute();// 执行
	}
}
