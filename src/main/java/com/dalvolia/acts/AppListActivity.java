/*
 * Shows one scrollable list of apps or of categories, and optionally a banner gallery with
 * indicator dots, all loaded asynchronously from URLs passed as intent extras. onCreate picks the
 * adapter and starts the loads, and the callback objects created in loadAppList and loadBanner
 * receive the text. Download, install, uninstall and queue events all arrive through refresh,
 * onStatusChanged or accept. Each of these only queues MSG_REFRESH on the handler, so the rows'
 * action buttons are redrawn from one place. The listeners registered at the end of onCreate are
 * removed in onDestroy.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvolia.R;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.DownloadStatusListener;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.acts.protectors.Refreshable;
import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppRef;
import com.dalvolia.model.AppResource;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.TextLoader;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppListActivity extends SingleActivity implements Refreshable, DownloadStatusListener, Predicate
{
   AppListActivity currentActivity;
   ConcurrentHashMap viewMap;
   ConcurrentHashMap resourceMap;
   ConcurrentHashMap requestMap;
   List<AppInfo> appItems = null;
   List<AppRef> adItems = null;
   List<AppResource> cachedItems = null;
   List indicatorDots = null;
   
   ListView appList = null;
   AppListItemAdapter appAdapter = null;
   AppListGalleryAdapter bannerAdapter = null;
   AppListCategoryAdapter categoryAdapter = null;
   
   String listUrl = null;
   String categoryUrl = null;
   String hotUrl = null;
   RelativeLayout rootLayout = null;
   
   Handler handler = new AppListActivityHandler(this);
   boolean loading = false;
   int screenHeight = -1;
   int screenWidth = -1;
   View loadingView = null;
   
   /**
    * Message codes for the handler; only MSG_REFRESH is sent from this class.
    */
   static int MSG_LOAD = 1;
   static int MSG_BANNER = 2;
   static int MSG_REFRESH = 3;
   
   /**
    * The view is created and attached to the root layout only once. Later calls just make it
    * visible again and attach a fresh retry click listener.
    */
   void showLoadingView() {
	if(loadingView==null) {
		loadingView = ProtectViews.netErrorView(this);
		if(rootLayout==null)
			rootLayout = this.findViewById(R.id.root);
		if(rootLayout==null)
			return;
		rootLayout.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}
	loadingView.setVisibility(View.VISIBLE);
	loadingView.setOnClickListener(new AppListRetryClickListener(this));
   }
   
   /**
    * Maps a gallery position onto a dot by taking the remainder over the banner count. With 5
    * banners, position 12 highlights dot 2 and clears the others. A null or empty banner list
    * throws inside the try, and that error is ignored.
    */
   void updateIndicator(int position) {
	List dots = indicatorDots;
	try {
		if(dots!=null) {
			// wrap the gallery position into the number of banners
			int selected = position % adItems.size();
			for(int i=0;i<indicatorDots.size();i++) {
				int background = i==selected ? R.drawable.adselector_b : R.drawable.adselector;
				((View)indicatorDots.get(i)).setBackgroundResource(background);
			}
		}
	} catch(Exception e) {
	}
   }
   
   /**
    * The selected app travels through the static AppDetailActivity.currentApp rather than the
    * intent. It must therefore be set before startActivity, and useLocalInfoKey tells the detail
    * screen to read it.
    */
   void openAppDetail(AppInfo app) {
	Intent intent = new Intent(this, AppDetailActivity.class);
	AppDetailActivity.currentApp = app;
	intent.putExtra(AppDetailActivity.useLocalInfoKey, true);
	intent.putExtra(AppDetailActivity.urlKey, app.getGenUrl());
	this.startActivity(intent);
   }
   
   /**
    * SINGLE_TOP reuses an existing CatApp instance if it is already at the top of the stack,
    * instead of stacking another one.
    */
   void openCategory(AppResource category) {
	Intent intent = new Intent(this, CatApp.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	intent.putExtra("url", category.getUrl());
	intent.putExtra("title", category.getName());
	this.startActivity(intent);
   }
   
   /**
    * Updates only the rows currently attached to the list. Off-screen rows are rebuilt by the
    * adapter when they scroll in. Any failure, including a null root, is caught and printed.
    */
   public static void refreshList(View root) {
	try {
	 ListView appList = root.findViewById(R.id.list);
	 if(appList!=null) {
		for(int i=0;i<appList.getChildCount();i++) {
		   View v = appList.getChildAt(i);
		   if(v instanceof AppListItemView)
			   ((AppListItemView)v).updateActionButton();
	   }
	}
	} catch(Throwable t) {
		t.printStackTrace();
	}
	
   }
   
   
   /**
    * The loading flag stops a second request from starting while it is set; this method sets it
    * but never clears it. If both URLs exist, the app-list adapter is notified rather than the
    * category adapter.
    */
   void loadAppList(String url) {
	  if(url!=null && !loading) {
		 loading = true;
		if(listUrl!=null)
		 appAdapter.notifyDataSetChanged();
		else if(categoryUrl!=null)
		 categoryAdapter.notifyDataSetChanged();
		
	    TextLoader loader = new TextLoader();
	    AppListListCallback requestListener = new AppListListCallback(this);
	    loader.loadTextAsync(url, requestListener);
	  }
   }
   
   final void loadBanner(String url) {
	 TextLoader loader = new TextLoader();
	 AppListGalleryCallback requestListener = new AppListGalleryCallback(this);
	 loader.loadTextAsync(url, requestListener);
   }
   
   boolean paused = false;
   
   @Override
   protected void	onCreate(Bundle savedInstanceState) {
	  // A list URL equal to this one path gets the plain Activity onCreate chain; every other case
	  // goes through initActivity.
	  this.listUrl = this.getIntent().getStringExtra("url");
	  boolean subactivity = this.listUrl!=null && listUrl.equals("/cat3/wash/nav/tool/tool0.json");
	  if(subactivity) {
		  super.onCreate(savedInstanceState);
	  } else {
		  super.initActivity(savedInstanceState);
	  }
	  this.setTitle(R.string.maintool);
	  this.requestMap = new ConcurrentHashMap();
	  this.viewMap = new ConcurrentHashMap();
	  this.resourceMap = new ConcurrentHashMap();
	  this.setContentView(R.layout.applist);
	  this.currentActivity = this;
	  
	  DisplayMetrics dm = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
	  this.screenHeight = dm.heightPixels;
	  this.screenWidth = dm.widthPixels;
	  this.rootLayout = this.findViewById(R.id.root);
	  
	  // The extra is read again here, and relative paths are turned into absolute URLs by
	  // prefixing the static host.
	  this.listUrl = this.getIntent().getStringExtra("url");
	  if( this.listUrl!=null) {
		listUrl = "http://www.appmarket.example/static"+listUrl;
		this.appAdapter = new AppListItemAdapter(this);
	  }
	  else
		listUrl = null;
	  
	  this.categoryUrl = this.getIntent().getStringExtra("caturl");
	  if(categoryUrl != null) {
		categoryUrl = "http://www.appmarket.example/static"+categoryUrl;
		this.categoryAdapter = new AppListCategoryAdapter(this);
	  } else 
		categoryUrl = null;
	  
	  String appurl;
	  BaseAdapter adapter;
	  
	  // When a category URL was supplied, it wins over the list URL for the main list.
	  if(categoryAdapter!=null) {
		  appurl = categoryUrl;
		  adapter = categoryAdapter;
	  } else {
		  appurl = listUrl;
		  adapter = appAdapter;
	  }
	  
	  
	  appList = this.findViewById(R.id.list);
	  appList.setAdapter(adapter);
	  
	  appList.setOnItemClickListener(new AppListItemClickListener(this));
	  
	
	  
	  this.hotUrl = this.getIntent().getStringExtra("hoturl");
	  if(hotUrl==null) {
		this.findViewById(R.id.hotList).setVisibility(View.GONE);
		loadAppList(appurl);
	  } else {
		loadAppList(appurl);
		hotUrl = "http://www.appmarket.example/static"+hotUrl;
		Gallery gallery = this.findViewById(R.id.gallery);
		if(this.screenWidth > 0) {
			ViewGroup.LayoutParams params =gallery.getLayoutParams();
			// Keeps a 480:210 aspect ratio from the screen width, for example 480 px gives 210 px
			// and 720 px gives 315 px.
			params.height = this.screenWidth * 210 / 480;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			gallery.setLayoutParams(params);
		}
		this.bannerAdapter = new AppListGalleryAdapter(this);
		gallery.setAdapter(bannerAdapter);
		loadBanner(hotUrl);

		gallery.setOnItemClickListener(new AppListGalleryClickListener(this));
		gallery.setOnItemSelectedListener(new AppListGallerySelectedListener(this));
	  }
	  
	  
	  // Registrations must mirror the removals in onDestroy, or destroyed instances keep receiving
	  // callbacks.
	  MessageDispatcher dispatcher = (MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
	  dispatcher.register(EventType.install, this);
	  dispatcher.register(EventType.unInstall,this);
	  DownloadManager.addListener(this);
	  DownloadQueueActy.addRefreshListener(this);
   }
   
   @Override
   protected void onDestroy() {
	  DownloadManager.removeListener(this);
	  DownloadQueueActy.removeRefreshListener(this);
	  if(appItems!=null) {
		 appItems.clear();
		 appItems = null;
	  }
	  
	  if(adItems!=null) {
		 adItems.clear();
		 adItems = null;
	  }
	  
	  if(cachedItems!=null) {
		 cachedItems.clear();
		 cachedItems = null;
	  }
	  appAdapter = null;
	  bannerAdapter = null;
	  categoryAdapter = null;
	  
	   appList = null;
	   MessageDispatcher dispatcher = (MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
	   dispatcher.unregister(EventType.install, this);
	   dispatcher.unregister(EventType.unInstall,this);
	   super.onDestroy();
   }


   /**
    * All three callbacks below only post MSG_REFRESH, so callers never touch views directly and
    * several events just queue several refreshes.
    */
   @Override
   public final void refresh() {
      handler.sendEmptyMessage(MSG_REFRESH);
   }
   
   
   @Override
   public final void onStatusChanged(DownloadTask task, int msgId) {
	    handler.sendEmptyMessage(MSG_REFRESH);
   }
   
   @Override
   public final boolean accept(EventType type, Object msgData) {
	  handler.sendEmptyMessage(MSG_REFRESH);
	  // Returns true for every event type.
	  return true;
   }


   @Override
   public void onPause() {
	super.onPause();
	paused = true;
   }


   @Override
   public void onResume() {
	super.onResume();
	paused = false;
	// Besides the queued refresh, visible rows are updated immediately, but only in app-list mode;
	// the category adapter has no action buttons to refresh.
	handler.sendEmptyMessage(MSG_REFRESH);
	try {
	if(appAdapter!=null && appList!=null) {
		for(int i=0;i<appList.getChildCount();i++) {
			View v = appList.getChildAt(i);
			if(v instanceof AppListItemView)
				((AppListItemView)v).updateActionButton();
		}
	}
	} catch(Throwable t) {
		t.printStackTrace();
	}
   }
   
   
   
}
