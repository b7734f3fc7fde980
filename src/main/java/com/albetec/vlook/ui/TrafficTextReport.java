/*
 * Lets the user report a traffic item. The ids, publisher and report type start from defaults and
 * may be replaced by intent extras. initView hides the title and text views. initdate then shows
 * each one only when its extra is present, so initdate must run after initView. Submit checks the
 * network and non-empty input, then POSTs the report fields to the report endpoint on an
 * AsyncTask. The screen closes only when the server answers exactly "ok".
 */
package com.albetec.vlook.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.lidroid.xutils.http.RequestParams;

/**
 * 交通文本举报
 */
public class TrafficTextReport extends BaseActivity {
	TextView contentTitle;
	TextView contenttext;
	EditText content;
	Button sunmit;
	String reportTitle;
	/**
	 * Fallback publisher and item id sent when the launching intent carries no report_uid or
	 * report_id extra.
	 */
	String reportUid = "1";
	String reportTid = "1";
	String reportNickname;
	String reportType = "3";// 3交通文本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffictextreport);
		initView();
		// Must follow initView because initdate writes into contenttext and contentTitle, which
		// are only looked up there.
		initdate();
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText("举报");
		// 打开信息详情activity时。将信息Title，举报人昵称展示
		contentTitle = (TextView) findViewById(R.id.traffictextreport_title);
		contenttext = (TextView) findViewById(R.id.traffictextreport_text);
		// Both views stay hidden unless initdate finds the matching report_title or
		// report_nickname extra.
		contenttext.setVisibility(View.GONE);
		contentTitle.setVisibility(View.GONE);

		content = (EditText) findViewById(R.id.traffictextreport_content);
		findViewById(R.id.traffictextreport_submit).setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.traffictextreport_submit:
			postReport();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initdate() {

		// Each extra overrides its default only when present, so a caller that passes just
		// report_id still sends type "3" and publisher "1".
		if (getIntent().getStringExtra("report_id") != null) {
			reportTid = getIntent().getStringExtra("report_id");
		}
		if (getIntent().getStringExtra("report_uid") != null) {
			reportUid = getIntent().getStringExtra("report_uid").toString();
		}
		if (getIntent().getStringExtra("reportType") != null) {
			reportType = getIntent().getStringExtra("reportType").toString();
		}
		if (getIntent().getStringExtra("report_title") != null) {
			reportTitle = getIntent().getStringExtra("report_title");
			contenttext.setVisibility(View.VISIBLE);
			contenttext.setText(reportTitle);
		}
		if (getIntent().getStringExtra("report_nickname") != null) {
			reportNickname = getIntent().getStringExtra("report_nickname");
			contentTitle.setVisibility(View.VISIBLE);
			// The nickname is placed into a fixed lead-in sentence, so this header names the
			// reported user.
			contentTitle.setText("您举报了" + reportNickname + "的路况信息：");
		}
	}

	/**
	 * 提交文本举报
	 */
	private void postReport() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			if (content.getText().toString().isEmpty()) {
				toast("请输入内容");
			} else {
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						String pString = ConfigUtils.baseurl
								+ "index.php?c=report&m=index";
						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("report_id", reportTid);// 信息的id
						requestParams.addBodyParameter("publisher", reportUid);// 信息发布人
						// Concatenating with an empty string turns a null app.uid into the text
						// "null" rather than failing.
						requestParams.addBodyParameter("reporter", app.uid
								+ "");// 举报人id
						requestParams.addBodyParameter("title", content.getText()
								.toString());// 举报内容
						// 报告类型，交通文本默认为3
						requestParams.addBodyParameter("type", reportType);
						return HttpUtils.httpPost(pString, requestParams);
					}

					protected void onPostExecute(String result) {
						LogHelper.e(result);
						// Any reply other than exactly "ok" keeps the screen open with the typed
						// text, so the user can submit again.
						if (result.equals("ok")) {
							toast("举报成功!");
							finish();
						} else {
							toast("举报失败，请检查!");
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
		}
	}

}
