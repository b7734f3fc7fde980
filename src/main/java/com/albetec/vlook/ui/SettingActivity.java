/*
 * Builds the "我" settings tab. It shows the current user, or a guest name, and offers the font
 * size, notice and thumbnail switches, links to other screens, and logout. Each setting is written
 * to the ConfigUtils.Apk SharedPreferences, and most are also copied into fields on app. onCreate
 * must call initViewtitle before myOnClickLisenter, because the latter uses message and btnExit,
 * which the former looks up. onResume re-runs the login-dependent visibility logic and starts
 * AddUserIcon, which fetches the avatar and nickname from the member_one API. The back key
 * switches tabs through MainTabActivity instead of finishing the activity.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.OneKeyExit;
import com.view.switchbtn.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity {
    TextView fontContent;
    TextView userName;
    TextView showDetail2;
    ImageView usericon;
    Button btnExit;
    private LinearLayout loginlayout;
    private LinearLayout userlayout;
    SwitchButton message;
    SwitchButton ISOpenImage;
    private OneKeyExit exit;
    /** 选择字体大小 */
    String[] fontText = new String[] { "小", "中", "大", "特大" };
    /**
     * Kept parallel to fontText: index i names the size at fontSize.get(i), so 22 sits at index 2,
     * "大".
     */
    List<Integer> fontSize = new ArrayList<Integer>();
    /**
     * Built on first use in showFont and reused afterwards.
     */
    private AlertDialog fontSizeDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        // Must come before myOnClickLisenter, which uses the message and btnExit fields set here.
        initViewtitle();
        myOnClickLisenter();
        initSwitchButton();
        exit = new OneKeyExit();
    }

    public void initViewtitle() {
        super.initViewtitle();
        if (!app.isNetworkConnected()) {
            toast("请先连接网络");
        }
        head_title.setText("我");
        // Added in fontText order, so indexOf(app.showTextSize) gives the label index. For
        // example, a stored size of 20 gives index 1, "中".
        fontSize.add(18);
        fontSize.add(20);
        fontSize.add(22);
        fontSize.add(25);
        userName = (TextView) findViewById(R.id.currentUser);
        // A guest is shown as "游客" followed by app.guest; a logged-in user by app.nickname.
        userName.setText(""
                + (MyApplication.getInstance().uid.isEmpty() ? "游客" + app.guest
                : app.nickname));
        usericon = (ImageView) findViewById(R.id.user_icon);
        fontContent = (TextView) findViewById(R.id.fontContent);
        fontContent.setText("调整正文文字大小，当前为："
                + fontText[fontSize.indexOf(app.showTextSize)]);
        message = (SwitchButton) findViewById(R.id.message);
        // A stored receiveNotice of 1 means checked; any other value leaves the switch off.
        message.setChecked(app.receiveNotice == 1 ? true : false);
        userlayout = (LinearLayout) findViewById(R.id.user);
        loginlayout = (LinearLayout) findViewById(R.id.login);
        btnExit = (Button) findViewById(R.id.btnExit);
        // The login entry and the account rows plus logout button are exclusive; the same test is
        // repeated in onResume so the screen follows later login changes.
        if (!MyApplication.getInstance().uid.isEmpty()) {

            loginlayout.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            userlayout.setVisibility(View.VISIBLE);
        } else {
            loginlayout.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
            userlayout.setVisibility(View.GONE);
        }
    }

    private void initSwitchButton() {
        ISOpenImage = (SwitchButton) findViewById(R.id.setting_thumbnai);
        // Defaults to 0 when the key is absent, so thumbnails start switched off.
        int isopenimage = context.getSharedPreferences(ConfigUtils.Apk,
                MODE_PRIVATE).getInt("isopenimage", 0);
        if (isopenimage == 1) {
            ISOpenImage.setChecked(true);
            ISOpenImage.setText("开启");
        } else {
            ISOpenImage.setChecked(false);
            ISOpenImage.setText("关闭");
        }
        ISOpenImage
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Each toggle writes 1 or 0 at once with commit, so the choice persists
                        // even if the screen is left right away.
                        if (isChecked) {
                            ISOpenImage.setText("开启");
                            toast("开启");
                            SharedPreferences info = getSharedPreferences(
                                    ConfigUtils.Apk, MODE_PRIVATE);
                            info.edit().putInt("isopenimage", 1).commit();
                        } else {
                            ISOpenImage.setText("关闭");
                            toast("关闭");
                            SharedPreferences info = getSharedPreferences(
                                    ConfigUtils.Apk, MODE_PRIVATE);
                            info.edit().putInt("isopenimage", 0).commit();
                        }
                    }

                });
    }

    private void myOnClickLisenter() {
        findViewById(R.id.user).setOnClickListener(this);
        findViewById(R.id.userinfo).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.fontSize).setOnClickListener(this);
        findViewById(R.id.version).setOnClickListener(this);
        findViewById(R.id.aboutus).setOnClickListener(this);
        findViewById(R.id.setting_setup_layout).setOnClickListener(this);
        message.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            // Reads the switch after the click has toggled it, then stores the value both in
            // preferences and in app.receiveNotice so other code sees it without re-reading.
            case R.id.message:
                SharedPreferences info = getSharedPreferences(
                        ConfigUtils.Apk, MODE_PRIVATE);

                int receiveVlue = (message.isChecked() ? 1 : 0);
                info.edit().putInt("receiveNotice", receiveVlue).commit();
                app.receiveNotice = receiveVlue;
                break;
            case R.id.user:
                intent = new Intent(this, UserSeting.class);
                startActivity(intent);
                break;
            case R.id.userinfo:
                intent = new Intent(this, UserInfo.class);
                startActivity(intent);
                break;
            case R.id.login:
                intent = new Intent(this, Login.class);
                startActivity(intent);
                break;
            case R.id.fontSize:
                showFont();
                break;
            case R.id.setting_setup_layout:
                intent = new Intent(this, FunctionSetupActivity.class);
                startActivity(intent);
                break;
            case R.id.version:
                intent = new Intent(this, Version.class);
                intent.putExtra("about", "关于");
                startActivity(intent);
                break;
            case R.id.aboutus:
                intent = new Intent(this, AboutusActivity.class);
                startActivity(intent);
                break;
            case R.id.btnExit:
                SharedPreferences info1 = getSharedPreferences(
                        ConfigUtils.Apk, MODE_PRIVATE);
                // Logout clears uid and groupid in both preferences and app before opening Login.
                // This activity stays below it, so onResume shows the guest layout if the user
                // comes back.
                info1.edit().putString("uid", "").putInt("groupid", 0).commit();
                app.groupid = 0;
                app.uid = "";
                intent = new Intent(this, Login.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** 显示对话框选择字体大小 */
    public void showFont() {
        // Since the dialog is built only once, its first checked item comes from the size at first
        // opening; later openings reuse the same dialog.
        if (fontSizeDialog == null) {
            fontSizeDialog = new AlertDialog.Builder(context)
                    .setTitle("字体大小：")
                    .setSingleChoiceItems(fontText,
                            fontSize.indexOf(app.showTextSize),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences info = getSharedPreferences(
                                            ConfigUtils.Apk, MODE_PRIVATE);
                                    // Stores the size at the chosen index before app.initInfo()
                                    // runs. For example, which=3 stores 25 and shows "特大".
                                    info.edit()
                                            .putInt("showTextSize", fontSize.get(which))
                                            .commit();
                                    app.initInfo();
                                    fontContent.setText("调整正文文字大小，当前为："
                                            + fontText[which]);

                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取 消", null).show();
        }
        fontSizeDialog.show();
    }

    /**
     * Does nothing offline or for a guest. Otherwise it fetches this uid's member record in the
     * background and updates the avatar and nickname on the UI thread.
     */
    public void AddUserIcon() {
        if (!app.isNetworkConnected()) {
            toast("请先连接网络");
        } else {

            if (!MyApplication.getInstance().uid.isEmpty()) {
                new AsyncTask<Void, Void, Map<String, String>>() {
                    protected Map<String, String> doInBackground(
                            Void... params) {
                        String path = ConfigUtils.baseurl
                                + "index.php?c=api&m=member_one&uid="
                                + app.uid;
                        Map<String, String> maps = Common.getMapContent(path);
                        return maps;
                    }

                    protected void onPostExecute(Map<String, String> result) {
                        // A null map leaves the views as they are; an empty map only resets the
                        // icon to the default.
                        if (result != null) {
                            usericon.setImageResource(R.drawable.user_icon);
                            if (!result.isEmpty()) {
                                // An avatar value longer than 8 characters counts as a real path.
                                // It is loaded relative to ConfigUtils.baseurl and also saved as
                                // the head icon.
                                if (result.get("avatar").length() > 8) {
                                    BitmapManager bitmapManager = new BitmapManager();
                                    bitmapManager
                                            .loadBitmap(ConfigUtils.baseurl
                                                            + result.get("avatar"),
                                                    usericon);
                                    MyApplication
                                            .getInstance()
                                            .getSpUtil()
                                            .setHeadIcon(
                                                    ConfigUtils.baseurl
                                                            + result.get("avatar"));
                                }
                                userName.setText("" + result.get("nickname")
                                        + "");
                            } else
                                usericon.setImageResource(R.drawable.user_icon);

                            super.onPostExecute(result);
                        }
                    }

                }.execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this tab, so a login or logout done on another screen shows up
        // here.
        AddUserIcon();
        if (!MyApplication.getInstance().uid.isEmpty()) {

            loginlayout.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            userlayout.setVisibility(View.VISIBLE);
        } else {
            loginlayout.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
            userlayout.setVisibility(View.GONE);
        }
        // userName is found in initViewtitle, so this guard only matters if onResume ever runs
        // before it has been set.
        if (userName != null) {
            userName.setText(""
                    + (MyApplication.getInstance().uid.isEmpty() ? "游客"
                    + app.guest : app.nickname));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed (flag stays true) and switches tabs instead of closing this
            // activity.
            MainTabActivity.selectTab();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The first call shows a toast and arms OneKeyExit. A later call while exit.isExit() reports
     * true closes the app through AppManager.
     */
    private void pressAgainExit() {
        if (exit.isExit()) {
            AppManager.getAppManager().AppExit(SettingActivity.this);
        } else {
            Toast.makeText(getApplicationContext(), "再按一次返回键退出微路",
                    Toast.LENGTH_SHORT).show();
            exit.doExitInOneSecond();
        }
    }
}
