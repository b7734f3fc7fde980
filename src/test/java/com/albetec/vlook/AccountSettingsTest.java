/*
 * Covers the main tabs, the My tab settings, the update download, the header actions and crash
 * reporting under Robolectric. Tests read the drawable a tab icon was created from, choose dialog
 * items through the latest AlertDialog's shadow, and run services by hand, because Robolectric
 * only records started services. Saved preferences are checked after each toggle.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.service.DownAPKService;
import com.albetec.vlook.service.ExceptionInfoService;
import com.albetec.vlook.ui.AboutusActivity;
import com.albetec.vlook.ui.FunctionSetupActivity;
import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MainTabActivity;
import com.albetec.vlook.ui.SettingActivity;
import com.albetec.vlook.ui.TalkRecentActivity;
import com.albetec.vlook.ui.TrafficUpload;
import com.albetec.vlook.ui.Version;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class AccountSettingsTest extends AccountBase {

	/**
	 * Expected notice text from the server's store. The notice screen must show it both in its
	 * content and in its header.
	 */
	private static final String NOTICE = "民族大道今晚22点起封闭施工，请绕行。";

	private static int icon(MainTabActivity main, int tab) {
		View indicator = main.getTabHost().getTabWidget().getChildTabViewAt(tab);
		// Returns the resource id the tab's icon drawable was created from, which tells the
		// selected icon apart from the unselected one.
		return shadowOf(((ImageView) indicator.findViewById(R.id.tabhost_item_icon)).getDrawable()).getCreatedFromResId();
	}

	private static void pickFromLatestDialog(int item) {
		// Chooses an item in the most recently shown AlertDialog, such as the text-size list.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void switchTabsAndBackToTheChatTab() {
		MainTabActivity main = open(MainTabActivity.class, new Intent());
		// The chat tab starts selected, showing its 02 icon. After switching to the My tab the two
		// icons trade variants, and Back from the My tab returns to chat.
		assertEquals(R.drawable.main_tab_talk_icon02, icon(main, 0));
		main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		assertTrue(main.getCurrentActivity() instanceof SettingActivity);
		assertEquals(R.drawable.main_tab_my_02, icon(main, 3));
		assertEquals(R.drawable.main_tab_talk_icon01, icon(main, 0));
		main.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.getCurrentActivity() instanceof TalkRecentActivity);
		assertEquals(R.drawable.main_tab_my_01, icon(main, 3));
	}

	@Test
	public void pressBackTwiceToLeave() {
		MainTabActivity main = open(MainTabActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows a prompt. The second one, sent right away, finishes the main
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键退出微路", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void myTabTextSizeNoticeAndThumbnails() {
		SettingActivity me = open(SettingActivity.class, new Intent());
		assertEquals("调整正文文字大小，当前为：中", text(me, R.id.fontContent));
		click(me, R.id.fontSize);
		// Item 2 is the large size and is stored as 22. Item 3 in the next test is the extra-large
		// size, stored as 25.
		pickFromLatestDialog(2);
		assertEquals("调整正文文字大小，当前为：大", text(me, R.id.fontContent));
		assertEquals(22, prefs().getInt("showTextSize", 0));
		assertEquals(22, MyApplication.getInstance().showTextSize);

		click(me, R.id.message);
		// One click on the message switch writes 0 to both prefs and memory.
		assertEquals(0, prefs().getInt("receiveNotice", 1));
		assertEquals(0, MyApplication.getInstance().receiveNotice);

		click(me, R.id.setting_thumbnai);
		assertEquals("开启", toast());
		assertEquals("开启", text(me, R.id.setting_thumbnai));
		assertEquals(1, prefs().getInt("isopenimage", 0));
	}

	@Test
	public void generalSettings() throws Exception {
		SettingActivity me = open(SettingActivity.class, new Intent());
		click(me, R.id.setting_setup_layout);
		FunctionSetupActivity setup = follow(me, FunctionSetupActivity.class);
		assertEquals("设置", text(setup, R.id.head_action_title));
		click(setup, R.id.functionsetup_activity_fontSize);
		pickFromLatestDialog(3);
		assertEquals("调整正文文字大小，当前为：特大", text(setup, R.id.functionsetup_activity_fontContent));
		assertEquals(25, prefs().getInt("showTextSize", 0));

		click(setup, R.id.functionsetup_activity_trafficthumb_sb);
		assertEquals(1, prefs().getInt("isopenimage", 0));
		click(setup, R.id.functionsetup_activity_yaoyiyao_sb);
		assertEquals("开启摇一摇功能", toast());
		assertEquals(1, prefs().getInt("isopenyaoyiyao", 0));

		click(setup, R.id.functionsetup_activity_weibo_sb);
		// Choosing item 0 starts authorization, whose success toast arrives later. A second click
		// turns syncing off at once.
		pickFromLatestDialog(0);
		waitFor(() -> "授权成功，开启同步路况至新浪微博功能".equals(toast()));
		assertEquals(1, prefs().getInt("isopenweibo", 0));
		click(setup, R.id.functionsetup_activity_weibo_sb);
		assertEquals("关闭同步路况至新浪微博功能", toast());
		assertEquals(0, prefs().getInt("isopenweibo", 1));
	}

	@Test
	public void seeTheVersionsAndDownloadTheUpdate() throws Exception {
		SettingActivity me = open(SettingActivity.class, new Intent());
		click(me, R.id.version);
		Intent intent = started(me, Version.class);
		Version version = open(Version.class, intent);
		assertEquals("版本信息", text(version, R.id.header_title));
		// The online version comes from the server. While it equals the local 1.0, the update
		// button stays hidden.
		waitFor(() -> "1.0".equals(text(version, R.id.netVersion)));
		assertEquals("1.0", text(version, R.id.localVersion));
		assertEquals(View.GONE, version.findViewById(R.id.button1).getVisibility());

		Map<String, Object> release = new HashMap<String, Object>();
		release.put("id", "100");
		release.put("version", "1.1");
		release.put("message", "修正若干问题");
		// A newer version row makes the screen show the button and a red title.
		server.store.insert("versions", release);
		Version update = open(Version.class, intent);
		waitFor(() -> "1.1".equals(text(update, R.id.netVersion)));
		assertEquals(View.VISIBLE, update.findViewById(R.id.button1).getVisibility());
		assertEquals("发现新的版本，建议立即更新！ ", text(update, R.id.title));
		assertEquals(update.getResources().getColor(R.color.red), ((TextView) update.findViewById(R.id.title)).getCurrentTextColor());

		// no room on the SD card
		String sd = Environment.getExternalStorageDirectory().getPath();
		// The arguments are block count 100 with 0 free and 0 available blocks, so the download is
		// refused with a toast.
		ShadowStatFs.registerStats(sd, 100, 0, 0);
		click(update, R.id.button1);
		assertEquals("内存卡不可用或者空间不足...请检查后再进行下载！", toast());
		assertEquals("下载中，请稍等...", text(update, R.id.button1));

		// 50000 available blocks give enough room, so this click starts DownAPKService.
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
		click(update, R.id.button1);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownAPKService.class.getName(), download.getComponent().getClassName());
		// The service is created and started by hand, and it queues exactly one DownloadManager
		// request for the app's apk URL.
		Robolectric.buildService(DownAPKService.class, download).create().startCommand(0, 1);
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		assertEquals(ConfigUtils.baseurl + "vlook.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());

		// when it has arrived, it is opened for installing
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Idling the main looper lets the completion broadcast's receiver run before the install
		// intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent opens the apk under the vlook folder with the package-archive type.
		assertTrue(install.getData().getPath().endsWith("/vlook/vlook.apk"));
	}

	@Test
	public void aboutUsAndTheNoticeFromTheHeader() throws Exception {
		SettingActivity me = open(SettingActivity.class, new Intent());
		click(me, R.id.aboutus);
		AboutusActivity about = follow(me, AboutusActivity.class);
		assertEquals("关于我们", text(about, R.id.header_title));
		// Opened from the settings button, the screen shows the about text. Its header notice
		// button opens a second instance that loads the notice.
		assertTrue(text(about, R.id.content).startsWith("微路"));

		click(about, R.id.notice);
		AboutusActivity notice = follow(about, AboutusActivity.class);
		assertEquals("通知", text(notice, R.id.header_title));
		waitFor(() -> NOTICE.equals(text(notice, R.id.content)) && NOTICE.equals(text(notice, R.id.notice)));
		// Once the notice has loaded, the latest dialog is no longer showing.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

		click(notice, R.id.goback);
		assertTrue(notice.isFinishing());
	}

	@Test
	public void postTrafficFromTheHeaderAsksAGuestToLogIn() {
		AboutusActivity about = open(AboutusActivity.class, new Intent());
		// A guest is sent to Login and the screen stays open. Once signed in, the same button
		// starts TrafficUpload and the screen finishes.
		click(about, R.id.header_upload);
		started(about, Login.class);
		assertFalse(about.isFinishing());

		signedIn("1", "张三");
		click(about, R.id.header_upload);
		started(about, TrafficUpload.class);
		assertTrue(about.isFinishing());
	}

	@Test
	public void aCrashIsReported() throws Exception {
		signedIn("1", "张三");
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("路况列表崩溃");
		});
		// An uncaught exception on a background thread makes the app start ExceptionInfoService.
		// join ensures that has happened before the check.
		crashing.start();
		crashing.join();
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ExceptionInfoService.class.getName(), report.getComponent().getClassName());
		// Running the service reports the error and then kills the process. The stored row carries
		// the uid, a catid of 1, the exception text and a phone field starting with the version.
		Robolectric.buildService(ExceptionInfoService.class, report).create().startCommand(0, 1);
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		Map<String, Object> error = server.store.find("errors", null, null);
		assertEquals("1", error.get("uid"));
		assertEquals("1", error.get("catid"));
		assertTrue(error.get("content").toString().contains("IllegalStateException: 路况列表崩溃"));
		assertTrue(error.get("phone").toString().startsWith("version:1.0"));
	}
}
