/*
 * A two-page first-run guide that starts GuiderLoadThread in onCreate while the user reads.
 * fillDatabase waits for the datastore module, then writes protection and app records for each
 * installed app except protected ones and this package, and finally sets databaseReady. When the
 * user skips or confirms, initDatabase either launches AppCenter and finishes, if the data is
 * ready, or shows a waiting dialog; in both cases it then starts GuiderWaitThread.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.AppPermissions;
import com.dalvolia.acts.protectors.OptimizationApp;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.db.sheet.ProtectSheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;

public class GuiderFirst extends SingleActivity implements OnClickListener {
	Button prevButton, nextButton;
	Button skipButton, iKnowButton;
	/**
	 * Volatile so a value written on another thread is seen by the UI thread.
	 */
	public volatile boolean databaseReady = false;
	Handler handler = new GuiderHandler(this);
	/**
	 * Non-null once the waiting dialog has been shown; from then on initDatabase does nothing, so
	 * repeated taps add no dialogs or threads.
	 */
	CustomAlertDialog installDialog;
	public boolean startedAppCenter = false;
	View secondStepView;
	View firstStepView;
	private void initDatabase(View v) {
		if (installDialog==null) {
			DebugLog.logDebug("guide do init...");
			if (databaseReady) {
				DebugLog.logDebug("start AppCenter..........");
				startedAppCenter = true;
				Intent intent = new Intent(this,AppCenter.class);
				this.startActivity(intent);
				this.finish();
			} else {
				DialogBuilder idialog = new DialogBuilder(this);
				idialog.title = this.getString(R.string.app_database_create_tip);
				idialog.view = ProtectViews.waitingDialogView(v);
				installDialog = idialog.setIcon().create();
				installDialog.show();
			}
			new GuiderWaitThread(this).start();
		}
	}
	public final void fillDatabase() {
		DataStoreModule dataStore;
		// Blocks with no time limit, polling every 200 ms until the datastore module exists, so it
		// must not run on the UI thread.
		while ((dataStore = (DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE)) == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
			SystemClock.sleep(200);
		}
		DBAdapter dbAdapter = dataStore.getDatabase();
		ArrayList<AppPermissions> result = OptimizationApp
				.collectAppEntries(this);
		for (AppPermissions appEstimate : result) {
			try {
				// Protected packages and this app are skipped; every other app has its permissions
				// loaded and saved in three kinds of record.
				if (ProtectSheet.isProtected(appEstimate.packageName)) {
				} else if(appEstimate.packageName.equals(this.getPackageName())){
					
				} else {
					appEstimate.loadPermissions();
					ProtectViews.insertProtectApps(dbAdapter,
							appEstimate.getPermissions(),
							appEstimate.packageName);
					UpdateAppRecord.saveApp(dbAdapter,
							appEstimate.packageName,
							appEstimate.getAppVersion(),
							appEstimate.getAppDescription(),
							appEstimate.getAppName());
					new ProtectAppRecord(dbAdapter,
							appEstimate.getPermissions(),
							appEstimate.packageName);
				}
			} catch (Exception e) {

			}
		}
		// Set only after every app has been handled.
		databaseReady = true;
	}

	@Override
	public void onClick(View v) {
		if (v == skipButton) {
			this.initDatabase(v);
		} else if(v == nextButton){
			// After the view swap, findViewById searches the second page, so its buttons are
			// looked up and wired each time.
			setContentView(secondStepView);
			iKnowButton = findViewById(R.id.iknow);
			iKnowButton.setOnClickListener(this);
			prevButton = findViewById(R.id.prevstep);
			prevButton.setOnClickListener(this);
		} else if(v == iKnowButton){
			this.initDatabase(v);
		} else if(v == prevButton){
			// The first page's view objects persist, so the listeners set in onCreate still apply.
			setContentView(firstStepView);
		}
	}

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 this.showReturnButton = false;
		super.onCreate(savedInstanceState);
		
		firstStepView = (LinearLayout)getLayoutInflater().inflate(R.layout.guidethird, null); 
		secondStepView = (LinearLayout)getLayoutInflater().inflate(R.layout.guidesnd, null);
		setContentView(firstStepView);
		skipButton = findViewById(R.id.skip);
		nextButton = findViewById(R.id.nextstep);
		nextButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		// Loading starts at once so it overlaps with the user reading the guide.
		new GuiderLoadThread(this).start();
	}
}
