/*
 * Background worker for AsyncImageLoader. It fetches one drawable by url or apk file name, caches
 * it when found, and posts the result to the handler.
 */
package com.dalvolia.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * fetch the drawable in background
 * 线程
 */
final class DrawableLoadThread extends Thread
{
    final AsyncImageLoader loader;
    private final String url;
    private final Handler handler;

    DrawableLoadThread(AsyncImageLoader loader, String url, Handler handler)
    {
        super();
    	this.loader = loader;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Drawable d = AsyncImageLoader.loadDrawable(url);
        // Only a non-null drawable is cached. The message below is sent either way, so the
        // callback receives null when loading fails.
        if(d != null)
            loader.imageCache.put(url, new SoftReference(d));
        DebugLog.logDebug("put in imagecache...." + url);

        //通知主线程更新界面
        Message message = handler.obtainMessage(0, d);
        handler.sendMessage(message);
    }
}
