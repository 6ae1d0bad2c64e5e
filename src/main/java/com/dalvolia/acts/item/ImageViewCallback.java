/*
 * Sets each drawable reported by the image loader on the ImageView it was created for.
 */
package com.dalvolia.acts.item;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalvolia.util.DrawableCallback;

final class ImageViewCallback implements DrawableCallback {
	private final ImageView imageView;
	
	ImageViewCallback(ImageView imageView) {
		this.imageView = imageView;
	}
	
	@Override
	public final void onDrawableLoaded(Drawable d) {
		imageView.setImageDrawable(d);
	}
}
