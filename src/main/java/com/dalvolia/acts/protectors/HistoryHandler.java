/*
 * Receives HistoryLoadThread's result on the handler's looper and hands it to the history screen.
 * Message code 1 carries an Object array: the history records at index 0 and the built list items
 * at index 1. Both go to showSummary, and every other code is ignored.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;

import com.dalvolia.acts.charcomponent.ProtectAppItem;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史
 * 
 * 
 */
final class HistoryHandler extends Handler {
	final PermissionTypeHistory history;

	HistoryHandler(PermissionTypeHistory activity) {
		this.history = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			@SuppressWarnings("unchecked")
			List<ProtectedCommonHistoryRecord> records = (List<ProtectedCommonHistoryRecord>) ((Object[]) msg.obj)[0];
			@SuppressWarnings("unchecked")
			ArrayList<ProtectAppItem> items = (ArrayList<ProtectAppItem>) ((Object[]) msg.obj)[1];
			history.showSummary(records, items);
		}
			break;
		default:
			return;
		}
	}
}
