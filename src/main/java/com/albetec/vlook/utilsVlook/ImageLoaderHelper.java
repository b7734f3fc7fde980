/*
 * Builds Universal-Image-Loader display options. Each getter returns a new options object that
 * differs only in its placeholder images and caching.
 */
package com.albetec.vlook.utilsVlook;

import com.albetec.vlook.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal-Image-Loader 的显示选项
 */
public class ImageLoaderHelper {

	/**
	 * Shared start for every set that caches in both memory and on disk.
	 */
	private static DisplayImageOptions.Builder cached() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	// 头像
	public static DisplayImageOptions getUsericonDisplayImageOptions() {
		return cached().showImageOnLoading(R.drawable.user_icon).showImageForEmptyUri(R.drawable.user_icon)
				.showImageOnFail(R.drawable.user_icon).build();
	}

	// 一般图片
	public static DisplayImageOptions getDisplayImageOptions() {
		return cached().showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_load_fail).build();
	}

	// 聊天图片（含本地 file:// 图片）
	public static DisplayImageOptions getDisplayTalkImageOptions() {
		// No empty-Uri image is set here, unlike the other cached sets.
		return cached().showImageOnLoading(R.drawable.image_default).showImageOnFail(R.drawable.image_load_fail).build();
	}

	// 本地图片，不缓存
	public static DisplayImageOptions getDisplayImageWithDefautlOptions() {
		// Starts from a plain Builder, so neither memory nor disk caching is enabled.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_load_fail).build();
	}
}
