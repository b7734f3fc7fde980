/*
 * Registration form that checks its input locally, posts it to the member regist endpoint, and on
 * success stores the returned account in shared preferences before moving to MainTabActivity.
 * onClick shows a progress dialog and then calls post; every failed check dismisses the dialog and
 * writes its message to both a toast and the tips text. A form that passes disables submit while
 * an AsyncTask sends username, password, nickname, tel and email. onPostExecute then re-enables
 * submit, dismisses the dialog and handles the reply.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.Map;

public class RegistActivity extends BaseActivity {

    Button submit;

    /**
     * Looked up in post rather than initView, once the earlier checks have passed.
     */
    EditText emailText;

    TextView tips;

    EditText username;

    EditText password;

    EditText password2;

    EditText nickname;

    EditText tel;

    ProgressDialog dialog;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.regist);
	initView();

	// Set after initView and read later by post's background task.
	url = ConfigUtils.baseurl + "index.php?c=member&m=regist";
    }

    @Override
    public void initView() {
	super.initView();
	header_title.setText("用户注册");
	submit = (Button) findViewById(R.id.submit);
	submit.setOnClickListener(this);
	tips = (TextView) findViewById(R.id.tips);
	username = (EditText) findViewById(R.id.username);
	password = (EditText) findViewById(R.id.password);
	password2 = (EditText) findViewById(R.id.password2);
	nickname = (EditText) findViewById(R.id.nickname);
	tel = (EditText) findViewById(R.id.tel);
	dialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.submit:
	    // The dialog is shown before validation, so every early return in post dismisses it.
	    dialog.show();
	    post();
	    break;
	default:
	    break;
	}
    }

    public void post() {
	// Length counts characters: "a" fails and "ab" passes.
	if (username.getText().length() < 2) {
	    toast("用户名不能少于两个字");
	    tips.setText("用户名不能少于两个字");
	    dialog.dismiss();
	    return;
	}

	if (password.getText().length() == 0) {
	    toast("密码不能为空！");
	    tips.setText("密码不能为空！");
	    dialog.dismiss();
	    return;
	}
	// Exact string comparison, so any difference in case or spacing fails.
	if (!password.getText().toString()
		.equals(password2.getText().toString())) {
	    toast("两次输入密码必需相同！");
	    tips.setText("两次输入密码必需相同！");
	    dialog.dismiss();
	    return;
	}

	// Only an empty address is rejected; the format is not checked.
	emailText = (EditText) findViewById(R.id.emailText);
	if ("".equals(emailText.getText().toString())) {
	    toast("邮箱地址不能为空！");
	    tips.setText("邮箱地址不能为空！");
	    dialog.dismiss();
	    return;
	}

	if (nickname.getText().length() < 1) {
	    toast("昵称不能为空！");
	    tips.setText("昵称不能为空！");
	    dialog.dismiss();
	    return;
	}

	tips.setText("请稍等，提交中...");
	// Submit stays disabled until onPostExecute re-enables it, so the button cannot send a second
	// request while one is pending.
	submit.setEnabled(false);

	new AsyncTask<Object, String, String>() {

	    @Override
	    protected String doInBackground(Object... params) {
		RequestParams requestParams = new RequestParams();
		// The field contents are read on the background thread at send time.
		requestParams.addBodyParameter("username", username.getText()
			.toString());
		requestParams.addBodyParameter("password", password.getText()
			.toString());
		requestParams.addBodyParameter("nickname", nickname.getText()
			.toString());
		requestParams.addBodyParameter("tel", tel.getText().toString());
		requestParams.addBodyParameter("email", emailText.getText()
			.toString());
		return HttpUtils.httpPost(url, requestParams);
	    }

	    @Override
	    protected void onPostExecute(String result) {
		submit.setEnabled(true);
		LogHelper.e(result);
		if (dialog.isShowing()) {
		    dialog.dismiss();
		}
		// A null response ends here with a toast, and tips shows the failure.
		if (result == null) {
		    toast("提交失败，请检查网络后重试");
		    tips.setText("提交失败，请检查网络后重试");
		    return;
		}
		Map<String, String> data = Common.str2mapstr(result);
		// The presence of any error_code key is treated as a taken username, whatever its value.
		if (data.get("error_code") != null) {
		    toast("该用户名已经存在，请换一个");
		    tips.setText("该用户名已经存在，请换一个");
		    return;
		}

		// Stores id as "uid", groupid as an int through StringUtils.toInt, and nickname. commit
		// writes synchronously, so the values are saved before app.initInfo runs.
		SharedPreferences info = getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
		info.edit().putString("uid", data.get("id"))
			.putInt("groupid", StringUtils.toInt(data.get("groupid")))
			.putString("nickname", data.get("nickname")).commit();
		app.initInfo();
		toast("注册成功！" + data.get("nickname"));
		intent = new Intent(context, MainTabActivity.class);
		startActivity(intent);
		// Finishing removes the registration screen, so Back from the main screen does not return
		// to it.
		finish();
		super.onPostExecute(result);
	    }

	}.execute();

    }
}
