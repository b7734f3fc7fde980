/*
 * Turns JSON from HTTP GET responses or from strings into maps and lists whose values are all
 * strings, plus separate helpers for click timing, time comparison and APK install. getList and
 * getMapContent return null when HttpUtils.httpGet gives null or the JSON does not parse. The
 * string-based converters fall back to empty results instead. toMap turns each value into text
 * with String.valueOf, so a nested object becomes its JSON text and JSON null becomes "null".
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网络请求结果(JSON)转换为 Map / List，值均为字符串
 */
public class Common {

	/**
	 * Shared by all callers of isFastDoubleClick; it starts at 0, so the first call returns false.
	 */
	private static long lastClickTime;

	// GET 一个JSON数组；失败返回null
	public static List<Map<String, String>> getList(String url) {
		String json = HttpUtils.httpGet(url);
		if (json == null) {
			return null;
		}
		try {
			// If any array element is not an object, toList throws and the whole result is null.
			return toList(new JSONArray(json.trim()));
		} catch (JSONException e) {
			LogHelper.e("getList " + url + " : " + e);
			return null;
		}
	}

	// GET 一个JSON对象（数组时取第一个）；失败返回null
	public static Map<String, String> getMapContent(String url) {
		String json = HttpUtils.httpGet(url);
		if (json == null) {
			return null;
		}
		try {
			// nextValue decides the top-level type: "[{..},{..}]" gives the first object's map,
			// while "[]" or a bare string or number gives an empty map.
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				return array.length() > 0 ? toMap(array.getJSONObject(0)) : new HashMap<String, String>();
			}
			return value instanceof JSONObject ? toMap((JSONObject) value) : new HashMap<String, String>();
		} catch (JSONException e) {
			LogHelper.e("getMapContent " + url + " : " + e);
			return null;
		}
	}

	// 同 getMapContent，但失败时返回空Map
	public static Map<String, String> getDetail(String url) {
		Map<String, String> map = getMapContent(url);
		return map == null ? new HashMap<String, String>() : map;
	}

	@SuppressWarnings({ "rawtypes" })
	public static Map str2mapstr(String json) {
		try {
			// Any failure, including bad or null input, gives an empty map.
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			return new HashMap<String, String>();
		}
	}

	public static List<Map<String, String>> strtolist(String json) {
		// Null input returns null, but unparsable text returns an empty list.
		if (json == null) {
			return null;
		}
		try {
			return toList(new JSONArray(json));
		} catch (JSONException e) {
			return new ArrayList<Map<String, String>>();
		}
	}

	// 保留JSON原类型（Boolean、Integer等）
	public static Map<String, Object> str2map(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values keep their JSON types, so a nested object stays a JSONObject; if parsing
				// fails, the empty map is returned.
				map.put(key, object.get(key));
			}
		} catch (Exception e) {
			LogHelper.e("str2map: " + e);
		}
		return map;
	}

	// 两次点击间隔小于800毫秒
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Each call updates the time even when it reports fast, e.g. taps at 1000, 1600 and 2200
		// ms make the last two calls return true.
		boolean fast = time - lastClickTime < 800;
		lastClickTime = time;
		return fast;
	}

	// 比较 "yyyy-MM-dd HH:mm" 格式的两个时间
	public static int timeCompare(String a, String b) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			return df.parse(a).compareTo(df.parse(b));
		} catch (ParseException e) {
			// If either string is unparsable the result is -1, the same value as a being earlier.
			return -1;
		}
	}

	// 安装SD卡上的apk（路径相对SD卡根目录）
	public static void installApk(Context context, String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private static List<Map<String, String>> toList(JSONArray array) throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}

	private static Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, String.valueOf(object.get(key)));
		}
		return map;
	}
}
