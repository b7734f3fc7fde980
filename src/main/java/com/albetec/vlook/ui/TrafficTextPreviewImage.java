/*
 * Shows the image URL from the thumb extra across the screen through the shared ImageLoader, and
 * closes when the image is tapped. A progress bar shows while loading, and the listener hides it
 * on both completion and failure. A failed load leaves the view empty and the bar gone.
 */
package com.albetec.vlook.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.albetec.vlook.R;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Full-screen view of the image in the "thumb" extra (http or file:// URL); a tap closes it.
 */
public class TrafficTextPreviewImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffictext_previewimage);
		ImageView image = (ImageView) findViewById(R.id.traffictext_image);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.traffictext_progressBar);
		// Only the image has this listener, so onClick finishes without checking which view was
		// tapped.
		image.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("thumb"), image,
				ImageLoaderHelper.getDisplayImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
