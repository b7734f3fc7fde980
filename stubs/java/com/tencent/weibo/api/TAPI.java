/*
 * Small replacement for the Tencent Weibo SDK's TAPI (not the real SDK): answers at once from the posts
 * kept by WeiboData. comment and reAdd store what they get and answer errcode 0, or errcode 1 for an
 * empty text, an unknown id or an OAuthV2 without access token.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAPI {
	public TAPI(String apiVersion) {
	}

	/** {"errcode":0,"data":{id,name,nick,origtext,from,timestamp,head,image[],count,mcount}} */
	public String show(OAuthV2 oAuth, String format, String id) throws JSONException {
		if (!WeiboData.loggedIn(oAuth)) {
			return WeiboData.error("no access token");
		}
		JSONObject post = WeiboData.post(id);
		return post == null ? WeiboData.error("no such post") : WeiboData.ok(WeiboData.show(post));
	}

	/** Reposts post reid with content as a new post of the logged-in account. */
	public String reAdd(OAuthV2 oAuth, String format, String content, String clientip, String reid) throws JSONException {
		String error = check(oAuth, content, reid);
		if (error != null) {
			return WeiboData.error(error);
		}
		synchronized (WeiboData.class) {
			JSONObject original = WeiboData.post(reid);
			original.put("count", original.optInt("count") + 1);
			JSONObject post = WeiboData.add(content).put("source", reid);
			return WeiboData.ok(new JSONObject().put("id", post.getString("id")).put("time", post.getLong("timestamp")));
		}
	}

	/** Stores content as a comment of post reid. */
	public String comment(OAuthV2 oAuth, String format, String content, String clientip, String reid) throws JSONException {
		String error = check(oAuth, content, reid);
		if (error != null) {
			return WeiboData.error(error);
		}
		synchronized (WeiboData.class) {
			JSONObject original = WeiboData.post(reid);
			if (original.optJSONArray("comments") == null) {
				original.put("comments", new JSONArray());
			}
			long now = System.currentTimeMillis() / 1000;
			String commentId = reid + "_" + original.getJSONArray("comments").length();
			original.getJSONArray("comments").put(new JSONObject().put("id", commentId)
					.put("name", WeiboData.data().getString("me")).put("text", content).put("timestamp", now));
			return WeiboData.ok(new JSONObject().put("id", commentId).put("time", now));
		}
	}

	private static String check(OAuthV2 oAuth, String content, String reid) {
		if (!WeiboData.loggedIn(oAuth)) {
			return "no access token";
		}
		if (content == null || content.trim().isEmpty()) {
			return "empty content";
		}
		return reid == null || WeiboData.post(reid) == null ? "no such post" : null;
	}
}
