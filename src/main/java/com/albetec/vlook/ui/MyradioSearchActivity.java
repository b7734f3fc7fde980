/*
 * Searches the server's audio entries by keyword and opens MyRadioKLActivity for a tapped row.
 * Every text change and the submit button call getListdata, which posts the field's text in an
 * AsyncTask. It then parses the reply with Common.strtolist and rebinds mAdapter. The row click
 * reads its map from mAdapter, so it depends on the adapter set by the last finished non-empty
 * reply. Each finished request replaces the list with its own result.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.UserInfoShouCangFragmentAdapter;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;
import java.util.Map;

public class MyradioSearchActivity extends BaseActivity {

	private EditText mEditText;
	private ProgressDialog mProgressDialog;
	private ListView mListView;
	private UserInfoShouCangFragmentAdapter mAdapter;
	/**
	 * Checked when a search starts and cleared when a request finishes. While it is true, a toast
	 * shows but the request is still sent.
	 */
	private boolean IS_SEARCH = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myradio_search);
		initHeadActionBar();
	}

	public void initHeadActionBar() {
		// The base setup runs first so head_action_title exists before its text is set.
		super.initHeadActionBar();
		head_action_title.setText("搜 索");

		mListView = (ListView) findViewById(R.id.myradio_search_activity_listView);
		mListView.setOnItemClickListener(clickListener);
		mEditText = (EditText) findViewById(R.id.myradio_search_activity_edit);

		findViewById(R.id.myradio_search_activity_submit).setOnClickListener(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在搜索好友,请稍候...");

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				getListdata();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; this class then handles the submit button.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.myradio_search_activity_submit:
				getListdata();
				break;

			default:
				break;
		}

	}

	private void getListdata() {
		// Only warns; control falls through and another request starts.
		if (IS_SEARCH) {
			ToastUtils.showShort(this, "正在搜索");
		}
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {

				String url = ConfigUtils.baseurl +"index.php?c=audio&m=search";

				RequestParams params = new RequestParams();

				// The field is read when the background task runs, so the keyword is the text at
				// that moment, not when the task was created.
				params.addBodyParameter("keywords", mEditText.getText().toString());
				return HttpUtils.httpPost(url, params);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog and header progress bar are hidden whether the request succeeded or
				// failed.
				IS_SEARCH = false;
				mProgressDialog.cancel();
				head_action_progressBar.setVisibility(View.GONE);
				// Null means the request failed. An empty list clears the results already
				// shown.
				if (result != null) {
					List<Map<String, String>> list = Common.strtolist(result);
					if (!list.isEmpty()) {
						mAdapter = new UserInfoShouCangFragmentAdapter(MyradioSearchActivity.this, list);
						mListView.setAdapter(mAdapter);
					} else {
						mListView.setAdapter(null);
					}
				} else {
					ToastUtils.showShort(MyradioSearchActivity.this, "数据加载有误，请稍候尝试！");
				}
			}

		};
		task.execute();
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position, long itemid) {
			// The row map comes from the current adapter; keys zid, nickname, group_id and
			// group_tag are copied into the intent.
			Map<String, String> dataMap = (Map<String, String>) mAdapter.getItem(position);
			Intent intent = new Intent(MyradioSearchActivity.this, MyRadioKLActivity.class);
			// Appending "" turns a missing zid into the text "null" rather than a null extra.
			intent.putExtra("host_id", dataMap.get("zid") + "");
			intent.putExtra("host_name", dataMap.get("nickname"));
			intent.putExtra("group_id", dataMap.get("group_id"));
			intent.putExtra("group_tag", dataMap.get("group_tag"));
			// Each row must carry "type", since its value is compared directly. Type "0" adds
			// nothing; type "1" also passes url and title as the collection extras.
			if (dataMap.get("type").equals("0")) {

			} else if (dataMap.get("type").equals("1")) {
				intent.putExtra("userinfo_shoucang_id", dataMap.get("url"));
				intent.putExtra("userinfo_shoucang_title", dataMap.get("title"));
			}
			startActivity(intent);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
