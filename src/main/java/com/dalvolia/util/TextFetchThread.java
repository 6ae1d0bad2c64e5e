/*
 * Background worker for TextLoader. It downloads the text at a url, parses it with
 * AppJsonParser.parseResponse and posts the parsed object to the handler.
 */
package com.dalvolia.util;

import android.os.Handler;
import android.os.Message;

final class TextFetchThread extends Thread
{
    final TextLoader loader;
    private final String url;
    private final Handler handler;

    TextFetchThread(TextLoader loader, String url, Handler handler)
    {
        super();
    	this.loader = loader;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Object result = null;
        if(url != null)
        {
            String text = TextLoader.fetchText(url);
            if(text != null)
            {
            	result = AppJsonParser.parseResponse(text);
            }
        }
        
        //通知主线程更新界面
        Message message = handler.obtainMessage(0, result);
        handler.sendMessage(message);
    }
}
