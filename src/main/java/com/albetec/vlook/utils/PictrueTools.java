/*
 * Starts the system image picker for a result. The caller's onActivityResult must tell the two
 * request codes apart, because each returns a different kind of Uri.
 */
package com.albetec.vlook.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class PictrueTools {

	/**
	 * 从相册选图片，结果回到 activity 的 onActivityResult：
	 * KitKat 及以上请求码 6（文档 Uri，用 PictureHelper 取路径），以下请求码 5（媒体库 Uri）
	 */
	public static void getPicture(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			// Offers only items that can be opened as a stream.
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 6);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 5);
		}
	}
}
