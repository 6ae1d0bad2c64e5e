package com.dalvolia.acts.item;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalvolia.util.ImageCallback;

final class ImageViewCallback implements ImageCallback {
	private final ImageView imageView;
	
	ImageViewCallback(ImageView imageView) {
		this.imageView = imageView;
	}
	
	@Override
	public final void onImageLoaded(Drawable d) {
		imageView.setImageDrawable(d);
	}
}
