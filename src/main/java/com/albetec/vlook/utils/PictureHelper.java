/*
 * Turns a picked image Uri into a filesystem path. Document Uris are dispatched by provider
 * authority, other Uris by scheme. Paths that come from a provider are read from the _data column
 * by getDataColumn, which swallows any query error as null.
 */
package com.albetec.vlook.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class PictureHelper {

	/**
	 * 图片 Uri 转文件路径：KitKat 文档 Uri（外部存储、下载、媒体库）、content Uri 与 file Uri；取不到时返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// A document id has the form type:value. For example "primary:DCIM/a.jpg" splits into
			// "primary" and "DCIM/a.jpg", and the storage case then returns the external storage
			// root plus "/DCIM/a.jpg".
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Volumes other than the primary one fall through to the null below.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				try {
					// Download document ids must be numeric. A non-numeric id raises
					// NumberFormatException and the method returns null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// Looks the id after the colon up among external images by _id. The type part in
				// split[0] is not consulted.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split[1] });
			}
			return null;
		}
		// A plain content Uri is queried for its _data column directly.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	// 查询媒体库的 _data 列（文件路径）
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		// Reads only the first row. A null cursor, an empty result or any exception leaves path
		// null, and the cursor is always closed in finally.
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
