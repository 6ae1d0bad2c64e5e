/*
 * Passes the parsed result from TextFetchThread, which may be null, to the callback on the thread
 * whose Looper created this handler.
 */
package com.dalvolia.util;

import android.os.Handler;
import android.os.Message;

final class TextResultHandler extends Handler
{
    final TextLoader loader;
    private final ResultCallback callback;
    private final String url;

    TextResultHandler(TextLoader loader, ResultCallback callback, String url)
    {
        super();
    	this.loader = loader;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // With no callback the result is dropped.
        if(callback != null)
            callback.onResult(message.obj);
    }
}
