/*
 * Stores per-package permission states in the protectapp table, one row per package and permission
 * id. It mirrors them in a static cache that maps each package to one record whose permissionMap
 * holds one PermissionItem per permission code. loadCache builds that cache from every row,
 * skipping unknown codes and folding a package's later rows into its first record; constructors
 * and most static lookups load it lazily. insertPermission and getOrCreate write rows and cache
 * entries together, while updatePermission changes only the row and revokePermission only the
 * cached item. delete removes the rows, the cache entry and the package's history rows.
 */
package com.dalvolia.db.records;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.dalvolia.acts.protectors.PermissionItem;
import com.dalvolia.acts.protectors.PermissionType;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.sheet.ProtectAppSheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 已保护应用权限表
 * 
 * 当删除ProtectAppRecord时，
 * 会同时删除对应ProtectedCommonHistoryRecord的数据
 * 
 * @see ProtectedCommonHistoryRecord
 */
public class ProtectAppRecord extends DBRecord implements Comparable {
	String pkg = null;

	/**
	 * permissionid and permissionstatus hold one table row's values; a cached record keeps its own
	 * first row's values here while permissionMap carries all of the package's rows.
	 */
	short permissionid = 0;

	short permissionstatus = 0;

	/**
	 * Built lazily by getPermissions from permissionMap and then reused.
	 */
	ArrayList permissionList;
	/**
	 * 权限集合 code:item
	 */
	HashMap permissionMap = new HashMap();

	int pkgIndex;

	int permissionidIndex;

	int permissionstatusIndex;

	/**
	 * Rows read by fillFromCursor; callers of select read it afterwards.
	 */
	ArrayList list = null;

	String title = null;

	Drawable drawable = null;

	/** 用于排序显示名字 */
	String compareString = "";

	public ProtectAppRecord(DBAdapter gAdapter, PermissionType[] permissions,
			String pkg) {
		super(gAdapter);
		this.pkg = pkg;
		// loadCache assigns cache before it constructs its helper, so the constructors it calls
		// see a non-null cache and do not recurse.
		if (cache == null) {
			loadCache(gAdapter);
		}
		if (permissions == null) {
			return;
		}
		/** 构造一个完整的默认权限集合 */
		for (int k = 0; k < permissions.length; k++) {
			// Each default item takes its state from getNetworkFlag; a repeated type in the array
			// is ignored because addPermission keeps the first item per code.
			addPermission(new PermissionItem(permissions[k],
					permissions[k].getNetworkFlag()));
		}
		// Replaces any cached record for pkg; when permissions is null the early return skips
		// this, so nothing is cached.
		cache.put(pkg, this);
	}

	private ProtectAppRecord(DBAdapter gAdapter) {
		super(gAdapter);
		if (cache == null) {
			loadCache(gAdapter);
		}
	}

	/**
	 * The id is turned into the string key used by PermissionType.byCode, and the title resource
	 * is resolved through the running LocalService.
	 */
	public static String getPermissionLabel(int permissionid) {
		PermissionType type = (PermissionType) PermissionType.byCode
				.get(String.valueOf(permissionid));
		return LocalService.instance.getString(type.getTitle(true));
	}

	/** 保护过应用的缓存 */
	private static HashMap cache = null;

	/** 返回缓存中的所有记录 */
	public static ArrayList getAll(DBAdapter gAdapter) {
		if (cache == null) {
			loadCache(gAdapter);
		}
		DebugLog.logDebug("cache.size=" + cache.size());
		// Copies the cached values into a new list; the list is separate, but its elements are the
		// cached records themselves.
		Iterator it = cache.entrySet().iterator();
		ArrayList list = new ArrayList();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			list.add(entry.getValue());
		}
		return list;
	}

	private void addPermission(PermissionItem permissionItem) {
		// First item per code wins: a later item with the same code is dropped, so loadCache keeps
		// a package's first row for each permission.
		if (!permissionMap.containsKey(permissionItem.permission.code)) {
			permissionMap.put(permissionItem.permission.code, permissionItem);
		}
	}

	/**
	 * 删除数据时，需同时删除ProtectedCommonHistoryRecord中的数据
	 * */
	public static void deleteRecord(DBAdapter adapter, String packageName) {
		// The helper needs only pkg, since delete keys on that column alone.
		ProtectAppRecord record = new ProtectAppRecord(adapter);
		record.pkg = packageName;
		record.delete();

	}

	/**
	 * 插入权限记录，已存在时不做处理
	 */
	public static void insertPermission(DBAdapter gAdapter, String packagename,
			short permissionId, short permissionStatus) {

		ProtectAppRecord dataset = new ProtectAppRecord(gAdapter);
		dataset.pkg = packagename;
		dataset.permissionid = permissionId;
		dataset.permissionstatus = permissionStatus;
		// Looks for an existing pkg and permissionid pair; when one exists neither the table nor
		// the cache changes.
		dataset.select("protectapp", ProtectAppSheet.allColName, new String[] {
				"pkg", "permissionid" }, null);
		if (dataset.list != null && dataset.list.size() != 0) {
			DebugLog.logDebug("protectapprecord insert exist");
		} else {
			// 未插入过，插入
			dataset.insert("protectapp", ProtectAppSheet.allColName);

			DebugLog.logDebug("dataset.permissionid==" + dataset.permissionid);

			PermissionType type = (PermissionType) PermissionType.byCode
					.get(String.valueOf(dataset.permissionid));
			// An unknown code still leaves the inserted row, but nothing enters the cache.
			if (type == null) {
				DebugLog.logDebug("unsupport permissiontype=" + dataset.permissionid);
			} else {
				PermissionItem item = new PermissionItem(type,
						dataset.permissionstatus);

				// The constructor loaded cache if needed, so it is non-null here; if the cached
				// record already has this code, addPermission keeps the old item and the new
				// status does not reach the cache.
				if (cache.containsKey(dataset.pkg)) {
					// 如果在，更新此pkg对应的Record
					((ProtectAppRecord) cache.get(dataset.pkg)).addPermission(item);
				} else {
					// 如果不在，直接放入
					dataset.addPermission(item);
					cache.put(dataset.pkg, dataset);
				}
				DebugLog.logDebug("protectapprecord insert");
			}
		}

	}

	/**
	 * 返回传入的程序的该权限状态，如果该应用权限状态开启返回true，否则返回false
	 */
	public static boolean hasPermission(DBAdapter gAdapter,
			String packagename, int permissionId) {
		if (cache == null) {
			loadCache(gAdapter);
		}
		// Packages absent from the cache report false; otherwise the answer is the cached item's
		// isOn state, not a fresh read of the table.
		ProtectAppRecord dataset = (ProtectAppRecord) cache.get(packagename);
		if (dataset == null) {
			return false;
		}
		PermissionItem pi = dataset.getPermission(String
				.valueOf(permissionId));
		return pi.isOn();
	}

	/** 关闭该程序缓存中的指定权限 */
	public static boolean revokePermission(String packagename, int permissionId) {
		// Reads cache directly without loading it, so an earlier call must have loaded it; only
		// the cached item changes and the stored row keeps its status.
		ProtectAppRecord record = (ProtectAppRecord) cache.get(packagename);
		if (record == null) {
			return false;
		} else {
			PermissionItem pi = record.getPermission(String
					.valueOf(permissionId));
			pi.setState(false);
			return true;
		}
	}

	/** 返回程序的权限集合 */
	public static ProtectAppRecord getOrCreate(DBAdapter gAdapter, String pkg) {

		if (cache == null) {
			loadCache(gAdapter);
		}
		ProtectAppRecord record = (ProtectAppRecord) cache.get(pkg);
		if (record == null) {
			record = new ProtectAppRecord(gAdapter);
			record.pkg = pkg;
			record.select("protectapp", ProtectAppSheet.allColName, new String[] {
			"pkg" }, null);
			// A found row becomes the record with only that row's fields and an empty
			// permissionMap, since fillFromCursor adds no items; otherwise a row with permissionid
			// and permissionstatus of 0 is inserted.
			if (record.list != null && record.list.size() != 0) {
				// 该应用有非默认权限开启关闭记录，更新缓存
				record = (ProtectAppRecord) record.list.get(0);
			} else {
				// 该应用禁用(保护)该事件还没有记录，保存入数据库
				record.insert("protectapp", ProtectAppSheet.allColName);
				// 更新缓存
				cache.put(record.pkg, record);
			}
			// Caches the record under the requested pkg on both branches.
			cache.put(pkg, record);
		}
		return record;

	}

	private static void loadCache(DBAdapter gAdapter) {
		cache = new HashMap();
		ProtectAppRecord protectApp = new ProtectAppRecord(gAdapter);
		protectApp.select("protectapp", ProtectAppSheet.allColName, null, null);
		// Example: rows (A,1,on), (A,2,off), (B,1,on) with known codes give two entries, A's
		// first-row record holding items 1 and 2 and B's holding item 1.
		Iterator it = protectApp.list.iterator();
		while (it.hasNext()) {
			ProtectAppRecord record = (ProtectAppRecord) it.next();
			PermissionType type = (PermissionType) PermissionType.byCode
					.get(String.valueOf(record.permissionid));

			if (type == null) {
				DebugLog.logDebug("unsupport permissiontype="
						+ record.permissionid);
				continue;
			}

			PermissionItem item = new PermissionItem(type,
					record.permissionstatus);
			if (cache.containsKey(record.pkg)) {
				((ProtectAppRecord) cache.get(record.pkg)).addPermission(item);
			} else {
				record.addPermission(item);
				cache.put(record.pkg, record);
			}
		}
	}

	public static void updatePermission(DBAdapter gAdapter, String packagename,
			short permissionId, short permissionStatus) {
		DebugLog.logDebug("ProtectApprecord.......updatePermission!!!!pkg"
				+ packagename + " permissionid=" + permissionId
				+ " permissionstatus=" + permissionStatus);
		ProtectAppRecord dataset = new ProtectAppRecord(gAdapter);
		dataset.pkg = packagename;
		dataset.permissionid = permissionId;
		dataset.permissionstatus = permissionStatus;
		// Only the stored row changes; the cached PermissionItem is left as it was.
		dataset.update("protectapp", new String[] { "permissionstatus" },
				new String[] { "pkg", "permissionid" });
	}

	public static ProtectAppRecord getByPkg(String pkg) {
		// Here the database comes from the datastore module, and the method returns null when that
		// module is unavailable.
		if (cache == null) {
			DataStoreModule dataStore = (DataStoreModule) LocalService
					.getModule(ModuleId.MOD_DATASTORE);
			if (dataStore == null)
				return null;
			loadCache(dataStore.getDatabase());
		}
		return (ProtectAppRecord) cache.get(pkg);
	}

	public final String getTitle() {
		return title;
	}

	@Override
	protected final void fillFromCursor(Cursor cursor) {
		try {
			list = new ArrayList();
			cursor.moveToLast();
			if (cursor.moveToFirst()) {
				pkgIndex = cursor.getColumnIndex("pkg");
				permissionidIndex = cursor.getColumnIndex("permissionid");
				permissionstatusIndex = cursor.getColumnIndex("permissionstatus");
				// Each row becomes a separate record with no PermissionItems; an exception ends
				// reading silently and the cursor is always closed.
				do {
					ProtectAppRecord dataset = new ProtectAppRecord(gAdapter);
					dataset.pkg = cursor.getString(pkgIndex);
					dataset.permissionid = cursor.getShort(permissionidIndex);
					dataset.permissionstatus = cursor.getShort(permissionstatusIndex);
					list.add(dataset);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public final void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public final Drawable getDrawable() {
		return drawable;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final PermissionItem getPermission(String code) {
		return (PermissionItem) permissionMap.get(code);
	}

	public final String getPkg() {
		return pkg;
	}

	public int compareTo(Object another) {
		ProtectAppRecord dataset = (ProtectAppRecord) another;
		// Orders by compareString alone; records never given one share the empty string and
		// compare equal.
		return compareString.compareTo(dataset.compareString);
	}

	public final ArrayList getPermissions() {
		// Built once from permissionMap, so items added later do not appear; the list is re-sorted
		// by PermissionItem's natural order on every call.
		if (permissionList == null) {
			permissionList = new ArrayList();
			Iterator it = permissionMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				PermissionItem item = (PermissionItem) entry.getValue();
				permissionList.add(item);
			}
		}
		Collections.sort(permissionList);
		return permissionList;
	}

	/**
	 * 删除数据时，需同时删除ProtectedCommonHistoryRecord中的数据
	 * 
	 * @see ProtectedCommonHistoryRecord
	 * */
	public final void delete() {
		// Order: rows keyed on pkg, then the cache entry, then the history rows for the same
		// package.
		delete("protectapp", new String[] { "pkg" });
		cache.remove(pkg);
		ProtectedCommonHistoryRecord.deleteByPkg(gAdapter, pkg);
	}

	public final void setCompareString(String compareString) {
		// A null argument keeps the previous value.
		if (compareString != null) {
			this.compareString = compareString;
		}
	}

	/**
	 * 返回值为true，说明权限集合中没有PermissionItem
	 */
	public final boolean isEmpty() {
		return permissionMap == null || permissionMap.size() == 0;
	}

}
