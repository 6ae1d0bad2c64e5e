/*
 * Returns at once if the app's loaded flag is already set. Otherwise it sets the flag, polls every
 * 200 ms until the protect-app sheet reports that init has finished, and then loads the records.
 */
package com.dalvolia.acts.protectors;

import com.dalvolia.db.sheet.ProtectAppSheet;

final class InitThread extends Thread {
	
	final OptimizationApp app;
	
	InitThread(OptimizationApp value){
		app = value;
	}
	
	public void run(){
		if(app.loaded == false){
			app.loaded = true;
		}
		else{
			return;
		}
		while(!ProtectAppSheet.isInitFinished){
			try {
				sleep(200);
			} catch (Exception e) {
			}
		}
		OptimizationApp.loadRecords(app);
	}

}
