/*
 * Drives the account screens end to end under Robolectric. Each test opens the login screen from
 * the My tab, fills fields and clicks, then checks toasts, the in-memory uid, the saved prefs and
 * the server's store. Field checks answer at once, so a plain click and a toast assertion suffice.
 * Replies that come from the server arrive later, so those steps use clickUntilToast.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MainTabActivity;
import com.albetec.vlook.ui.RegistActivity;
import com.albetec.vlook.ui.ResetPassword;
import com.albetec.vlook.ui.SettingActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class AccountLoginTest extends AccountBase {

	/**
	 * Reaches Login the way a user does, through the My tab's login button, so the started intent
	 * is the one the app really builds.
	 */
	private Login loginScreen() {
		SettingActivity me = open(SettingActivity.class, new Intent());
		click(me, R.id.login);
		return follow(me, Login.class);
	}

	/**
	 * The fields are checked one at a time: empty name, then empty password. A wrong password
	 * keeps uid empty, and the right one stores uid, nickname and groupid.
	 */
	@Test
	public void logInWithNameAndPassword() throws Exception {
		Login login = loginScreen();
		assertEquals("请先登录", text(login, R.id.header_title));
		click(login, R.id.btnSubmit);
		assertEquals("用户名不能为空！", toast());
		type(login, R.id.username, "zhangsan");
		click(login, R.id.btnSubmit);
		assertEquals("密码不能为空！", toast());
		type(login, R.id.password, "000000");
		// The wrong-password reply comes from the server, so the test waits for its toast.
		clickUntilToast(login, R.id.btnSubmit, "用户名或密码错误！");
		assertEquals("", MyApplication.getInstance().uid);

		type(login, R.id.password, "123456");
		clickUntilToast(login, R.id.btnSubmit, "登录成功！");
		// The test expects the existing member to have id 1 and this password in the server's
		// store.
		assertEquals("1", MyApplication.getInstance().uid);
		assertEquals("1", prefs().getString("uid", ""));
		assertEquals("张三", prefs().getString("nickname", ""));
		assertEquals(1, prefs().getInt("groupid", 0));
		started(login, MainTabActivity.class);
		// After a successful login the screen starts MainTabActivity and finishes itself.
		assertTrue(login.isFinishing());
	}

	/**
	 * A first login through the first social-login button creates a member whose username has a
	 * platform prefix, with a fixed password.
	 */
	@Test
	public void logInWithQqRegistersTheAccountAndItsAvatar() throws Exception {
		Login login = loginScreen();
		clickUntilToast(login, R.id.login_qq, "注册成功！欢迎vlook_tester的到来！");
		Map<String, Object> member = server.store.find("members", "username", "QZone_vlook_tester");
		assertEquals("123", member.get("password"));
		assertEquals("vlook_tester", member.get("nickname"));
		assertEquals(member.get("id"), MyApplication.getInstance().uid);
		assertEquals(member.get("id"), prefs().getString("uid", ""));
		started(login, MainTabActivity.class);
		// the platform's avatar is uploaded as the member's
		waitFor(() -> !"".equals(member.get("avatar")));
	}

	@Test
	public void logInWithSinaWeiboAsAKnownAccountWithoutRemembering() throws Exception {
		// The member is inserted first with an empty avatar, so this login finds an existing
		// account, and the avatar wait below can see the avatar get filled in.
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", "100");
		row.put("username", "SinaWeibo_vlook_tester");
		row.put("password", "123");
		row.put("nickname", "老王");
		row.put("avatar", "");
		server.store.insert("members", row);
		Login login = loginScreen();
		((CheckBox) login.findViewById(R.id.remember)).setChecked(false);
		// The welcome toast uses the stored nickname, not the platform's.
		clickUntilToast(login, R.id.login_xinlang, "登录成功！欢迎老王");
		assertEquals("100", MyApplication.getInstance().uid);
		// With remember unchecked, the uid is held only in memory and not written to prefs.
		assertEquals("", prefs().getString("uid", ""));
		started(login, MainTabActivity.class);
		// The wait reads the inserted map itself, so it passes only when the store updates that
		// same map.
		waitFor(() -> !"".equals(row.get("avatar")));
	}

	/**
	 * Registration validates one field per submit. The error shows both as a toast and in the tips
	 * view.
	 */
	@Test
	public void register() throws Exception {
		Login login = loginScreen();
		click(login, R.id.regist);
		RegistActivity regist = follow(login, RegistActivity.class);
		assertEquals("用户注册", text(regist, R.id.header_title));
		// Each step puts one more value into the field at the same index of ids, so the next
		// submit reaches the next check. For example, a one-letter name gives the too-short
		// message, and a full name moves on to the empty-password one.
		String[][] steps = { { "username", "w", "用户名不能少于两个字" }, { "username", "wangwu", "密码不能为空！" },
				{ "password", "secret", "两次输入密码必需相同！" }, { "password2", "secret", "邮箱地址不能为空！" },
				{ "emailText", "wangwu@example.com", "昵称不能为空！" } };
		int[] ids = { R.id.username, R.id.username, R.id.password, R.id.password2, R.id.emailText };
		for (int i = 0; i < steps.length; i++) {
			type(regist, ids[i], steps[i][1]);
			click(regist, R.id.submit);
			assertEquals(steps[i][2], toast());
			assertEquals(steps[i][2], text(regist, R.id.tips));
		}
		type(regist, R.id.nickname, "王五");
		type(regist, R.id.tel, "13800000003");
		// An already-used username is rejected by the server. The test waits for that reply, and
		// the reply also lands in tips.
		type(regist, R.id.username, "zhangsan");
		clickUntilToast(regist, R.id.submit, "该用户名已经存在，请换一个");
		assertEquals("该用户名已经存在，请换一个", text(regist, R.id.tips));

		type(regist, R.id.username, "wangwu");
		// Success stores password, email and phone in the store, saves the uid in prefs and
		// memory, and ends on the main tab.
		clickUntilToast(regist, R.id.submit, "注册成功！王五");
		Map<String, Object> member = server.store.find("members", "username", "wangwu");
		assertEquals("secret", member.get("password"));
		assertEquals("wangwu@example.com", member.get("email"));
		assertEquals("13800000003", member.get("tel"));
		assertEquals(member.get("id"), prefs().getString("uid", ""));
		assertEquals(member.get("id"), MyApplication.getInstance().uid);
		assertEquals("王五", MyApplication.getInstance().nickname);
		started(regist, MainTabActivity.class);
		assertTrue(regist.isFinishing());
	}

	/**
	 * An unknown address fails and sends nothing. A registered address gets a mail containing the
	 * stored password.
	 */
	@Test
	public void mailMyPassword() throws Exception {
		Login login = loginScreen();
		click(login, R.id.resetPwd);
		Intent intent = started(login, ResetPassword.class);
		ResetPassword reset = open(ResetPassword.class, intent);
		click(reset, R.id.sendButton);
		assertEquals("请输入注册时填写的邮箱地址", toast());
		type(reset, R.id.emailText, "nobody@example.com");
		clickUntilToast(reset, R.id.sendButton, "发送失败！");
		// The screen finishes even when sending fails.
		assertTrue(reset.isFinishing());
		assertTrue(server.store.where("mails", null, null).isEmpty());

		// The first instance has finished, so the same intent is opened again for the second try.
		reset = open(ResetPassword.class, intent);
		type(reset, R.id.emailText, "zhangsan@example.com");
		clickUntilToast(reset, R.id.sendButton, "密码已成功发送至您的验证邮箱，请注意查收！");
		Map<String, Object> mail = server.store.find("mails", "email", "zhangsan@example.com");
		assertTrue(mail.get("content").toString().contains("123456"));
		assertTrue(reset.isFinishing());
		// Only the successful request created a mail.
		assertFalse(server.store.where("mails", null, null).size() > 1);
	}
}
