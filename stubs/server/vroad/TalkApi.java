/*
 * Replacement for the app's backend server: the calls of the chat screens.
 */
package vroad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TalkApi {

	static void register(final VroadServer s) {
		// the chat groups on the talk tab
		s.on("groups", "list_home", r -> {
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> group : s.store.where("groups", null, null)) {
				Map<String, Object> row = new HashMap<String, Object>(group);
				row.put("thumb", VroadServer.url(group.get("thumb")));
				groups.add(row);
			}
			return groups;
		});
	}
}
