/*
 * Background worker for AppIconLoader. It looks up an installed package's icon off the calling
 * thread, caches it as a soft reference under the package name, and posts it to the handler so
 * that the callback runs on the handler's thread.
 */
package com.dalvolia.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * fetch the apk icon drawable in background
 * 线程 
 * */
final class AppIconLoadThread extends Thread {

	final AppIconLoader loader;
    private final String url;
    private final Handler handler;

    AppIconLoadThread(AppIconLoader loader, String url, Handler handler)
    {
        super();
    	this.loader = loader;
        this.url = url;
        this.handler = handler;
    }
    
    @Override
    public final void run()
    {
    	//get app icon
        Drawable d = AppIconLoader.loadAppIcon(url);
        // When the package is not installed the icon is null, so nothing is cached, no message is
        // sent and the callback is never called.
        if(d != null)
        {
            loader.imageCache.put(url, new SoftReference(d));
            //通知主线程更新界面
            Message message = handler.obtainMessage(0, d);
            handler.sendMessage(message);
        }
    }
    
}
