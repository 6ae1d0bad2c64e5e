/*
 * Runs the market home screen: four category buttons, a keyword search box with autocomplete, and
 * a hot-apps list embedded below them. onCreate starts the hot list as a local activity and places
 * its view in webviewLayout. It then builds suggestions from saved search history followed by hot
 * tags. It registers itself with SearchHistoryRecord, whose calls can reach reload(), which
 * rebuilds the words and posts to its own handler. Category clicks start sub-activities and update
 * the title, initialized flag and tab bar on the AppCenter instance, while setView and onTipHidden
 * swap rootLayout between a supplied view and mainArea.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.HotTagRecord;
import com.dalvolia.db.records.SearchHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * 主界面 四个大按钮
 * 
 *  - 应用 游戏 工具 主题
 */
public class AppcenterMainActy extends MyActyGroup implements View.OnClickListener,
		View.OnTouchListener, Reloadable {
    View hotView; // 热门视图
	/**
	 * Static weak reference to the most recently created instance, set in onCreate, so holding it
	 * does not keep a destroyed screen alive.
	 */
	static WeakReference activityRef;
	LinearLayout rootLayout;

	Button appButton; // 应用

	Button gameButton; // 游戏

	Button toolButton; // 工具

	Button themeButton; // 主题

	//-------------------------------------
	AutoCompleteTextView keywordInput;
	Button searchButton;
	ArrayList searchSuggestions; //搜索建议的内容集合
	ArrayAdapter suggestionAdapter; //搜索建议的适配器
	ArrayList searchHistory;
	ArrayList allTags;
	Handler handler = new AppcenterMainActyHandler(this); // 搜索建议的刷新 (不是 MyActyGroup 的提示 handler)
	//-------------------------------------

	DBAdapter dataStore = null;

	LinearLayout mainArea;

	LinearLayout webviewLayout;
	
    View appView;
    View gameView;
    View toolView;
    View themeView;
    
    long lastBackTime = 0;

	/**
	 * localactivity启动方法
	 */
	private View startLocalActivity(String id, Intent intent) {
		// Starts the activity under this id in the group's LocalActivityManager and takes its
		// window's decor view as the default result.
		View view = getLocalActivityManager().startActivity(id, intent).getDecorView();

		View localView = view
				.findViewById(R.id.appCofferByPermissionRootLayout);

		// When the layout has the permission root, that view is detached by clearing its parent,
		// because a view that still has a parent cannot be added to another container. If the cast
		// or the removal throws, the whole decor view is used instead.
		if (localView != null) {
			try {
				ViewGroup parent = (ViewGroup) localView.getParent();
				parent.removeAllViews();
			} catch (Throwable ex) {
				localView = view;
			}
		} else {
			localView = view;
		}
		return localView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appcentermain);

		
		setTitle(R.string.secmarket);
		
		appButton = findViewById(R.id.appBtn);
		gameButton = findViewById(R.id.gameBtn);
		toolButton = findViewById(R.id.toolBtn);
		themeButton = findViewById(R.id.themeBtn);
		rootLayout = findViewById(R.id.RootLayout);
		mainArea = findViewById(R.id.mainarea);
		webviewLayout = findViewById(R.id.webview);
		appButton.setOnClickListener(this);
		gameButton.setOnClickListener(this);
		toolButton.setOnClickListener(this);
		themeButton.setOnClickListener(this);
		
		activityRef = new WeakReference(this);

		searchButton = findViewById(R.id.search);
		searchButton.setOnClickListener(this);

		keywordInput = findViewById(R.id.keyword);
				
		// hotView starts null on each new instance, so this branch runs on every creation and
		// starts the hot list with its list and navigation JSON paths.
		if (hotView == null) {
			Intent intent = new Intent(this, AppListActivity.class);
			intent.putExtra("url", "/cat3/wash/nav/hot.json");
			intent.putExtra("hoturl", "/cat3/wash/nav/nav.json");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			hotView = this.startLocalActivity("hotapp", intent);
		}
		
		hotView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ));
		webviewLayout.addView(hotView);

		keywordInput = findViewById(R.id.keyword);

		dataStore = ((DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		
		// Suggestions are history words first, then hot tag words, each in load order, so a word
		// present in both appears twice; the adapter shows this same list object.
		searchHistory = SearchHistoryRecord.loadAll(dataStore);
		ArrayList hotTags = HotTagRecord.loadAll(dataStore);
		searchSuggestions = new ArrayList();
		for (int i = 0; i < searchHistory.size(); i++) {
			searchSuggestions.add(((SearchHistoryRecord) searchHistory.get(i))
					.getWord());
		}
		for (int i = 0; i < hotTags.size(); i++) {
			searchSuggestions.add(((HotTagRecord) hotTags.get(i)).getWord());
		}
		
		suggestionAdapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, searchSuggestions);
		keywordInput.setAdapter(suggestionAdapter);

		// Registering lets SearchHistoryRecord reach reload() on this screen.
		SearchHistoryRecord.addListener(this);
		
		keywordInput.setOnTouchListener(this);
		// Moving focus to the app button keeps the search box from holding focus when the screen
		// opens.
		appButton.requestFocus();
		hideKeyboard();
		
        // On screens 240 pixels wide or less, the four button labels drop to size 10, in scaled
        // pixels, the unit of setTextSize(float).
        if (MarketApplication.screenWidth <= 240) {
            appButton.setTextSize(10);
            gameButton.setTextSize(10);
            toolButton.setTextSize(10);
            themeButton.setTextSize(10);
        }
		
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Returns quietly when the input method service is unavailable.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		DebugLog.logDebug("imm=" + imm);
		if (imm == null) {
			return;
		}
		DebugLog.logDebug("hideSoftInputFromWindow=" + imm);
		// toggleSoftInput flips the keyboard's current state rather than forcing it closed, so the
		// outcome depends on whether the keyboard was showing.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		DebugLog.logDebug("hideImm===" + imm);
	}

	@Override
	protected void onDestroy() {
		DebugLog.logDebug("appcentermainacty ondestory....");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		DebugLog.logDebug("appcentermainacty onkeydown...");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			DebugLog.logDebug("appcenterMainacty onkeydow......................exit...1");
			// Back finishes this screen; control then falls into default, and the key event still
			// goes to super.onKeyDown.
			finish();
		default:
			break;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public final void reload() {
		// Rebuilds the same history-then-tags word list as onCreate, but into allTags, leaving
		// searchSuggestions and its adapter as they were. The posted message sets no what, arg or
		// obj, so it only signals the handler.
		searchHistory = SearchHistoryRecord.loadAll(dataStore);
		ArrayList hotTags = HotTagRecord.loadAll(dataStore);
		allTags = new ArrayList();
		for (int i = 0; i < searchHistory.size(); i++) {
			allTags.add(((SearchHistoryRecord) searchHistory.get(i))
					.getWord());
		}
		for (int i = 0; i < hotTags.size(); i++) {
			allTags.add(((HotTagRecord) hotTags.get(i)).getWord());
		}
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);
	}

	@Override
	public final void onTipHidden() {
		// Restores the app name as AppCenter's title and puts mainArea back as the only child of
		// rootLayout, undoing setView.
		if (AppCenter.instance != null) {
			((AppCenter) AppCenter.instance.get()).setTitle(R.string.app_name);
		}
		rootLayout.removeAllViews();
		rootLayout.addView(mainArea);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the search box forces the soft keyboard up; returning false lets the text view
		// still handle the touch for focus and cursor placement.
		if (keywordInput == v) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 
					InputMethodManager.HIDE_NOT_ALWAYS);
			return false;
		}

		return false;
	}

	@Override
	public void onClick(View v) {

		if (v == searchButton) {
			// Only zero-length text is rejected; whitespace-only text passes and is sent as the
			// keyword.
			if ((keywordInput.getText().toString()).length() == 0) {
				Toast.makeText(this, getString(R.string.inputkeyword), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			hideKeyboard();

			// The keyword is handed to a new CatApp, which posts it to the search service and
			// lists what comes back.
			Intent intent = new Intent(this, CatApp.class);
			intent.putExtra("keyword", keywordInput.getText().toString());
			startActivity(intent);
		} else {

			if (v == appButton) {
				// Each button starts its screen only while its matching view field is null, then
				// sets AppCenter's title and stores the same string resource in titleRes.
				if (appView == null) {
					Intent intent = new Intent(this, AppSubMain.class);
					intent.putExtra(AppSubMain.EXTRA_APP_TYPE, "APP");
					startActivity(intent);
				}
				if ( AppCenter.instance != null ) {
					((AppCenter) AppCenter.instance.get()).setTitle(R.string.mainapp);
					
					((AppCenter) AppCenter.instance.get()).titleRes = R.string.mainapp;
					
				}
			} else if (v == gameButton) {
				if (gameView == null) {
					Intent intent = new Intent(this, AppSubMain.class);
					intent.putExtra(AppSubMain.EXTRA_APP_TYPE, "GAME");
					startActivity(intent);
				}
				if ( AppCenter.instance != null ) {
					((AppCenter) AppCenter.instance.get()).setTitle(R.string.maingame);
					
					((AppCenter) AppCenter.instance.get()).titleRes = R.string.maingame;
				}
			} else if (v == toolButton) {
				if (toolView == null) {					
					
					// The tool button differs from the others: it opens AppListActivity directly
					// on a fixed tool JSON path instead of AppSubMain.
					Intent intent = new Intent(this, AppListActivity.class);
					intent.putExtra("url", "/cat3/wash/nav/tool/tool0.json");
					startActivity(intent);
				}
				if ( AppCenter.instance != null ) {
					((AppCenter) AppCenter.instance.get()).setTitle(R.string.maintool);
					
					((AppCenter) AppCenter.instance.get()).titleRes = R.string.maintool;
				}
			} else if (v == themeButton) {
				if (themeView == null) {
					Intent intent = new Intent(this, AppSubMain.class);
					intent.putExtra(AppSubMain.EXTRA_APP_TYPE, "THEME");
					startActivity(intent);
				}
				if ( AppCenter.instance != null ) {
					((AppCenter) AppCenter.instance.get()).setTitle(R.string.maintheme);
					
					((AppCenter) AppCenter.instance.get()).titleRes = R.string.maintheme;
				}
			}
			
			// Every non-search click ends here, marking AppCenter initialized and showing its tab
			// bar; with no AppCenter instance, only a debug line is logged.
			if ( AppCenter.instance != null ) {	
				((AppCenter) AppCenter.instance.get()).initialized = true;	
				((AppCenter) AppCenter.instance.get()).setTabVisible(true);	
			} else {
				DebugLog.logDebug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"
						+ "AppCenter.instance==null");	
			}
		}
	}

	public void setView(View view) {
		// The view is stretched to fill rootLayout and replaces everything in it, including
		// mainArea, until onTipHidden puts mainArea back.
		view.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ));
		rootLayout.removeAllViews();
		rootLayout.addView(view);
	}
}
