/* Small replacement for the Tencent Weibo SDK's UserAPI (not the real SDK): the logged-in account of WeiboData. */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {
	public UserAPI(String apiVersion) {
	}

	/** {"errcode":0,"data":{name,nick,head}} */
	public String info(OAuthV2 oAuth, String format) throws JSONException {
		if (!WeiboData.loggedIn(oAuth)) {
			return WeiboData.error("no access token");
		}
		synchronized (WeiboData.class) {
			String me = WeiboData.data().getString("me");
			JSONObject user = WeiboData.data().getJSONObject("users").getJSONObject(me);
			return WeiboData.ok(new JSONObject().put("name", me).put("nick", user.getString("nick"))
					.put("head", WeiboData.url(user.getString("head"))));
		}
	}
}
