/*
 * Receives the drawable posted by DrawableLoadThread and hands it, possibly null, to the callback
 * on the thread whose Looper created this handler.
 */
package com.dalvolia.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * delivers the loaded drawable to the callback
 * 下载图片后并显示
 * */

final class DrawableResultHandler extends Handler
{
    final AsyncImageLoader loader;
    private final DrawableCallback callback;
    private final String url;

    DrawableResultHandler( AsyncImageLoader loader, DrawableCallback callback, String url)
    {
        super();
    	this.loader = loader;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void handleMessage(Message message)
    {
        Drawable drawable = (Drawable)message.obj;
        // callback is not checked, so it must be non-null.
        callback.onDrawableLoaded(drawable);
    }
}
