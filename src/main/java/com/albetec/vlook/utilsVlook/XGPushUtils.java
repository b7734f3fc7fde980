/*
 * Helpers around the XGPush SDK: getTagsList splits a comma-separated string, and setAppTag
 * registers each resulting tag through XGPushManager. The remaining methods each read one string
 * field from a push payload's JSON. The getFrom* methods read under the nested "custom_content"
 * object, while the getCustom* and gettCustom* methods read top-level keys. Every one returns an
 * empty string when the text is not valid JSON or the key is absent.
 */
package com.albetec.vlook.utilsVlook;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* 
 * 信鸽推送工具类
 */
public class XGPushUtils {

	/**
	 * 从逗号分隔的字符串中获取标签列表(List)
	 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		// Null or empty input yields an empty list, not a list holding one empty tag.
		if (originalText == null ||originalText .equals("")) {
			return tags;
		}
		int indexOfComma = originalText.indexOf(',');
		String tag;
		// Each pass cuts off the text before the next comma, so empty fields survive: "a,,b,"
		// gives ["a", "", "b", ""].
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);

			originalText = originalText.substring(indexOfComma + 1);
			indexOfComma = originalText.indexOf(',');
		}

		tags.add(originalText);
		return tags;
	}

	public static void setAppTag(Context context) {
		String tagStr="group1,group2,group3";
		
		List<String> listtag = getTagsList(tagStr);
		for(int i=0;i<listtag.size();i++){
			// For each of the three tags, the application context is passed rather than the given
			// context.
			XGPushManager.setTag(context.getApplicationContext(), listtag.get(i));
		}
		
	}
	
	public static String getFromTypeMessage(String data) {
		String type = "";
		try {
			// A missing "custom_content" or "type" raises JSONException, which lands in the empty
			// catch and leaves the result as the empty string.
			type = new JSONObject(data).getJSONObject("custom_content").getString("type");
		} catch (JSONException e) {
		}
		return type;
	}
	
	public static String getFromTagMessage(String data) {
		String type = "";
		try {
			type = new JSONObject(data).getJSONObject("custom_content").getString("tag");
		} catch (JSONException e) {
		}
		return type;
	}
	
	public static String getFromUserId(String data) {
		 String userId = "";
		try {
			userId = new JSONObject(data).getJSONObject("custom_content").getString("from_uid");
		} catch (JSONException e) {
		}
		return userId;
	}
	
		public static String getCustomtitle(String data) {
			String message="";
			try {
				message= new JSONObject(data).getString("title");
			} catch (JSONException e) {}
			return message;
		}	
	
	public static String gettCustomTagMessage(String data) {
		String type = "";
		try {
			type = new JSONObject(data).getString("tag");
		} catch (JSONException e) {
		}
		return type;
	}
	
	public static String gettCustomGroupTagMessage(String data) {
		String type = "";
		try {
			type = new JSONObject(data).getString("group_tag");
		} catch (JSONException e) {
		}
		return type;
	}
	
	
	public static String getCustomtype(String data) {
		String channelId ="";
		try {
			channelId = new JSONObject(data).getString("type");
		} catch (JSONException e) {
		}
		return channelId;
	}
	public static String getCustomFromUid(String data) {
		String channelId ="";
		try {
			channelId = new JSONObject(data).getString("from_uid");
		} catch (JSONException e) {
		}
		return channelId;
	}
}
