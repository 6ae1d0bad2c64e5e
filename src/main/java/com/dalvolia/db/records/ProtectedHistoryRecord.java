package com.dalvolia.db.records;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;

/**
 * Common base for per-permission history rows. It only passes the adapter on to DBRecord.
 */
public abstract class ProtectedHistoryRecord extends DBRecord {

	public ProtectedHistoryRecord(DBAdapter adapter) {
		super(adapter);
	}

}
