/* Small replacement for the Tencent Weibo SDK's StatusesAPI (not the real SDK): an account's timeline from WeiboData. */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	public StatusesAPI(String apiVersion) {
	}

	/**
	 * Posts of account name (the logged-in account when name is empty), newest first:
	 * {"errcode":0,"data":{"info":[{id,name,nick,origtext,from,timestamp,head,image[],count,mcount}...]}}.
	 * pageflag "1" gives posts older than pagetime, "2" newer ones; reqnum caps the count (default 20).
	 * lastid, fopenid, type and contenttype are not used.
	 */
	public String user_timeline(OAuthV2 oAuth, String format, String pageflag, String pagetime, String reqnum,
			String lastid, String name, String fopenid, String type, String contenttype) throws JSONException {
		if (!WeiboData.loggedIn(oAuth)) {
			return WeiboData.error("no access token");
		}
		long time = pagetime == null || pagetime.isEmpty() ? 0 : Long.parseLong(pagetime);
		int max = reqnum == null || reqnum.isEmpty() ? 20 : Integer.parseInt(reqnum);
		JSONArray info = new JSONArray();
		synchronized (WeiboData.class) {
			String account = name == null || name.isEmpty() ? WeiboData.data().getString("me") : name;
			for (JSONObject post : WeiboData.postsOf(account)) {
				long t = post.getLong("timestamp");
				boolean inPage = "1".equals(pageflag) ? t < time : !"2".equals(pageflag) || t > time;
				if (inPage && info.length() < max) {
					info.put(WeiboData.show(post));
				}
			}
		}
		return WeiboData.ok(new JSONObject().put("info", info));
	}
}
