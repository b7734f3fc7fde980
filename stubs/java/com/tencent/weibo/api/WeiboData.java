/*
 * Small replacement for the Tencent Weibo service behind TAPI, UserAPI and StatusesAPI (not the real SDK):
 * accounts and posts in memory, seeded from weibo.json beside this class. Head and image paths there are
 * files of the app's server, prefixed with the system property vlook.baseurl. They end in "size=" so
 * that the size the app appends ("/40", "/120", "/460") falls in the query and the file is still found.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class WeiboData {
	private static JSONObject data;
	private static int nextId = 1000;

	/** The seed file: {"me":name, "users":{name:{nick,head}}, "posts":[{id,name,origtext,from,timestamp,image[]}]} newest first. */
	static synchronized JSONObject data() {
		if (data == null) {
			try {
				InputStream in = WeiboData.class.getResourceAsStream("weibo.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				data = new JSONObject(out.toString("UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException("weibo.json missing or unreadable", e);
			}
		}
		return data;
	}

	static boolean loggedIn(OAuthV2 oauth) {
		return oauth != null && oauth.getAccessToken() != null && !oauth.getAccessToken().isEmpty();
	}

	static String url(String path) {
		return System.getProperty("vlook.baseurl", "http://127.0.0.1:8910/vroad/") + path;
	}

	static synchronized JSONObject post(String id) {
		JSONArray posts = data().optJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			if (posts.optJSONObject(i).optString("id").equals(id)) {
				return posts.optJSONObject(i);
			}
		}
		return null;
	}

	/** A post as the API shows it: with the author's nick and head, absolute image URLs and the counts. */
	static synchronized JSONObject show(JSONObject post) throws JSONException {
		JSONObject user = data().getJSONObject("users").getJSONObject(post.getString("name"));
		JSONArray images = new JSONArray();
		JSONArray paths = post.optJSONArray("image");
		for (int i = 0; paths != null && i < paths.length(); i++) {
			images.put(url(paths.getString(i)));
		}
		return new JSONObject().put("id", post.getString("id")).put("name", post.getString("name"))
				.put("nick", user.getString("nick")).put("head", url(user.getString("head")))
				.put("origtext", post.getString("origtext")).put("from", post.getString("from"))
				.put("timestamp", post.getLong("timestamp")).put("image", images)
				.put("count", post.optInt("count")).put("mcount", post.optJSONArray("comments") == null ? 0
						: post.getJSONArray("comments").length());
	}

	/** Posts of one account, newest first. */
	static synchronized List<JSONObject> postsOf(String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray posts = data().optJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			if (posts.optJSONObject(i).optString("name").equals(name)) {
				list.add(posts.optJSONObject(i));
			}
		}
		return list;
	}

	/** Adds a post by the logged-in account at the top of the list. */
	static synchronized JSONObject add(String text) throws JSONException {
		JSONObject post = new JSONObject().put("id", String.valueOf(nextId++)).put("name", data().getString("me"))
				.put("origtext", text).put("from", "微路").put("timestamp", System.currentTimeMillis() / 1000)
				.put("image", new JSONArray());
		JSONArray posts = data().getJSONArray("posts");
		JSONArray updated = new JSONArray().put(post);
		for (int i = 0; i < posts.length(); i++) {
			updated.put(posts.get(i));
		}
		data().put("posts", updated);
		return post;
	}

	static String ok(JSONObject result) throws JSONException {
		return new JSONObject().put("errcode", 0).put("ret", 0).put("msg", "ok").put("data", result).toString();
	}

	static String error(String msg) {
		return "{\"errcode\":1,\"ret\":1,\"msg\":" + JSONObject.quote(msg) + ",\"data\":null}";
	}
}
