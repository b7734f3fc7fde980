/*
 * Replacement for the app's backend server: the calls of the chat screens. Tables: "groups" (chat
 * groups: type "" = a host's group, "url" = a web page, "private" = made by a user, anything else
 * = a public group), "group_chats" (their messages), "talks" (messages of the older talk API:
 * public rooms, keyed by type, and private chats, keyed by to_uid), "weixin_menus" and
 * "weixin_values" (the WeChat-style menu of a group and the answers of its click entries),
 * "home_groups" (the station groups the home screen lists, by title, in its order) and host
 * members ("members" rows with the groupname they host in).
 */
package vroad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class TalkApi {

	static final int PAGE = 20;

	static void register(final VroadServer s) {
		// the chat groups on the talk tab: public ones, and private ones that are approved or the user's own
		s.on("groups", "list_home", r -> {
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> group : s.store.where("groups", null, null)) {
				if (!"private".equals(group.get("type")) || "1".equals(group.get("status"))
						|| r.get("uid").equals(group.get("uid"))) {
					Map<String, Object> row = group(group);
					List<Map<String, Object>> chats = s.store.where("group_chats", "groupid", "" + group.get("id"));
					if (!chats.isEmpty()) {
						row.put("last_title", summary(chats.get(0)));
						row.put("last_time", time(chats.get(0).get("addtime")));
					}
					groups.add(row);
				}
			}
			return groups;
		});
		s.on("groups", "detail", r -> {
			Map<String, Object> group = s.store.find("groups", "id", r.get("id"));
			return group == null ? new HashMap<String, Object>() : group(group);
		});
		// a user applies for a private group; it waits (status 0) until approved
		s.on("groups", "apply_group", r -> {
			if (s.store.find("members", "id", r.get("uid")) == null || r.get("title").isEmpty()) {
				return status("1", "0");
			}
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			group.put("uid", r.get("uid"));
			group.put("title", r.get("title"));
			group.put("description", r.get("description"));
			group.put("type", "private");
			group.put("status", "0");
			group.put("url", "");
			group.put("keywords", "");
			group.put("content", "");
			group.put("thumb", r.files.containsKey("thumb") ? r.files.get("thumb") : "");
			s.store.insert("groups", group);
			group.put("group_tag", "group_" + group.get("id"));
			return status("0", "" + group.get("id"));
		});
		// only the private group's maker deletes it
		s.on("groups", "del_group", r -> {
			Map<String, Object> group = s.store.find("groups", "id", r.get("id"));
			if (group == null || !"private".equals(group.get("type")) || !r.get("uid").equals(group.get("uid"))) {
				return status("1", r.get("id"));
			}
			s.store.delete("groups", r.get("id"));
			return status("0", r.get("id"));
		});
		// a group's messages, a page of the newest first, each page oldest at the top
		s.on("groups", "chats_list", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> chat : page(s.store.where("group_chats", "groupid", r.get("groupid")), r)) {
				rows.add(groupChat(s, chat));
			}
			return rows;
		});
		// a message to a group: text (title), a voice clip (audio, audio_time) or a picture (thumb)
		s.on("groups", "chats_save", r -> {
			if (s.store.find("members", "id", r.get("uid")) == null || s.store.find("groups", "id", r.get("groupid")) == null
					|| (r.get("title").isEmpty() && !r.files.containsKey("audio") && !r.files.containsKey("thumb"))) {
				return status("1", "0");
			}
			Map<String, Object> chat = message(r);
			chat.put("groupid", r.get("groupid"));
			chat.put("uid", r.get("uid"));
			s.store.insert("group_chats", chat);
			Map<String, Object> answer = status("0", "" + chat.get("id"));
			answer.put("msg", url(chat.get("thumb")));
			answer.put("addtime", time(chat.get("addtime")));
			return answer;
		});
		s.on("groups", "chats_delete", r -> status(s.store.delete("group_chats", r.get("id")) ? "0" : "1", r.get("id")));
		// a group message with its group's values, which the group's room needs when a notification opens it
		s.on("groups", "chats_detail", r -> {
			Map<String, Object> chat = s.store.find("group_chats", "id", r.get("id"));
			if (chat == null) {
				return new HashMap<String, Object>();
			}
			Map<String, Object> row = groupChat(s, chat);
			Map<String, Object> group = s.store.find("groups", "id", "" + chat.get("groupid"));
			row.put("group_tag", group == null ? "" : group.get("group_tag"));
			row.put("host_id", group == null ? "" : group.get("uid"));
			row.put("host_name", group == null ? "" : group.get("title"));
			return row;
		});
		s.on("talk", "group_detail", r -> {
			Map<String, Object> chat = s.store.find("group_chats", "id", r.get("id"));
			return chat == null ? new HashMap<String, Object>() : groupChat(s, chat);
		});

		// the station groups of the home screen, in its rows' order: each group's last message, its time and how many it holds
		s.on("talk", "home", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> home : ordered(s.store.where("home_groups", null, null))) {
				Map<String, Object> group = s.store.find("groups", "title", "" + home.get("title"));
				List<Map<String, Object>> chats = group == null ? new ArrayList<Map<String, Object>>()
						: s.store.where("group_chats", "groupid", "" + group.get("id"));
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("last_title", chats.isEmpty() ? "" : summary(chats.get(0)));
				row.put("last_time", chats.isEmpty() ? "" : time(chats.get(0).get("addtime")));
				row.put("count", String.valueOf(chats.size()));
				rows.add(row);
			}
			return rows;
		});

		// a private conversation between from_uid and to_uid
		s.on("chat", "chat_list", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> both = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> talk : s.store.where("talks", null, null)) {
				if (pair(talk, r.get("from_uid"), r.get("to_uid")) || pair(talk, r.get("to_uid"), r.get("from_uid"))) {
					both.add(talk);
				}
			}
			for (Map<String, Object> talk : page(both, r)) {
				rows.add(talk(s, talk));
			}
			return rows;
		});
		s.on("chat", "chat_save", r -> {
			if (s.store.find("members", "id", r.get("from_uid")) == null || s.store.find("members", "id", r.get("to_uid")) == null
					|| (r.get("title").isEmpty() && !r.files.containsKey("audio") && !r.files.containsKey("thumb"))) {
				return AccountApi.error(1);
			}
			Map<String, Object> talk = message(r);
			talk.put("uid", r.get("from_uid"));
			talk.put("to_uid", r.get("to_uid"));
			talk.put("type", "");
			s.store.insert("talks", talk);
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("id", talk.get("id"));
			answer.put("addtime", time(talk.get("addtime")));
			answer.put("content", r.files.containsKey("thumb") ? url(talk.get("thumb")) : talk.get("message"));
			return answer;
		});
		s.on("chat", "chat_detail", r -> {
			Map<String, Object> talk = s.store.find("talks", "id", r.get("id"));
			return talk == null ? new HashMap<String, Object>() : talk(s, talk);
		});
		// any message of the talk API, in both shapes (room and private)
		s.on("talk", "p2p_detail", r -> {
			Map<String, Object> talk = s.store.find("talks", "id", r.get("id"));
			if (talk == null) {
				return new HashMap<String, Object>();
			}
			Map<String, Object> row = talk(s, talk);
			row.putAll(room(s, talk));
			row.put("from_uid", "".equals(talk.get("to_uid")) ? "" : talk.get("uid"));
			return row;
		});
		s.on("talk", "p2p_delete", r -> s.store.delete("talks", r.get("id")) ? "ok" : AccountApi.error(1));

		// a public room (type) of the talk API: its messages and its group's picture and description
		s.on("api", "talk_list", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> room = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> talk : s.store.where("talks", "type", r.get("type"))) {
				if ("".equals(talk.get("to_uid"))) {
					room.add(talk);
				}
			}
			for (Map<String, Object> talk : page(room, r)) {
				rows.add(room(s, talk));
			}
			return rows;
		});
		s.on("api", "talk_save", r -> {
			if (s.store.find("members", "id", r.get("uid")) == null
					|| (r.get("message").isEmpty() && !r.files.containsKey("audio") && !r.files.containsKey("thumb"))) {
				return AccountApi.error(1);
			}
			Map<String, Object> talk = message(r);
			talk.put("message", r.get("message"));
			talk.put("uid", r.get("uid"));
			talk.put("to_uid", "");
			talk.put("type", r.get("type"));
			s.store.insert("talks", talk);
			return room(s, talk);
		});
		s.on("talk", "group", r -> {
			Map<String, Object> group = s.store.find("groups", "id", r.get("type"));
			if (group == null) {
				group = s.store.find("groups", "title", r.get("type"));
			}
			return group == null ? new HashMap<String, Object>() : group(group);
		});

		// the WeChat-style menu of a group: three buttons, each a leaf or with sub_button leaves
		s.on("weixin", "menu", r -> {
			JSONArray menu = new JSONArray();
			for (Map<String, Object> button : ordered(s.store.where("weixin_menus", "groupname", r.get("groupname")))) {
				if ("".equals(button.get("parent"))) {
					JSONObject json = leaf(button);
					JSONArray subs = new JSONArray();
					for (Map<String, Object> sub : ordered(s.store.where("weixin_menus", "parent", "" + button.get("id")))) {
						subs.put(leaf(sub));
					}
					if (subs.length() > 0) {
						json = new JSONObject().put("name", button.get("name")).put("sub_button", subs);
					}
					menu.put(json);
				}
			}
			return menu.length() == 0 ? "" : menu.toString();
		});
		// the answer of a click entry, as a chat row from the group
		s.on("weixin", "get_value", r -> {
			Map<String, Object> answer = new HashMap<String, Object>();
			for (Map<String, Object> value : s.store.where("weixin_values", "groupname", r.get("groupname"))) {
				if (r.get("key").equals(value.get("key"))) {
					Map<String, Object> group = s.store.find("groups", "title", r.get("groupname"));
					answer.put("id", value.get("id"));
					answer.put("uid", "0");
					answer.put("title", value.get("title"));
					answer.put("audio", "");
					answer.put("audio_time", "");
					answer.put("thumb", "");
					answer.put("truename", r.get("groupname"));
					answer.put("nickname", r.get("groupname"));
					answer.put("member_thumb", group == null ? "" : url(group.get("thumb")));
					answer.put("addtime", time(VroadServer.Store.now()));
				}
			}
			return answer;
		});
		// the hosts of a group (by its name), with each host's own group if they have one
		s.on("member", "list_by_groupname", r -> {
			List<Map<String, Object>> hosts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> member : ordered(s.store.where("members", "groupname", r.get("groupname")))) {
				Map<String, Object> own = null;
				for (Map<String, Object> group : s.store.where("groups", "uid", "" + member.get("id"))) {
					own = "".equals(group.get("type")) ? group : own;
				}
				Map<String, Object> host = new HashMap<String, Object>();
				host.put("id", member.get("id"));
				host.put("nickname", member.get("nickname"));
				host.put("avatar", url(member.get("avatar")));
				host.put("groupid", own == null ? "0" : own.get("id"));
				host.put("group_tag", own == null ? "" : own.get("group_tag"));
				hosts.add(host);
			}
			return hosts;
		});
	}

	// a new message's content: text, an uploaded voice clip with its length, an uploaded picture
	private static Map<String, Object> message(VroadServer.Req r) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("message", r.get("title"));
		row.put("audio", r.files.containsKey("audio") ? r.files.get("audio") : "");
		row.put("audio_time", r.files.containsKey("audio") ? r.get("audio_time") : "");
		row.put("thumb", r.files.containsKey("thumb") ? r.files.get("thumb") : "");
		return row;
	}

	private static Map<String, Object> group(Map<String, Object> group) {
		Map<String, Object> row = new HashMap<String, Object>(group);
		row.put("thumb", url(group.get("thumb")));
		row.put("url", url(group.get("url")));
		return row;
	}

	// a group message as the group rooms read it: absolute URLs, the sender's names and avatar
	private static Map<String, Object> groupChat(VroadServer s, Map<String, Object> chat) {
		Map<String, Object> member = member(s, chat.get("uid"));
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", chat.get("id"));
		row.put("groupid", chat.get("groupid"));
		row.put("uid", chat.get("uid"));
		row.put("title", chat.get("message"));
		row.put("audio", url(chat.get("audio")));
		row.put("audio_time", chat.get("audio_time"));
		row.put("thumb", url(chat.get("thumb")));
		row.put("addtime", time(chat.get("addtime")));
		row.put("nickname", member.get("nickname"));
		row.put("truename", member.containsKey("truename") ? member.get("truename") : member.get("nickname"));
		row.put("member_thumb", url(member.get("avatar")));
		return row;
	}

	// a private message as the private chat reads it
	private static Map<String, Object> talk(VroadServer s, Map<String, Object> talk) {
		Map<String, Object> member = member(s, talk.get("uid"));
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", talk.get("id"));
		row.put("from_uid", talk.get("uid"));
		row.put("to_uid", talk.get("to_uid"));
		row.put("title", talk.get("message"));
		row.put("audio", url(talk.get("audio")));
		row.put("audio_time", talk.get("audio_time"));
		row.put("thumb", url(talk.get("thumb")));
		row.put("addtime", time(talk.get("addtime")));
		row.put("nickname", member.get("nickname"));
		row.put("member_thumb", url(member.get("avatar")));
		return row;
	}

	// a public room's message as the rooms read it: paths relative to the server root
	private static Map<String, Object> room(VroadServer s, Map<String, Object> talk) {
		Map<String, Object> member = member(s, talk.get("uid"));
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", talk.get("id"));
		row.put("uid", talk.get("uid"));
		row.put("type", talk.get("type"));
		row.put("message", talk.get("message"));
		row.put("audio", talk.get("audio"));
		row.put("audio_time", talk.get("audio_time"));
		row.put("thumb", talk.get("thumb"));
		row.put("avatar", member.containsKey("avatar") ? member.get("avatar") : "");
		row.put("nickname", member.containsKey("nickname") ? member.get("nickname") : "");
		row.put("addtime", time(talk.get("addtime")));
		return row;
	}

	private static Map<String, Object> member(VroadServer s, Object uid) {
		Map<String, Object> member = s.store.find("members", "id", "" + uid);
		return member == null ? new HashMap<String, Object>() : member;
	}

	private static boolean pair(Map<String, Object> talk, String from, String to) {
		return from.equals(talk.get("uid")) && to.equals(talk.get("to_uid"));
	}

	// page r.page of the rows (newest first), turned oldest first for the chat screens
	private static List<Map<String, Object>> page(List<Map<String, Object>> newestFirst, VroadServer.Req r) {
		List<Map<String, Object>> page = VroadServer.Store.page(newestFirst, r.getInt("page", 1), PAGE);
		Collections.reverse(page);
		return page;
	}

	private static List<Map<String, Object>> ordered(List<Map<String, Object>> newestFirst) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(newestFirst);
		Collections.reverse(rows);
		return rows;
	}

	private static JSONObject leaf(Map<String, Object> button) throws Exception {
		JSONObject json = new JSONObject().put("name", button.get("name")).put("type", button.get("type"));
		return "view".equals(button.get("type")) ? json.put("url", url(button.get("url"))) : json.put("key", button.get("key"));
	}

	private static String summary(Map<String, Object> chat) {
		return !"".equals(chat.get("audio")) ? "[语音]" : !"".equals(chat.get("thumb")) ? "[图片]" : "" + chat.get("message");
	}

	private static Map<String, Object> status(String status, String id) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("status", status);
		answer.put("id", id);
		return answer;
	}

	// a stored path as a URL ("" stays ""; full URLs stay as they are)
	private static String url(Object path) {
		String p = path == null ? "" : path.toString();
		return p.isEmpty() || p.startsWith("http") ? p : VroadServer.url(p);
	}

	private static String time(Object seconds) {
		return VroadServer.time("yyyy-MM-dd HH:mm", seconds);
	}
}
