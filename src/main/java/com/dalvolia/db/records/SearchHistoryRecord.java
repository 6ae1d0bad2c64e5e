/*
 * Keeps a static in-memory cache of search words from the history table, keyed by word, and tells
 * registered Reloadable listeners after each add or delete. loadAll must run first to create the
 * cache, because addWord does nothing while the cache is null.
 */
package com.dalvolia.db.records;

import android.database.Cursor;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.sheet.HistorySheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchHistoryRecord extends DBRecord implements Comparable {
	/**
	 * Null until the first loadAll. After that it mirrors the table, with one record per distinct
	 * word.
	 */
	private static HashMap cache = null;
	/**
	 * Keyed by the listener itself, so adding the same listener twice keeps one entry.
	 */
	static HashMap listener;

	/**
	 * The table is read only on the first call; later calls return a new list copied from the
	 * cache, in HashMap order.
	 */
	public static ArrayList loadAll(DBAdapter adapter) {
		if (cache == null) {
			cache = new HashMap();
			SearchHistoryRecord dataset = new SearchHistoryRecord(adapter);
			dataset.select("history", HistorySheet.allColName, null,
					null);
			for (Iterator iter = dataset.wordList.iterator(); iter.hasNext();) {
				SearchHistoryRecord record = (SearchHistoryRecord) iter.next();
				cache.put(record.word, record);

			}

		}
		DebugLog.logDebug("cache.size=" + cache.size());
		Iterator it = cache.entrySet().iterator();

		ArrayList retList = new ArrayList();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();

			SearchHistoryRecord item = (SearchHistoryRecord) me.getValue();

			retList.add(item);
		}

		return retList;
	}

	public static void addListener(Reloadable l) {
		if (listener == null)
			listener = new HashMap();
		listener.put(l, l);
	}

	public static void removeListener(Reloadable l) {
		if (listener != null) {
			listener.remove(l);
		}

	}

	/**
	 * Words already cached are skipped, so no duplicate row is inserted.
	 */
	public static void addWord(String word) {
		if (cache == null || cache.containsKey(word))
			return;
		DataStoreModule dsModule = (DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE);
		if (dsModule == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
			return;
		}
		SearchHistoryRecord dataset = new SearchHistoryRecord(
				dsModule.getDatabase());

		dataset.word = word;

		if (cache != null) {
			dataset.insert("history", HistorySheet.allColName);
			cache.put(dataset.word, dataset);
			if (listener != null) {
				Iterator it = listener.entrySet().iterator();

				// Notify the registered listeners
				while (it.hasNext()) {
					Map.Entry me = (Map.Entry) it.next();
					Reloadable reloadable = (Reloadable) me.getValue();
					reloadable.reload();
				}
			}

		}

	}

	String word;
	int wordIndex;
	public final String getWord() {
		return word;
	}

	ArrayList wordList = null;

	/**
	 * Only the word column is read into each new record.
	 */
	@Override
	protected final void fillFromCursor(Cursor cursor) {
		try {
			wordList = new ArrayList();

			cursor.moveToLast();
			if (cursor.moveToFirst()) {
				wordIndex = cursor.getColumnIndex("word");
				do {
					SearchHistoryRecord wordSet = new SearchHistoryRecord(
							gAdapter);
					wordSet.word = cursor.getString(wordIndex);

					wordList.add(wordSet);
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();

		}
	}

	private SearchHistoryRecord(DBAdapter adapter) {
		super(adapter);
	}

	/**
	 * Deletes using the all-column names and this record's values, then drops the word from the
	 * cache and notifies listeners.
	 */
	public final void deleteWord() {
		this.delete("history", HistorySheet.allColName);

		if (cache != null) {
			cache.remove(word);
			if (listener != null) {
				Iterator it = listener.entrySet().iterator();

				// Notify the registered listeners
				while (it.hasNext()) {
					Map.Entry me = (Map.Entry) it.next();
					Reloadable reloadable = (Reloadable) me.getValue();
					reloadable.reload();
				}
			}

		}
	}

	@Override
	public int compareTo(Object another) {
		SearchHistoryRecord other = (SearchHistoryRecord) another;

		// Reversed string order, so sorting gives descending words.
		return other.word.compareTo(this.word);
	}

}
