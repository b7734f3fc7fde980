/*
 * Small string helpers for URL parameters, number parsing and truncation. Each one returns a
 * fallback value instead of throwing.
 */
package com.albetec.vlook.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

	// URL参数UTF-8编码
	public static String URLEncoderChange(String str) {
		if (str == null) {
			// A null input encodes to the empty string, so callers can append the result without a
			// null check.
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static int toInt(String str) {
		try {
			// Trims before parsing, so " 42 " gives 42. Null, "4.2" or an out-of-range number all
			// give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// 截取不超过max个字符
	public static String toCaptureString(String str, int max) {
		// Null is returned unchanged, so this method can still return null.
		if (str == null || str.length() <= max) {
			return str;
		}
		return str.substring(0, max);
	}
}
