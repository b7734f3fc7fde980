/*
 * Checks and changes files on external storage. Every path is taken relative to its root directory
 * through toFile.
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;

/**
 * SD卡文件操作；相对路径以SD卡根目录为准
 */
public class FileUtils {

	// 至少需要的剩余空间（字节）
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	/**
	 * Returns false when storage is not mounted; otherwise it needs at least 10485760 bytes (10
	 * MB) available.
	 */
	public static boolean isSKCardSpaceEnough() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() >= MIN_FREE_SPACE;
	}

	public static boolean SDCardExist(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		// Only the not-mounted case shows the toast.
		Toast.makeText(context, "请插入SD卡", Toast.LENGTH_SHORT).show();
		return false;
	}

	public static boolean checkFileExists(String path) {
		return toFile(path).exists();
	}

	public static void createDirectory(String path) {
		// mkdirs also creates missing parents; its result is ignored, as is delete's below.
		toFile(path).mkdirs();
	}

	public static void deleteFile(String path) {
		toFile(path).delete();
	}

	private static File toFile(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}
}
