package com.dalvolia.acts;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvolia.util.DebugLog;

/**
 * Handles load errors in DetailApp's WebView. It turns caching off and loads the shared error
 * page, then drops the placeholder and puts retryView on top. Any exception is swallowed.
 */
final class DetailWebViewClient extends WebViewClient
{

	final DetailApp app;
	
	DetailWebViewClient(DetailApp detailapp)
	{
		super();
		this.app = detailapp;
	}

	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		DebugLog.logDebug((new StringBuilder("####################onReceivedError")).append(failingUrl).append(" description=").append(description).append(" erorrcode=").append(errorCode).toString());
		try
		{
			app.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			app.webView.loadUrl(CommonWebView.errorPage);
			app.webFrame.removeView(app.placeholderView);
            // retryView is removed before it is added, so repeated errors leave one copy on top.
            app.webFrame.removeView(app.retryView);
            app.webFrame.addView(app.retryView);
	        return;
		} catch(Exception exception) {
	        return;
		}
	}
}
