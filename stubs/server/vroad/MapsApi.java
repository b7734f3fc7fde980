/*
 * Replacement for the app's backend server: the calls of the maps screens (report markers, traffic
 * lines, one-way signs), asking the way (questions and answers), and the old main screen (unread
 * count, weather, weekday, usage stats) and the survey.
 */
package vroad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MapsApi {

	static void register(final VroadServer s) {
		// every traffic report with a position, as a map marker: its title packs
		// "id&&district&&typename&&text&&addtime&&thumb" (line breaks as the two characters \n)
		s.on("map", "traffictext_list_map", r -> {
			List<Map<String, Object>> markers = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : s.store.where("traffic", null, null)) {
				Map<String, Object> marker = new HashMap<String, Object>();
				marker.put("id", row.get("id"));
				marker.put("longlat", str(row, "longlat"));
				marker.put("groupid", str(row, "groupid"));
				marker.put("typename", str(row, "typename"));
				marker.put("content", row.get("id") + "&&" + str(row, "district") + "&&" + str(row, "typename") + "&&"
						+ str(row, "title").replace("\n", "\\n") + "&&" + time(row.get("addtime")) + "&&" + str(row, "thumb"));
				markers.add(marker);
			}
			return markers;
		});
		// how many reports came in after lasttime (seconds)
		s.on("map", "traffictext_noread", r -> {
			long last = Long.parseLong(r.get("lasttime").isEmpty() ? "0" : r.get("lasttime"));
			int count = 0;
			for (Map<String, Object> row : s.store.where("traffic", null, null)) {
				if (str(row, "addtime").matches("\\d+") && Long.parseLong(str(row, "addtime")) > last) {
					count++;
				}
			}
			return String.valueOf(count);
		});
		// the congested (red) road sections: path = space-separated "lng,lat" points
		s.on("map", "trafficmap_red", r -> s.store.where("traffic_lines", "color", "red"));
		s.on("map", "trafficmap_one", r -> {
			Map<String, Object> line = s.store.find("traffic_lines", "id", r.get("id"));
			return line == null ? new HashMap<String, Object>() : line;
		});
		// one-way street signs: path "lng,lat", title (HTML), status 10..18 (the sign)
		s.on("map", "singlemarker_list", r -> s.store.where("single_markers", null, null));

		// asking the way: the questions, 10 a page, newest first, with the asker's name and avatar
		s.on("askway", "lists", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : VroadServer.Store.page(s.store.where("askways", null, null), r.getInt("page", 1), 10)) {
				rows.add(withMember(s, q));
			}
			return rows;
		});
		s.on("askway", "get_one", r -> {
			Map<String, Object> q = s.store.find("askways", "id", r.get("id"));
			return q == null ? new HashMap<String, Object>() : withMember(s, q);
		});
		// a question: text (title) and/or a voice clip; the asker's position is not sent
		s.on("askway", "save", r -> {
			if (r.get("title").isEmpty() && !r.files.containsKey("audio")) {
				return "fail";
			}
			Map<String, Object> q = new HashMap<String, Object>();
			q.put("uid", r.get("uid").isEmpty() ? "0" : r.get("uid"));
			q.put("title", r.get("title"));
			q.put("audio", r.get("audio"));
			q.put("audio_time", r.get("audio_time").isEmpty() ? "0" : r.get("audio_time"));
			q.put("longlat", "");
			q.put("comments", "0");
			s.store.insert("askways", q);
			return "ok";
		});
		s.on("askway", "answer_list_askid", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> answers = s.store.where("askway_answers", "askway_id", r.get("askid"));
			for (Map<String, Object> a : VroadServer.Store.page(answers, r.getInt("page", 1), 10)) {
				rows.add(withMember(s, a));
			}
			return rows;
		});
		// an answer: text (content) and/or a voice clip; the question's answer count goes up
		s.on("askway", "answer_save", r -> {
			Map<String, Object> q = s.store.find("askways", "id", r.get("askway_id"));
			if (q == null || (r.get("content").isEmpty() && !r.files.containsKey("audio"))) {
				return "fail";
			}
			Map<String, Object> a = new HashMap<String, Object>();
			a.put("askway_id", q.get("id"));
			a.put("uid", r.get("uid").isEmpty() ? "0" : r.get("uid"));
			a.put("content", r.get("content"));
			a.put("audio", r.get("audio"));
			a.put("audio_time", r.get("audio_time").isEmpty() ? "0" : r.get("audio_time"));
			s.store.insert("askway_answers", a);
			q.put("comments", String.valueOf(Integer.parseInt(str(q, "comments")) + 1));
			return "ok";
		});

		// today's weather in Nanning (the latest row)
		s.on("api", "weather", r -> {
			Map<String, Object> w = s.store.find("weather", null, null);
			return w == null ? new HashMap<String, Object>() : w;
		});
		s.on("api", "weekday", r -> new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date()));
		// usage stats and survey answers are stored as posted
		s.on("stat", "base_save", r -> {
			s.store.insert("stats", new HashMap<String, Object>(r.p));
			return "ok";
		});
		s.on("api", "getPost", r -> {
			s.store.insert("surveys", new HashMap<String, Object>(r.p));
			return "ok";
		});
	}

	/** The row with its author's nickname and avatar ("游客" and none for a guest). */
	private static Map<String, Object> withMember(VroadServer s, Map<String, Object> row) {
		Map<String, Object> out = new HashMap<String, Object>(row);
		Map<String, Object> member = s.store.find("members", "id", str(row, "uid"));
		out.put("nickname", member == null ? "游客" : member.get("nickname"));
		out.put("avatar", member == null ? "" : str(member, "avatar"));
		out.put("addtime", time(row.get("addtime")));
		return out;
	}

	private static String str(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v == null ? "" : v.toString();
	}

	/** Seconds as "MM-dd HH:mm" (Beijing time); other text as it is. */
	private static String time(Object addtime) {
		String t = addtime == null ? "" : addtime.toString();
		if (!t.matches("\\d+")) {
			return t;
		}
		return VroadServer.time("MM-dd HH:mm", t);
	}
}
