/*
 * Applies background results to the protected-app screen on the UI thread, choosing the action by
 * msg.arg1 rather than msg.what. Code 0 clears loaded and installs a fresh adapter over the app's
 * record lists, and code 1 invalidates the adapter passed in msg.obj. Code 2 copies a non-null
 * string from msg.obj into the waiting view's message text, but only when a waiting view exists.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

final class ProtectAppHandler extends Handler {
	
	final OptimizationApp app;
	
	ProtectAppHandler(OptimizationApp value){
		this.app = value;
	}
	
	@Override
    public void handleMessage(Message msg) {
		// arg1: 0 = set the list, 1 = invalidate the given adapter, 2 = update the waiting view's message
        if(msg.arg1 == 0){
        	DebugLog.logDebug("@@@@msg.arg1==SETLIST");
        	app.loaded = false;
        	app.adapter = new ProtectAppAdapter(app, app.protectedRecords, app.displayedRecords);
        	app.userAppList.setAdapter(app.adapter);
        	OptimizationApp.updateAppCount(app);
        }else if(msg.arg1 == 1){
            ((BaseAdapter)msg.obj).notifyDataSetInvalidated();
            OptimizationApp.updateAppCount(app);
        }else if(msg.arg1 == 2){
	        		
        		if(app.emptyView != null){
	    			String message = (msg.obj!=null)?(String)msg.obj:null;
	    			if(message != null){
	        			((TextView)app.emptyView.findViewById(R.id.message)).setText(message);
	        		}
        		}
    	}
    }

}
