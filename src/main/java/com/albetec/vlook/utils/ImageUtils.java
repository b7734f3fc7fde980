/*
 * Prepares pictures for upload and display: it decodes a file at a reduced power-of-two sample
 * size, rotates camera bytes, crops to a centered square or circle, scales to the screen width and
 * writes JPEGs. Every file write goes through saveImageToSD, which throws IOException.
 * ZoomImageView and RotateBitmap log that exception and return null, while writeBitMapToSD only
 * logs it.
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

import com.albetec.vlook.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {

	// 超过此大小的图片上传前先压缩
	private static final long MAX_IMAGE_BYTES = 200 * 1024;
	// 压缩后的最长边
	private static final int MAX_SIDE = 800;

	/**
	 * True only when the file is strictly over 204,800 bytes. A missing file has length 0, so it
	 * returns false.
	 */
	public static boolean ImageSize(File file) {
		return file.length() > MAX_IMAGE_BYTES;
	}

	// 缩小图片并以JPEG写到destPath；失败返回null
	public static File ZoomImageView(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels, so the sample size can
		// be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Doubles the sample until the longer side fits MAX_SIDE. For a 3000x2000 image the side
		// goes 3000, 1500, 750, so sample is 4 and the decode comes out about 750x500. If the
		// bounds pass failed, both sides are -1, the loop never runs and the null check below
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		try {
			// Writes at quality 80. The returned File only names destPath, and any existing file
			// there is overwritten.
			saveImageToSD(destPath, bitmap, 80);
			return new File(destPath);
		} catch (IOException e) {
			LogHelper.e("ZoomImageView: " + e);
			return null;
		}
	}

	// 相机数据旋转后保存到savePath
	public static Bitmap RotateBitmap(String savePath, byte[] data, int degrees) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotates the whole bitmap with filtering. At 90 or 270 degrees width and height swap, so
		// a 4000x3000 frame becomes 3000x4000.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		try {
			saveImageToSD(savePath, rotated, 80);
		} catch (IOException e) {
			LogHelper.e("RotateBitmap: " + e);
			return null;
		}
		return rotated;
	}

	// 圆形头像
	public static Bitmap getRoundBitmap(Context context, Bitmap bitmap) {
		// The circle's diameter is the shorter side. The bitmap is drawn centered, so a 200x100
		// bitmap lands at x = -50 and its extra width is cut evenly from both sides.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle already painted the destination. This
		// masks the bitmap to the anti-aliased disc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	// 居中裁成正方形并缩放到size
	public static Bitmap ImageCrop(Bitmap bitmap, int size) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets center the square: a 300x200 bitmap gives side 200 at (50, 0).
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	// 写到 SD卡根目录 + dir + fileName
	public static void writeBitMapToSD(String dir, String fileName, Bitmap bitmap) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// The mkdirs result is not checked. If the folder is missing, that shows up as the
		// IOException logged below.
		folder.mkdirs();
		try {
			saveImageToSD(new File(folder, fileName).getPath(), bitmap, 90);
		} catch (IOException e) {
			LogHelper.e("writeBitMapToSD: " + e);
		}
	}

	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// The stream is closed in finally even when compress throws. An existing file at path
			// is truncated.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	// 按屏幕宽度等比缩放
	public static Bitmap scaleBitmapWidth(Bitmap bitmap) {
		int width = MyApplication.display_width;
		// Multiplying before dividing keeps the aspect ratio in integer math: a 400x300 bitmap on
		// a 1080-wide screen becomes 1080x810.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
