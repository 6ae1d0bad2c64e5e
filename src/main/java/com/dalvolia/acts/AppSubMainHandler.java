/*
 * Installs keyword suggestions on the search input. Any message, whatever its contents, copies
 * keywords into suggestions and sets a fresh one-line dropdown ArrayAdapter on keywordInput.
 */
package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

final class AppSubMainHandler extends Handler {
    final AppSubMain activity;

    AppSubMainHandler(AppSubMain subMain) {
        activity = subMain;
    }

    public final void handleMessage(Message msg) {
        activity.suggestions = activity.keywords;
        activity.suggestAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_dropdown_item_1line, activity.suggestions);
        activity.keywordInput.setAdapter(activity.suggestAdapter);
    }
}
