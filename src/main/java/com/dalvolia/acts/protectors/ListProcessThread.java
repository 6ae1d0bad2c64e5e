/*
 * Calls ProtectActivity.bindPermissionItems on the given list from a separate thread.
 */
package com.dalvolia.acts.protectors;

import java.util.List;

final class ListProcessThread extends Thread {

	List records = null;

	public ListProcessThread(List records) {
		this.records = records;
	}

	@Override
	public final void run() {
		ProtectActivity.bindPermissionItems(records);
	}
}
