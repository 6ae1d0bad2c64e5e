package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

/**
 * On any message, replaces the autocomplete suggestions with the rebuilt list.
 */
final class NSearchActyHandler extends Handler {
    final NSearchActy activity;

    NSearchActyHandler(NSearchActy nsearch) {
        activity = nsearch;
    }

    public final void handleMessage(Message msg) {
        // The message is ignored, so any message swaps in a fresh adapter; suggestions becomes the
        // suggestionList object itself.
        activity.suggestions = activity.suggestionList;
        activity.suggestAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_dropdown_item_1line, activity.suggestions);
        activity.keywordInput.setAdapter(activity.suggestAdapter);
    }
}
