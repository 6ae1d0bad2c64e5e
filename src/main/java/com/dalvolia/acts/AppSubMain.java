/*
 * Hosts one screen per app type (APP, GAME, THEME or anything else), with tab buttons that each
 * embed an AppListActivity started through the local activity manager. Each tab's view is created
 * on first selection and cached in a field. Later selections only refresh its visible rows and
 * swap it into webContainer. A search box above the tabs suggests words from search history
 * followed by hot tags, and submitting it opens CatApp with the keyword. reload rebuilds the
 * keyword list when search history changes and then signals the handler.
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
import android.view.Window;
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

import java.util.ArrayList;

public class AppSubMain extends MyActyGroup implements View.OnClickListener, View.OnTouchListener, Reloadable {
  /**
   * Intent extra key that selects the app type. onCreate reads it unconditionally and overwrites
   * the "APP" default.
   */
  public static String EXTRA_APP_TYPE = "APP_TYPE";
  Button recentBtn,recommendBtn,rankBtn,classBtn;
  /**
   * Cached tab content views; null until the tab is first opened.
   */
  View recentView,recommendView,rankView,classView;
  LinearLayout webContainer;
  Button searchBtn;
  AutoCompleteTextView keywordInput;
  ArrayAdapter suggestAdapter; 
  ArrayList suggestions;
  ArrayList searchHistory;
  ArrayList keywords;
  String appType="APP";
  DBAdapter database = null;
  Handler handler;
  long lastTime = 0;
  
  /**
   * The handler is created at construction, so reload can post to it at any point after that.
   */
  public AppSubMain() {
      super();
      handler = new AppSubMainHandler(this);
  }
  
  
  /**
   * Starts or reuses the child activity registered under id. Its R.id.root content is detached
   * from its own parent so it can be re-added to webContainer. If there is no such view or
   * detaching fails, the whole decor view is used instead.
   */
  private View startSubView(String id, Intent intent) {
	  Window subActivity = getLocalActivityManager().
		    startActivity(id, intent);
		View subview = subActivity.getDecorView();
		View realView = subview.findViewById(R.id.root);
		if(realView!=null) {
			try {
				((ViewGroup)realView.getParent()).removeAllViews();
			} catch(Throwable t) {
				realView = subview;
			}
		} else
			realView = subview;
		
		return realView;
  }
  
  @Override
  public final void reload() {
	  // Rebuilds keywords in the same order onCreate uses: history words first, then hot tags. It
	  // then queues a blank message on the handler.
	  searchHistory = SearchHistoryRecord.loadAll(database);
	  ArrayList hotwords = HotTagRecord.loadAll(database);
	  keywords = new ArrayList();
	  for(int i=0;i<searchHistory.size();i++) {
		  keywords.add(((SearchHistoryRecord)searchHistory.get(i)).getWord());
	  }
	  
	  for(int i=0;i<hotwords.size();i++) {
		  keywords.add(((HotTagRecord)hotwords.get(i)).getWord());	  
	  }
	  
	  Message msg = handler.obtainMessage();
	  handler.sendMessage(msg);
	  
  }

  
  

  @Override
  public void onClick(View v) {
	// An empty keyword only shows a toast; no search is started.
	if(v == searchBtn) {
		if(keywordInput.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.inputkeyword), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent it = new Intent(this,CatApp.class);
		it.putExtra("keyword",keywordInput.getText().toString());
		this.startActivity(it);
	} else if(v == recentBtn) {
		  // Tapping the already selected tab does nothing, so the view is neither recreated nor
		  // refreshed.
		  if(recentBtn.isSelected())
			  return;
		  setBtnStatus(recentBtn);
		  if(recentView==null) {
				   Intent intent = new Intent(this, AppListActivity.class);
				   if(appType.equals("APP")) {
					   intent.putExtra("url", "/cat3/wash/nav/apprecent/apprecent0.json");
				   } else if(appType.equals("GAME")) {
					   intent.putExtra("url", "/cat3/wash/nav/gamerecent/gamerecent0.json");
				   } else if(appType.equals("THEME")) {
					   intent.putExtra("url", "/cat3/wash/nav/themerecent/themerecent0.json");
				   }
				   // The activity id includes the app type, so each type gets its own child
				   // activity instance.
				   recentView=startSubView(appType+"recentview", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));   
			  } else {
				  AppListActivity.refreshList(recentView);
			  }
		  setView(recentView);
	  } else if(v == recommendBtn) {
		  if(recommendBtn.isSelected())
			  return;
		  setBtnStatus(recommendBtn);
		  if(recommendView==null) {
		   Intent intent = new Intent(this, AppListActivity.class);
		   // There is no THEME branch here because the recommend button is hidden for THEME in
		   // onCreate.
		   if(appType.equals("APP")) {
			   intent.putExtra("url", "/cat3/wash/nav/apprecommend/apprecommend0.json");
		   } else if(appType.equals("GAME")) {
			   intent.putExtra("url", "/cat3/wash/nav/gamerecommend/gamerecommend0.json");
		   }
		   recommendView=startSubView(appType+"recommedview", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		  } else {
			  AppListActivity.refreshList(recommendView);
		  }
		  setView(recommendView);
	  } else if(v == rankBtn) {
		  if(rankBtn.isSelected())
			  return;
		  setBtnStatus(rankBtn);
		  if(rankView==null) {
		   Intent intent = new Intent(this, AppListActivity.class);
		   if(appType.equals("APP")) {
			   intent.putExtra("url", "/cat3/wash/nav/apprank/apprank0.json");
		   } else if(appType.equals("GAME")) {
			   intent.putExtra("url", "/cat3/wash/nav/gamerank/gamerank0.json");
		   } else if(appType.equals("THEME")) {
			   intent.putExtra("url", "/cat3/wash/nav/themerank/themerank0.json");
		   }
		   rankView = startSubView(appType+"rankview",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); 
		  } else {
			  AppListActivity.refreshList(rankView);   
		  }
		  setView(rankView);
	  } else if(v == classBtn) {
		  if(classBtn.isSelected())
			  return;
		  setBtnStatus(classBtn);
		  if(classView==null) {
		   Intent intent = new Intent(this, AppListActivity.class);
		   if(appType.equals("APP")) {
			   intent.putExtra("caturl", "/cat3/wash/nav/appclass.json");    
		   } else if(appType.equals("GAME")) {
			   intent.putExtra("caturl", "/cat3/wash/nav/gameclass.json");
		   } else if(appType.equals("THEME")) {
			   // For THEME this tab is relabelled as ranking in onCreate. It therefore opens the
			   // rank list via "url" instead of a category list via "caturl".
			   intent.putExtra("url", "/cat3/wash/nav/themerank/themerank0.json");
		   }
		   classView=startSubView(appType+"classview",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); 
		  }
		  setView(classView);
	  }
		  
	  // Any tab or search tap marks the main screen as initialized and shows its tab bar, provided
	  // its instance reference is set.
	  if(AppCenter.instance!=null) {
		  AppCenter main =(AppCenter)AppCenter.instance.get();
		   main.initialized= true;
		   main.setTabVisible(true);
	  }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  appType = this.getIntent().getStringExtra(EXTRA_APP_TYPE);
	  
	  if(appType.equals("APP")) {this.setTitle(R.string.mainapp);}
	  else if(appType.equals("GAME")) {this.setTitle(R.string.maingame);}
	  else if(appType.equals("THEME")) {this.setTitle(R.string.maintheme);}
	  else {this.setTitle(R.string.maintool);}
	  this.setContentView(R.layout.submain);
	  
	  recentBtn = findViewById(R.id.recentBtn);
	  recommendBtn = findViewById(R.id.recommendBtn);
	  rankBtn = findViewById(R.id.rankBtn);
	  classBtn = findViewById(R.id.classBtn);
	  searchBtn = findViewById(R.id.search);
	  webContainer = findViewById(R.id.webview);
	  
	  recentBtn.setOnClickListener(this);
	  recommendBtn.setOnClickListener(this);
	  rankBtn.setOnClickListener(this);
	  classBtn.setOnClickListener(this);
	  searchBtn.setOnClickListener(this);
	  
	  // THEME keeps only two visible tabs, recent and the relabelled class button.
	  if(appType.equals("THEME")) {
		  recommendBtn.setVisibility(View.GONE);
		  rankBtn.setVisibility(View.GONE);
		  classBtn.setText(R.string.mainranking);
	  }
	  
	  keywordInput = findViewById(R.id.keyword);
	  database = ((DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
	  searchHistory = SearchHistoryRecord.loadAll(database);
	  ArrayList hotwords = HotTagRecord.loadAll(database);
	  suggestions = new ArrayList();
	  // Suggestions are fixed when onCreate runs; reload fills keywords, not this list.
	  for(int i=0;i<searchHistory.size();i++) {
		  suggestions.add(((SearchHistoryRecord)searchHistory.get(i)).getWord());
	  }
	  
	  for(int i=0;i<hotwords.size();i++) {
		  suggestions.add(((HotTagRecord)hotwords.get(i)).getWord());	  
	  }
	  
	  suggestAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestions);
	  keywordInput.setAdapter(suggestAdapter);
	  // The recent tab is selected and its view built immediately, so the screen opens with
	  // content.
	  recentBtn.setSelected(true);
	  
	  SearchHistoryRecord.addListener(this);
	  
	  keywordInput.setOnTouchListener(this);
	  if(recentView==null) {
		  com.dalvolia.util.DebugLog.logDebug("...loadsubview..........null..");
		   Intent intent = new Intent(this, AppListActivity.class);
		   if(appType.equals("APP")) {
			   intent.putExtra("url", "/cat3/wash/nav/apprecent/apprecent0.json");
		   } else if(appType.equals("GAME")) {
			   intent.putExtra("url", "/cat3/wash/nav/gamerecent/gamerecent0.json");
		   } else if(appType.equals("THEME")) {
			   intent.putExtra("url", "/cat3/wash/nav/themerecent/themerecent0.json");
		   }
		   recentView=startSubView(appType+"recentview",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); 
	  }
	  setView(recentView);
	  com.dalvolia.util.DebugLog.logDebug("appsubmain oncreter");
  }
  
  @Override
  protected void onDestroy() {
	  com.dalvolia.util.DebugLog.logDebug("appsubmain onDestroy");
	  SearchHistoryRecord.removeListener(this);
	  super.onDestroy();
  }



  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
	  // Back finishes this group outright before letting the superclass handle the key.
	  if (keyCode == KeyEvent.KEYCODE_BACK ) {
		  finish();
		  return super.onKeyDown(keyCode,msg);
	  }
	  return super.onKeyDown(keyCode,msg);
  }

  @Override
  public void onResume() { super.onResume(); if(this.recentBtn.isSelected()) {com.dalvolia.acts.AppListActivity.refreshList(recentView);}
	if(this.recommendBtn.isSelected()){com.dalvolia.acts.AppListActivity.refreshList(recommendView);}
	if(this.rankBtn.isSelected()){com.dalvolia.acts.AppListActivity.refreshList(rankView);}
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
	// Forces the soft keyboard to toggle on touch. Returning false lets the text field still
	// handle the touch itself, for focus and cursor placement.
	if(keywordInput == v) {
		InputMethodManager imm =(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	return false;
  }
  /**
   * Exactly one of the four tab buttons ends up selected, the one passed in.
   */
  public void setBtnStatus(View v) {
	classBtn.setSelected(v == classBtn);
	rankBtn.setSelected(v == rankBtn);
	recommendBtn.setSelected(v == recommendBtn);
	recentBtn.setSelected(v == recentBtn);
  }
  
  /**
   * Replaces whatever tab content webContainer holds with v, stretched to fill it.
   */
  public void setView(View v) {
	  v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	  this.webContainer.removeAllViews();
	  this.webContainer.addView(v);
  }
  
}
