/*
 * Replacement for the app's backend server: the calls the start makes (push tags, login count, notice).
 */
package vroad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CoreApi {

	static void register(final VroadServer s) {
		// every chat group's push tag
		s.on("groups", "tag_list", r -> {
			List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> group : s.store.where("groups", null, null)) {
				Map<String, Object> tag = new HashMap<String, Object>();
				tag.put("group_tag", group.get("group_tag"));
				tags.add(tag);
			}
			return tags;
		});
		s.on("member", "update_logincount", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			if (member == null) {
				return "error";
			}
			Object count = member.get("logincount");
			member.put("logincount", String.valueOf(count == null ? 1 : Integer.parseInt(count.toString()) + 1));
			return "ok";
		});
		// the newest release: its number as text, or, when the app posts its own version, the
		// newest release's version and message if it differs from the app's (nothing otherwise)
		s.on("api", "version", r -> {
			Map<String, Object> newest = s.store.find("versions", null, null);
			if (!r.p.containsKey("version")) {
				return newest.get("version");
			}
			return newest.get("version").equals(r.get("version")) ? "" : newest;
		});
		// the newest notice's text
		s.on("api", "notice_one", r -> {
			Map<String, Object> notice = s.store.find("notices", null, null);
			return notice == null ? "" : notice.get("content");
		});
	}
}
