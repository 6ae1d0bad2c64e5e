/*
 * Keeps one notifymsg row per package and notification id, counting how often each was recorded.
 * It also keeps a static tally, BLOCK_NOTIFY_CNT, that drives a status-bar notification.
 * recordNotify bumps an existing row or inserts a new one, and loadAll returns every row as
 * NotifyMsg objects built in fillFromCursor. notifyBlockCount replaces the tally with the table's
 * summed counts through onLoaded before showing the notification. The tally is shared static
 * state: recordNotify raises it, onLoaded overwrites it and resetRecords zeroes it after deleting
 * rows.
 */
package com.dalvolia.db.records;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.sheet.NotifyMsgSheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;
import usa.appot.AppotImpl;

import java.util.ArrayList;

public class NotifyMsg extends DBRecord {
	/**
	 * In-memory tally of recorded notifications; it is not stored, so notifyBlockCount resets it
	 * from the sum of the count column.
	 */
	public static int BLOCK_NOTIFY_CNT = 0;
	String pkg;
	String notifymsg;
	String notifyid;
	long time;
	String appname;
	/**
	 * Times this package and id pair was recorded; as a short, increments past 32767 wrap to
	 * -32768.
	 */
	short count;
	Drawable drawable = null;

	public NotifyMsg(DBAdapter gAdapter) {
		super(gAdapter);
	}

	/**
	 * Returns the list that fillFromCursor built on the helper record; each element is a fresh
	 * NotifyMsg, never the helper itself.
	 */
	public static ArrayList loadAll(DBAdapter gAdapter) {
		NotifyMsg record = new NotifyMsg(gAdapter);
		record.select("notifymsg", NotifyMsgSheet.allColName, null,
				null);
		return record.list;
	}

	public static void recordNotify(String pkg, String notifymsg, String notifyid) {
		DataStoreModule dataStore = (DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE);
		if (dataStore == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
			return;

		}
		NotifyMsg record = new NotifyMsg(dataStore.getDatabase());
		record.pkg = pkg;
		record.notifyid = notifyid;
		// The where columns name pkg and notifyid, the two fields set just above, and only the
		// first matching row is used below.
		record.select("notifymsg", NotifyMsgSheet.allColName, new String[]{"pkg","notifyid"}, null);
		if (record.list != null && record.list.size() != 0) {
			//更新
			NotifyMsg dbrecord = (NotifyMsg)record.list.get(0);
			// Example: a row with count 3 becomes 4 and takes the newest text and time; the update
			// keys on the same pkg and notifyid pair.
			dbrecord.count ++;
			dbrecord.notifymsg = notifymsg;
			dbrecord.time = System.currentTimeMillis();
			dbrecord.update("notifymsg", new String[]{"count","time","notifymsg"}, new String[]{"pkg","notifyid"});
		}else {
			//新建数据
			record.count = 1;
			record.time = System.currentTimeMillis();
			record.notifymsg = notifymsg;
			// A new pair starts at count 1 and is written with the insert column set rather than
			// every column.
			record.insert("notifymsg", NotifyMsgSheet.insertColName);
		}
		// Raised on both branches, so the tally grows by one per recorded call.
		BLOCK_NOTIFY_CNT ++;
		
	}
	
	/**
	 * Returns without counting when the datastore module is absent, as recordNotify does.
	 */
	public static void notifyBlockCount() {
		DataStoreModule dataStore = (DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE);
		if (dataStore == null) {
			return;
		}
		NotifyMsg record = new NotifyMsg(dataStore.getDatabase());
		// The single sum column lands at index 0, which onLoaded copies into BLOCK_NOTIFY_CNT
		// before the check below.
		record.gAdapter.queryInto(record, "select sum(count) as cnt from notifymsg");
		// Zero or negative totals show nothing; otherwise the total is formatted into the
		// notifybartitle string.
		if (BLOCK_NOTIFY_CNT > 0) {
			AppotImpl.showNotification(
					LocalService.instance,
					LocalService.instance.getString(R.string.notifybartitle, BLOCK_NOTIFY_CNT));
		}

	}

	public final Drawable getDrawable() {
		return drawable;
	}

	int pkgIdx;
	int notifyMsgIdx;
	int timeIdx;
	int notifyidIdx;
	int countIdx;
	ArrayList list;

	@Override
	protected final void fillFromCursor(Cursor cursor) {
		try {
			list = new ArrayList<NotifyMsg>();
			cursor.moveToLast();
			if (cursor.moveToFirst()) {
				pkgIdx = cursor.getColumnIndex("pkg");
				notifyMsgIdx = cursor.getColumnIndex("notifymsg");
				timeIdx = cursor.getColumnIndex("time");
				notifyidIdx = cursor.getColumnIndex("notifyid");
				countIdx = cursor.getColumnIndex("count");
				// Column indexes are looked up once per cursor and reused for every row; an
				// exception ends reading silently, keeping the rows read so far, and finally
				// closes the cursor.
				do {
					NotifyMsg dataset = new NotifyMsg(gAdapter);
					dataset.pkg = cursor.getString(pkgIdx);
					dataset.notifymsg = cursor.getString(notifyMsgIdx);
					dataset.time = cursor.getLong(timeIdx);
					dataset.notifyid = cursor.getString(notifyidIdx);
					dataset.count = cursor.getShort(countIdx);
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

	public final short getCount() {
		return count;
	}

	@Override
	protected final void onLoaded(Cursor cursor) {
		try {
			if (cursor.moveToFirst()) {
				do {
					// Each row overwrites the tally, so the last row's first column wins; an
					// aggregate sum query yields one row.
					BLOCK_NOTIFY_CNT = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * appname is never read from the cursor; it stays null until this setter runs.
	 */
	public final void setAppname(String appname) {
		this.appname = appname;
	}

	public final String getPkg() {
		return pkg;
	}

	public final String getAppname() {
		return appname;
	}

	public final String getNotifymsg() {
		return notifymsg;
	}

	public final long getTime() {
		return time;
	}

	public final void resetRecords() {
		delete("notifymsg", null);
		// Zeroed after the delete so notifyBlockCount shows nothing until recordNotify or the sum
		// query raises it again.
		BLOCK_NOTIFY_CNT = 0;
	}

}
