/*
 * Single consumer thread that drains RecordRequests queued by other threads. enqueue appends under
 * the lock and wakes the thread, which takes one request per pass and writes its permission
 * history row. For denied requests it then either records a blocked notification with a summary
 * alert or shows a detail alert. Each request is processed while the lock is held, so enqueue
 * waits until the current request finishes.
 */
package com.dalvolia.modules;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.PermissionType;
import com.dalvolia.util.DebugLog;
import com.dalvolia.db.records.NotifyMsg;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;

import java.util.Vector;

import usa.appot.AppotImpl;

public final class RecordWriter extends Thread{
	Vector queue = new Vector();

	Object lock = new Object();

	public final void enqueue(RecordRequest record){
		synchronized (lock) {
			queue.add(record);
			lock.notify();
		}
	}

	public final void run() {
		do {
			
			synchronized (lock) {
				// Waits only when the queue is empty; after a wake-up or interrupt the loop checks
				// the queue again, so a stray wake-up does no harm.
				if (queue.size() == 0)
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				else {
					final RecordRequest request = ((RecordRequest) queue
							.remove(0));
					if (request.allow) {
						ProtectedCommonHistoryRecord.recordPermission(
								request.pkg, request.permission, request.allow);
					} else {

						ProtectedCommonHistoryRecord.recordPermission(
								request.pkg, request.permission, request.allow);
						// String.valueOf lets the permission be compared with the code whatever
						// its type.
						if (String.valueOf(request.permission).equals(PermissionType.NOTIFY_PREMISSION.code)) {
							DataStoreModule store = ((DataStoreModule) LocalService
									.getModule(ModuleId.MOD_DATASTORE));
							if (store == null) {

								DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
							} else if (request.args != null && request.args.length > 1) {
								// the notification's text and id; a request without them has only
								// its history row
								DebugLog.logDebug("args[0]="
										+ request.args[0]
										+ " args[1]="
										+ request.args[1]);
								store.getDatabase();
								NotifyMsg
										.recordNotify(request.pkg,
												request.args[0],
												request.args[1]);
							
								AppotImpl.showNotification(
										LocalService.instance,
										(LocalService.instance
												.getString(R.string.notifybartitle,
														NotifyMsg.BLOCK_NOTIFY_CNT)));
							}

						} else {
							AppotImpl.showDetailNotification(
									LocalService.instance, request.title,
									request.pkg);
						}
					}

				}
			}
		}while (true);
	}
}
