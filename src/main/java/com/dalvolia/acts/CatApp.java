/*
 * Lists apps for a category, a list of categories or a search keyword, chosen by the intent extras
 * url, caturl and keyword, with title setting the heading. List JSON is fetched through TextLoader
 * into the matching adapter. When hoturl is given, a banner gallery is filled from it too; without
 * hoturl, the list view replaces the whole layout. A keyword is posted to the search service, and
 * the reply arrives in receive(), which forwards the result URL to the handler. Download status
 * changes, download-queue refreshes and install or uninstall events all become MSG_REFRESH on the
 * same handler; listeners are added in onCreate and removed in onDestroy.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.DownloadStatusListener;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.acts.protectors.Refreshable;
import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppRef;
import com.dalvolia.model.AppResource;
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
import com.dalvolia.util.TextLoader;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类别的应用列表
 * 
 */
public class CatApp extends SingleActivity 
	implements Refreshable, DownloadStatusListener, Predicate, DataReceiver {
	//  消息id
	static int MSG_SHOW_LIST = 1;
	static int MSG_SHOW_BANNER = 2;
    // 刷新
	static int MSG_REFRESH = 3;
    //  搜索的url
	static int MSG_SEARCH_URL = 4;
    //  错误消息
	static int MSG_ERROR = 5;

	/**
	 * Concurrent maps, created empty in onCreate for each screen instance.
	 */
	ConcurrentHashMap listCache; // 内存缓存
	ConcurrentHashMap catCache;
	ConcurrentHashMap hotCache;
	
	List<AppInfo> listItems = null; // 内容数据列表数据
	List<AppRef> adItems = null; // 活动推荐的数据列表
	List<AppResource> categoryItems = null; // 广告的数据列表
	List dotViews = null; // gallery广告栏的指示符号（圆点）
	ListView listView = null; // 列表视图
	AppListAdapter listAdapter = null; // 内容数据的列表适配器
	GalleryAdapter galleryAdapter = null; // gallery的适配器
	CatListAdapter catAdapter = null; // 左侧导航视图适配器
	
	String listUrl = null; // 列表数据的url
	String catUrl = null;// 类别的url
	String hotUrl = null; // 热点txt的url
	String keyword = null; // 关键字

	// -------------------------------------

	boolean loading = false; // 是否加载中
	boolean dataLoaded = false;

	View loadingView = null; // 等待页面
	
	Handler handler = new CatAppHandler(this);

	/**
	 * Checked in onResume: when set, a refresh is posted as soon as the screen is visible again.
	 */
	boolean pendingRefresh = false;
	
	/**
	 * True between onPause and onResume.
	 */
	boolean paused = false;

	/**
	 * 显示等待页面
	 */
	static void showLoadingView(CatApp app) {
		// The view is built and added over the content only once; later calls just make it visible
		// again and attach a fresh SearchClickListener.
		if (app.loadingView == null) {
			app.loadingView = ProtectViews.netErrorView(app);
			app.addContentView(app.loadingView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		app.loadingView.setVisibility(View.VISIBLE);
		app.loadingView.setOnClickListener(new SearchClickListener(app));
	}

	/**
	 * 设置gallery指示圆点的选中状态
	 */
	static void selectDot(CatApp app, int position) {
		if (app.dotViews != null) {
			// Gallery positions wrap around the ad count, e.g. position 7 with 3 ads selects dot
			// 1, and every other dot gets the plain background. Errors while setting backgrounds
			// are ignored.
			int selected = position % app.adItems.size();
			try {
				for (int i = 0; i < app.dotViews.size(); i++) {
					int background = i == selected ? R.drawable.adselector_b
							: R.drawable.adselector;
					((View) app.dotViews.get(i)).setBackgroundResource(background);
				}
			} catch (Exception e) {
			}
		}
	}

	static void openAppDetail(CatApp app, AppInfo appInfo) {
		Intent intent = new Intent(app, AppDetailActivity.class);
		// The full AppInfo travels through the static currentApp field, not the intent.
		// useLocalInfoKey tells the detail screen to use it, and the generated URL is passed
		// alongside.
		AppDetailActivity.currentApp = appInfo;
		intent.putExtra(AppDetailActivity.useLocalInfoKey, true);
		intent.putExtra(AppDetailActivity.urlKey, appInfo.getGenUrl());
		app.startActivity(intent);
	}

	static void openCategory(CatApp app, AppResource category) {
		// Opens another CatApp for the chosen category, so category screens can stack one after
		// another, each with its own title.
		Intent intent = new Intent(app, CatApp.class);
		intent.putExtra("url", category.getUrl());
		intent.putExtra("title", category.getName());
		app.startActivity(intent);
	}

	static void requestList(CatApp app, String url) {
		app.loadList(url);
	}

	static void showNoAppView(CatApp app) {
		// Each call adds a new no-app view over the existing content.
		app.addContentView(ProtectViews.noAppView(app, R.string.noapp),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * 加载中的操作
	 */
	private void loadList(String url) {
		DebugLog.logDebug("getlist =" + url);
		// A null URL or a load in progress ends the call. loading stays true until something else
		// clears it, so calls made meanwhile are dropped, not queued.
		if ((url == null) || (loading)) {
			return;
		}

		loading = true;

		// Notifies whichever adapter is in use before the fetch starts; catAdapter exists whenever
		// catUrl is set, because onCreate creates them together.
		if ((listUrl != null) && (listAdapter != null))
			listAdapter.notifyDataSetChanged();
		else if (catUrl != null) {
          catAdapter.notifyDataSetChanged();
		}

		// The text returns asynchronously through CatAppListCallback, which is given this screen.
		new TextLoader().loadTextAsync(url, new CatAppListCallback(this));
	}

	final void loadHot(String url) {
		new TextLoader().loadTextAsync(url, 
				new CatAppGalleryCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		keyword = getIntent().getStringExtra("keyword");

		String title = getIntent().getStringExtra("title");

		listCache = new ConcurrentHashMap();
		catCache = new ConcurrentHashMap();
		hotCache = new ConcurrentHashMap();

		if ((title != null) ) {
          setTitleText(title);
		} 
		
		String reqUrl = null;

		setContentView(R.layout.applist);

		// 同时以关键字的形式提交数据
		if (keyword != null) {
			LocalService.getModule(ModuleId.MOD_DATAUPLOAD);

			// The search request sends the trimmed keyword with the device and subscriber ids, and
			// its reply is delivered to receive(). If posting throws, MSG_ERROR is sent instead.
			HashMap params = new HashMap();
			params.put("method", "search");

			params.put("keyword", keyword.trim());
			params.put("imei", DeviceInfo.getDeviceId());
			params.put("imsi", DeviceInfo.getSubscriberId());
			try {
				DebugLog.logDebug("do search keyword=" + keyword);
				HttpUtil.postAsync(
						"http://www.market.example/AppSearch/search"
 												, params, this);
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_ERROR);
				if ( DebugLog.debugEnabled ) {
				  e.printStackTrace();
				}
			}

			listAdapter = new AppListAdapter(this);
			reqUrl = listUrl;
		}
		
		// Later extras override earlier ones for the first request: reqUrl ends as caturl when
		// present, otherwise url. With only a keyword, reqUrl stays null, so loadList returns at
		// once and the list waits for the URL from receive(). When both url and caturl are given,
		// a list adapter is built but the view uses the category adapter.
		listUrl = getIntent().getStringExtra("url");
		if (listUrl != null) {
			DebugLog.logDebug("listUrl != null");
			listAdapter = new AppListAdapter(this);

			reqUrl = listUrl;
		}
		
		catUrl = getIntent().getStringExtra("caturl");
		if (catUrl != null) {
			DebugLog.logDebug("catUrl != null");
			catAdapter = new CatListAdapter(this);
			reqUrl = catUrl;
		}

		listView = findViewById(R.id.list);
		if (catUrl != null) {
			listView.setAdapter(catAdapter);
		} else {
			listView.setAdapter(listAdapter);
		}

		listView.setOnItemClickListener(
		new CatAppItemClickListener(this));

		hotUrl = getIntent().getStringExtra("hoturl");
		// Without a banner URL, the list view is detached from its parent, since a view with a
		// parent cannot be set elsewhere. It then becomes the whole content, dropping the gallery.
		if ( hotUrl == null ) {

			ViewGroup parent = (ViewGroup) listView.getParent();
			parent.removeAllViews();

			setContentView(listView);
			loadList(reqUrl);
		} else {
			DebugLog.logDebug("!!!!!!!!!!hotUrl!=null");
			// With a banner, the list and the gallery load as two independent async requests.
			loadList(reqUrl);

			Gallery gallery = findViewById(R.id.gallery);
			galleryAdapter = new GalleryAdapter(this);
			gallery.setAdapter(galleryAdapter);
			loadHot(hotUrl);
			
			gallery.setOnItemClickListener(new CatAppGalleryClickListener(this));

			gallery.setOnItemSelectedListener(new CatAppGallerySelectedListener(this));
		}
		
		MessageDispatcher dispatcher = 
			(MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		
		// Install and uninstall events come back through accept(); the matching unregister calls
		// are in onDestroy.
		dispatcher.register(EventType.install, this);
		dispatcher.register(EventType.unInstall, this);
		
		
		DownloadManager.addListener(this);
		DownloadQueueActy.addRefreshListener( this);
	}

	/**
	 * 刷新数据
	 */
	@Override
	public final void refresh() {
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	protected void onDestroy() {
		// Every registration from onCreate is undone here, and the data lists are emptied and
		// dropped along with the adapters and list view.
		DownloadManager.removeListener(this);
		DownloadQueueActy.removeRefreshListener( this);
		
		if (listItems != null) {
			listItems.clear();
			listItems = null;
		}
		if (adItems != null) {
			adItems.clear();
			adItems = null;
		}
		if (categoryItems != null) {
			categoryItems.clear();
			categoryItems = null;
		}
		
		listAdapter = null;
		galleryAdapter = null;
		catAdapter = null;

		listView = null;
		
		//remove listener for EventType.install, EventType.unInstall
		MessageDispatcher dispatcher = 
			(MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		
		dispatcher.unregister(EventType.install, this);
		dispatcher.unregister(EventType.unInstall, this);
		
		DebugLog.logDebug("appdetailactivity destoryImageCache");

		DebugLog.logDebug("appdetailactivity destoryImageCache");

		DebugLog.logDebug("appdetailactivity destoryImageCache");

		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		this.paused = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		this.paused = false;
		
		// A refresh that came in while paused is posted now; pendingRefresh is not reset here.
		if ( this.pendingRefresh ) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	@Override
	public final void onStatusChanged(DownloadTask task, int updateType) {
		// Any download status change, whatever its type, just requests a full refresh.
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public final void receive(ByteBuffer data) {

		// 搜索url的数据类型
		final int TYPE_SEARCH_URL = 100;

		// Expected layout: an int type, then, for type 100, an int byte length and that many UTF-8
		// bytes holding the search URL. For example, 100, then 5, then five bytes yield a
		// five-byte URL string. Any other type becomes MSG_ERROR.
		int msg_type = data.getInt();

		Message msg = handler.obtainMessage();
		DebugLog.logDebug("catapp datarcv is ");
		if (msg_type == TYPE_SEARCH_URL) {
			int length = data.getInt();
			byte[] search_url = new byte[length];
			data.get(search_url);
			try {
				String recv_url = null;
				recv_url = new String(search_url, "utf-8");
				msg.what = MSG_SEARCH_URL;
				// listUrl is updated before the message is sent, so it already holds the URL when
				// the handler runs.
				this.listUrl = recv_url;
				msg.obj = recv_url;
				DebugLog.logDebug("@@@@@@@@@@@@@@@@@@@@search url=" + this.listUrl);
				handler.sendMessage(msg);
			} catch (UnsupportedEncodingException e) {
				if ( DebugLog.debugEnabled ) {
				  e.printStackTrace();
				}
				msg.what = MSG_ERROR;
				handler.sendMessage(msg);
			}
		} else {
			msg.what = MSG_ERROR;
			handler.sendMessage(msg);
		}

	}

	@Override
	public final boolean accept(EventType type, Object msg) {
		// Every install or uninstall event triggers a refresh and is reported as accepted.
		handler.sendEmptyMessage(MSG_REFRESH);
		return true;
	}
}
