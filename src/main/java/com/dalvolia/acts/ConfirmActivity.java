/*
 * Shows a dialog-style screen whose title, message and action code come from intent extras, and
 * lets the bits of that code decide what it shows. A bit in 0x10 adds a spinner and, for codes 17,
 * 18 and 19, starts a FileDownloader that reports back to this activity. A bit in 0xf0 hides
 * Update and Next and shows the run-in-background button instead. For code 17, both download
 * callbacks close this dialog and the last created one, then use LocalService to open a new
 * ConfirmActivity with code 33. The static downloader and resumed fields are shared by every
 * instance, so a second dialog sees the running download and the foreground state.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.modules.DownloadCallback;
import com.dalvolia.modules.FileDownloader;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.DebugLog;

public class ConfirmActivity extends Activity implements DownloadCallback {
	/**
	 * Last instance created, set in onCreate; the download callbacks also finish it when it is not
	 * the instance that got the callback.
	 */
	static ConfirmActivity instance = null;
	/**
	 * True from onResume until finish; shared by all instances.
	 */
	public static boolean resumed = false;
	/**
	 * Read from the "actionName" extra, -1 when absent; onCreate tests its bits and the download
	 * callbacks test its exact value.
	 */
	int actionName = -1;
	

	@Override
	public final void onDownloadError(int attempt, String message) {
	}

	/**
	 * Static so a running download is visible to every instance; onCreate starts one only while
	 * this is null, and both end callbacks reset it.
	 */
	static FileDownloader downloader = null;

	@Override
	public final void onDownloadFailed(String url, boolean networkError) {
		// Cleared first so a later dialog may start a new download.
		downloader = null;
		this.finish();
		if (instance != this) {
			instance.finish();			
		}
		LocalService ls = LocalService.instance;
		if (ls != null) {
			// Only code 17 gets a follow-up dialog. Its code 33 is 0x21: bit 0x20 turns the back
			// button into Confirm, and with no 0x10 bit there is no spinner or download.
			if (actionName == 17) {
				Intent intent = new Intent(ls, ConfirmActivity.class);
				intent.putExtra("dialogTitle",
						getString(R.string.update_dialog_download_soft_failed));
				intent.putExtra(
						"dialogMessage",
						getString(R.string.update_dialog_download_soft_failed_net));
				intent.putExtra(
						"actionName",
						33);
				// The intent is started from the service context, not an activity, so it needs its
				// own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ls.startActivity(intent);
			}
		}
	}

	@Override
	public final void onDownloadProgress(String url, int percent) {
	}

	@Override
	public final void onDownloadSucceeded(String localPath, String url) {
		downloader = null;
		LocalService ls = LocalService.instance;
		// With no service there is nothing to launch the follow-up from, so the dialog only
		// closes.
		if (ls == null) {
			this.finish();
			return;
		} else {
			if (actionName == 17) {
				this.finish();
				if (instance != this) {
					instance.finish();
				}
				Intent intent = new Intent(ls, ConfirmActivity.class);
				intent.putExtra("dialogTitle",getString(R.string.update_dialog_download_soft_finish));
				intent.putExtra("dialogMessage",getString(R.string.update_dialog_download_soft_finish_message));
				intent.putExtra("actionName",33);
				// The downloaded file's local path is handed on to the follow-up dialog as
				// actionValue.
				intent.putExtra("actionValue", localPath);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ls.startActivity(intent);
			} else if (actionName == 18) {
				
			} else if (actionName == 19) {
				
			}
		}
	}

	@Override
	public void finish() {
		// Every finish path, including the download callbacks, clears the foreground flag.
		resumed = false;
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		instance = this;
		Intent myintent = getIntent();
		setContentView(R.layout.confirmupdate);
		String title, msg;
		title = myintent.getStringExtra("dialogTitle");
		msg = myintent.getStringExtra("dialogMessage");
		actionName = myintent.getIntExtra("actionName", -1);
		// The overridden setTitle also writes into the layout's title view, so it must run after
		// setContentView.
		if (title != null) {
			setTitle(title);
		}
		if (msg != null) {
			FrameLayout messagewrap = findViewById(R.id.updateDialogActivityMessageLayout);

			TextView detail = new TextView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			detail.setLayoutParams(params);
			detail.setText(msg);
			detail.setTextColor(Color.BLACK);
			messagewrap.addView(detail);
		}
		// actions with bit 0x10 set show a waiting spinner
		if ((actionName & 0x10) != 0) {
			FrameLayout messagewrap = findViewById(R.id.updateDialogActivityMessageLayout);
			ProgressBar detail = new ProgressBar(this);
			detail.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.waitingprogress));

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);

			detail.setLayoutParams(params);
			
			messagewrap.addView(detail);
		}
		Button update = findViewById(R.id.updatDialogActivityUpdate);
		DebugLog.logDebug("action =" + actionName);
		// Any bit in 0xf0 hides Update and Next. For example, 17 is 0x11, so both are hidden,
		// while codes 0 to 15 wire both listeners.
		if ((actionName & 0xf0) != 0) {
			update.setVisibility(View.INVISIBLE);
		} else {
			update.setOnClickListener(new UpdateClickListener(this));
		}
		Button next = findViewById(R.id.updatDialogActivityNext);
		if ((actionName & 0xf0) != 0) {
			next.setVisibility(View.INVISIBLE);
		} else {
			next.setOnClickListener(new CancelClickListener(this));
		}
		Button back = findViewById(R.id.updateDialogActivityRunInBackground);
		// The back button is shown and wired only for codes with a bit in 0xf0; a 0x20 bit
		// relabels it Confirm, as for 33.
		if ((actionName & 0xf0) != 0) {
			back.setVisibility(View.VISIBLE);
			if((actionName & 0x20)!=0){
				back.setText(getString(R.string.confirm));
			}
			back.setOnClickListener(new InstallClickListener(this));
		}
		if ((actionName & 0x10) != 0) {
			// Skips the download when any instance already holds one.
			if(downloader==null){
				if(actionName == 17 || actionName == 18 || actionName == 19){
					// The cache directory is the target for codes 18 and 19; code 17 swaps it for
					// external storage below.
					String downloadFolder = this.getCacheDir().getAbsolutePath();
					if (actionName == 17) {
						// downloads for action 17 go to external storage
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							downloadFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
							downloader = new FileDownloader(myintent.getStringExtra("actionValue"), downloadFolder, this, 3, null);
							downloader.start();
						} else {
							// Without mounted external storage, no download starts and a failure
							// dialog with code 33 opens on top; this spinner dialog stays open.
							Intent intent = new Intent(this, ConfirmActivity.class);
							intent.putExtra("dialogTitle", getString(R.string.update_dialog_download_soft_failed));
							intent.putExtra("dialogMessage",getString(R.string.update_dialog_download_soft_failed_sdcard));
							intent.putExtra("actionName",33);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.startActivity(intent);	
						}
					} else {
						downloader = new FileDownloader(myintent.getStringExtra("actionValue"), downloadFolder, this, 3, null);
						downloader.start();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		resumed  = true;
		super.onResume();
	}

	@Override
	public void setTitle(CharSequence title) {
		// The window title bar was removed in onCreate, so the title is mirrored into the layout's
		// own title view.
		super.setTitle(title);
		((TextView) findViewById(R.id.title)).setText(title);
	}

}
