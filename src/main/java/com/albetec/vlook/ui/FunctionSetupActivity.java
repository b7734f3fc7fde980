/*
 * Settings screen that keeps three on/off switches and a body text size in the private
 * SharedPreferences file named by ConfigUtils.Apk, each as an int under its own key.
 * initHeadActionBar binds the views and fills the font table. iniSwitchButtonData then sets each
 * switch from its stored value before attaching listeners that write 1 or 0 when it is toggled.
 * Turning the Weibo switch on does not write directly: setShareSina asks the user to authorize or
 * clear a Sina Weibo account through ShareSDK, and the outcome reaches the handler, which sets the
 * switch and stores the flag. The font dialog saves the chosen size and calls app.initInfo.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.view.switchbtn.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  function:  通用 设置类
 */
public class FunctionSetupActivity extends BaseActivity {
    private SwitchButton ISOpenImage;
    private SwitchButton ISOpenYaoYiYao;
    private SwitchButton ISOpenWeiBo;
    /**
     * Built once and reused each time the Weibo switch is turned on.
     */
    private AlertDialog.Builder mShareBuilder;//分享对话框
    /**
     * Opened in initHeadActionBar; the handler writes the Weibo flag through it, so it must be set
     * before any authorization result arrives.
     */
    public SharedPreferences info;
    /**
     * Created on the first showFont call and reused afterwards.
     */
    private AlertDialog fontSizeDialog=null;// 字体大小
    private TextView fontContent;// 显示当前字体
    /**
     * Labels matched by position to fontSize: index i names size fontSize.get(i), e.g. index 2 is
     * "大" for 22.
     */
    private String [] fontText=new String[]{"小","中","大","特大"};
    private List<Integer> fontSize=new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_functionsetup);
        // Must run before iniSwitchButtonData, which uses the switches bound here.
        initHeadActionBar();
        iniSwitchButtonData();
        // ShareSDK is initialized here; the Sina platform is only requested later, from
        // setShareSina.
        ShareSDK.initSDK(this);
    }
    /**
     *	初始化头部标题.
     */
    @Override
    public void initHeadActionBar() {
        super.initHeadActionBar();
        head_action_title.setText("设置");
        ISOpenImage = (SwitchButton)findViewById(R.id.functionsetup_activity_trafficthumb_sb);
        ISOpenYaoYiYao = (SwitchButton)findViewById(R.id.functionsetup_activity_yaoyiyao_sb);
        ISOpenWeiBo = (SwitchButton)findViewById(R.id.functionsetup_activity_weibo_sb);
        findViewById(R.id.functionsetup_activity_fontSize).setOnClickListener(this);
        // Sizes in ascending order, matched by position to fontText.
        fontSize.add(18);
        fontSize.add(20);
        fontSize.add(22);
        fontSize.add(25);
        fontContent=(TextView)findViewById(R.id.functionsetup_activity_fontContent);
        // app.showTextSize must be one of the four sizes for the label lookup, e.g. 22 gives
        // indexOf 2 and the label "大".
        fontContent.setText("调整正文文字大小，当前为："+fontText[fontSize.indexOf(app.showTextSize)]);
        info=getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
    }
    private void iniSwitchButtonData(){
        SharedPreferences info=context.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
        // A missing key reads as 0, so each switch starts off until it has been turned on once.
        int isopenimage=info.getInt("isopenimage", 0);
        // The checked state is set before the listener is attached, so loading it does not write
        // back or show a toast.
        if(isopenimage==1){
            ISOpenImage.setChecked(true);
            ISOpenImage.setText("开启");
        }else{
            ISOpenImage.setChecked(false);
            ISOpenImage.setText("关闭");
        }
        ISOpenImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ISOpenImage.setText("开启");
                    toast("开启");
                    SharedPreferences info=getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
                    // Stores 1 when checked and 0 when unchecked, under the same key that is read
                    // at startup.
                    info.edit().putInt("isopenimage", 1).commit();
                } else {
                    ISOpenImage.setText("关闭");
                    toast("关闭");
                    //没有开启图片
                    SharedPreferences info=getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
                    info.edit().putInt("isopenimage", 0).commit();
                }
            }
        });
        // Same pattern as the image switch, under the isopenyaoyiyao key.
        int isopenyaoyiyao=info.getInt("isopenyaoyiyao", 0);
        if(isopenyaoyiyao==1){
            ISOpenYaoYiYao.setChecked(true);
            ISOpenYaoYiYao.setText("开启");
        }else{
            ISOpenYaoYiYao.setChecked(false);
            ISOpenYaoYiYao.setText("关闭");
        }
        ISOpenYaoYiYao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ISOpenYaoYiYao.setText("开启");
                    //  开启摇一摇
                    SharedPreferences info=getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
                    info.edit().putInt("isopenyaoyiyao", 1).commit();
                    toast("开启摇一摇功能");
                } else {
                    ISOpenYaoYiYao.setText("关闭");
                    //没有开启摇一摇
                    SharedPreferences info=getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
                    info.edit().putInt("isopenyaoyiyao", 0).commit();
                    toast("关闭摇一摇功能");
                }
            }
        });
        // The Weibo flag is read the same way, but its listener writes only the off state itself.
        int isopenweibo=info.getInt("isopenweibo", 0);
        if(isopenweibo==1){
            ISOpenWeiBo.setChecked(true);
            ISOpenWeiBo.setText("开启");
        }else{
            ISOpenWeiBo.setChecked(false);
            ISOpenWeiBo.setText("关闭");
        }
        //分享开启
        ISOpenWeiBo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on only opens the authorization dialog; the flag becomes 1 through
                // handler message 0 once an account is valid.
                if (isChecked) {
                    //显示授权
                    setShareSina();
                } else {
                    ISOpenWeiBo.setText("关闭");
                    //没有开启同步至新浪微博
                    SharedPreferences info=getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
                    info.edit().putInt("isopenweibo", 0).commit();
                    toast("关闭同步路况至新浪微博功能");
                }
            }
        });
    }

    /**
     *   	授权
     */
    private void setShareSina(){
        // The builder is reused, but its title, cancel listener and items are set again on each
        // call.
        if (mShareBuilder == null) {
            mShareBuilder = new AlertDialog.Builder(this);
        }
        mShareBuilder.setTitle("路况同步");
        // Dismissing the dialog without a choice unchecks the switch again.
        mShareBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ISOpenWeiBo.setChecked(false);
            }
        });
        final String[] strs = { "授权新浪账号", "取消授权" };
        mShareBuilder.setItems(strs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "Authorize" (0): an account that is already valid enables sync at once through
                // message 0; otherwise authorize starts the login, whose result reaches
                // ShareSinalistener.
                if (which == 0) {
					/*新浪微博分享*/
                    Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                    //判断是否已授权，如果已授权，直接开启
                    if(sina.isValid()){
                        handler.sendEmptyMessage(0);
                    }else{
                        //未授权，正常授权。
                        sina.authorize();
                    }
                    sina.setPlatformActionListener(new ShareSinalistener());
                }else if(which==1){
                    Platform sinaPlatform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                    // 移除授权
                    if(sinaPlatform.isValid()){
                        sinaPlatform.removeAccount();
                        toast("清除授权信息成功！");
                    }else{
                        toast("暂无授权信息需要清除！");
                    }
                    handler.sendEmptyMessage(2);
                }
                dialog.dismiss();
            }
        });
        mShareBuilder.show();
    }

    /**
     * Turns ShareSDK callbacks into handler messages, with completion as 0, error as 1 and cancel
     * as 2, so only the handler changes the switch and the preference.
     */
    public class ShareSinalistener implements PlatformActionListener{

        @Override
        public void onCancel(Platform plat, int action) {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> res) {
            handler.sendEmptyMessage(0);

        }

        @Override
        public void onError(Platform plat, int action, Throwable throwable) {
            handler.sendEmptyMessage(1);
        }

    }
    /**
     * Message codes: 0 enables sync (checks the switch, sets its label and stores 1), 1 reports
     * the failure and stores 0, 2 stores 0 without a toast; other codes are ignored.
     */
    public Handler handler =new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    toast("授权成功，开启同步路况至新浪微博功能");
                    ISOpenWeiBo.setChecked(true);
                    ISOpenWeiBo.setText("开启");
                    //开启分享到新浪微博
                    info.edit().putInt("isopenweibo", 1).commit();
                    break;
                case 1:
                    toast("授权失败，无法开启同步路况至新浪微博功能");
                    ISOpenWeiBo.setChecked(false);
                    //没有开启分享到新浪微博
                    info.edit().putInt("isopenweibo", 0).commit();
                    break;
                case 2:
                    ISOpenWeiBo.setChecked(false);
                    //没有开启分享到新浪微博
                    info.edit().putInt("isopenweibo", 0).commit();
                    break;
                default:
                    break;
            }
        };
    };
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.functionsetup_activity_fontSize:
                showFont();
                break;

            default:
                break;
        }
    }
    /**
     *	调整字体
     */
    public void showFont(){
        // The dialog is built once with the current size preselected through the same indexOf
        // lookup as the label.
        if(fontSizeDialog==null)
            fontSizeDialog = new AlertDialog.Builder(context)
                    .setTitle("字体大小：")
                    .setSingleChoiceItems(fontText, fontSize.indexOf(app.showTextSize), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences info=getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE);
                            // Stores the size at the chosen position, e.g. choosing "特大" (index 3)
                            // stores 25, then calls app.initInfo and updates the label to match.
                            info.edit().putInt("showTextSize", fontSize.get(which)).commit();
                            app.initInfo();
                            fontContent.setText("调整正文文字大小，当前为："+fontText[which]);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取 消",null).show();
        fontSizeDialog.show();
    }
    private void getListdata(){ //获取list
        new AsyncTask<Void, Void, List<Map<String,String>>>() {
            protected List<Map<String,String>> doInBackground(Void... params) {
                return Common.getList("");
            };

            @Override
            protected void onPostExecute(List<Map<String, String>> result) {
                super.onPostExecute(result);
            }

        }.execute();
    }

    private void getMapdata(){ //获取map
        new AsyncTask<Void, Void, Map<String,String>>() {
            protected Map<String,String> doInBackground(Void... params) {
                return Common.getMapContent("");
            };

            @Override
            protected void onPostExecute(Map<String,String> result) {
                super.onPostExecute(result);
            }

        }.execute();
    }

    private void getStringdata(){ //获取字符串
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                return HttpUtils.httpGet("");
            };

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }

        }.execute();
    }
}
