package com.dalvolia.acts.item;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalvolia.util.ImageCache;

public final class ImageLoader {
	public static ImageCache imageCache = new ImageCache();
	
	public static void loadImage(String url, ImageView imageView) {
		Drawable cachedImage = imageCache.loadDrawable(url,
				new ImageViewCallback(imageView));
		
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
	}
}
