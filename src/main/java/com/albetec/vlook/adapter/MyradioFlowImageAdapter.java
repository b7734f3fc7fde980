/*
 * Feeds an endlessly cycling image strip. It reports Integer.MAX_VALUE items whenever at least one
 * URL exists and maps every position back onto the list, e.g. with 3 URLs position 7 shows the
 * image at index 1. Each bound view shows its spinner until the image loader reports success or
 * failure.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.albetec.vlook.R;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 主持人背景图轮播（ViewFlow）的适配器：循环显示，位置 position 显示第 position % 张图，
 * 所以有图时项数为 Integer.MAX_VALUE。图片加载完之前显示进度条。
 */
public class MyradioFlowImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrls;

	public MyradioFlowImageAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// Returning zero for an empty list keeps the modulo in getItem and getView from dividing
		// by zero.
		return imageUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position % imageUrls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept, so the views are looked up again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myradio_flowimage, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);
		final View progressBar = convertView.findViewById(R.id.myradio_flowimage_item_progressbar);
		// Shown again on every bind, because a recycled view may have hidden it for an earlier
		// image.
		progressBar.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(imageUrls.get(position % imageUrls.size()), imageView,
				ImageLoaderHelper.getDisplayImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}
				});
		return convertView;
	}
}
