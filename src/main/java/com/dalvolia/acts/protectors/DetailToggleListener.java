/*
 * Switches the detail screen between its two tabs by flipping fromLog and passing the new value to
 * setTab.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class DetailToggleListener implements View.OnClickListener {
	
    final DetailActivity activity;
    
    DetailToggleListener( DetailActivity act ) { activity = act; }
	
	@Override
	public final void onClick( View view ) {
		activity.fromLog = !activity.fromLog;
		activity.setTab(activity.fromLog);
	}
	
}
