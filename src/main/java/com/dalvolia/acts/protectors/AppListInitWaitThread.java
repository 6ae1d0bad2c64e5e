/*
 * Background thread that marks the activity as loading, polls every 200 ms until ProtectSheet
 * reports its initialization finished, then calls reloadApps.
 */
package com.dalvolia.acts.protectors;

import com.dalvolia.db.sheet.ProtectSheet;

final class AppListInitWaitThread extends Thread {
	final UnOptimizationApp activity;
	AppListInitWaitThread(UnOptimizationApp act) { activity = act; }
	@Override
	public final void run() {
		if (!activity.loading) { activity.loading = true; }
		while (!ProtectSheet.isInitFinished) {
			try { sleep(200); } catch (Exception e) {}
		}
		UnOptimizationApp.reloadApps(activity);
	}
}
