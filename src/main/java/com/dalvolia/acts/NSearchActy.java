/*
 * A search screen that embeds two child activities, a hot-tag web page and a search-history list,
 * one at a time in webContainer. It also offers autocomplete built from stored history words
 * followed by hot-tag words. onCreate loads both record lists from the data-store module's
 * database and registers itself as a listener on both record classes; onDestroy removes it. reload
 * rebuilds suggestionList and notifies NSearchActyHandler. The search button starts SearchActivity
 * with the keyword, and the two tab buttons swap the embedded view through setView.
 */
package com.dalvolia.acts;

import android.app.ActivityGroup;
import android.content.Context;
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
import com.dalvolia.acts.protectors.SearchActivity;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.HotTagRecord;
import com.dalvolia.db.records.SearchHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;

public class NSearchActy extends ActivityGroup implements
        View.OnClickListener, View.OnTouchListener, Reloadable {

    Button hotTagButton;
    Button historyButton;
    Button searchButton;
    LinearLayout webContainer;
    View hotTagView;
    View historyView;
    /**
     * Backs the adapter created in onCreate. reload fills the separate suggestionList instead.
     */
    ArrayList suggestions;
    AutoCompleteTextView keywordInput;
    ArrayAdapter suggestAdapter;
    ArrayList historyRecords;
    ArrayList suggestionList;
    DBAdapter store = null;
    Handler updateHandler = new NSearchActyHandler(this);
    /**
     * Starting at 0 means the first back press always counts as more than 3000 ms after the
     * previous one.
     */
    long lastBackTime = 0;

    @Override
    public final void reload() {

        historyRecords = SearchHistoryRecord.loadAll(store);
        ArrayList tags = HotTagRecord.loadAll(store);
        suggestionList = new ArrayList();

        for (int i = 0; i < historyRecords.size(); i++) {
            suggestionList.add(((SearchHistoryRecord)
                    historyRecords.get(i)).getWord());

        }


        for (int i = 0; i < tags.size(); i++) {
            suggestionList.add(((HotTagRecord) tags.
                    get(i)).getWord());
        }

        Message msg = updateHandler.obtainMessage();
        updateHandler.sendMessage(msg);
    }


    @Override
    public void onClick(View view) {
        if (view == searchButton) {
            // Only an empty field is rejected. Text made only of spaces is still sent as the
            // keyword.
            if (keywordInput.getText().toString().length() ==
                    0) {
                Toast.makeText(NSearchActy.this,
                        this.getString(
                                R.string.inputkeyword), Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent intent = new Intent(NSearchActy.this,
                        SearchActivity.class);
                intent.putExtra("SEARCH_KEYWORD",
                        keywordInput.getText().
                                toString());
                startActivity(intent);
            }
        } else if (view == hotTagButton) {
            // Tapping the tab that is already selected does nothing, so the view is not swapped
            // again.
            if (hotTagButton.isSelected()) {
                return;
            }

            // onCreate already sets hotTagView, so this path runs only if it was cleared. It
            // starts CommonWebView under the id "hottagview" without the WEBTYPE extra.
            if (hotTagView == null) {
                Intent intent = new Intent(this,CommonWebView.class);
                // The local activity manager starts the child under this id, and its decor view is
                // what gets embedded.
                hotTagView = getLocalActivityManager().startActivity("hottagview", intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            }
            hotTagButton.setSelected(true);
            historyButton.setSelected(false);
            setView(hotTagView);

        } else if (view == historyButton) {
            if (historyButton.isSelected()) {
                return;
            }
            // The history child is created on the first tap and reused afterwards.
            if (historyView == null) {
                Intent intent = new Intent(this,
                        SearchHistory.class);
                historyView = getLocalActivityManager().startActivity("historyview", intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            }
            historyButton.setSelected(true);
            hotTagButton.setSelected(false);
            setView(historyView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsearch);
        hotTagButton =
                findViewById(R.id.hottagBtn);
        historyButton =
                findViewById(R.id.historyBtn);
        searchButton =
                findViewById(R.id.search);
        webContainer = findViewById(R.id.webview);

        keywordInput =
                findViewById(R.id.keyword);

        hotTagButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        // Assumes the data-store module is available; a null module makes onCreate throw.
        DataStoreModule mod = (DataStoreModule) LocalService.getModule(
                ModuleId.MOD_DATASTORE);
        store = mod.getDatabase();
        historyRecords = SearchHistoryRecord.loadAll(store);
        ArrayList tags = HotTagRecord.loadAll(store);
        suggestions = new ArrayList();
        // History words go first, then hot-tag words. Duplicates are kept.
        for (int i = 0; i < historyRecords.size(); i++) {
            suggestions.add(((SearchHistoryRecord)
                    historyRecords.get(i)).getWord());
        }

        for (int i = 0; i < tags.size(); i++) {
            suggestions.add(((HotTagRecord) tags.
                    get(i)).getWord());
        }
        suggestAdapter =
                new ArrayAdapter(this,
                        android.R.layout.simple_dropdown_item_1line,
                        suggestions);

        keywordInput.setAdapter(suggestAdapter);
        // Marks the hot-tag tab as selected to match the view shown at the end of onCreate.
        hotTagButton.setSelected(true);

        searchButton.setOnClickListener(this);
        SearchHistoryRecord.addListener(this);
        HotTagRecord.addListener(this);
        keywordInput.setOnTouchListener(this);
        if (hotTagView == null) {
            DebugLog.logDebug("...loadwebview..........null..");
            Intent intent = new Intent(this,CommonWebView.class);
            intent.putExtra("WEBTYPE", "/page/hottag.html");
            // Uses the id "recentview", which differs from the id onClick uses for the hot-tag
            // child.
            hotTagView = getLocalActivityManager().startActivity("recentview", intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        }
        this.setView(hotTagView);
    }

    @Override
    protected void onDestroy() {
        DebugLog.logDebug("Nsearch ondestroy");
        super.onDestroy();
        // Unregistering stops the record classes from calling reload on this destroyed instance.
        SearchHistoryRecord.removeListener(this);
        HotTagRecord.removeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        boolean retValue = false;
        DebugLog.logDebug("Nsearchty onkeydown...");
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Returns true only when more than 3 s have passed since the last accepted press.
            // Example: a press at t shows the toast, and a press at t+2 s returns false. Other
            // keys also return false, and super is never called.
            if ((System.currentTimeMillis() - lastBackTime) >
                    3000) {
                lastBackTime = System.currentTimeMillis();
                Toast.makeText(this,
                        this.getString(
                                R.string.return_again), Toast.LENGTH_SHORT).show();
                retValue = true;
            }

        }
        return retValue;
    }


    @Override
    public boolean onTouch(View v,
                           MotionEvent event) {
        DebugLog.logDebug("NSearchActy onTouch..");
        // A touch on the keyword field forces the soft keyboard on. Returning false lets the field
        // handle the touch as usual.
        if (this.keywordInput == v) {
            InputMethodManager mImm =
                    (InputMethodManager) this.
                            getSystemService(Context.
                            INPUT_METHOD_SERVICE);
            mImm.toggleSoftInput(InputMethodManager.
                    SHOW_FORCED, InputMethodManager.
                    HIDE_NOT_ALWAYS);

        }

        return false;
    }

    public void setView(View view) {
        // The given view fills the container and replaces anything that was in it.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        webContainer.removeAllViews();
        webContainer.addView(view);
    }

}
