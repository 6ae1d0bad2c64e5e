package com.dalvolia.db.records;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRedord;

/**
 * Common base for per-permission history rows. It only passes the adapter on to DBRedord.
 */
public abstract class ProtectedHistoryRecord extends DBRedord {

	public ProtectedHistoryRecord(DBAdapter adapter) {
		super(adapter);
	}

}
