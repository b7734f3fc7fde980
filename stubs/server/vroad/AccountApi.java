/*
 * Replacement for the app's backend server: the calls of the account screens (table "members",
 * mails it would send in "mails", crash reports in "errors").
 */
package vroad;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class AccountApi {

	static void register(final VroadServer s) {
		// a member's new avatar: stored, and its URL answered as msg
		s.on("member", "avatar_save", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			String path = r.files.get("avatar");
			if (member == null || path == null) {
				return error(1);
			}
			member.put("avatar", path);
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("msg", VroadServer.url(path));
			return answer;
		});
		// the member with this name and password
		s.on("api", "check_login", r -> {
			Map<String, Object> member = s.store.find("members", "username", r.get("username"));
			if (member == null || !r.get("password").equals(member.get("password"))) {
				return error(1);
			}
			return shown(member);
		});
		// a new member, unless the name is taken
		s.on("member", "regist", r -> {
			if (s.store.find("members", "username", r.get("username")) != null) {
				return error(1);
			}
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "username", "password", "nickname", "email", "tel" }) {
				member.put(key, r.get(key));
			}
			member.put("avatar", "");
			member.put("sign", "");
			member.put("catid", "1");
			member.put("groupid", "1");
			member.put("logincount", "0");
			return shown(s.store.insert("members", member));
		});
		// mails the password to the member with this address
		s.on("member", "find_password", r -> {
			Map<String, Object> member = s.store.find("members", "email", r.get("email"));
			if (member == null) {
				return "error";
			}
			Map<String, Object> mail = new LinkedHashMap<String, Object>();
			mail.put("email", r.get("email"));
			mail.put("title", "微路密码");
			mail.put("content", member.get("username") + "，您的微路密码是：" + member.get("password"));
			s.store.insert("mails", mail);
			return "ok";
		});
		s.on("api", "member_password_save", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			if (member == null || !r.get("old_password").equals(member.get("password"))) {
				return "error";
			}
			member.put("password", r.get("new_password"));
			return "ok";
		});
		s.on("api", "member_one", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			return member == null ? new HashMap<String, Object>() : shown(member);
		});
		s.on("member", "get_one", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			return member == null ? "" : shown(member);
		});
		// the profile: error 3 for no such member, 2 for an address another member has
		s.on("member", "update", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			if (member == null) {
				return error(3);
			}
			Map<String, Object> other = s.store.find("members", "email", r.get("email"));
			if (other != null && other != member && !r.get("email").isEmpty()) {
				return error(2);
			}
			for (String key : new String[] { "nickname", "email", "sign", "tel" }) {
				member.put(key, r.get(key));
			}
			return "ok";
		});
		s.on("api", "member_nickname_save", r -> save(s, r, "nickname"));
		s.on("api", "member_sign_save", r -> save(s, r, "sign"));
		// a crash report
		s.on("api", "save_error", r -> {
			Map<String, Object> report = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "catid", "uid", "phone", "content" }) {
				report.put(key, r.get(key));
			}
			s.store.insert("errors", report);
			return "ok";
		});
	}

	private static String save(VroadServer s, VroadServer.Req r, String key) {
		Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
		if (member == null) {
			return "error";
		}
		member.put(key, r.get(key));
		return "ok";
	}

	/** The member as the app is shown it: every field but the password. */
	private static Map<String, Object> shown(Map<String, Object> member) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(member);
		copy.remove("password");
		return copy;
	}

	static Map<String, Object> error(int code) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("error_code", code);
		return answer;
	}
}
