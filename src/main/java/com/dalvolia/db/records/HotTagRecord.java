/*
 * Loads hot tag words from the hottag table and keeps them in a static map keyed by word. The map
 * is filled on the first loadAll call and reused on every later call. fillFromCursor turns each
 * row into a record that holds only its word and collects these records in the loader's wordList.
 * A separate static map holds the Reloadable listeners that callers add and remove.
 */
package com.dalvolia.db.records;

import android.database.Cursor;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.sheet.HotTagSheet;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HotTagRecord extends DBRecord implements Comparable {
	/**
	 * Built once and never cleared here, so loadAll does not see later changes to the table.
	 */
	private static HashMap cache = null;
	ArrayList wordList = null;
	int wordIndex;
	String word;

	static HashMap listener;

	private HotTagRecord(DBAdapter adapter) {
		super(adapter);
	}

	public final String getWord() {
		return word;
	}

	@Override
	protected final void fillFromCursor(Cursor cursor) {
		try {
			wordList = new ArrayList();
			cursor.moveToLast();
			if (cursor.moveToFirst()) {
				wordIndex = cursor.getColumnIndex("word");
				do {
					HotTagRecord record = new HotTagRecord(gAdapter);
					record.word = cursor.getString(wordIndex);
					wordList.add(record);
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
	 * Duplicate words collapse to one entry, and the last row read wins. Each call returns a new
	 * list, so callers can change it without touching the cache. The list follows HashMap
	 * iteration order, not table order.
	 */
	public static ArrayList loadAll(DBAdapter adapter) {
		if (cache == null) {
			cache = new HashMap();
			HotTagRecord record = new HotTagRecord(adapter);
			record.select("hottag", HotTagSheet.allColName, null, null);
			Iterator iter = record.wordList.iterator();
			while (iter.hasNext()) {
				HotTagRecord tag = (HotTagRecord) iter.next();
				cache.put(tag.word, tag);
			}
		}

		DebugLog.logDebug("cache.size=" + cache.size());
		Iterator iter = cache.entrySet().iterator();
		ArrayList cacheList = new ArrayList();

		while (iter.hasNext()) {
			HotTagRecord tag = (HotTagRecord) ((Map.Entry) iter.next()).getValue();
			cacheList.add(tag);
		}
		return cacheList;
	}

	public static void addListener(Reloadable start) {
		if (listener == null) {
			listener = new HashMap();
		}
		// Keyed by the listener itself, so adding the same listener twice keeps a single entry.
		listener.put(start, start);
	}

	public static void removeListener(Reloadable start) {
		if (listener != null) {
			listener.remove(start);
		}
	}

	/**
	 * Compares the other word against this one, which gives descending order: "zoo" sorts before
	 * "apple".
	 */
	@Override
	public int compareTo(Object another) {
		return ((HotTagRecord) another).word.compareTo(word);

	}

}
