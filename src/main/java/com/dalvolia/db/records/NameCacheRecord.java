package com.dalvolia.db.records;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.sheet.NameCacheSheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.DebugLog;

import java.util.HashMap;

/**
 * Cache from package name to app label. It is backed by the nameCache table and mirrored in the
 * static resultMap.
 */
public class NameCacheRecord extends DBRecord {
	public String pkg = null;
	public String name = null;

	int packageNameIndex = -1;
	int appNameIndex = -1;
	/**
	 * default_history is created empty by init and never filled here, so its lookups return null
	 * unless entries are added elsewhere.
	 */
	static HashMap default_history = null;

	static final HashMap default_request = new HashMap(); 
	
	static final int REQUEST_NET_FLAG = 1;

	static final int REQUEST_SMS_FLAG = 2;

	static final int REQUEST_CALL_FLAG = 4;
	
	static{
		default_request.put("android.process.media", REQUEST_NET_FLAG);
		default_request.put("com.google.process.gapps", REQUEST_NET_FLAG);
		default_request.put("android.process.acore", REQUEST_NET_FLAG);
		default_request.put("com.sec.android.providers.downloads", REQUEST_NET_FLAG);
		default_request.put("/system/bin/mediaserver", REQUEST_NET_FLAG);
	}

	public static HashMap resultMap = null;

	/**
	 * Order of lookup: the cache, then the PackageManager label, then default_history, and finally
	 * the package name itself. A null datastore or a missing LocalService returns packageName
	 * unchanged.
	 */
	public static String resolveAppName(DataStoreModule datastore, String packageName) {
		init();
		if (datastore == null) {
			return packageName;
		}
		if (packageName != null && packageName.equals("com.sec.android.providers.downloads")) {
			// This package name skips all lookups and returns the default_history value, which may
			// be null.
			return (String) default_history.get(packageName);
		}
		DebugLog.logDebugWithTag("test", "selectByPackageName=" + packageName);
		String appName = findCachedName(datastore, packageName);
		if (appName == null) {  // not cached yet: ask the package manager
			LocalService moduleHub = LocalService.instance;
			if (moduleHub == null) {
				return packageName;
			}
			PackageManager pm = moduleHub.getPackageManager();
			try {
				// Throws NameNotFoundException for packages that are not installed. The catch
				// turns that into a fallback to default_history or the package name.
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				String label = info.applicationInfo.loadLabel(pm).toString();
				init();
				NameCacheRecord record = new NameCacheRecord(datastore.getDatabase());
				record.pkg = packageName;
				record.name = label;
				// Decides between update and insert so that a second call does not add a duplicate
				// primary key row.
				if(findCachedName(datastore,packageName) != null){
					// exists
					record.update("nameCache", NameCacheSheet.allValueColNames, NameCacheSheet.primaryKeyColNames);
					resultMap.remove(packageName);
				} else {
					record.insert("nameCache", NameCacheSheet.allColName);
				}
				resultMap.put(packageName, label);
				appName = label;
			} catch (Exception e) {
				appName = null;
			}
		}
		if ((appName == null) && default_history.containsKey(packageName)) {
			return (String) default_history.get(packageName);
		}
		if (appName != null) {
			return appName;
		}
		return packageName;
	}

	private static void init() {
		if (default_history == null) {
			default_history = new HashMap();
		}
	}

	/**
	 * The first call loads the whole table. fillFromCursor assigns resultMap, so it is null only
	 * if select never reached it, and the next call tries again.
	 */
	private static String findCachedName(DataStoreModule datastore, String packageName) {
		init();
		if (resultMap == null) {
			NameCacheRecord record = new NameCacheRecord(datastore.getDatabase());
			record.select("nameCache", NameCacheSheet.allColName, null, null);
			if (resultMap == null) {
				return null;
			}
		}
		return (String) resultMap.get(packageName);
	}
	
	public static boolean hasDefaultHistory(String pckname){
		init();
		return default_history.containsKey(pckname);
	}

	private NameCacheRecord(DBAdapter adapter) {
		super(adapter);
		init();
	}

	@Override
	protected final void fillFromCursor(Cursor cursor) {
		try {
			// A new map is created on every fill, replacing any names that were cached before.
			resultMap = new HashMap();
			if (cursor.moveToFirst()) {
				packageNameIndex = cursor.getColumnIndex("pkg");
				appNameIndex = cursor.getColumnIndex("name");
				do {
					resultMap.put(cursor.getString(packageNameIndex), cursor
							.getString(appNameIndex));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
