package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

/**
 * 收到消息时, 用重建的关键字 (搜索历史 + 热门标签) 替换搜索建议.
 */
final class AppcenterMainActyHandler extends Handler {
	final AppcenterMainActy activity;

	AppcenterMainActyHandler(AppcenterMainActy main) {
		activity = main;
	}

	public final void handleMessage(Message msg) {
		// The message is never read, so any message rebuilds the adapter; searchSuggestions
		// becomes the allTags object itself.
		activity.searchSuggestions = activity.allTags;
		activity.suggestionAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_dropdown_item_1line, activity.searchSuggestions);
		activity.keywordInput.setAdapter(activity.suggestionAdapter);
	}
}
