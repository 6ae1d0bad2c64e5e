/*
 * The worker picks the allowed or forbidden query by history.isAllow and history.typeId. It then
 * builds one ProtectAppItem per record, resolving the label and icon through PackageManager, and
 * packs the records and items into a two-slot array on message 1. The same isAllow flag also
 * selects the count field and title color, so one screen never mixes the two modes.
 */
package com.dalvolia.acts.protectors;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dalvolia.R;
import com.dalvolia.acts.charcomponent.ProtectAppItem;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the allowed or forbidden history for one permission type off the UI thread, then posts it
 * back through handler.
 */
final class HistoryLoadThread extends Thread {

	final PermissionTypeHistory history;

	HistoryLoadThread(PermissionTypeHistory activity) {
		this.history = activity;
	}

	@Override
	public final void run() {
		// get data from db
		DBAdapter dbAdapter = ((DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		List<ProtectedCommonHistoryRecord> entries = null;
		if (history.isAllow)
			entries = ProtectedCommonHistoryRecord.queryAllowedByType(
					dbAdapter, history.typeId);
		else
			entries = ProtectedCommonHistoryRecord.queryForbiddenByType(
					dbAdapter, history.typeId);

		// generate list item
		ArrayList<ProtectAppItem> listLogs = new ArrayList<ProtectAppItem>();
		PackageManager pm = history.getPackageManager();
		for (ProtectedCommonHistoryRecord e : entries) {
			// Allowed history shows getAllowCnt and forbidden history shows getCnt. Each row
			// therefore displays the counter for the mode being viewed.
			int count = history.isAllow ? e.getAllowCnt() : e.getCnt();
			// These defaults (the app icon and the raw package name) remain when the package
			// lookup below fails, for example when the package is no longer installed.
			Drawable icon = history.getResources().getDrawable(R.drawable.icon);
			String name = e.getPkg();

			// Any Throwable is swallowed. One unresolvable package keeps its default row instead
			// of ending the thread before the message is sent.
			try {
				PackageInfo pi = pm.getPackageInfo(e.getPkg(), 0);
				name = pi.applicationInfo.loadLabel(pm).toString();
				icon = pi.applicationInfo.loadIcon(pm);
			} catch (Throwable t) {
			}

			// The title appends the count in parentheses: a label "Maps" with count 3 becomes
			// "Maps(3)". Allowed rows use the color -7880664 and forbidden rows use black.
			ProtectAppItem li = new ProtectAppItem(icon, count, name + "(" + count + ")",
					history.isAllow ? -7880664 : Color.BLACK, name);
			// The allowed flag comes from a separate database check of the package against this
			// permission type, one query per record.
			li.setAllowed(ProtectAppRecord.hasPermission(dbAdapter, e.getPkg(),
					history.typeId));
			li.setPackageName(e.getPkg());
			li.setAppId(history.typeId);

			listLogs.add(li);
		}

		// send result to ui thread
		Message msg = history.handler.obtainMessage(1);
		// Slot 0 holds the raw records and slot 1 holds the items. HistoryHandler reads the same
		// indices.
		Object obj[] = new Object[2];
		obj[0] = entries;
		obj[1] = listLogs;
		msg.obj = obj;
		history.handler.sendMessage(msg);
	}
}
