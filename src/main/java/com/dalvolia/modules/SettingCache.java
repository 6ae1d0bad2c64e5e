package com.dalvolia.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用设置, 保存在应用的 SharedPreferences 中
 */
public final class SettingCache {
	private static SettingCache instance = null;
	private final Context context;
	private final SharedPreferences prefs;

	private SettingCache(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized SettingCache getInstance(Context ctx) {
		// Keyed by the application context so a passed activity isn't held; a different
		// application context replaces the instance.
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SettingCache(app);
		}
		return instance;
	}

	public final void putBoolean(String key, boolean value) {
		// commit writes synchronously, so these calls block until the value is saved.
		prefs.edit().putBoolean(key, value).commit();
	}

	public final void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	// 未保存时返回 0
	public final int getInt(String key) {
		// An unset key and a saved 0 read the same.
		return prefs.getInt(key, 0);
	}

	public final boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
