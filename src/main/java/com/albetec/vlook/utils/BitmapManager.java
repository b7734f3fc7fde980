/*
 * Loads network images into ImageViews through the shared Universal Image Loader, with memory and
 * disk caching set in one options object per instance.
 */
package com.albetec.vlook.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步加载网络图片（内存与磁盘缓存，列表复用安全）
 */
public class BitmapManager {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public void loadBitmap(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	// 加载期间及失败时显示默认图
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
		// One drawable wraps the default bitmap for both the loading and the failure state;
		// cloneFrom keeps the cache settings.
		BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), defaultBmp);
		ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder()
				.cloneFrom(options).showImageOnLoading(drawable).showImageOnFail(drawable).build());
	}
}
