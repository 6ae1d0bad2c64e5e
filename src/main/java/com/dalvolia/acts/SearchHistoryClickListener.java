/*
 * Handles the two buttons of one search-history row. The view id is compared with string resource
 * ids, so the buttons must have been given those ids with setId. Search starts SearchActivity with
 * the record's word under SEARCH_KEYWORD, and delete removes the record and reloads the history.
 * Any other id does nothing.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.view.View;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.SearchActivity;
import com.dalvolia.db.records.SearchHistoryRecord;
import com.dalvolia.util.DebugLog;

final class SearchHistoryClickListener implements View.OnClickListener
{
    SearchHistoryRecord record = null;
    final SearchHistory history;

    public SearchHistoryClickListener(final SearchHistory history, SearchHistoryRecord record) 
    {
        this.history = history;
        this.record = record;
    }

	@Override
	public final void onClick(View v)
	{
	    int viewId = v.getId();
        
        // The match relies on R.string ids being used as view ids, and record must be non-null for
        // either branch.
        if( viewId == R.string.search)
        {
            DebugLog.logDebug("search");
            Intent intent = new Intent(history,SearchActivity.class);
            intent.putExtra("SEARCH_KEYWORD", record.getWord());
            history.startActivity(intent);
        }
        else if( viewId == R.string.downmng_options_delete)
        {
            DebugLog.logDebug("downmng_options_delete");
            record.deleteWord();
            // Reloads after the delete so the list no longer shows the removed word.
            history.reload();
        }        
	}


    
}
