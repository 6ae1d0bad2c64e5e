/*
 * Calls ProtectActivity.bindRecords on the given list from a separate thread.
 */
package com.dalvolia.acts.protectors;

import java.util.List;

final class ListUpdateThread extends Thread{
	List records = null;

	public ListUpdateThread(List records) {
		this.records = records;
	}

	@Override
	public final void run() {
		ProtectActivity.bindRecords(records);
	}
}
