/*
 * Keeps one row per package in the "updateapp" table and mirrors the rows in a static map from
 * package name to record, which is loaded on first use by the constructor or any static method
 * that finds it null. saveApp records the installed versions and title. saveServerVersion adds the
 * market's versions and URLs to a package already in the map and then calls the registered
 * Reloadable. getAll hands out the mapped records, and removeApp deletes a row together with its
 * map entry. loadCache relies on select leaving the rows in the list field of the record it was
 * called on, which fillFromCursor builds from a cursor. Records sort by a caller-set
 * compareString.
 */
package com.dalvolia.db.records;

import android.database.Cursor;

import com.dalvolia.util.DebugLog;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.sheet.UpdateAppSheet;
import com.dalvolia.modules.Reloadable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateAppRecord extends DBRecord implements Comparable {
	
	String pkg;
	
	String permissionserverversion;
	
	String permissionversion;
	
	String appserverversion;
	
	String appversion;
	
	String iconurl;
	
	String apkurl;
	
	String title;
	
	int id;
	
	String desc;
	
	long updatetime;
	
	/**
	 * Column positions looked up by name on the first row of each cursor, then reused for every
	 * row of that cursor.
	 */
	int pkgIndex;
	int permissionversionIndex;
	int permissionserverversionIndex;
	int appversionIndex;
	int appserverversionIndex;
	int iconurlIndex;
	int apkurlIndex;
	int titleIndex;
	int idIndex;
	int updatetimeIndex;
	int descIndex;
	
	/**
	 * Replaced with a new list on every fillFromCursor call, so it only ever holds the most recent
	 * query's rows.
	 */
	ArrayList list = null;
	
	/**
	 * Starts empty rather than null, and setCompareString ignores null, so compareTo never
	 * dereferences null.
	 */
	String compareString = "";
	
	/**
	 * Null means not yet loaded. The map is static, so it is shared by every adapter, and
	 * whichever adapter triggers the first load fills it.
	 */
	private static HashMap cache = null;

	/**
	 * Only saveServerVersion calls it, and only when it is non-null.
	 */
	static Reloadable refreshListener;
	private UpdateAppRecord(DBAdapter adapter)
	{
		super(adapter);
		// loadCache assigns the map before it constructs its own record, so that record's
		// constructor sees a non-null map and does not re-enter loadCache.
		if(cache == null)
		{
			loadCache(adapter);
		}
	}
	public static void  clearRefreshListener(){
		refreshListener=null;
	}
	
	public static void setRefreshListener(Reloadable listener)
	{
		refreshListener = listener;
	}
	
	public static void removeApp(DBAdapter adapter, String pkg)
	{
		// A throwaway record carrying only pkg is enough, because delete keys on pkg alone.
		UpdateAppRecord mapping = new UpdateAppRecord(adapter);
		mapping.pkg = pkg;
		mapping.delete();
	}
	
	/**
	 * For a package already cached, the cached record's fields change and its row is updated. Only a
	 * package not yet cached is inserted into the table and then added to the cache.
	 */
	public static void saveApp(DBAdapter adapter, final String pkg, String permissionversion, String appversion, String title)
	{
		if(null==cache){
			loadCache(adapter);
		}
		if(cache.containsKey(pkg))
		{
			((UpdateAppRecord)cache.get(pkg)).permissionversion = permissionversion;
			((UpdateAppRecord)cache.get(pkg)).appversion = appversion;
			((UpdateAppRecord)cache.get(pkg)).title = title;
			((UpdateAppRecord)cache.get(pkg)).update("updateapp", new String[] { "permissionversion", "appversion", "title" },
					new String[] { "pkg" });
		}
		else 
		{
			UpdateAppRecord mapping = new UpdateAppRecord(adapter);
			mapping.pkg = pkg;
			mapping.permissionversion = permissionversion;
			mapping.appversion = appversion;
			mapping.title = title;
			mapping.insert("updateapp", UpdateAppSheet.insertColName);
			// The map entry is added only after the insert call returns.
			cache.put(mapping.pkg, mapping);
		}
	}

	/**
	 * Stores the market's answer for a package already checked for updates, in its row and the cache,
	 * then has the update list reloaded.
	 */
	public static void saveServerVersion(DBAdapter adapter, String pkg, String appserverversion, String permissionserverversion,
			String apkurl, String iconurl, String desc)
	{
		if(null==cache){
			loadCache(adapter);
		}
		UpdateAppRecord mapping = (UpdateAppRecord)cache.get(pkg);
		// A package never passed to saveApp is ignored: no row is created and the listener is not
		// called.
		if(mapping == null)
			return;
		mapping.appserverversion = appserverversion;
		mapping.permissionserverversion = permissionserverversion;
		mapping.apkurl = apkurl;
		mapping.iconurl = iconurl;
		mapping.desc = desc;
		mapping.update("updateapp", new String[] { "appserverversion", "permissionserverversion", "apkurl", "iconurl", "desc" },
				new String[] { "pkg" });
		if(refreshListener != null)
			refreshListener.reload();
	}

	public static ArrayList getAll(DBAdapter adapter)
	{
		if(cache == null)
		{
			loadCache(adapter);
		}
		DebugLog.logDebug("cache.size="+cache.size());
		Iterator iter = cache.entrySet().iterator();
		// A new list on each call, but it holds the mapped record objects themselves, so changing
		// one changes the cache. The order follows the HashMap, not compareString.
		ArrayList list = new ArrayList();
		while(iter.hasNext()){
			Map.Entry item = (Map.Entry) iter.next();
			list.add(item.getValue());
		}
		return list;
	}

	private static void loadCache(DBAdapter adapter)
	{
		try
		{
			// The map is assigned before the query, so if anything below throws, the map stays
			// empty or partly filled and later calls do not retry.
			cache = new HashMap();
			UpdateAppRecord mapping = new UpdateAppRecord(adapter);
			mapping.select("updateapp", UpdateAppSheet.allColName, null, null);
			for(UpdateAppRecord item:(ArrayList<UpdateAppRecord>)mapping.list)
			{
				// When two rows share a pkg, the first row read wins.
				if(!cache.containsKey(item.pkg))
				{
					cache.put(item.pkg, item);
				}
			}
		}
		catch (Exception e) {
		}
	}

	@Override
	protected final void fillFromCursor(Cursor cursor)
	{
		try
		{
			list = new ArrayList();
			// The result is ignored; only moveToFirst decides whether any rows are read, and an
			// empty cursor leaves an empty list.
			cursor.moveToLast();
			if(cursor.moveToFirst())
			{
				this.pkgIndex = cursor.getColumnIndex("pkg");
				this.permissionversionIndex= cursor.getColumnIndex("permissionversion");
				this.permissionserverversionIndex= cursor.getColumnIndex("permissionserverversion");
				this.appversionIndex= cursor.getColumnIndex("appversion");
				this.appserverversionIndex= cursor.getColumnIndex("appserverversion");
				this.iconurlIndex= cursor.getColumnIndex("iconurl");
				this.apkurlIndex= cursor.getColumnIndex("apkurl");
				this.titleIndex= cursor.getColumnIndex("title");
				this.idIndex= cursor.getColumnIndex("id");
				this.updatetimeIndex= cursor.getColumnIndex("updatetime");
				this.descIndex= cursor.getColumnIndex("desc");
				do
				{
					// Each row becomes a new record bound to this record's adapter.
					UpdateAppRecord record = new UpdateAppRecord(gAdapter);
					record.pkg = cursor.getString(pkgIndex);
					record.permissionserverversion = cursor.getString(permissionserverversionIndex);
					record.permissionversion = cursor.getString(permissionversionIndex);
					record.appserverversion = cursor.getString(appserverversionIndex);
					record.appversion = cursor.getString(appversionIndex);
					record.iconurl = cursor.getString(iconurlIndex);
					record.apkurl = cursor.getString(apkurlIndex);
					record.title = cursor.getString(titleIndex);
					record.id = cursor.getInt(idIndex);
					record.desc = cursor.getString(descIndex);
					record.updatetime = cursor.getLong(updatetimeIndex);
					list.add(record);
				}while(cursor.moveToNext());
			}
		}catch(Exception e)
		{
			
		}finally
		{
			// The cursor is closed on both the normal and the exception path. An exception keeps
			// the rows added so far.
			if(cursor != null)
				cursor.close();
		}
	}

	public final String getDesc(){
		return desc;
	}
	public final void setCompareString(String s)
	{
		if(s!=null)
			compareString = s;
	}

	public final String getPkg()
	{
		return pkg;
	}
	
	@Override
	public int compareTo(Object another) 
	{
		// Casting fails for any other type. For example, "abc" against "abd" gives a negative
		// result, so "abc" sorts first.
		UpdateAppRecord rd = (UpdateAppRecord)another;
		return compareString.compareTo(rd.compareString);
	}

	public final String getPermissionVersion()
	{
		return permissionversion;
	}

	public final String getPermissionServerVersion()
	{
		return permissionserverversion;
	}
	
	public final String getAppVersion()
	{
		return appversion;	}
	
	public final String getAppServerVersion()
	{
		return appserverversion;	
	}
	
	public final String getIconUrl()
	{
		return iconurl;	
	}
	
	public final String getApkUrl()
	{
		return apkurl;	
	}
	
	public final String getTitle()
	{
		return title;	
	}
	
	public final String getPackageName()
	{
		return pkg;	
	}
    
    public final void delete() {
        String[] primaryKeys = new String[1];
        primaryKeys[0] = "pkg";
        super.delete("updateapp", primaryKeys);
        // Removes whatever map entry has this pkg, even if it is a different record object from
        // this one.
        cache.remove(pkg);
    }
}
