/*
 * Base activity without a title bar: firstRun turns false as onCreate begins, before
 * super.onCreate runs, and destruction logs the instance hash and string.
 */
package com.dalvolia.acts;

import android.os.Bundle;
import android.widget.Toast;

import com.dalvolia.util.DebugLog;

public class CommonActy extends NoTitleBarActivity{
	
	public boolean firstRun = true;
	
	Toast toast = null;
	
	long lastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		firstRun = false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug("CommonActy..onDestroy." + hashCode()  
				+ " " + this.toString());
	}
}
