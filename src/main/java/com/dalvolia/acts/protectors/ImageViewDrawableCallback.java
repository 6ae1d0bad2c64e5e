/*
 * Delivers an asynchronously loaded drawable to the ImageView it was built with; a null drawable
 * is ignored, so the icon the adapter already set stays shown.
 */
package com.dalvolia.acts.protectors;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalvolia.util.DrawableCallback;

final class ImageViewDrawableCallback
	implements DrawableCallback
{
	final DownloadQueueActy activity;
	ImageView imageView;

	public ImageViewDrawableCallback(DownloadQueueActy activity,
			ImageView imageView)
	{
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable)
	{
		if (drawable != null)
			imageView.setImageDrawable(drawable);
	}
}
