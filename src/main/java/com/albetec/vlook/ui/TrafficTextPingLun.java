/*
 * Lets the user post a comment on a traffic item. initView reads the target item id and user id
 * from the launching intent and wires the close and send buttons to onClick. Send checks the
 * network, the app-wide login and non-empty text, in that order. It then POSTs the comment to the
 * comment_save endpoint on an AsyncTask. A reply other than "fail" sets RESULT_OK and finishes, so
 * the caller can react to the new comment.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

public class TrafficTextPingLun extends BaseActivity {
	EditText content;
	Button close;
	Button send;
	String tid;
	String uid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_pinglunweibo);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		TextView title = (TextView) findViewById(R.id.pinglun_title);
		content = (EditText) findViewById(R.id.pinglun_editText1);
		title.setText("评论");
		close = (Button) findViewById(R.id.pinglun_close);
		send = (Button) findViewById(R.id.pinglun_sendweibo);
		close.setOnClickListener(this);
		send.setOnClickListener(this);
		// Both extras are read once here; either may be null, and doInBackground then leaves that
		// body parameter out rather than sending it.
		tid = getIntent().getStringExtra("tid");
		uid = getIntent().getStringExtra("uid");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pinglun_close:
			this.finish();
			break;

		case R.id.pinglun_sendweibo:
			this.sendpinglun();
			break;
		default:
			break;
		}
	}

	private void sendpinglun() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			// Login is judged by the application-wide uid, not the uid extra; with no login the
			// Login screen opens and the method returns without sending.
			if (MyApplication.getInstance().uid.isEmpty()) {
				intent = new Intent(this, Login.class);
				startActivity(intent);
				return;
			}
			if (content.getText().toString().length() == 0) {
				toast("请输入评论内容。。。！");
			} else {
				new AsyncTask<Void, Void, String>() {
					protected void onPostExecute(String result) {
						// Only the literal reply "fail" counts as failure, so any other reply,
						// including null from httpPost, takes the success branch.
						if (!"fail".equals(result)) {
							toast("评论成功");
							setResult(RESULT_OK);
							finish();
						} else {
							toast("评论失败！");
						}
						super.onPostExecute(result);
					}

					@Override
					protected String doInBackground(Void... params) {
						String url = ConfigUtils.baseurl
								+ "index.php?c=api&m=comment_save";
						RequestParams requestParams = new RequestParams();
						if (uid != null) {
							requestParams.addBodyParameter("uid", uid);
						}
						if (tid != null) {
							requestParams.addBodyParameter("traffic_id", tid);
						}
						// The text is read again on the background thread at send time, after the
						// empty check on the UI thread.
						requestParams.addBodyParameter("content", content.getText()
								.toString());
						return HttpUtils.httpPost(url, requestParams);
					}
				}.execute();

			}
		}
	}
}
