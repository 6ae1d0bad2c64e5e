/*
 * Starts a download through DownloadManager for web downloads whose URL ends in ".apk", ignoring
 * all others.
 */
package com.dalvolia.acts;

import android.os.Bundle;
import android.webkit.DownloadListener;

import com.dalvolia.modules.DownloadManager;
import com.dalvolia.util.DebugLog;

public class WebActivity extends CommonActy implements DownloadListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    };
    @Override
    public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
            if(url.endsWith(".apk")){
                    DebugLog.logDebug("AppWebViewClient setDownloadListener url="+url);
                    int index = url.lastIndexOf("/");
                     String imageUrl = url.substring(0,index+1)+"icon.png";
                     DebugLog.logDebug("icon..."+imageUrl);
                    DownloadManager.startDownload(url, "dd", "1.5m", "1.0", imageUrl, null, false, "test", "0");
            }
    }
}
