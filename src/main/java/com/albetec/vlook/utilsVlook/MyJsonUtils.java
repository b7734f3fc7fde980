/*
 * Checks raw server replies. A reply counts as successful when it is non-empty and contains no
 * "error_code" text, and a status check passes only when the parsed map holds status "0".
 */
package com.albetec.vlook.utilsVlook;

import com.albetec.vlook.utils.Common;

import java.util.Map;

public class MyJsonUtils {
	
	/**
	 * 判断返回是否成功
	 */
	public static boolean isPostSuccess(String json) {
		// This is a plain substring test, so "error_code" appearing anywhere in the text, even
		// inside a value, makes it fail.
		return json != null && !json.isEmpty() && !json.contains("error_code");
	}

	/**
	 * 判断列表数据是否获取成功
	 */
	public static boolean isGetListSuccess(String listjson) {
		return listjson != null && !listjson.isEmpty() && !listjson.contains("error_code");
	}
	
	
	/**
	 * 判断返回的status是否为0
	 */
	public static boolean isCheckState(String value){
		boolean falg = false;
		if(value == null)
			return falg;
		if(value.isEmpty())
			return falg;
		Map<String, String> map = Common.str2mapstr(value);
		if (map.containsKey("status") && map.get("status").equals("0")){
			return true;
		}
		return falg;
	}

	

}
