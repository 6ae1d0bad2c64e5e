/*
 * Reads rows of a message history table into MessageRecord objects, each holding package, number,
 * text, time, price and a mark byte. fillFromCursor collects them in list on the record that ran
 * the query, and stores the column positions in static fields that every instance shares.
 */
package com.dalvolia.db.records;

import android.database.Cursor;

import com.dalvolia.db.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageRecord extends ProtectedHistoryRecord {
	int id = 0;
	String pkg = null;
	String number = null;
	String message = null;
	long time = 0;
	int price = 0;
	byte mark = 0;

	/**
	 * Static, so each fill overwrites these shared positions; they always hold the values from the
	 * most recent cursor.
	 */
	static int idIndex = -1;
	static int packageNameIndex = -1;
	static int phoneNumberIndex = -1;
	static int smsContentIndex = -1;
	static int dateIndex = -1;
	static int valueIndex = -1;
	static int unreadIndex = -1;
	List list = null;

	private MessageRecord(DBAdapter adapter) {
		super(adapter);
	}

	@Override
	protected final void fillFromCursor(Cursor cursor) {
		list = new ArrayList();
		cursor.moveToLast();
		// moveToFirst returns false on an empty cursor, which leaves list empty.
		if (cursor.moveToFirst()) {
			idIndex = cursor.getColumnIndex("id");
			packageNameIndex = cursor.getColumnIndex("pkg");
			phoneNumberIndex = cursor.getColumnIndex("number");
			smsContentIndex = cursor.getColumnIndex("message");
			dateIndex = cursor.getColumnIndex("time");
			valueIndex = cursor.getColumnIndex("price");
			unreadIndex = cursor.getColumnIndex("mark");
			do {
				MessageRecord record = new MessageRecord(gAdapter);
				record.id = cursor.getInt(idIndex);
				record.pkg = cursor.getString(packageNameIndex);
				record.number = cursor.getString(phoneNumberIndex);
				record.message = cursor.getString(smsContentIndex);
				record.time = cursor.getLong(dateIndex);
				record.price = cursor.getInt(valueIndex);
				// The column is read as a short and narrowed to a byte, which keeps the low 8
				// bits: 1 stays 1, and 257 becomes 1.
				record.mark = (byte)(cursor.getShort(unreadIndex));
				list.add(record);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
}
