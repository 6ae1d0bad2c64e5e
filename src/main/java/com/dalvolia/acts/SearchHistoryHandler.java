package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

/**
 * On any message, shows the reloaded history (searchResults) in the list.
 */
final class SearchHistoryHandler extends Handler
{
	final SearchHistory activity;

	SearchHistoryHandler(SearchHistory history)
	{
		activity = history;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// The message is ignored; records becomes the searchResults object itself, and a new
		// adapter replaces the old one.
		activity.records = activity.searchResults;
		activity.adapter = new SearchHistoryAdapter(activity, activity.records);
		activity.keywordList.setAdapter(activity.adapter);
	}
}
