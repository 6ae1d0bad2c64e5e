/*
 * Shows search results for the SEARCH_KEYWORD extra in a JavaScript-enabled WebView. onCreate
 * builds the views with a waiting view over the web frame, posts the keyword with device
 * identifiers asynchronously, and registers for install and uninstall events, download status and
 * queue refreshes. The reply reaches receive, which stores the decoded text in the static
 * lastResult and messages SearchResultHandler. accept and refresh reload the WebView from
 * lastResult, and exitActivity undoes the registrations before finishing.
 */
package com.dalvolia.acts.protectors;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalvolia.R;
import com.dalvolia.acts.JSInterface;
import com.dalvolia.acts.LoggingWebViewClient;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.modules.DataReceiver;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.HttpUtil;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class SearchActivity extends SingleActivity implements View.OnClickListener, Refreshable,
        DownloadStatusListener, Predicate, DataReceiver {

    View loadingView = null;
    FrameLayout webFrame = null;
    String keyword = "";
    WebView webView = null;
    Handler resultHandler = null;
    JSInterface jsInterface = null;
    /**
     * Static, so the latest result is shared by every instance and outlives one activity; the
     * string "null" marks a failed or non-100 reply.
     */
    static String lastResult = "";


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.hotapp);
        findViewById(R.id.moreapp).setVisibility(View.GONE);

        // getExtras() must be non-null; a missing key gives null and keyword.trim() below then
        // throws.
        keyword = getIntent().getExtras().getString("SEARCH_KEYWORD");
        webFrame = (FrameLayout) findViewById(R.id.webframe);

        webView = (WebView) findViewById(R.id.webview);

        jsInterface = new JSInterface(this.webView);
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        findViewById(R.id.searchlayout).setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);

        // This client is replaced by SearchWebViewClient a few steps later, since a WebView keeps
        // only the last client set.
        webView.setWebViewClient(new LoggingWebViewClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        loadingView = ProtectViews.waitingView(webFrame);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        webFrame.addView(loadingView);

        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.webView.setWebViewClient(new SearchWebViewClient(this));
        this.webView.setWebChromeClient(new SearchChromeClient(this));
        // Bound to the main looper so messages from receive and onStatusChanged are handled on the
        // UI thread whatever thread sends them.
        resultHandler = new SearchResultHandler(this, Looper.getMainLooper());

        // The returned module is not used here.
        LocalService.getModule(ModuleId.MOD_DATAUPLOAD);

        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("method", "search");
        parameter.put("keyword", keyword.trim());
        parameter.put("imei", DeviceInfo.getDeviceId());
        parameter.put("imsi", DeviceInfo.getSubscriberId());


        try {
            HttpUtil.postAsync("http://www.appvendor.example/AppSearch/search", parameter, this);
        } catch (Exception e) {
            // obtainMessage leaves arg1 at 0, the same code receive uses, so a failed post reaches
            // the handler like a failed reply, with lastResult set to "null".
            Message msg = this.resultHandler.obtainMessage();
            SearchActivity.lastResult = "null";
            this.resultHandler.sendMessage(msg);
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }

        MessageDispatcher dispatcher = (MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
        dispatcher.register(EventType.install, this);
        dispatcher.register(EventType.unInstall, this);
        DownloadManager.addListener(this);
        DownloadQueueActy.addRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected final void exitActivity() {
        MessageDispatcher dispatcher = (MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);

        // Without the dispatcher module the listeners stay registered and finish is not called, so
        // the activity stays open.
        if (dispatcher == null) {
            DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
        } else {
            dispatcher.unregister(EventType.install, this);
            dispatcher.unregister(EventType.unInstall, this);
            DownloadManager.removeListener(this);
            DownloadQueueActy.removeRefreshListener(this);
            finish();
        }
    }

    @Override
    public final boolean accept(EventType eventType, Object data) {
        try{
            // Any install or uninstall event just reloads the last result; exceptions, such as a
            // null webView, are swallowed and the event is reported as accepted.
            this.webView.loadUrl(SearchActivity.lastResult);
        }catch(Exception e){}
        return true;
    }

    @Override
    public final void receive(ByteBuffer buf) {
        // Reply layout: an int command, then for command 100 an int length and that many UTF-8
        // bytes. For example 100, 5 and five bytes decode to a five-byte string; any other command
        // leaves "null".
        int cmd = buf.getInt();
        Message msg = resultHandler.obtainMessage();
        String result = "null";
        if (cmd == 100) {
            int json_len = buf.getInt();
            byte[] json = new byte[json_len];
            buf.get(json);
            try {
                result = new String(json, "utf-8");
            } catch (UnsupportedEncodingException wtf) {
                if (DebugLog.debugEnabled) {
                    wtf.printStackTrace();
                }
            }
        }
        // arg1 0 marks a search result; onStatusChanged uses 1, with the status in arg2 and the
        // package name in obj.
        msg.arg1 = 0;
        // lastResult is written before sendMessage so the handler reads the new value.
        SearchActivity.lastResult = result;
        DebugLog.logDebug("test thread is ok");
        resultHandler.sendMessage(msg);
    }

    /**
     * 下载状态改变
     */
    @Override
    public final void onStatusChanged(DownloadTask task, int status) {
        DebugLog.logDebug("cat app download refresh");
        Message msg = resultHandler.obtainMessage();
        msg.arg1 = 1;
        msg.arg2 = status;
        msg.obj = task.getPkg();
        resultHandler.sendMessage(msg);
    }

    @Override
    public final void refresh() {
        try{
            DebugLog.logDebug("commonwebview deleteRefresh ...");
            this.webView.loadUrl(SearchActivity.lastResult);
        }catch(Exception e){}
    }
}
