/*
 * Shows the signed-in member's nickname, email, signature and phone in four edit fields and sends
 * the edits back to the server. onCreate binds the fields in initView, which then calls initData.
 * When a network is present, initData shows a blocking progress dialog, fetches the member record
 * for app.uid in a background task and fills in each field whose key is in the returned JSON. The
 * save button calls updateInfo, which posts the four field values with the uid; the server's reply
 * picks either closing the screen or a toast. Each finish() here is followed by the same push-down
 * animation.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingName extends BaseActivity {

	TextView title;
	String type = "";
	EditText editText;
	
	private EditText nickNameText;
	private EditText emailText;
	private EditText personalText;
	private EditText phoneText;
	
	/**
	 * Created on the first initData call and kept, so a later call reuses the same dialog rather
	 * than stacking a new one.
	 */
	private ProgressDialog loadingDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersetting_info);
		initView();
	}

	@Override
	public void initView() {
		findViewById(R.id.user_close).setOnClickListener(this);
		findViewById(R.id.user_save).setOnClickListener(this);
		title = (TextView)findViewById(R.id.user_title);
		
		title.setText("个人信息修改");
		nickNameText = (EditText) findViewById(R.id.nickNameText);
		emailText = (EditText) findViewById(R.id.emailText);
		personalText = (EditText) findViewById(R.id.personalText);
		phoneText = (EditText) findViewById(R.id.phoneText);
		
		// Runs only after the four fields are bound, because its onPostExecute writes into them.
		initData();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.user_close:
			finish();
			overridePendingTransition(R.anim.activity_push_down_in, R.anim.activity_push_down_out);
			break;
		case R.id.user_save:
			
			updateInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * Offline, it only toasts and sends nothing; unlike initData it shows no progress dialog while
	 * saving.
	 */
	private void updateInfo(){
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			AsyncTask<String, Void, String> getCommentTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String url = ConfigUtils.baseurl + "index.php?c=member&m=update";

					RequestParams param = new RequestParams();
					// Appending to "" turns the uid into a string body parameter.
					param.addBodyParameter("uid", app.uid + "");
					param.addBodyParameter("nickname", nickNameText.getText().toString());
					param.addBodyParameter("email", emailText.getText().toString());
					param.addBodyParameter("sign",  personalText.getText().toString());
					param.addBodyParameter("tel", phoneText.getText().toString());
					String info = HttpUtils.httpPost(url, param);
					return info;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.i("result", result);
					// The server reports success with the literal body "ok"; any other reply is
					// parsed as JSON to find out why it failed.
					if (result.equals("ok")) {
						toast("个人信息修改成功！");
						 finish();
						 overridePendingTransition(R.anim.activity_push_down_in, R.anim.activity_push_down_out);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The error_code picks the message, and the screen stays open for a
							// retry. For example, {"error_code":2} gives the email-in-use toast, 3
							// gives the generic failure toast, and any other code shows nothing.
							if (!jsonObject.has("error_code")) {
								toast("个人信息修改失败！");
							} else {
								int errorcode = jsonObject.getInt("error_code");
								if (errorcode == 2) {
									toast("该邮箱地址已被使用");
								}else if (errorcode == 3){
									toast("个人信息修改失败！");
								}
							}
						} catch (JSONException e) {
							// A reply that is neither "ok" nor JSON ends up here and gets the
							// generic failure toast.
							e.printStackTrace();
							toast("个人信息修改失败！");
						}
					}
				}
			};
			getCommentTask.execute();
		
		}
	}
	private void initData() {
		// Offline, the dialog is never shown and the fields stay empty.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage("加载中");
				// The dialog can't be cancelled by back or an outside touch; onPostExecute
				// dismisses it before any branch runs, so it closes whatever the outcome.
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
			
			AsyncTask<String, Void, String> getCommentTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					// The uid travels in the query string, and httpPost is given no body
					// parameters.
					String url = ConfigUtils.baseurl + "index.php?c=member&m=get_one&uid=" + app.uid;
										
					String commentChannelHot = HttpUtils.httpPost(url, null, null);
					return commentChannelHot;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					loadingDialog.dismiss();
					// An empty reply is treated as a network failure: it toasts but leaves the
					// screen open with empty fields.
					if ("".equals(result)) {
						toast("无法获取数据,请检查网络");
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							
							// Each key is optional. {"nickname":"a"} fills only the nickname field
							// and leaves the others as they were.
							if (jsonObject.has("nickname")) {
								nickNameText.setText(jsonObject.getString("nickname"));
								Log.i("nickname", jsonObject.getString("nickname")+"");
							}
							if (jsonObject.has("email")) {
								emailText.setText(jsonObject.getString("email"));
							}
							if (jsonObject.has("tel")) {
								phoneText.setText(jsonObject.getString("tel"));
							}
							if (jsonObject.has("sign")) {
								personalText.setText(jsonObject.getString("sign"));
							}
						} catch (JSONException e) {
							// Unparseable data leaves nothing to edit, so the screen toasts and
							// closes.
							e.printStackTrace();
							toast("无法获取数据,请检查网络");
							finish();
							overridePendingTransition(R.anim.activity_push_down_in, R.anim.activity_push_down_out);
						}
					}
				}
			};
			getCommentTask.execute();
		}
	}
}
