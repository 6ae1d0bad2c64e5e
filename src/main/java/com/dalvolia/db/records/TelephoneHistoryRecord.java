/*
 * Turns each row of a phone-history cursor into a record holding id, pkg, number, time and mark,
 * collected in list.
 */
package com.dalvolia.db.records;

import android.database.Cursor;

import com.dalvolia.db.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class TelephoneHistoryRecord extends ProtectedHistoryRecord {

	int id = 0;
	/**
	 * These index fields are static, so they are shared by every instance and reset by each fill.
	 */
	static int idIndex = -1;

	String pkg = null;
	static int packageNameIndex = -1;

	String number = null;
	static int phoneNumberIndex = -1;

	long time = 0;
	static int dateIndex = -1;

	byte mark = 0;
	static int unreadIndex = -1;

	List list = null;

	@Override
	protected final void fillFromCursor(Cursor cursor) {
		list = new ArrayList();

		cursor.moveToLast();
		if (cursor.moveToFirst()) {
			idIndex = cursor.getColumnIndex("id");
			packageNameIndex = cursor.getColumnIndex("pkg");
			phoneNumberIndex = cursor.getColumnIndex("number");
			dateIndex = cursor.getColumnIndex("time");
			unreadIndex = cursor.getColumnIndex("mark");

			do {
				TelephoneHistoryRecord record = new TelephoneHistoryRecord(
						gAdapter);
				record.id = cursor.getInt(idIndex);
				record.pkg = cursor.getString(packageNameIndex);

				record.number = cursor.getString(phoneNumberIndex);
				record.time = cursor.getLong(dateIndex);
				// mark is read as a short and narrowed to a byte.
				record.mark = (byte) cursor.getShort(unreadIndex);

				list.add(record);
			} while (cursor.moveToNext());

		}

		cursor.close();
	}

	private TelephoneHistoryRecord(DBAdapter adapter) {
		super(adapter);
	}

}
