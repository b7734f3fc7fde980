/*
 * Builds the app's main screen as four tabs, each hosting its own activity behind an image-only
 * indicator, and swaps every indicator between a selected and an unselected drawable whenever the
 * current tab changes. onCreate adds the tabs in a fixed order, so indices 0 to 3 line up with the
 * branches in updateTabBackground. The static TabHost lets selectTab jump to tab 0 from outside
 * once onCreate has run. onNewIntent reacts to a re-delivered intent carrying the "trafficupload"
 * marker by setting a global flag, moving to tab 1 and broadcasting TREFFIC_UPLOAD_ACTION. Back
 * presses go through OneKeyExit: the first press shows a toast and arms the exit, and a later
 * press while it reports armed exits the app.
 */
package com.albetec.vlook.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.OneKeyExit;

public class MainTabActivity extends TabActivity {
	private TabWidget mTabWidget;
	/**
	 * Static so that selectTab can reach it without an instance; it stays null until onCreate
	 * assigns it, so selectTab must not be called before then.
	 */
	private static TabHost mTabHost;
	public static int FLEEP_DISTANCE = 150;
	// 上传话单成功后的广播消息
	public static String TREFFIC_UPLOAD_ACTION = "com.vlook.action.traffic_upload_action";
	private LayoutInflater inflater;
	// 退出操作
	OneKeyExit exit = new OneKeyExit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 主页面
		setContentView(R.layout.activity_main_tab);
		inflater = getLayoutInflater();
		mTabHost = getTabHost();
		// The order of these addTab calls fixes each tab's index, which updateTabBackground maps
		// to drawables: talk 0, traffic 1, find 2, my 3.
		mTabHost.addTab(changetabView1());
		mTabHost.addTab(changetabView2());
		mTabHost.addTab(changetabView3());
		mTabHost.addTab(changetabView4());
		mTabWidget = mTabHost.getTabWidget();
		// 去掉底部分隔线
		mTabWidget.setDividerDrawable(null);
		// Needed once here because the change listener is registered only after the tabs exist, so
		// the initially selected tab 0 would otherwise keep the unselected icon set in
		// changetabView1.
		updateTabBackground(mTabHost);
		// 切换按钮背景图片
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				updateTabBackground(mTabHost);
			}
		});
	}

	/*
	 * 选中微聊tab
	 */
	public static void selectTab() {
		mTabHost.setCurrentTab(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the getIntent calls below read the new extras rather
		// than those the activity was first launched with.
		setIntent(intent);
		// A missing extra gives null and is stopped by the first check; only the exact value
		// "trafficupload" goes on.
		if (getIntent().getStringExtra("trafficupload") != null
				&& getIntent().getStringExtra("trafficupload").equals(
						"trafficupload")) {
			// 设置标志量
			MyApplication.IS_UPLOAD_TRAFFIC = 1;
			// 默认选中微迹tab(话单上传成功后界面跳到轨迹列表)
			mTabHost.setCurrentTab(1);
			// 路况列表收到广播后重新加载，显示刚发布的路况
			sendBroadcast(new Intent(TREFFIC_UPLOAD_ACTION));
		}
	}

	private TabSpec changetabView1() {
		TabSpec ts = mTabHost.newTabSpec("talk");
		// 微聊
		Intent i = new Intent(this, TalkRecentActivity.class);
		ts.setContent(i);
		ts.setIndicator(getImgeView(R.drawable.main_tab_talk_icon01));
		return ts;
	}

	private TabSpec changetabView2() {
		TabSpec ts = mTabHost.newTabSpec("traffic");
		// 微迹
		Intent i = new Intent(this, TrafficTextTabsActivity.class);
		ts.setContent(i);
		ts.setIndicator(getImgeView(R.drawable.main_tab_traffictext_icon01));
		return ts;
	}

	private TabSpec changetabView3() {
		TabSpec ts = mTabHost.newTabSpec("find");
		// 应用
		Intent i = new Intent(this, AppCenterActivity.class);
		ts.setContent(i);
		ts.setIndicator(getImgeView(R.drawable.main_tab_find_icon01));
		return ts;
	}

	private TabSpec changetabView4() {
		TabSpec ts = mTabHost.newTabSpec("my");
		// 我的
		Intent i = new Intent(this, SettingActivity.class);
		ts.setContent(i);
		ts.setIndicator(getImgeView(R.drawable.main_tab_my_01));
		return ts;
	}

	/**
	 * Inflates a fresh tabhost_item for each tab; its tabhost_item_icon ImageView is the view
	 * updateTabBackground later finds inside each indicator.
	 */
	private View getImgeView(int Imgres) {
		View v = inflater.inflate(R.layout.tabhost_item, null);
		ImageView im = (ImageView) v.findViewById(R.id.tabhost_item_icon);
		// 设置图片
		im.setImageResource(Imgres);
		// 返回TabSpec包含的图片
		return v;
	}

	/**
	 * Walks every indicator: the current tab gets its 02 drawable and each other tab its 01
	 * drawable, so switching to tab 2 sets find_icon02 and resets talk, traffic and my to their 01
	 * icons. An index above 3 matches no branch and keeps its icon.
	 */
	private void updateTabBackground(final TabHost mTabHost) {
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			ImageView imageView = (ImageView) mTabHost.getTabWidget()
					.getChildAt(i).findViewById(R.id.tabhost_item_icon);
			if (mTabHost.getCurrentTab() == i) {// 选中
				if (i == 0) {
					imageView
							.setImageResource(R.drawable.main_tab_talk_icon02);
				} else if (i == 1) {
					imageView
							.setImageResource(R.drawable.main_tab_traffictext_icon02);
				} else if (i == 2) {
					imageView
							.setImageResource(R.drawable.main_tab_find_icon02);
				} else if (i == 3) {
					imageView.setImageResource(R.drawable.main_tab_my_02);
				}
			} else {// 不选中
				if (i == 0) {
					imageView
							.setImageResource(R.drawable.main_tab_talk_icon01);
				}
				if (i == 1) {
					imageView
							.setImageResource(R.drawable.main_tab_traffictext_icon01);
				}
				if (i == 2) {
					imageView
							.setImageResource(R.drawable.main_tab_find_icon01);
				}
				if (i == 3) {
					imageView.setImageResource(R.drawable.main_tab_my_01);
				}
			}
		}
	}

	/**
	 * 连续按两次返回键就退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default handling that would finish this activity
		// never runs; leaving goes through pressAgainExit instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pressAgainExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 再按一次返回键退出微路
	 */
	private void pressAgainExit() {
		// On the first press isExit is false, so the toast is shown and the exit is armed; a press
		// while isExit reports true calls AppManager's AppExit instead.
		if (exit.isExit()) {
			// 退出所有的Activity
			AppManager.getAppManager().AppExit(this);
		} else {
			Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u952e\u9000\u51fa\u5fae\u8def",
					Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}
}
