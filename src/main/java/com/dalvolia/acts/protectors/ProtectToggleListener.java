/*
 * Flips the on state of the permission item at a fixed position on the detail screen, then sets
 * needUpdate, redraws the permission list and posts msgReloadHistory to the activity's handler.
 */
package com.dalvolia.acts.protectors;

import android.os.Message;
import android.view.View;

import com.dalvolia.util.DebugLog;

final class ProtectToggleListener implements View.OnClickListener {
    
    final DetailActivity activity;
    
    /**
     * The index is fixed when the listener is made, so it must still point at the same item in
     * permissionItems when clicked.
     */
    int position = 0;
	
	public ProtectToggleListener(DetailActivity act, int position ) {
	    activity = act;
		this.position = position;
	}

	@Override
	public final void onClick( View view ) {
		DebugLog.logDebug("is change.....");
		activity.needUpdate = true;
		((PermissionItem)activity.permissionItems.get(position)).setState(!((PermissionItem)activity.permissionItems.get(position)).isOn());
		activity.permissionAdapter.notifyDataSetChanged();
		// Posts msgReloadHistory so the history is reloaded after the toggle.
		Message msg = activity.handler.obtainMessage();
		msg.what = activity.msgReloadHistory;
		activity.handler.sendMessage(msg);
	}
}
