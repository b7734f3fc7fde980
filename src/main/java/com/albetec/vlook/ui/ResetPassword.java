/*
 * Lets a user request a password reset by email: back closes the screen, while send checks the
 * network and input, then posts the entered address to the server's find-password endpoint. The
 * request runs in an AsyncTask while a non-cancelable progress dialog covers the screen and the
 * send button is disabled. onPostExecute undoes both, shows a toast and closes the activity
 * whatever the result.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

public class ResetPassword extends BaseActivity{

    /**
     * Created on the first send and reused for later sends.
     */
    private ProgressDialog loadingDialog = null;
    private boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        // Both buttons route their clicks to this activity's onClick.
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.sendButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.sendButton:
                sendEmail();
                break;
        }
    }


    private void sendEmail(){
        // When offline only a toast is shown and no request is made.
        if(!app.isNetworkConnected()){
            toast("请先连接网络");
        }else{
            final EditText emailText = (EditText) findViewById(R.id.emailText);
            // Only an exactly empty field is rejected; an address of spaces passes unchanged.
            if("".equals(emailText.getText().toString())){
                toast(getResources().getString(R.string.email_name_hint));
            }else{
                final Button sendButton = (Button) findViewById(R.id.sendButton);
                // Stays disabled until onPostExecute re-enables it, so a second tap cannot start a
                // parallel request.
                sendButton.setEnabled(false);
                if(loadingDialog == null){
                    loadingDialog = new ProgressDialog(this);
                    loadingDialog.setMessage("发送中...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.show();
                new AsyncTask<String, Void, String>(){

                    @Override
                    protected String doInBackground(String... args) {
                        String pathString = ConfigUtils.baseurl+"index.php?c=member&m=find_password";
                        RequestParams requestParams = new RequestParams();
                        requestParams.addBodyParameter("email",emailText.getText().toString());
                        return HttpUtils.httpPost(pathString,requestParams);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        sendButton.setEnabled(true);
                        loadingDialog.dismiss();
                        // Only the exact response body "ok" counts as success.
                        if(result.equals("ok")){
                            toast("密码已成功发送至您的验证邮箱，请注意查收！");
                        }else{
                            toast("发送失败！");
                        }
                        // The activity closes after both success and failure, returning the user
                        // to the previous screen either way.
                        finish();
                    }
                }.execute();
            }
        }
    }
}
