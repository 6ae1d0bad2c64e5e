/*
 * Runs the history query off the UI thread and, if asked, waits one second first. It fetches the
 * data-store module and queries records grouped by type, allowed or forbidden according to the
 * activity's isAllow flag. It then posts the list to the activity's handler as message 1, where
 * the adapter is filled.
 */
package com.dalvolia.acts.protectors;

import android.os.Message;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;

import java.util.List;

final class HistoryLoaderThread extends Thread {
	
	final PermissionHistoryActivity activity;
	private final boolean delayed;
	
	HistoryLoaderThread(PermissionHistoryActivity value, boolean delayed){
		activity = value;
		this.delayed = delayed;
	}

	@SuppressWarnings("unchecked")
    public final void run() {
		if(delayed){
			try {
				// When delayed is set, the query is delayed by one second.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		List<ProtectedCommonHistoryRecord> list = null;
		DataStoreModule mod = (DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE);
		// If the module is unavailable nothing is posted, so the handler never runs and this pass
		// does not clear the activity's loading flag.
		if(mod == null){
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
		}else{
			DBAdapter hist = mod.getDatabase();
			DebugLog.logDebug("get history=" + activity.isAllow);
			if(activity.isAllow){
				list = (List<ProtectedCommonHistoryRecord>)ProtectedCommonHistoryRecord.queryAllowedGroupedByType(hist);
			}else{
				list = (List<ProtectedCommonHistoryRecord>)ProtectedCommonHistoryRecord.queryForbiddenGroupedByType(hist);
			}
			Message msg = activity.handler.obtainMessage(1);
			msg.obj = list;
			activity.handler.sendMessage(msg);
		}
    }
}
