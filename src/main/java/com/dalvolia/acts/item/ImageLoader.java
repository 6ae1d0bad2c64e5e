/*
 * Loads item icons through one shared AsyncImageLoader. A non-null return is set on the view at
 * once, and the ImageViewCallback sets it when loading finishes.
 */
package com.dalvolia.acts.item;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalvolia.util.AsyncImageLoader;

public final class ImageLoader {
	public static AsyncImageLoader imageCache = new AsyncImageLoader();
	
	public static void loadImage(String url, ImageView imageView) {
		Drawable cachedImage = imageCache.loadDrawableAsync(url,
				new ImageViewCallback(imageView));
		
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
	}
}
