/*
 * About screen that shows a header title. When it is started with a "notice" extra, it uses that
 * extra as the title and loads notice text from the server into the content view. The progress
 * dialog is shown only while the network is connected, and getNotice also starts its task only
 * then, so the dialog appears only when a request that will dismiss it actually runs.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.HttpUtils;

public class AboutusActivity extends BaseActivity {
	TextView textView;
	ProgressDialog dialog;
	String title = "关于我们";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		if(getIntent().getStringExtra("notice")!=null){
			super.getNotice();
			title = getIntent().getStringExtra("notice");
			textView = (TextView) findViewById(R.id.content);
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等....!");
			if (app.isNetworkConnected()) {
				dialog.show();
			}
			getNotice();
		}
		
		// initView runs after the extra is read, so the header shows the notice title instead of
		// the default one.
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText(title);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	@Override
	public void getNotice() {
		if (app.isNetworkConnected()) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// The body comes from a GET to the notice_one API under ConfigUtils.baseurl
					// and is also stored in the inherited noticeString field.
					String pathString = ConfigUtils.baseurl + "index.php?c=api&m=notice_one";
					noticeString = HttpUtils.httpGet(pathString);
					return noticeString;
				}

				@Override
				protected void onPostExecute(String result) {
					
					// The text is set only when the body is non-empty; the progress dialog is
					// dismissed either way.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					if (!result.isEmpty()) {
						textView.setText(result);
						super.onPostExecute(result);
					}
				}
			}.execute();
		}
	}
	
}
