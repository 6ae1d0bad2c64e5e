/*
 * Holds one app row for the permission bar chart: its icon, label, colour, whether the permission
 * is allowed, and a usage count turned into a level and progress for the bar length. forbid clears
 * the permission in memory and in the datastore, shows a toast with the app and permission names,
 * marks the protector screens for reload, and then calls the static listener. That listener is
 * shared by every item, so one screen sets it and clears it.
 */
package com.dalvolia.acts.charcomponent;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.OptimizationApp;
import com.dalvolia.acts.protectors.ProtectedLogTopTen;
import com.dalvolia.util.DebugLog;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Reloadable;

public final class ProtectAppItem {
	static Reloadable listener = null;
	/**
	 * These are the lower bounds of levels 1 to 5, and they match the scale labels in XYCharView.
	 */
	static int thresholds[] = {
		10, 50, 100, 500, 1000
	};

	int appId;
	int usage;
	/**
	 * Level runs from 0 to 5, and levelProgress counts fifths of the current level's range.
	 */
	int level;
	int levelProgress;
	String packageName;
	boolean allowed;
	Drawable icon;
	String label;
	int color;
	String appName;

	public ProtectAppItem() {
		level = 0;
		levelProgress = 0;
		allowed = false;
	}

	public ProtectAppItem(Drawable icon, int usage, String label, int color, String appName) {
		level = 0;
		levelProgress = 0;
		allowed = false;
		this.icon = icon;
		// level and levelProgress are set before this call because setUsage leaves them unchanged
		// for a count of zero or less.
		setUsage(usage);
		this.label = label;
		this.color = color;
		this.appName = appName;
	}

	public static void clearListener() {
		listener = null;
	}

	public static void setListener(Reloadable reloadable) {
		listener = reloadable;
	}

	public final void setAppId(int appId) {
		this.appId = appId;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final void setAllowed(boolean allowed) {
		DebugLog.logDebug((new StringBuilder("setAllow==")).append(allowed).toString());
		this.allowed = allowed;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final boolean isAllowed() {
		return allowed;
	}

	public final void forbid() {
		// The flag is cleared first so that isAllowed is already false when the listener redraws.
		allowed = false;
		ProtectAppRecord.revokePermission(packageName, appId);
		// 同时写入数据库, 重启后仍然禁止
		ProtectAppRecord.updatePermission(((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase(), packageName, (short) appId, (short) 0);
		String message = LocalService.instance.getString(R.string.forbidnotify, appName, ProtectAppRecord.getPermissionLabel(appId));
		Toast.makeText(LocalService.instance, message, 2000).show();
		ProtectedLogTopTen.markNeedReload();
		OptimizationApp.requestReload();
		// The listener is static, so an item whose screen has cleared it still revokes the
		// permission and simply skips the reload.
		if (listener != null)
			listener.reload();
	}

	// Maps the usage count onto a bar level and a fifth-step progress inside that level
	public final void setUsage(int count) {
		usage = count;
		// A count of zero or less keeps the previous level and progress.
		if (count <= 0)
			return;
		// The loop stops before index 0, so counts from 10 to 49 fall through to the level 1
		// branch below.
		for (int j = 4; j != 0; j--)
			if (count >= thresholds[j]) {
				if (j < 4) {
					level = j + 1;
					// For count 230, index 2 (100) matches, giving level 3 and progress (230 -
					// 100) / (400 / 5) = 1.
					levelProgress = (count - thresholds[j]) / ((thresholds[j + 1] - thresholds[j]) / 5);
					return;
				}
				level = 5;
				// A count of exactly 1000 gives level 5 and leaves levelProgress as it was.
				if (count > thresholds[4])
					levelProgress = 1;
				return;
			}

		if (count < thresholds[0]) {
			level = 0;
			// For count 7 this gives level 0 and progress 3.
			levelProgress = count / 2;
			return;
		}
		level = 1;
		// For count 30 this gives (30 - 10) / 8 = 2.
		levelProgress = (count - thresholds[0]) / ((thresholds[1] - thresholds[0]) / 5);
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}

	public final int getLevel() {
		return level;
	}

	public final int getLevelProgress() {
		return levelProgress;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final int getColor() {
		return color;
	}
}
