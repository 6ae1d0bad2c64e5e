/*
 * Receives the icon posted by AppIconLoadThread and passes it to the callback on the thread whose
 * Looper created this handler.
 */
package com.dalvolia.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * delivers the loaded app icon to the callback
 * 下载图片后并显示
 * */

final class AppIconResultHandler extends Handler {
	
	final AppIconLoader loader;
	private final DrawableCallback callback;
	private final String url;

	
	AppIconResultHandler(AppIconLoader loader, DrawableCallback callback, String url) {
		super();
		this.loader = loader;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public final void handleMessage(Message message)
    {
        // The load thread sends a message only for a non-null icon, so obj is never null here.
        Drawable drawable = (Drawable)message.obj;
        callback.onDrawableLoaded(drawable);
    }	
}
