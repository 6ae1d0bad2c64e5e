/*
 * Shows stored search keywords in a list and, when a row is tapped, pops up search and delete
 * buttons anchored just above or below that row. Records are read from the data store module's
 * database, sorted, and handed to SearchHistoryAdapter. The activity registers itself with
 * SearchHistoryRecord in onCreate and unregisters in onDestroy, so reload can be called back while
 * the screen is alive. Popup placement relies on SingleActivity.showOptionButtons and on
 * getTopOffset walking the view tree.
 */
package com.dalvolia.acts;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.SearchHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

public class SearchHistory extends CommonActy implements OnItemClickListener,Reloadable{

    
    
    SearchHistoryAdapter adapter;
    /**
     * Sorted list backing the adapter; positions from onItemClick index into it.
     */
    ArrayList records;
    /**
     * Filled only by reload, which does not touch records or the adapter directly.
     */
    ArrayList searchResults;//search keyword array
    ListView keywordList;
    DBAdapter dataStore = null;
    Handler handler = new SearchHistoryHandler(this);
    /**
     * Callback from SearchHistoryRecord listeners: reloads and sorts into searchResults, then
     * posts an empty message so SearchHistoryHandler does the follow-up in its own message loop
     * instead of in the caller.
     */
    @Override
    public final void reload(){
        searchResults=SearchHistoryRecord.loadAll(dataStore);
        Collections.sort(searchResults);
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
    }
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historyview);
        keywordList = findViewById(R.id.keyword);
        // dataStore must be set before addListener below, because reload reads it.
        DataStoreModule store = (DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE);
        dataStore = store.getDatabase();
        records = SearchHistoryRecord.loadAll(dataStore);
        
        DebugLog.logDebug("keywordAry.size="+records.size());
        // Collections.sort needs the loaded elements to be mutually Comparable; otherwise it
        // throws ClassCastException.
        Collections.sort(records);
        adapter = new SearchHistoryAdapter(this, records);
        keywordList.setAdapter(adapter);
        keywordList.setOnItemClickListener(this);
        SearchHistoryRecord.addListener(this);
    };
    
    
    
    protected void onDestroy() {
       
        super.onDestroy();
        SearchHistoryRecord.removeListener(this);
    };
    


    @Override
    public void onItemClick(AdapterView parent, final View item, int pos,long id) {
        DebugLog.logDebug("searchhistory onItemClick");

            // getHitRect gives the row's bounds in the ListView's coordinates, not screen
            // coordinates.
            Rect globalVisibleRect = new Rect();
            item.getHitRect(globalVisibleRect);
            SearchHistoryRecord record = null;
            FrameLayout.LayoutParams layoutParam = null;
            // A position outside records (for example a header or footer row) throws here; record
            // stays null and no popup is shown.
            try {
                record = (SearchHistoryRecord) records.get(pos);
            } catch (Throwable ex) {
                record = null;
            }
            if (record != null) {
                
                // These string ids become both the button labels and the button view ids in
                // showOptionButtons, so the click listener can tell search from delete.
                int[] strings = new int[] {com.dalvolia.R.string.search, com.dalvolia.R.string.downmng_options_delete };
                int itemTop = getTopOffset(item);
                // Bottom-anchor the popup when one more row height would not fit below this row.
                // Example: list height 800, row hit rect top 700 bottom 780 (height 80):
                // 780+80=860 > 800, so the bottom branch runs.
                if (globalVisibleRect.bottom + globalVisibleRect.height() > keywordList.getHeight()) {
                    layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
                    // Continuing the example with list top 100 and bottom 900: 900 - (700 + 100) =
                    // 100, so the popup's bottom edge sits 100 px above the list bottom, at the
                    // row's top.
                    layoutParam.bottomMargin = keywordList.getBottom() - (globalVisibleRect.top + keywordList.getTop());
                    View linearLayout1 = item.findViewById(com.dalvolia.R.id.linearLayout1);
                    if (linearLayout1 != null) {
                            // Raises the popup further by the height of the row's inner layout
                            // when the row has one.
                            layoutParam.bottomMargin -= linearLayout1.getHeight();
                    }
                } else {
                    layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                    // Top-anchored case: the popup starts one row height below the row's offset
                    // inside rootLayout.
                    layoutParam.topMargin = itemTop + globalVisibleRect.height();
                }
                
                showOptionButtons(strings, new SearchHistoryClickListener(this, record), layoutParam);
            }
    }
    
/**
 * Sums getTop of the view and each ancestor, stopping before the view whose id is rootLayout,
 * giving the view's vertical offset inside that layout. If no ancestor has that id, walking past
 * the last View raises an exception that is swallowed, and the sum gathered so far is returned.
 */
private final static int getTopOffset(View view) {
        int top = 0;
        try{
        while (view.getId() != com.dalvolia.R.id.rootLayout) {
                top += view.getTop();
                view = (View) view.getParent();
        }
        }catch(Throwable ex){}
        return top;
}
	
}
