/*
 * Shows an app-detail page in a WebView whose URL comes from the DETAILURL extra, with a Java
 * object exposed to the page's JavaScript. A waiting placeholder covers the frame while
 * UrlCheckThread checks the URL and posts the result to uiHandler; the retry view starts that
 * check again. Install and uninstall events from MessageDispatcher, and download status changes
 * from DownloadManager, are passed into the page through JSInterface.statusCallback or uiHandler.
 * Both registrations are undone in onDestroy and in exitActivity.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadStatusListener;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.UrlCheckThread;

public class DetailApp extends SingleActivity implements OnClickListener, DownloadStatusListener, Predicate {

	/**
	 * Set in onCreate to the latest instance.
	 */
	public static DetailApp instance;
	WebView webView;
	FrameLayout webFrame;
	View placeholderView;
	View retryView;
	/**
	 * Overwritten in onCreate by the DETAILURL extra, which is null when the extra is missing.
	 */
	public String detailUrl = "http://203.0.113.10:8080/apks/htmlout/index.html";
	/**
	 * Created in onCreate and used by accept, so events must not arrive before onCreate.
	 */
	JSInterface jsi ;
	/**
	 * DetailHandler gets both the URL-check results and the download status messages.
	 */
	private Handler uiHandler = new DetailHandler(this);
	@Override
	public final void onStatusChanged(DownloadTask task, int currentStatus) {
		// The status is packed as a message with arg1 set to 1, arg2 the status and obj the
		// package name, and the handler deals with it.
		Message msg = uiHandler.obtainMessage();
		msg.arg1 = 1;
		msg.arg2 = currentStatus;
		msg.obj = task.getPkg();
		uiHandler.sendMessage(msg);
	}

	@Override
	public final boolean accept(EventType type, Object data) {
		// The data is cast to a package name String. Uninstall reports status 0 to the page; any
		// other event reports 2.
		String packageName = (String) data;
		if (type.equals(EventType.unInstall)) {
			jsi.statusCallback(packageName, 0);
		} else {
			jsi.statusCallback(packageName, 2);
		}
		return true;
	}
	@Override
	protected final void exitActivity() {
		MessageDispatcher disp = (MessageDispatcher) LocalService
				.getModule(ModuleId.MOD_MSGDISPATCH);
		// If the service is stopped, this returns without unregistering or finishing, so the
		// screen stays open.
		if (disp == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
			return;
		}
		disp.unregister(EventType.install, this);
		disp.unregister(EventType.unInstall, this);
		DownloadManager.removeListener(this);
		DetailApp.this.finish();
	}
	@Override
	public void onClick(View v) {
		if (v == retryView) {
			// Removing a view that is not a child does nothing, so retry works whichever of the
			// two views is attached.
			webFrame.removeView(placeholderView);
			webFrame.removeView(retryView);
			new UrlCheckThread(detailUrl,this,uiHandler).start();
		} 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotapp);
		instance = this;
		webFrame = findViewById(R.id.webframe);
		webView = findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		Intent myintent = getIntent();
		detailUrl = myintent.getStringExtra("DETAILURL");
		Button b = findViewById(R.id.moreapp);
		b.setVisibility(View.GONE);
		jsi = new JSInterface(webView);
		webView.addJavascriptInterface(jsi, "JSInterface");
		webView.setWebViewClient(new LoggingWebViewClient());
		// Every page load skips the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		View searchlayout = findViewById(R.id.searchlayout);
		searchlayout.setVisibility(View.GONE);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new DetailWebViewClient(this));
		webView.setWebChromeClient(new DetailWebChromeClient(this));
		retryView = ProtectViews.serviceErrorView(webFrame);
		retryView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		retryView.setOnClickListener(this);
		// The placeholder is built once, and removing it before adding it keeps it from being
		// added twice, which would throw for a view that already has a parent.
		if (placeholderView == null) {
			placeholderView = ProtectViews.waitingView(webFrame);
			placeholderView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		
		DebugLog.logDebug("webFrame addView");
		webFrame.removeView(placeholderView);
		webFrame.addView(placeholderView);
		// The check runs on its own thread and reports through uiHandler.
		new UrlCheckThread(detailUrl,this,uiHandler).start();

		MessageDispatcher disp = (MessageDispatcher) LocalService
				.getModule(ModuleId.MOD_MSGDISPATCH);
		// If the service is not up, install events are not registered for this instance, but the
		// download listener below is still added.
		if (disp != null) {
			disp.register(EventType.install, this);
			disp.register(EventType.unInstall, this);
		}
		DownloadManager.addListener(this);
		DebugLog.logDebug("detailapp oncreate...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug("DetailApp Destory....");
		MessageDispatcher disp = (MessageDispatcher) LocalService
				.getModule(ModuleId.MOD_MSGDISPATCH);
		if (disp != null) {
			disp.unregister(EventType.install, this);
			disp.unregister(EventType.unInstall, this);
		}
		DownloadManager.removeListener(this);
		// The WebView is destroyed last, after the listeners that feed it have been removed.
		webView.destroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back finishes the activity and consumes the key, so page history is not walked back;
		// onDestroy does the unregistering.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			this.finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
