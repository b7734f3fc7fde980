/*
 * Replacement for the app's backend server: the calls of the official notices, a user's page, the
 * report list and private letters. Official notices are TrafficApi's table "officials"; the comments
 * on them live in "official_comments" (rows shaped like "comments", without tid); private letters in
 * "messages" (id, from_uid, to_uid, title, audio, audio_time, addtime). The report list shows the
 * reports ("traffic") that members reported as abuse (TrafficApi's "reports", type "3"). Times are
 * answered as "yyyy-MM-dd HH:mm", file paths relative to /vroad/ (member_thumb as a URL).
 */
package vroad;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OfficialApi {

	static void register(final VroadServer s) {
		// official notices, newest first, a page at a time
		s.on("map", "official_list", r -> TrafficApi.shown(VroadServer.Store.page(s.store.where("officials", null, null),
				r.getInt("page", 1), TrafficApi.PAGE)));
		// comments on the official notices, newest first
		s.on("api", "comment_list", r -> TrafficApi.shown(VroadServer.Store.page(
				s.store.where("official_comments", null, null), r.getInt("page", 1), TrafficApi.PAGE)));
		// a member's comment on the official notices: words, a voice clip, or both
		s.on("api", "official_comment_save", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			String audio = r.files.containsKey("audio") ? r.files.get("audio") : "";
			if (member == null) {
				return TrafficApi.error(1);
			}
			if (r.get("content").trim().isEmpty() && audio.isEmpty()) {
				return TrafficApi.error(2);
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("uid", member.get("id"));
			c.put("nickname", member.get("nickname"));
			c.put("avatar", member.get("avatar"));
			c.put("content", r.get("content"));
			c.put("audio", audio);
			c.put("audio_time", audio.isEmpty() ? "" : r.get("audio_time"));
			s.store.insert("official_comments", c);
			return "ok";
		});
		// a member deletes one of their own comments
		s.on("api", "official_comment_del", r -> {
			Map<String, Object> c = s.store.find("official_comments", "id", r.get("comment_id"));
			if (c == null || !c.get("uid").equals(r.get("uid"))) {
				return TrafficApi.error(1);
			}
			s.store.delete("official_comments", r.get("comment_id"));
			return "ok";
		});
		// what member mid saved on the radio (liked hosts, programmes), newest first
		s.on("audio", "favorite_list", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> fav : VroadServer.Store.page(s.store.where("favorites", "mid", r.get("mid")),
					r.getInt("page", 1), TrafficApi.PAGE)) {
				rows.add(RadioApi.withUrls(fav));
			}
			return rows;
		});
		// reports that were reported as abuse, the latest reported first
		s.on("map", "report_list", r -> TrafficApi.shown(VroadServer.Store.page(reported(s), r.getInt("page", 1),
				TrafficApi.PAGE)));
		// a reported report is deleted, with its comments and the abuse reports on it
		s.on("map", "delete_report", r -> {
			Map<String, Object> t = null;
			for (Map<String, Object> one : reported(s)) {
				if (one.get("id").equals(r.get("id"))) {
					t = one;
				}
			}
			if (t == null) {
				return "fail";
			}
			s.store.delete("traffic", r.get("id"));
			for (Map<String, Object> c : s.store.where("comments", "tid", r.get("id"))) {
				s.store.delete("comments", c.get("id").toString());
			}
			for (Map<String, Object> report : s.store.where("reports", "report_id", r.get("id"))) {
				s.store.delete("reports", report.get("id").toString());
			}
			return "ok";
		});
		// member uid's conversations, a page at a time: the latest letter with each partner, newest
		// first, under the partner's name and avatar
		s.on("api", "message_list", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			List<String> partners = new ArrayList<String>();
			for (Map<String, Object> m : s.store.where("messages", null, null)) {
				String partner = r.get("uid").equals(m.get("from_uid")) ? m.get("to_uid").toString()
						: r.get("uid").equals(m.get("to_uid")) ? m.get("from_uid").toString() : null;
				if (partner != null && !partners.contains(partner)) {
					partners.add(partner);
					Map<String, Object> member = s.store.find("members", "id", partner);
					Map<String, Object> row = TrafficApi.shown(m);
					row.put("from_uid", partner);
					row.put("nickname", member == null ? "" : member.get("nickname"));
					row.put("avatar", member == null ? "" : member.get("avatar"));
					rows.add(row);
				}
			}
			return VroadServer.Store.page(rows, r.getInt("page", 1), TrafficApi.PAGE);
		});
		// the letters between two members, a page at a time from the newest, each page oldest first;
		// member_thumb is the sender's avatar URL
		s.on("api", "message_p2p_list", r -> {
			List<Map<String, Object>> letters = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.store.where("messages", null, null)) {
				if (r.get("from_uid").equals(m.get("from_uid")) && r.get("to_uid").equals(m.get("to_uid"))
						|| r.get("from_uid").equals(m.get("to_uid")) && r.get("to_uid").equals(m.get("from_uid"))) {
					letters.add(m);
				}
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : VroadServer.Store.page(letters, r.getInt("page", 1), TrafficApi.PAGE)) {
				Map<String, Object> row = TrafficApi.shown(m);
				Map<String, Object> sender = s.store.find("members", "id", m.get("from_uid").toString());
				String avatar = sender == null ? "" : sender.get("avatar").toString();
				row.put("member_thumb", avatar.isEmpty() ? "" : VroadServer.url(avatar));
				rows.add(0, row);
			}
			return rows;
		});
		// a letter from one member to another: words, a voice clip, or both
		s.on("api", "message_save", r -> {
			String audio = r.files.containsKey("audio") ? r.files.get("audio") : "";
			if (r.get("title").trim().isEmpty() && audio.isEmpty()) {
				return "content_null";
			}
			if (s.store.find("members", "id", r.get("from_uid")) == null
					|| s.store.find("members", "id", r.get("to_uid")) == null) {
				return "fail";
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("from_uid", r.get("from_uid"));
			m.put("to_uid", r.get("to_uid"));
			m.put("title", r.get("title"));
			m.put("audio", audio);
			m.put("audio_time", audio.isEmpty() ? "" : r.get("audio_time"));
			s.store.insert("messages", m);
			return "ok";
		});
	}

	/** Reports with an abuse report on them (type "3", naming the report and its poster), latest reported first. */
	private static List<Map<String, Object>> reported(VroadServer s) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> report : s.store.where("reports", "type", "3")) {
			Map<String, Object> t = s.store.find("traffic", "id", report.get("report_id").toString());
			if (t != null && t.get("uid").equals(report.get("publisher")) && !rows.contains(t)) {
				rows.add(t);
			}
		}
		return rows;
	}
}
