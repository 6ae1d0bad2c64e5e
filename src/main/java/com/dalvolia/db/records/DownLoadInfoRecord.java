/*
 * Maps rows of the downloadinfo table to objects that track one app download: its URLs, saved
 * file, progress, download status and install status. The static finders and loadAll build a
 * throwaway record, set the match fields on it and call the inherited select; afterwards they read
 * the throwaway's list, which only fillFromCursor fills with fresh records. The finders return the
 * first of those records. The static status updaters and the instance update, insert and delete
 * work the same way: they set fields on a record, then name the columns to write and the columns
 * to match. The needupdate flag lets callers mark a changed record until update runs.
 */
package com.dalvolia.db.records;

import android.database.Cursor;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.sheet.DownLoadInfoSheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;

public class DownLoadInfoRecord extends DBRecord implements Comparable {
	
	public static final String WEB_TYPE = "0";

	// download status
	public static final int DOWNING = 0;
	/**
	 * Values stored in downstatus; updateDownloadStatus always writes DOWNFINISHED.
	 */
	public static final int PAUSE = 1;
	public static final int DOWNFINISHED = 2;
	public int downloadStatusStringId = -1;

	public static final int uninstall = 0;
	public static final int installing = 1;
	public static final int installed = 2;

	public int id;
	public String appname;
	public String iconurl;
	public String savefile;
	public String md5;
	public int process;
	public int downstatus;
	public int installstatus;
	public String appversion;
	public String appsize;
	public String apkurl;
	public String pkgname;
	public String pushid;
	public long updatetime = 0;
	public int canupdate = 0; // can update setting
	public String updateurl;
	
	/**
	 * Set by markNeedUpdate and cleared by update; fillFromCursor sets it false on every loaded
	 * row, so a record read from the table starts unmarked.
	 */
	public boolean needupdate = false;

	/**
	 * Holds the rows read by the last select on this record; each element is a separate
	 * DownLoadInfoRecord, and the holder itself serves only to run the query.
	 */
	ArrayList list = null;

	/**
	 * Column positions are looked up once per fill from the cursor and reused for every row;
	 * getColumnIndex returns -1 for a missing column.
	 */
	int idColNameIndex = 0;

	int appnameColNameIndex = 0;

	int iconurlColNameIndex = 0;

	int savefileColNameIndex = 0;

	int processColNameIndex = 0;

	int downstatusColNameIndex = 0;

	int installstatusColNameIndex = 0;

	int appversionColNameIndex = 0;

	int appsizeColNameIndex = 0;

	int md5ColNameIndex = 0;

	int apkurlColNameIndex = 0;

	int pkgnameColNameIndex = 0;

	int pushidColNameIndex = 0;
	
	int canupdateColNameIndex = 0;
	
	int updateurlColNameIndex = 0;
	
	int updatetimeColNameIndex = 0;

	/**
	 * Sort key used only by compareTo; it starts empty, so records that never get a key sort
	 * before any record with a non-empty key.
	 */
	String compareString = "";

	public DownLoadInfoRecord(DBAdapter adapter) {
		super(adapter);
	}

	/**
	 * Returns the first row matching both package name and version, or null when there is none.
	 * The where-column names line up with the two fields set just above, which carry the match
	 * values.
	 */
	public static DownLoadInfoRecord findByPkgAndVersion(String packagename,
			String version) {
		DBAdapter adapter = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		DownLoadInfoRecord record = new DownLoadInfoRecord(adapter);
		record.pkgname = packagename;
		record.appversion = version;
		record.select("downloadinfo", DownLoadInfoSheet.allColName, new String[] { "pkgname", "appversion" }, null);
		if (record.list == null || record.list.size() == 0) {
			return null;
		}
		return (DownLoadInfoRecord) record.list.get(0);
	}
	/**
	 * Matches on package name alone; if several versions of a package are stored, no order is
	 * given, so the row returned is whichever one the query yields first.
	 */
	public static DownLoadInfoRecord findByPkgName(String packagename) {
		DBAdapter adapter = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		DownLoadInfoRecord record = new DownLoadInfoRecord(adapter);
		record.pkgname = packagename;
		record.select("downloadinfo", DownLoadInfoSheet.allColName, new String[] { "pkgname" }, null);
		if (record.list == null || record.list.size() == 0) {
			return null;
		}
		return (DownLoadInfoRecord) record.list.get(0);
	}
	/**
	 * Same pattern, matching on pushid.
	 */
	public static DownLoadInfoRecord findByPushId(String pushid) {
		DBAdapter adapter = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		DownLoadInfoRecord record = new DownLoadInfoRecord(adapter);
		record.pushid = pushid;
		record.select("downloadinfo", DownLoadInfoSheet.allColName, new String[] { "pushid" }, null);
		if (record.list == null || record.list.size() == 0) {
			return null;
		}
		return (DownLoadInfoRecord) record.list.get(0);
	}
	
	/**
	 * Same pattern, matching on apkurl.
	 */
	public static DownLoadInfoRecord findByApkUrl(String apkurl) {
		DBAdapter adapter = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		DownLoadInfoRecord record = new DownLoadInfoRecord(adapter);
		record.apkurl = apkurl;
		record.select("downloadinfo", DownLoadInfoSheet.allColName, new String[] { "apkurl" }, null);
		if (record.list == null || record.list.size() == 0) {
			return null;
		}
		return (DownLoadInfoRecord) record.list.get(0);
	}

	/**
	 * Returns every row ordered by id ascending (ids 3, 1, 2 come back as 1, 2, 3). The result is
	 * the throwaway record's list, so it stays null unless fillFromCursor ran.
	 */
	public static ArrayList loadAll(DBAdapter adapter) {
		DownLoadInfoRecord record = new DownLoadInfoRecord(adapter);
		record.select("downloadinfo", DownLoadInfoSheet.allColName, null,
				"id asc");
		return record.list;
	}

	/**
	 * Writes only the installstatus column, on each row whose pkgname equals pkg; the temporary
	 * record's other fields are not written.
	 */
	public static void updateInstallStatus(DBAdapter adapter, String pkg,
			int newStatus) {
		DebugLog.logDebug("updateInstallStaus pkgname=" + pkg);
		DownLoadInfoRecord record = new DownLoadInfoRecord(adapter);
		record.pkgname = pkg;
		record.setInstallstatus(newStatus);
		record.update("downloadinfo", new String[] { "installstatus" },
				new String[] { "pkgname" });
		DebugLog.logDebug("updateInstallStaus");
	}

	/**
	 * Finds the row by apkurl and writes pkgname, downstatus, appversion and savefile, so a caller
	 * that knows only the download URL can mark the download finished. downstatus is always
	 * written as DOWNFINISHED.
	 */
	public static void updateDownloadStatus(DBAdapter adapter, String apkurl,
			String pkg, String newVersion, String newSaveFile) {
		DownLoadInfoRecord record = new DownLoadInfoRecord(adapter);
		record.pkgname = pkg;
		record.setDownstatus(DownLoadInfoRecord.DOWNFINISHED);
		record.apkurl = apkurl;
		record.setAppversion(newVersion);
		record.setSavefile(newSaveFile);
		record.update("downloadinfo", new String[] { "pkgname", "downstatus",
				"appversion", "savefile" }, new String[] { "apkurl" });
		DebugLog.logDebug("updateDownStaus");
	}

	/**
	 * Rebuilds list from scratch, so a repeated select replaces earlier rows. moveToFirst returns
	 * false on an empty cursor, which leaves list empty. An exception stops the loop but keeps the
	 * rows already added, and the finally block closes the cursor in every case.
	 */
	@Override
	protected final void fillFromCursor(Cursor cursor) {
		list = new ArrayList();
		try {
			cursor.moveToLast();
			if (cursor.moveToFirst()) {
				idColNameIndex = cursor.getColumnIndex("id");
				appnameColNameIndex = cursor.getColumnIndex("appname");
				iconurlColNameIndex = cursor.getColumnIndex("iconurl");
				savefileColNameIndex = cursor.getColumnIndex("savefile");
				processColNameIndex = cursor.getColumnIndex("process");
				downstatusColNameIndex = cursor.getColumnIndex("downstatus");
				installstatusColNameIndex = cursor
						.getColumnIndex("installstatus");
				appversionColNameIndex = cursor.getColumnIndex("appversion");
				appsizeColNameIndex = cursor.getColumnIndex("appsize");
				md5ColNameIndex = cursor.getColumnIndex("md5");
				apkurlColNameIndex = cursor.getColumnIndex("apkurl");
				pkgnameColNameIndex = cursor.getColumnIndex("pkgname");
				pushidColNameIndex = cursor.getColumnIndex("pushid");
				canupdateColNameIndex = cursor.getColumnIndex("canupdate");
				updateurlColNameIndex = cursor.getColumnIndex("updateurl");
				updatetimeColNameIndex = cursor.getColumnIndex("updatetime");
				do {
					DownLoadInfoRecord record = new DownLoadInfoRecord(gAdapter);
					record.id = cursor.getInt(idColNameIndex);
					record.appname = cursor.getString(appnameColNameIndex);
					record.iconurl = cursor.getString(iconurlColNameIndex);
					record.savefile = cursor.getString(savefileColNameIndex);
					record.process = cursor.getInt(processColNameIndex);
					record.downstatus = cursor
							.getInt(downstatusColNameIndex);
					record.installstatus = cursor
							.getInt(installstatusColNameIndex);
					record.appversion = cursor
							.getString(appversionColNameIndex);
					record.appsize = cursor.getString(appsizeColNameIndex);
					record.md5 = cursor.getString(md5ColNameIndex);
					record.apkurl = cursor.getString(apkurlColNameIndex);
					record.pkgname = cursor.getString(pkgnameColNameIndex);
					record.pushid = cursor.getString(pushidColNameIndex);
					record.updatetime = cursor.getLong(updatetimeColNameIndex);
					record.updateurl = cursor.getString(updateurlColNameIndex);
					record.canupdate = cursor.getInt(canupdateColNameIndex);
					record.needupdate = false;
					list.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the literal text "null" instead of a null reference, so a record with no version
	 * gives "null" in string building or comparisons instead of throwing.
	 */
	public final String getAppversion() {
		if(appversion == null) return "null";
		return appversion;
	}

	public final void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public final void setAppsize(String appsize) {
		this.appsize = appsize;
	}

	public final void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public final void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public final void setAppname(String appname) {
		this.appname = appname;
	}

	public final void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	public final void setSavefile(String savefile) {
		this.savefile = savefile;
	}

	public final int getDownstatus() {
		return downstatus;
	}

	public final void setDownstatus(int downstatus) {
		this.downstatus = downstatus;
	}

	public final void setProcess(int process) {
		this.process = process;
	}

	/**
	 * Clears the flag first, then rewrites the insertColName columns on the row whose id equals
	 * this.id. A record built with new still has id 0, so the record should come from a finder or
	 * loadAll.
	 */
	public final void update() {
		needupdate = false;
		update("downloadinfo", DownLoadInfoSheet.insertColName,
				new String[] { "id" });
		DebugLog.logDebug("downloadinforecord  update 2db");
	}

	/**
	 * Writes the insertColName columns. This code does not copy the new row's id back into the id
	 * field, so update and delete on this object keep using the old value (0 for a new record)
	 * until the record is reloaded.
	 */
	public final void insert() {
		DebugLog.logDebug("insert pkg=" + pkgname + " status=" + downstatus);
		insert("downloadinfo", DownLoadInfoSheet.insertColName);
	}

	/**
	 * Removes the row whose id equals this.id.
	 */
	public final void delete() {
		delete("downloadinfo", new String[] { "id" });
	}

	/**
	 * Orders records by compareString in natural String order, for example "apple" before
	 * "banana"; an argument that is not a DownLoadInfoRecord throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		DownLoadInfoRecord peer = (DownLoadInfoRecord) another;
		return compareString.compareTo(peer.compareString);
	}

	/**
	 * Ignores null, so compareString never becomes null and compareTo cannot fail on it.
	 */
	public final void setCompareString(String compareString) {
		if (compareString != null) {
			this.compareString = compareString;
		}
	}
	
	public final void markNeedUpdate(){
		needupdate = true;
	}

	public final void setInstallstatus(int installstatus) {
		this.installstatus = installstatus;
	}

	public final String getPkgname() {
		return pkgname;
	}

	public final String getIconurl() {
		return iconurl;
	}

	public final int getProcess() {
		return process;
	}

	public final String getAppname() {
		return appname;
	}

	public final String getApkurl() {
		return apkurl;
	}

	public final String getAppsize() {
		return appsize;
	}

	public final String getSavefile() {
		return savefile;
	}

	public final int getInstallstatus() {
		return installstatus;
	}

	public final void setPushid(String pushid) {
		this.pushid = pushid;
	}

	/**
	 * Only ever resets the value to 0; nothing here raises it, so nonzero values come only from
	 * the table.
	 */
	public final void resetCanupdate() {
		this.canupdate = 0;
	}

	public final String getPushid() {
		return pushid;
	}
	
	public final void setUpdateTime(long updatetime){
		this.updatetime = updatetime;
	}
	
	public final boolean getNeedupdate(){
		return needupdate;
	}
}
