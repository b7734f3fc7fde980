/*
 * Copies trimmed text to the system clipboard and reads trimmed text back, using the legacy
 * text-only ClipboardManager; copy shows a toast saying whether it copied.
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪切板管理工具类
 * 
 */
public class ClipboardManagerUtils {

	/**
	 * 实现文本复制功能
	 * 
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		if (null != content && !content.isEmpty()) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The text is stored trimmed, so "  abc " becomes "abc"; whitespace-only content
			// passes the empty check and is copied as "".
			cmb.setText(content.trim());
			ToastUtils.showShort(context, "复制成功");
		} else {
			ToastUtils.showShort(context, "内容为空，复制失败");
		}
	}

	/**
	 * 实现粘贴功能
	 * 
	 * @param context
	 * @return 粘贴内容
	 */
	@SuppressWarnings("deprecation")
	public static String paste(Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		// A null clipboard is returned as "", so callers never receive null.
		return text == null ? "" : text.toString().trim();
	}
}
