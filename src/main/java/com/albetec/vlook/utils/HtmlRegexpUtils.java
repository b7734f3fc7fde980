/*
 * Turns HTML into one line of text: it removes script and style blocks with their contents, then
 * all tags, turns &nbsp; into spaces and collapses whitespace.
 */
package com.albetec.vlook.utils;

/**
 * 去掉HTML标签，得到朗读用的纯文本
 */
public class HtmlRegexpUtils {

	public static String Html2Text(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("(?s)<[^>]*>", "").replaceAll("&nbsp;", " ")
				.replaceAll("\\s+", " ").trim();
	}
}
