/*
 * Reads network access history rows into NetworkHistoryRecord objects, each holding package,
 * network type, host name, time, mark and a hostIndex count. fillFromCursor collects them in list
 * on the record that ran the query. It stores the column positions in static fields that every
 * instance shares.
 */
package com.dalvolia.db.records;

import android.database.Cursor;

import com.dalvolia.db.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworkHistoryRecord extends ProtectedHistoryRecord {
	int id = 0;
	String pkg = null;
	byte type = -1;
	String host = null; // name
	String hostAddress = null; // ip
	long time = 0;
	byte mark = 0;
	int hostIndex = -1;

	/**
	 * Codes for the type field: NET_TYPE_WIFI is 0 and NET_TYPE_MOBILE is 1.
	 */
	public static byte  NET_TYPE_WIFI = 0;
	public static byte  NET_TYPE_MOBILE = 1;
	static int idIndex = -1;
	static int packageNameIndex = -1;
	static int netTypeIndex = -1;
	static int addressIndex = -1;
	static int dateIndex = -1;
	static int unreadIndex = -1;
	static int addressCountIndex = -1;
	static HashMap lastCleanUps = new HashMap();
	static HashMap lastRecords = new HashMap();
	static final String[] addressCountCols = { "hostIndex"};
	static final String[] updateAddressCountWhereCols = { "pkg", "time", "host" };

	List list = null;

	private NetworkHistoryRecord(DBAdapter adapter) {
		super(adapter);
	}

	/**
	 * Each call replaces list, and an empty cursor leaves it empty. An exception partway through
	 * keeps the rows already added, and the finally block closes the cursor.
	 */
	@Override
	protected final void fillFromCursor(Cursor cursor){
		try {
			list = new ArrayList();
			cursor.moveToLast();
			if (cursor.moveToFirst()) {
				idIndex = cursor.getColumnIndex("id");
				packageNameIndex = cursor.getColumnIndex("pkg");
				netTypeIndex = cursor.getColumnIndex("type");
				addressIndex = cursor.getColumnIndex("host");
				dateIndex = cursor.getColumnIndex("time");
				unreadIndex = cursor.getColumnIndex("mark");
				addressCountIndex = cursor.getColumnIndex("hostIndex");
				do {
					NetworkHistoryRecord record = new NetworkHistoryRecord(gAdapter);
					record.id = cursor.getInt(idIndex);
					record.pkg = cursor.getString(packageNameIndex);
					// type is read as a short and narrowed to a byte; for example, 1 stays 1,
					// which matches NET_TYPE_MOBILE.
					record.type = (byte) cursor
							.getShort(netTypeIndex);
					record.host = cursor.getString(addressIndex);
					record.hostAddress = "ddd";
					record.time = cursor.getLong(dateIndex);
					record.mark = (byte) (cursor.getShort(unreadIndex));
					// The hostIndex column's value goes into the instance field, which is separate
					// from the static addressCountIndex that holds the column's position.
					record.hostIndex = cursor.getInt(addressCountIndex);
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
}
