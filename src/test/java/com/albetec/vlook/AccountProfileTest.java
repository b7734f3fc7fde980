/*
 * Exercises the signed-in member's profile screens under Robolectric. Most tests sign in as member
 * 1 and open personal settings from the My tab. Picture results are handed from activity to
 * activity by hand with receiveResult. Server-backed changes are checked in the server's store
 * after waiting for their toast.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.albetec.vlook.ui.ChangePassword;
import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.SelectPicture;
import com.albetec.vlook.ui.SettingActivity;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.UserInfo;
import com.albetec.vlook.ui.UserSeting;
import com.albetec.vlook.ui.UserSettingName;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import vroad.VroadServer;

public class AccountProfileTest extends AccountBase {

	/**
	 * The store's row for member 1. Tests change it directly to set up a case or to check what the
	 * app wrote.
	 */
	private Map<String, Object> zhangsan() {
		return server.store.find("members", "id", "1");
	}

	/**
	 * Signs in from prefs and then follows the settings button, so UserSeting gets the intent the
	 * My tab builds.
	 */
	private UserSeting personalSettings() {
		signedIn("1", "张三");
		SettingActivity me = open(SettingActivity.class, new Intent());
		click(me, R.id.user);
		return follow(me, UserSeting.class);
	}

	/** A small picture where the camera or gallery keeps it. */
	private static void picture(String path) throws Exception {
		// Creates the folder first, because the camera path or the DCIM path may not exist yet.
		new File(path).getParentFile().mkdirs();
		try (InputStream in = VroadServer.class.getResourceAsStream("files/static/avatar.png")) {
			Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	public void theMyTabShowsAGuestOrTheMemberWithTheStoredAvatar() throws Exception {
		SettingActivity me = open(SettingActivity.class, new Intent());
		assertEquals("我", text(me, R.id.head_title));
		assertEquals("游客" + MyApplication.getInstance().guest, text(me, R.id.currentUser));
		assertEquals(View.VISIBLE, me.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.user).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.btnExit).getVisibility());

		// The nickname in the store is changed before signing in under the old one, so the name
		// shown must have come from the server.
		zhangsan().put("nickname", "张老三");
		signedIn("1", "张三");
		me = open(SettingActivity.class, new Intent());
		SettingActivity shown = me;
		waitFor(() -> "张老三".equals(text(shown, R.id.currentUser)));
		// The head icon is the stored avatar path prefixed with ConfigUtils.baseurl.
		assertEquals(ConfigUtils.baseurl + "static/avatar.png", MyApplication.getInstance().getSpUtil().getHeadIcon());
		assertEquals(View.GONE, me.findViewById(R.id.login).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.user).getVisibility());
		click(me, R.id.userinfo);
		started(me, UserInfo.class);
	}

	@Test
	public void newAvatarFromTheCameraOrTheGalleryIsUploadedAndShown() throws Exception {
		// Registers TalkBase.DeviceMedia under the media store's authority, so the app's
		// media-store calls resolve inside the test.
		Robolectric.setupContentProvider(TalkBase.DeviceMedia.class, MediaStore.AUTHORITY);
		// Clearing the avatar makes the first upload change a known value.
		zhangsan().put("avatar", "");
		UserSeting settings = personalSettings();
		assertEquals("个人设置", text(settings, R.id.header_title));
		click(settings, R.id.usersetting_icon);
		// With no avatar, tapping the icon opens nothing.
		assertNull(shadowOf(settings).getNextStartedActivity());

		// One pass per picture source, camera first and then gallery. The same flow runs each time
		// with a different result.
		for (int button : new int[] { R.id.btn_take_photo, R.id.btn_pick_photo }) {
			click(settings, R.id.usersetting_layout1);
			// Settings starts SelectPicture for a result, and SelectPicture in turn starts the
			// camera or the document picker for a result.
			ShadowActivity.IntentForResult select = shadowOf(settings).getNextStartedActivityForResult();
			assertEquals(SelectPicture.class.getName(), select.intent.getComponent().getClassName());
			SelectPicture picker = open(SelectPicture.class, select.intent);
			click(picker, button);
			ShadowActivity.IntentForResult source = shadowOf(picker).getNextStartedActivityForResult();
			Intent picked = null;
			if (button == R.id.btn_take_photo) {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
				// The camera writes to the EXTRA_OUTPUT Uri and returns no data intent, so the
				// test puts the picture there and leaves picked null.
				picture(((Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			} else {
				assertEquals(Intent.ACTION_OPEN_DOCUMENT, source.intent.getAction());
				// The gallery case returns a file Uri for a picture in DCIM, beside the app's
				// folder.
				String path = new File(ConfigUtils.SDcardPath).getParent() + "/DCIM/gallery.png";
				picture(path);
				picked = new Intent().setData(Uri.fromFile(new File(path)));
			}
			// Delivering the source's result makes the picker finish, and its own result is then
			// forwarded to settings by hand.
			shadowOf(picker).receiveResult(source.intent, Activity.RESULT_OK, picked);
			assertTrue(picker.isFinishing());
			// Captured before the upload, so the wait ends only once a new avatar path has been
			// stored.
			Object before = zhangsan().get("avatar");
			shadowOf(settings).receiveResult(select.intent, shadowOf(picker).getResultCode(),
					shadowOf(picker).getResultIntent());
			waitFor(() -> "头像修改成功！".equals(toast()) && !before.equals(zhangsan().get("avatar")));
			// The avatar shown is a bitmap 500 pixels wide.
			assertEquals(500, ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.usersetting_icon))
					.getDrawable()).getBitmap().getWidth());
			// After the upload the head icon is the server's BASE plus the new stored path.
			assertEquals(VroadServer.BASE + zhangsan().get("avatar"), MyApplication.getInstance().getSpUtil().getHeadIcon());
		}
		// Now that an avatar exists, tapping it opens the preview with the head icon URL as
		// "thumb".
		click(settings, R.id.usersetting_icon);
		Intent preview = started(settings, TrafficTextPreviewImage.class);
		assertEquals(MyApplication.getInstance().getSpUtil().getHeadIcon(), preview.getStringExtra("thumb"));
	}

	@Test
	public void editTheProfile() throws Exception {
		// The edit screen loads the profile from the server, so the test waits until the nickname
		// field is filled before reading the other fields.
		UserSeting settings = personalSettings();
		click(settings, R.id.usersetting_layout3);
		UserSettingName edit = follow(settings, UserSettingName.class);
		assertEquals("个人信息修改", text(edit, R.id.user_title));
		waitFor(() -> "张三".equals(text(edit, R.id.nickNameText)));
		assertEquals("zhangsan@example.com", text(edit, R.id.emailText));
		assertEquals("13800000001", text(edit, R.id.phoneText));
		assertEquals("每天走民族大道", text(edit, R.id.personalText));

		// An email already used by another member is refused, and the form stays open.
		type(edit, R.id.emailText, "lisi@example.com");
		clickUntilToast(edit, R.id.user_save, "该邮箱地址已被使用");
		type(edit, R.id.emailText, "zs@example.com");
		type(edit, R.id.nickNameText, "张小三");
		type(edit, R.id.personalText, "早出晚归");
		clickUntilToast(edit, R.id.user_save, "个人信息修改成功！");
		assertTrue(edit.isFinishing());
		assertEquals("张小三", zhangsan().get("nickname"));
		assertEquals("zs@example.com", zhangsan().get("email"));
		// The personal text is saved in the member's sign field.
		assertEquals("早出晚归", zhangsan().get("sign"));
	}

	@Test
	public void changeThePassword() throws Exception {
		UserSeting settings = personalSettings();
		click(settings, R.id.usersetting_layout4);
		ChangePassword change = follow(settings, ChangePassword.class);
		// Each submit with a field still empty gives the same prompt. The loop fills one field
		// after each click, and the confirmation is deliberately one letter off.
		int[] fields = { R.id.oldPasswordText, R.id.newPasswordText, R.id.newPasswordText2 };
		String[] values = { "000000", "abcdef", "abcdeg" };
		for (int i = 0; i < fields.length; i++) {
			click(change, R.id.updateButton);
			assertEquals("请输入密码", toast());
			type(change, fields[i], values[i]);
		}
		click(change, R.id.updateButton);
		assertEquals("新密码与确认密码不一致", toast());
		type(change, R.id.newPasswordText2, "abcdef");
		// A wrong old password fails on the server and leaves the stored password unchanged.
		clickUntilToast(change, R.id.updateButton, "密码修改失败！");
		assertEquals("123456", zhangsan().get("password"));

		type(change, R.id.oldPasswordText, "123456");
		clickUntilToast(change, R.id.updateButton, "密码修改成功！");
		assertEquals("abcdef", zhangsan().get("password"));
		assertTrue(change.isFinishing());
	}

	@Test
	public void logOut() {
		// Logging out is synchronous. It resets uid to "" and groupid to 0 in prefs, clears the
		// in-memory uid and opens Login.
		signedIn("1", "张三");
		SettingActivity me = open(SettingActivity.class, new Intent());
		click(me, R.id.btnExit);
		assertEquals("", prefs().getString("uid", null));
		assertEquals(0, prefs().getInt("groupid", -1));
		assertEquals("", MyApplication.getInstance().uid);
		assertNotNull(started(me, Login.class));
	}
}
