package com.dalvolia.acts.protectors;

import com.dalvolia.db.sheet.ProtectSheet;

/**
 * Keeps loading true while it polls the init flag every 200 ms, so the lists show the waiting view
 * until loadData runs.
 */
final class InitWaitThread extends Thread {
	/* waits for the db init to finish, then reloads */
	final ProtectActivity activity;

	InitWaitThread(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loading = true;
		while (!ProtectSheet.isInitFinished) {
			try {
				// An interrupt does not end the wait; the loop keeps polling until the flag is
				// set.
				sleep(200);
			} catch (Exception e) {
			}
		}
		ProtectActivity.loadData(activity);
	}
}
