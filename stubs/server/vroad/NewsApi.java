/*
 * Replacement for the app's backend server: the calls of the news screens.
 */
package vroad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NewsApi {

	static void register(final VroadServer s) {
		// the newest news item, with how many items came after lasttime
		s.on("news", "latest_one", r -> {
			List<Map<String, Object>> news = s.store.where("news", null, null);
			Map<String, Object> answer = new HashMap<String, Object>();
			if (news.isEmpty()) {
				return answer;
			}
			long lasttime = r.getInt("lasttime", 0);
			int count = 0;
			for (Map<String, Object> n : news) {
				if (Long.parseLong(n.get("addtime").toString()) > lasttime) {
					count++;
				}
			}
			answer.putAll(news.get(0));
			answer.put("thumb", VroadServer.url(news.get(0).get("thumb")));
			answer.put("count", count);
			return answer;
		});
	}
}
