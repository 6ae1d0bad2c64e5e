/*
 * Shows a server web page, chosen by the WEBTYPE extra, inside a frame, with a JavaScript bridge
 * exposed as JSInterface. Creation puts a waiting placeholder over the frame and starts
 * UrlCheckThread, which reports to the handler, and the retry and reload error views restart that
 * check. Install and uninstall events and refresh() reload the page directly. Download status
 * changes are sent to the handler as messages carrying the package name. The newest instance is
 * kept in the static instance field.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.DownloadStatusListener;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.acts.protectors.Refreshable;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.UrlCheckThread;

/**
 * 通用网页界面
 *
 */
public class CommonWebView extends WebActivity
	implements View.OnClickListener, Refreshable, DownloadStatusListener, Predicate {
	/**
	 * 单例
	 */
	public static CommonWebView instance;
	
	FrameLayout webFrame; // webview的背后的容器
	WebView webView; // 网络视图

	View loadingView; // 加载视图
	View retryView; //重试界面
	View reloadView; // 重新加载

	JSInterface jsBridge; // js的桥接类

	public static String errorPage = "file:///android_asset/error.html"; // 错误页面
	public String pageUrl = "/page/apprecent0.html"; // 网页的url地址

	/**
	 * 展示placeholder
	 */
	final void showPlaceholder() {
		
		// The placeholder is built once. Removing it before adding keeps it from being added while
		// it already has a parent, which would throw.
		if ( loadingView == null ) {
		  loadingView = ProtectViews.waitingView(this.webFrame);
		  loadingView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ));
		}
		
		DebugLog.logDebug("webFrame addView");
		webFrame.removeView(loadingView);
	    webFrame.addView(loadingView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugLog.logDebug("commonview onCreate");
		
		setContentView(R.layout.commonwebview);
		instance = this;
		Intent intent = getIntent();
		// The extra is appended to a fixed static base; if it is missing, Java string
		// concatenation appends the text null.
		pageUrl = "http://www.market.example/static" + intent.getStringExtra("WEBTYPE");
		
		
		//  获取容器视图和网络视图
		webFrame = findViewById(R.id.webframe);
		webView = findViewById(R.id.webview);
		
		jsBridge = new JSInterface(webView); // 初始化js桥接对象
		webView.addJavascriptInterface(jsBridge, "JSInterface"); // 设置桥接对象的名称
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		// Caching is off, so every load, including reloads from refresh() and accept(), goes to
		// the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		
		webView.setWebViewClient(new CommonWebViewClient(this)); // 设置内嵌网页的hook类
		webView.setDownloadListener(this); // 设置监听器
		webView.setWebChromeClient(new CommonWebChromeClient(this)); //  设置Webview视图的监听类
		
		// handler is a field initializer, so it already exists when onCreate passes it to the
		// check thread below, even though it is declared after this method.
		showPlaceholder();
		
		// 检测网络的线程
		new UrlCheckThread(
				this.pageUrl, this, handler)
			.start();
		// Both error views are prepared up front with click listeners but are not added to the
		// frame here.
		retryView = ProtectViews.netErrorSmallView(webFrame);
		retryView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.FILL_PARENT));
		reloadView = ProtectViews.serviceErrorView(webFrame);
		reloadView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		reloadView.setOnClickListener(this);
		retryView.setOnClickListener(this);
		MessageDispatcher dispatcher = 
			(MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		
		dispatcher.register(EventType.install, this);
		dispatcher.register(EventType.unInstall, this);
		
		
		DownloadManager.addListener(this);
		DownloadQueueActy.addRefreshListener( this);
	}

	/**
	 * 处理监听的消息
	 */
	private Handler handler = 
		new CommonWebViewHandler(this);

	@Override
	protected void onDestroy() {
		DebugLog.logDebug("commonwebview ondestroy!!!");
		// The listeners registered in onCreate are removed after super.onDestroy, and the WebView
		// is destroyed last.
		super.onDestroy();
		
		DownloadManager.removeListener(this);
		DownloadQueueActy.removeRefreshListener( this);
		MessageDispatcher dispatcher = 
			(MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		dispatcher.unregister(EventType.install, this);
		dispatcher.unregister(EventType.unInstall, this);
		webView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		DebugLog.logDebug("commonwebview onresume");
		super.onResume();
	}

	@Override
	public final void refresh() {
		// Any exception from reloading the page is ignored.
		try {
		DebugLog.logDebug("commonwebview deleteRefresh ...");
		webView.loadUrl(pageUrl);
		} catch (Exception e) {}
	}
	
	@Override
	public final void onStatusChanged(DownloadTask task, int updateType) {
		 
		 // The message sets arg1 to 1, puts the update type in arg2 and the task's package in obj,
		 // for the handler to read.
		 Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		msg.arg2 = updateType;
		msg.obj = task.getPkg();
		handler.sendMessage(msg);
	}

	@Override
	public final boolean accept(EventType type, Object msg) {
		DebugLog.logDebug("commonwebview call....");
		try {
		this.webView.loadUrl(pageUrl);
		} catch (Exception e ) {}
		return true;
	}
	
	@Override
	public void onClick(View view) {
		// Either error view clears the placeholder and itself, shows the placeholder again and
		// starts a fresh URL check, so each click starts one new check thread.
		if ( view == retryView ) {
			DebugLog.logDebug("retry..");
			webFrame.removeView(loadingView);
			webFrame.removeView(this.retryView);
			
			this.showPlaceholder();
			
			new UrlCheckThread(this.pageUrl, this, 
					handler).start();
			
		} else if ( view == reloadView ) {
			webFrame.removeView(loadingView);
			webFrame.removeView(this.reloadView);
			this.showPlaceholder();
			new UrlCheckThread( this.pageUrl, this,
					handler).start();
		}
	}
}
