/*
 * Keeps link navigation inside the WebView. Each URL the page tries to open is loaded into the
 * same view and logged, and returning true stops the system from handling it elsewhere.
 */
package com.dalvolia.acts;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvolia.util.DebugLog;

public final class LoggingWebViewClient extends WebViewClient {
    public final void onLoadResource(WebView v, String url) {
        super.onLoadResource(v, url);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        DebugLog.logDebug("url =" + url);
        return true;
    }
}
