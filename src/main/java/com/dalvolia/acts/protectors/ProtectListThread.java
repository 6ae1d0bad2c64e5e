/*
 * Runs ProtectActivity.bindRecords on the given list off the calling thread.
 */
package com.dalvolia.acts.protectors;

import java.util.List;

final class ProtectListThread extends Thread{
	List list = null;

	public ProtectListThread(List list ) {
		this.list = list;
	}

	@Override
	public final void run() {
	    ProtectActivity.bindRecords(this.list);
	}

	
}
