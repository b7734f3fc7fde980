/*
 * Replacement for the app's backend server: the calls of the news screens (news, the ASEAN news
 * "dm_news", their detail pages) and the Tencent Weibo sign-in page.
 */
package vroad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class NewsApi {

	/** Items shown in one row of a news list, and rows in one page. */
	static final int ROW = 4, PAGE = 4;

	static void register(final VroadServer s) {
		// the newest news item, with how many items came after lasttime
		s.on("news", "latest_one", r -> {
			List<Map<String, Object>> news = s.store.where("news", null, null);
			Map<String, Object> answer = new HashMap<String, Object>();
			if (news.isEmpty()) {
				return answer;
			}
			answer.putAll(news.get(0));
			answer.put("thumb", thumbUrl(news.get(0)));
			answer.put("count", countAfter(news, r.getInt("lasttime", 0)));
			return answer;
		});
		// the traffic tab's headline: the newest news item's title, as text
		s.on("api", "news_top", r -> {
			List<Map<String, Object>> news = s.store.where("news", null, null);
			return news.isEmpty() ? "" : "" + news.get(0).get("title");
		});
		// the ASEAN channel: whether it is on, its newest title and how many items came after lasttime
		s.on("dm_news", "latest_news_count", r -> {
			Map<String, Object> channel = s.store.find("dm_channel", null, null);
			List<Map<String, Object>> news = s.store.where("dm_news", null, null);
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("isuse", channel != null && "1".equals(channel.get("isuse")));
			answer.put("title", news.isEmpty() ? "" : news.get(0).get("title"));
			answer.put("num", countAfter(news, r.getInt("lasttime", 0)));
			return answer;
		});
		s.on("api", "news_list", r -> rows(s.store.where("news", null, null), r.getInt("page", 1)));
		s.on("dm_news", "dm_news_list", r -> rows(s.store.where("dm_news", null, null), r.getInt("page", 1)));
		// one item: title, content (HTML) and thumb (relative path)
		s.on("api", "news_detail", r -> {
			Map<String, Object> item = s.store.find("news", "id", r.get("id"));
			return item == null ? new HashMap<String, Object>() : item;
		});
		// the picture shown under a news item: its path relative to the server root
		s.on("api", "news_detail_bottompic", r -> {
			Map<String, Object> pic = s.store.find("news_bottompics", null, null);
			return pic == null ? "" : pic.get("path");
		});
		s.on("news", "detail", r -> page(s.store.find("news", "id", r.get("id"))));
		s.on("dm_news", "detail", r -> page(s.store.find("dm_news", "id", r.get("id"))));
		// Tencent Weibo sign-in (implicit grant): issues a token for the client and sends the
		// browser on to redirect_uri#access_token=...&expires_in=...&openid=...
		s.on("oauth", "authorize", r -> {
			if (r.get("client_id").isEmpty() || r.get("redirect_uri").isEmpty()
					|| !"token".equals(r.get("response_type"))) {
				return "<html><body>invalid request</body></html>";
			}
			Map<String, Object> token = new LinkedHashMap<String, Object>();
			token.put("client_id", r.get("client_id"));
			token.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			token.put("openid", UUID.nameUUIDFromBytes(r.get("client_id").getBytes("UTF-8")).toString()
					.replace("-", ""));
			token.put("expires_in", "604800");
			s.store.insert("oauth_tokens", token);
			String to = r.get("redirect_uri") + "#access_token=" + token.get("access_token") + "&expires_in="
					+ token.get("expires_in") + "&openid=" + token.get("openid");
			return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body>"
					+ "<script>location.replace(\"" + to + "\");</script></body></html>";
		});
	}

	private static String thumbUrl(Map<String, Object> item) {
		String thumb = String.valueOf(item.get("thumb"));
		return thumb.isEmpty() ? "" : VroadServer.url(thumb);
	}

	private static int countAfter(List<Map<String, Object>> items, long lasttime) {
		int count = 0;
		for (Map<String, Object> n : items) {
			if (Long.parseLong(n.get("addtime").toString()) > lasttime) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A page of list rows, newest first; a row holds up to four items as id1..4, title1..4 and
	 * thumb1..4 (relative paths) with the time of its first item. Titles and thumbs of missing
	 * items are "", their ids are left out.
	 */
	private static List<Map<String, Object>> rows(List<Map<String, Object>> items, int page) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = Math.max(page - 1, 0) * PAGE * ROW; i < items.size() && rows.size() < PAGE; i += ROW) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("time", VroadServer.time("MM月dd日 HH:mm", items.get(i).get("addtime")));
			for (int n = 1; n <= ROW; n++) {
				Map<String, Object> item = i + n - 1 < items.size() ? items.get(i + n - 1) : null;
				if (item != null) {
					row.put("id" + n, item.get("id"));
				}
				row.put("title" + n, item == null ? "" : item.get("title"));
				row.put("thumb" + n, item == null ? "" : item.get("thumb"));
			}
			rows.add(row);
		}
		return rows;
	}

	/** An item's page; the app reads its body text aloud. */
	private static String page(Map<String, Object> item) {
		if (item == null) {
			return "<html><body></body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + item.get("title") + "</title></head><body><h3>"
				+ item.get("title") + "</h3>" + item.get("content") + "</body></html>";
	}
}
