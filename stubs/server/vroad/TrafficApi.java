/*
 * Replacement for the app's backend server: the calls of the traffic screens. Reports live in table
 * "traffic", their comments in "comments", official notices in "officials", abuse reports in
 * "reports". Times are stored in seconds and answered as "yyyy-MM-dd HH:mm"; file paths are answered
 * relative to /vroad/ (the app puts its server root in front).
 */
package vroad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TrafficApi {

	static final int PAGE = 10;

	static void register(final VroadServer s) {
		// reports newest first, a page at a time; by category, by street (the stored street starts
		// with the road, then the direction) and by group
		s.on("map", "traffictext_list", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : s.store.where("traffic", null, null)) {
				if ((r.get("category").isEmpty() || r.get("category").equals(t.get("category")))
						&& String.valueOf(t.get("street")).contains(r.get("street"))
						&& (r.getInt("groupid", 0) == 0 || r.get("groupid").equals(t.get("groupid")))) {
					rows.add(t);
				}
			}
			return shown(VroadServer.Store.page(rows, r.getInt("page", 1), PAGE));
		});
		// one member's reports
		s.on("map", "traffic_uid", r -> shown(VroadServer.Store.page(s.store.where("traffic", "uid", r.get("uid")),
				r.getInt("page", 1), PAGE)));
		// one report
		s.on("map", "traffictext_one", r -> {
			Map<String, Object> t = s.store.find("traffic", "id", r.get("id"));
			return t == null ? new HashMap<String, Object>() : shown(t);
		});
		// a new report of a member, with its voice clip and photo; one with no words, voice or photo
		// is refused
		s.on("map", "traffictext_save", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			String audio = r.files.containsKey("audio") ? r.files.get("audio") : "";
			String thumb = r.files.containsKey("thumb") ? r.files.get("thumb") : "";
			if (member == null) {
				return error(1);
			}
			if (r.get("title").trim().isEmpty() && audio.isEmpty() && thumb.isEmpty()) {
				return error(2);
			}
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "uid", "category", "groupid", "client", "longlat", "district", "street",
					"typename", "title" }) {
				t.put(key, r.get(key));
			}
			t.put("nickname", member.get("nickname"));
			t.put("avatar", member.get("avatar"));
			t.put("audio", audio);
			t.put("audio_time", audio.isEmpty() ? "" : r.get("audio_time"));
			t.put("thumb", thumb);
			t.put("comments", "0");
			s.store.insert("traffic", t);
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("id", t.get("id"));
			return answer;
		});
		// a member deletes one of their own reports, and its comments with it
		s.on("map", "traffictext_delete", r -> {
			Map<String, Object> t = s.store.find("traffic", "id", r.get("id"));
			if (t == null || !t.get("uid").equals(r.get("uid"))) {
				return error(1);
			}
			s.store.delete("traffic", r.get("id"));
			for (Map<String, Object> c : s.store.where("comments", "tid", r.get("id"))) {
				s.store.delete("comments", c.get("id").toString());
			}
			return "ok";
		});
		// the newest official notice
		s.on("map", "official_lastone", r -> {
			Map<String, Object> o = s.store.find("officials", null, null);
			return o == null ? new HashMap<String, Object>() : shown(o);
		});
		// a report's comments, newest first (page 1 when no page is asked)
		s.on("api", "comment_list_tid", r -> shown(VroadServer.Store.page(s.store.where("comments", "tid", r.get("tid")),
				r.getInt("page", 1), PAGE)));
		// a member's comment on a report: stored, and counted on the report
		s.on("api", "comment_save", r -> {
			Map<String, Object> member = s.store.find("members", "id", r.get("uid"));
			Map<String, Object> t = s.store.find("traffic", "id", r.get("traffic_id"));
			if (member == null || t == null || r.get("content").trim().isEmpty()) {
				return "fail";
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("tid", t.get("id"));
			c.put("uid", member.get("id"));
			c.put("nickname", member.get("nickname"));
			c.put("avatar", member.get("avatar"));
			c.put("content", r.get("content"));
			c.put("audio", "");
			c.put("audio_time", "");
			s.store.insert("comments", c);
			t.put("comments", String.valueOf(Integer.parseInt(t.get("comments").toString()) + 1));
			return "ok";
		});
		// an abuse report on something shown in the app
		s.on("report", "index", r -> {
			if (r.get("title").trim().isEmpty()) {
				return "fail";
			}
			Map<String, Object> report = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "report_id", "publisher", "reporter", "title", "type" }) {
				report.put(key, r.get(key));
			}
			s.store.insert("reports", report);
			return "ok";
		});
	}

	/** Rows as the app reads them: addtime as date and time. */
	static List<Map<String, Object>> shown(List<Map<String, Object>> rows) {
		List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			answer.add(shown(row));
		}
		return answer;
	}

	static Map<String, Object> shown(Map<String, Object> row) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>(row);
		answer.put("addtime", VroadServer.time("yyyy-MM-dd HH:mm", row.get("addtime")));
		return answer;
	}

	static Map<String, Object> error(int code) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("error_code", code);
		return answer;
	}
}
