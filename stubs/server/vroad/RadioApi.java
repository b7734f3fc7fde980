/*
 * Replacement for the app's backend server: the calls of the radio screens. Tables: "radios"
 * (stations), "radio_stats" and "radio_plays" (what the station screen records), "guestbook"
 * (station messages), "audios" (the hosts' programmes; their files under files/radio/), "favorites"
 * (liked hosts, type "0", and saved programmes, type "1"), "stars" (programme ratings). Hosts are
 * rows of "members" marked "zhubo": "1", with a "content" (introduction), "backgroundpic" (comma-separated
 * paths), their chat group's "groupid" (or "0"), "group_tag" and "groupname".
 */
package vroad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RadioApi {

	static final int PAGE = 10;

	static void register(final VroadServer s) {
		// the stations, in their fixed order
		s.on("api", "radio_list", r -> {
			List<Map<String, Object>> stations = s.store.where("radios", null, null);
			java.util.Collections.reverse(stations);
			return stations;
		});
		// a station was tuned in: where and by whom
		s.on("api", "stat_radio_save", r -> {
			s.store.insert("radio_stats", row("radio", r.get("radio"), "uid", r.get("uid"), "city", r.get("city"),
					"district", r.get("district"), "lnglat", r.get("lnglat")));
			return "ok";
		});
		s.on("stat", "radios", r -> {
			s.store.insert("radio_plays", row("uid", r.get("uid"), "radio_id", r.get("radio_id")));
			return "ok";
		});
		// a station's messages, newest first, with the writer's name and avatar
		s.on("api", "guestbook_list", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : VroadServer.Store.page(s.store.where("guestbook", "radio", r.get("radio")),
					r.getInt("page", 1), PAGE)) {
				Map<String, Object> member = s.store.find("members", "id", String.valueOf(m.get("uid")));
				Map<String, Object> row = new HashMap<String, Object>(m);
				row.put("nickname", member == null ? "" : member.get("nickname"));
				row.put("avatar", member == null ? "" : member.get("avatar"));
				row.put("addtime", VroadServer.time("MM-dd HH:mm", m.get("addtime")));
				rows.add(row);
			}
			return rows;
		});
		// a member's message to a station: "ok" once stored
		s.on("api", "guestbook_save", r -> {
			if (s.store.find("members", "id", r.get("uid")) == null || r.get("content").trim().isEmpty()) {
				return "error";
			}
			s.store.insert("guestbook", row("uid", r.get("uid"), "radio", r.get("radio"), "content", r.get("content"),
					"audio", "", "audio_time", "0"));
			return "ok";
		});
		// a host's profile; favorite tells whether member mid likes the host
		s.on("audio", "zhubo_info", r -> {
			Map<String, Object> host = host(s, r.get("zid"));
			if (host == null) {
				return new HashMap<String, Object>();
			}
			List<String> pics = new ArrayList<String>();
			for (String pic : String.valueOf(host.get("backgroundpic")).split(",")) {
				if (!pic.isEmpty() && !"null".equals(pic)) {
					pics.add(VroadServer.url(pic));
				}
			}
			return row("id", host.get("id"), "nickname", host.get("nickname"), "avatar", VroadServer.url(host.get("avatar")),
					"content", host.get("content"), "backgroundpic", String.join(",", pics),
					"favorite", hostLike(s, r.get("mid"), r.get("zid")) == null ? "0" : "1",
					"favoritenum", String.valueOf(hostLikes(s, r.get("zid")).size()));
		});
		// a host's programmes: by plays, newest first, or in the host's own order
		s.on("audio", "audio_hot", r -> programmes(s, r, "playtimes"));
		s.on("audio", "audio_time", r -> programmes(s, r, "addtime"));
		s.on("audio", "audio_sort", r -> programmes(s, r, "sort"));
		// one more play of a programme
		s.on("audio", "audio_plus", r -> {
			Map<String, Object> audio = s.store.find("audios", "id", r.get("id"));
			if (audio == null) {
				return status("1", "节目不存在");
			}
			audio.put("playtimes", String.valueOf(Integer.parseInt(audio.get("playtimes").toString()) + 1));
			return status("0", "");
		});
		s.on("audio", "audio_info", r -> {
			Map<String, Object> audio = s.store.find("audios", "id", r.get("id"));
			return audio == null ? status("1", "节目不存在") : programme(audio);
		});
		// member mid likes host zid
		s.on("audio", "favorite_add", r -> {
			Map<String, Object> host = host(s, r.get("zid"));
			if (s.store.find("members", "id", r.get("mid")) == null || host == null) {
				return status("1", "请先登录");
			}
			if (hostLike(s, r.get("mid"), r.get("zid")) == null) {
				s.store.insert("favorites", favorite(r.get("mid"), host, null));
			}
			return status("0", "");
		});
		s.on("audio", "favorite_delete", r -> {
			Map<String, Object> like = hostLike(s, r.get("mid"), r.get("zid"));
			if (like == null) {
				return status("1", "没有关注");
			}
			s.store.delete("favorites", like.get("id").toString());
			return status("0", "");
		});
		// member mid saves programme audio_id
		s.on("audio", "fav_audio_add", r -> {
			Map<String, Object> audio = s.store.find("audios", "id", r.get("audio_id"));
			if (s.store.find("members", "id", r.get("mid")) == null || audio == null) {
				return status("1", "请先登录，");
			}
			for (Map<String, Object> fav : s.store.where("favorites", "mid", r.get("mid"))) {
				if (r.get("audio_id").equals(fav.get("audio_id"))) {
					return status("1", "已经收藏过了，");
				}
			}
			s.store.insert("favorites", favorite(r.get("mid"), host(s, audio.get("uid").toString()), audio));
			return status("0", "");
		});
		// member mid rates programme music_id of host zid
		s.on("audio", "add_star", r -> {
			if (s.store.find("members", "id", r.get("mid")) == null
					|| s.store.find("audios", "id", r.get("music_id")) == null) {
				return status("1", "请先登录");
			}
			s.store.insert("stars", row("mid", r.get("mid"), "zid", r.get("zid"), "music_id", r.get("music_id"),
					"star", r.get("star")));
			return row("status", "0");
		});
		// hosts whose name and programmes whose title hold the keywords, as favorites-shaped rows
		s.on("audio", "search", r -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			String key = r.get("keywords").trim();
			if (key.isEmpty()) {
				return found;
			}
			for (Map<String, Object> host : s.store.where("members", null, null)) {
				if ("1".equals(host.get("zhubo")) && host.get("nickname").toString().contains(key)) {
					found.add(withUrls(favorite("", host, null)));
				}
			}
			for (Map<String, Object> audio : s.store.where("audios", null, null)) {
				if (audio.get("title").toString().contains(key)) {
					found.add(withUrls(favorite("", host(s, audio.get("uid").toString()), audio)));
				}
			}
			return found;
		});
	}

	/** One page of host uid's programmes, ordered by the key (playtimes or addtime descending, sort ascending). */
	private static List<Map<String, Object>> programmes(VroadServer s, VroadServer.Req r, final String key) {
		List<Map<String, Object>> audios = s.store.where("audios", "uid", r.get("uid"));
		audios.sort((a, b) -> {
			long x = Long.parseLong(a.get(key).toString()), y = Long.parseLong(b.get(key).toString());
			return "sort".equals(key) ? Long.compare(x, y) : Long.compare(y, x);
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> audio : VroadServer.Store.page(audios, r.getInt("page", 1), PAGE)) {
			rows.add(programme(audio));
		}
		return rows;
	}

	/** A programme as the app reads it: its file and picture as URLs. */
	private static Map<String, Object> programme(Map<String, Object> audio) {
		Map<String, Object> row = new HashMap<String, Object>(audio);
		row.put("path", VroadServer.url(audio.get("path")));
		row.put("thumb", VroadServer.url(audio.get("thumb")));
		return row;
	}

	/**
	 * A "favorites" row of member mid: a liked host (type "0": title = nickname, url "", thumb = avatar) or,
	 * given the audio, a saved programme (type "1", audio_id, its title, url = file path, thumb); both with
	 * the host's zid, nickname, group_id and group_tag. url and thumb are paths under /vroad/.
	 */
	static Map<String, Object> favorite(String mid, Map<String, Object> host, Map<String, Object> audio) {
		Map<String, Object> fav = row("mid", mid, "type", audio == null ? "0" : "1", "zid", host.get("id"),
				"nickname", host.get("nickname"), "group_id", host.get("groupid"), "group_tag", host.get("group_tag"));
		if (audio == null) {
			fav.putAll(row("title", host.get("nickname"), "url", "", "thumb", host.get("avatar")));
		} else {
			fav.putAll(row("audio_id", audio.get("id"), "title", audio.get("title"), "url", audio.get("path"),
					"thumb", audio.get("thumb")));
		}
		return fav;
	}

	/** A favorites-shaped row as the app reads it: url (when set) and thumb as URLs. */
	static Map<String, Object> withUrls(Map<String, Object> fav) {
		Map<String, Object> row = new HashMap<String, Object>(fav);
		if (!"".equals(fav.get("url"))) {
			row.put("url", VroadServer.url(fav.get("url")));
		}
		row.put("thumb", VroadServer.url(fav.get("thumb")));
		return row;
	}

	/** Member zid when it is a host (zhubo "1"), else null. */
	private static Map<String, Object> host(VroadServer s, String zid) {
		Map<String, Object> host = s.store.find("members", "id", zid);
		return host != null && "1".equals(host.get("zhubo")) ? host : null;
	}

	private static Map<String, Object> hostLike(VroadServer s, String mid, String zid) {
		for (Map<String, Object> fav : hostLikes(s, zid)) {
			if (mid.equals(fav.get("mid"))) {
				return fav;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> hostLikes(VroadServer s, String zid) {
		List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> fav : s.store.where("favorites", "zid", zid)) {
			if ("0".equals(fav.get("type"))) {
				likes.add(fav);
			}
		}
		return likes;
	}

	private static Map<String, Object> status(String status, String msg) {
		return msg.isEmpty() ? row("status", status) : row("status", status, "msg", msg);
	}

	private static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i].toString(), pairs[i + 1]);
		}
		return row;
	}
}
