/*
 * Lets a signed-in user change their password. The update button validates three fields on the UI
 * thread, then posts the uid, the old password and the new password on a background task while a
 * non-cancelable progress dialog blocks input. A reply of exactly "ok" closes the screen with a
 * push-down transition; any other reply shows a failure toast and leaves the form open for another
 * try.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

public class ChangePassword extends BaseActivity{
	/**
	 * Created lazily on the first valid submit and reused after that, so repeated attempts show
	 * the same dialog.
	 */
	private ProgressDialog loadingDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.updateButton).setOnClickListener(this);
	}
	
	public void onClick(View v) { 
		// The base handler runs first: these ids match none of its cases, but when offline it
		// shows its connectivity toast, and the switch below still runs afterwards.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			overridePendingTransition(R.anim.activity_push_down_in,
					R.anim.activity_push_down_out);
			break;
		case R.id.updateButton:
			updatePassword();
			break;

		default:
			break;
		}
	}
	
	private void updatePassword(){
		final EditText oldPasswordText = (EditText) findViewById(R.id.oldPasswordText);
		// Checks stop at the first empty field, and each one shows the same prompt; whitespace
		// counts as input because the text is not trimmed.
		if("".equals(oldPasswordText.getText().toString())){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		final EditText newPasswordText = (EditText) findViewById(R.id.newPasswordText);
		if("".equals(newPasswordText.getText().toString())){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		final EditText newPasswordText2 = (EditText) findViewById(R.id.newPasswordText2);
		if("".equals(newPasswordText2.getText().toString())){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Example: a new password of "abc1" with a confirmation of "abc2" is rejected here before
		// any dialog or request, and only the first new-password field is sent.
		if(!newPasswordText.getText().toString().equals(newPasswordText2.getText().toString())){
			Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (loadingDialog == null) { // 首次建立一个空的dialog对象
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("修改中...");
			loadingDialog.setCancelable(false);// 返回键不会关闭dialog
			loadingDialog.setCanceledOnTouchOutside(false);// 点击dialog之外区域不会关闭dialog
		}
		loadingDialog.show();
		
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String httpPath = ConfigUtils.baseurl + "index.php?c=api&m=member_password_save";
				RequestParams param = new RequestParams();
				param.addBodyParameter("uid", String.valueOf(app.uid));
				param.addBodyParameter("old_password", oldPasswordText.getText().toString());
				param.addBodyParameter("new_password", newPasswordText.getText().toString());
				return HttpUtils.httpPost(httpPath,param);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is checked, so it closes on both
				// success and failure.
				loadingDialog.dismiss();
				Log.i("result", result);
				if(result.equals("ok")){
					toast("密码修改成功！");					
					finish();
					overridePendingTransition(R.anim.activity_push_down_in,
							R.anim.activity_push_down_out);
				}else{
					toast("密码修改失败！");	
				}
			}
		}.execute();
	}
}
