/*
 * Replacement for the app's backend server: the calls of the account screens.
 */
package vroad;

import java.util.HashMap;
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
	}

	static Map<String, Object> error(int code) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("error_code", code);
		return answer;
	}
}
