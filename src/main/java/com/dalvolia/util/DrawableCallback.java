package com.dalvolia.util;

import android.graphics.drawable.Drawable;

/**
 * Drawable callback
 * When operation with handler completes, this implemented interface can be used 
 * do further work.
 */
public interface DrawableCallback {
	
	/**
	 * Called on the handler's thread; the drawable may be null when loading failed.
	 */
	public void onDrawableLoaded(Drawable drawable);

}
