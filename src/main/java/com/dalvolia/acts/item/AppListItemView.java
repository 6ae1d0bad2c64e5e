/*
 * Renders one app row in a list. bindApp fills the icon, title, star rating, counts, version, size
 * and category from an AppInfo, then updateActionButton asks getInstallState for a state from 0 to
 * 4 and picks the button's icon and text. That state is kept in actionState, which onActionClicked
 * reads to download, install or launch. The static helpers use LocalService.instance as context
 * and the download records to decide what to do, toasting when the SD card, network or SDK level
 * rules it out. Star drawables and the default icon are shared by all rows through static soft
 * references.
 */
package com.dalvolia.acts.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.AppListActivity;
import com.dalvolia.model.AppInfo;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.LocalService;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.UrlCheckThread;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public final class AppListItemView extends FrameLayout {
	/**
	 * Cached platform SDK level; -1 means it has not been read or could not be parsed, so
	 * isSdkSupported reads it again.
	 */
	public static int sdkVersion = -1;
	/**
	 * Drawables shared by every row; soft references let them be reclaimed under memory pressure,
	 * and bindApp reloads any that were cleared.
	 */
	static SoftReference fullStarCache = null;
	static SoftReference halfStarCache = null;
	static SoftReference emptyStarCache = null;
	static SoftReference iconCache = null;

	/**
	 * Last state from getInstallState; onActionClicked branches on it, so it only means something
	 * after updateActionButton has run.
	 */
	int actionState = 0;
	/**
	 * The bound item, compared by identity in bindApp and the icon handler to detect rebinding.
	 */
	AppInfo appInfo = null;
	public View actionButton = null;

	/**
	 * Image cache supplied by the list; the icon handler removes recycled icons from it by their
	 * toString key.
	 */
	ConcurrentHashMap imageCache = null;
	boolean listBusy = false;

	int[] starIds = { R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5 };
	AppListActivity listActivity;

	TextView titleView;
	TextView downloadCountView;
	TextView versionView;
	TextView sizeView;
	TextView descriptView;
	ImageView iconView;
	ImageView actionIconView;
	TextView actionTextView;
	ImageView[] starViews;

	Handler iconHandler = new AppListItemHandler(this);

	public AppListItemView(Activity context, ConcurrentHashMap imageCache, boolean listBusy, AppListActivity listActivity) {
		super(context);
		inflate(context, R.layout.applistitem, null);
		View layout = context.getLayoutInflater().inflate(R.layout.applistitem, null);
		this.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		actionButton = this.findViewById(R.id.action);
		
		actionButton.setOnClickListener(new AppListItemClickListener(this));

		this.imageCache = imageCache;
		this.listBusy = listBusy;
		this.listActivity = listActivity;
	}
	
	// Returns 0 = not downloaded, 1 = downloading, 2 = same version installed,
	// 3 = newer version available, 4 = downloaded and ready to install
	public static int getInstallState(String apkPackage, String version) {
		// Stays 3 when the comparison is positive and there is no download record, or the finished
		// file has vanished.
		int state = 3;
		DownLoadInfoRecord dlRecord = null;

		try {
			// Throws NameNotFoundException when the package is not installed, and the catch then
			// decides 0, 1 or 4.
			int result = AndroidUtils.compareVersions(version, LocalService.instance.getPackageManager()
					.getPackageInfo(apkPackage, 0).versionName);
			// A positive comparison keeps the update state unless a record shows a download in
			// progress (1) or a finished file still on the card (4).
			if (result > 0) {
				dlRecord = DownLoadInfoRecord.findByPkgAndVersion(apkPackage, version);

				if (dlRecord != null) {
					if (dlRecord.getDownstatus() != DownLoadInfoRecord.DOWNFINISHED) {
						state = 1;
					} else {
						// A finished record whose file is gone from a mounted card is stale and is
						// deleted, so the earlier state stands. When the card is unmounted the
						// file cannot be checked and the record is trusted, giving 4.
						if (AndroidUtils.isSdcardMounted() && AndroidUtils.isPathMissing("/sdcard/apkdownload" + File.separator + dlRecord.getSavefile())) {
							dlRecord.delete();
						} else {
							state = 4;
						}
					}
				}
			} else if (result == 0){
				state = 2;
			} else {
				dlRecord = DownLoadInfoRecord.findByPkgAndVersion(apkPackage, version);

				if (dlRecord == null) {
					state = 0;
				} else if (dlRecord.getDownstatus() != DownLoadInfoRecord.DOWNFINISHED) {
					state = 1;
				} else {
					if (AndroidUtils.isSdcardMounted() && AndroidUtils.isPathMissing("/sdcard/apkdownload" + File.separator + dlRecord.getSavefile())) {
						dlRecord.delete();
						state = 0;
					} else {
						state = 4;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// dlRecord is still null here because getPackageInfo throws before any lookup, so the
			// record is fetched now.
			if (dlRecord == null) {
				dlRecord = DownLoadInfoRecord.findByPkgAndVersion(apkPackage, version);
			}

			if (dlRecord == null) {
				state = 0;
			} else if (dlRecord.getDownstatus() != DownLoadInfoRecord.DOWNFINISHED) {
				state = 1;
			} else {
				if (AndroidUtils.isSdcardMounted() && AndroidUtils.isPathMissing("/sdcard/apkdownload" + File.separator + dlRecord.getSavefile())) {
					dlRecord.delete();
					state = 0;
				} else {
					state = 4;
				}
			}
		}

		return state;
	} 

	/**
	 * Binding the same item again only refreshes the action button, since the download or install
	 * state may have changed; a new item refills every field. Views are looked up once and kept in
	 * fields.
	 */
	public final void bindApp(AppInfo item) {
		if (this.appInfo != item) {
			this.appInfo = item;

			// Set Icon 
			if (this.iconView == null) {
				this.iconView = this.findViewById(R.id.icon);
			}
			
			Drawable iconDrawable = iconCache == null ? null : (Drawable) iconCache.get();
			
			if (iconDrawable == null) {
				iconDrawable = this.getContext().getResources().getDrawable(R.drawable.icon);
				iconCache = new SoftReference(iconDrawable);
			}
			
			// The network icon load is skipped for views created with listBusy set.
			if(!listBusy)
				ImageLoader.loadImage(item.getIconUrl(), iconView);
			
			// Set Title
			if (this.titleView == null) {
				this.titleView = this.findViewById(R.id.title);
			}
			this.titleView.setText(item.getAppName());
			
			// Set the Ratingbar
			float score = 3.5f;
			
			try {
				// The score is read as an integer out of 100 and scaled to five stars: "70" gives
				// 70 * 5 / 100 = 3.5. Unparsable input keeps the default of 3.5.
				int ratingScore = Integer.parseInt(item.getScore());
				score = ratingScore * 5.0f / 100;
			} catch (Throwable e) {
				// when parsing error, shows the default score.
			}
			
			Drawable fullDrawable = fullStarCache == null ? null : (Drawable) fullStarCache.get();

			if (fullDrawable == null) {
				fullDrawable = this.getContext().getResources().getDrawable(R.drawable.little_icon_star_yellow);
				fullStarCache = new SoftReference(fullDrawable);
			}

			Drawable halfDrawable = halfStarCache == null ? null : (Drawable) halfStarCache.get();

			if (halfDrawable == null) {
				halfDrawable = this.getContext().getResources().getDrawable(R.drawable.little_icon_star_halfyellow);
				halfStarCache = new SoftReference(halfDrawable);
			}

			Drawable emptyDrawable = emptyStarCache == null ? null : (Drawable) emptyStarCache.get();

			if (emptyDrawable == null) {
				emptyDrawable = this.getContext().getResources().getDrawable(
						R.drawable.little_icon_star_gray);
				emptyStarCache = new SoftReference(emptyDrawable);
			}

			if (this.starViews == null) {
				this.starViews = new ImageView[5];

				int starId = 0;

				for (int i = 1; i <= 5; i++) {
					starId = this.starIds[i - 1];
					ImageView starView = this.findViewById(starId);
					this.starViews[i - 1] = starView;
				}
			}

			// Star i is full when score > i, half when i-1 < score <= i, and empty otherwise; for
			// 3.5, stars 1 to 3 are full, star 4 is half and star 5 is empty.
			for (int i = 1; i <= 5; i++) {
				if (score > i - 1) {
					this.starViews[i - 1].setVisibility(VISIBLE);

					if (score > i) {
						this.starViews[i - 1].setImageDrawable(fullDrawable);
					} else {
						this.starViews[i - 1].setImageDrawable(halfDrawable);
					}
				} else {
					this.starViews[i - 1].setImageDrawable(emptyDrawable);
				}
			}
			
			// Set DownloadCount
			if (this.downloadCountView == null) {
				this.downloadCountView = this.findViewById(R.id.downloadCount);
			}
			this.downloadCountView.setText(new StringBuilder(this.getContext()
					.getString(R.string.applist_item_downcount)).append((item.getDownloadCount() + item.getCommentCount())).toString());
			
			// Set version
			if (this.versionView == null) {
				this.versionView = this.findViewById(R.id.version);
			}
			this.versionView.setText(item.getDisplayVersion());
			
			// Set size
			if (this.sizeView == null) {
				this.sizeView = this.findViewById(R.id.size);
			}
			this.sizeView.setText(item.getApkSize());
			
			// Set Descript
			if (this.descriptView == null) {
				this.descriptView = this.findViewById(R.id.descript);
			}
			this.descriptView.setText(item.getApkCategoryName());
			
			if (this.actionButton != null) {
				updateActionButton();
			}
		} else {
			updateActionButton();
		}
	} 

	/**
	 * Acts on actionState from the last updateActionButton: 0 and 3 start a download, 4 installs
	 * the saved APK, 2 launches the installed app, and 1 (downloading) does nothing.
	 */
	public final void onActionClicked() {
		if (this.actionState == 0) {
			
			startDownload(appInfo.getAppName(), appInfo.getApkUrl(), appInfo.getApkSize(), appInfo
					.getApkVersion(), appInfo.getPackageName(), appInfo.getIconUrl(), this.appInfo.getIconStyle());
		}
		
		if (this.actionState == 4) {
			
			installApk(this.getContext(), this.appInfo.getPackageName(), this.appInfo.getApkVersion());
			
		} else if (this.actionState == 2) {
			
			launchApp(this.getContext(), this.appInfo.getPackageName());
			
		} else if (this.actionState == 3) {
			
			startDownload(appInfo.getAppName(), appInfo.getApkUrl(), appInfo.getApkSize(), appInfo
					.getApkVersion(), appInfo.getPackageName(), appInfo.getIconUrl(), this.appInfo.getIconStyle());
		}
	} 

	/**
	 * Starts the installed package's launch activity through LocalService.instance. A toast shows
	 * when the package has no launch intent, and any exception is swallowed.
	 */
	public static void launchApp(Context context, String packageName) {
		try {
			Intent intent = LocalService.instance.getPackageManager()
					.getLaunchIntentForPackage(packageName);

			if (intent == null) {
				Toast.makeText(context, context.getText(R.string.app_cannot_start_toast), Toast.LENGTH_SHORT).show();
			} else {
				// Needed because the activity is started from a non-activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LocalService.instance.startActivity(intent);
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Hands the APK saved under /sdcard/apkdownload to the system installer through an ACTION_VIEW
	 * intent with the APK MIME type. setInstallstatus is called before the file check, nothing
	 * starts if the file is absent, and exceptions are swallowed.
	 */
	public static void installApk(Context context, String apkPackage, String apkVersion) {
		try {
			if( !AndroidUtils.isSdcardMounted() ) {
				Toast.makeText(context, context.getText(R.string.sdcard_unmount_cannot_options), Toast.LENGTH_SHORT).show();
				return;
			}
			
			DownLoadInfoRecord dlRecord = DownLoadInfoRecord.findByPkgAndVersion(apkPackage, apkVersion);

			dlRecord.setInstallstatus(DownLoadInfoRecord.installing);

			String localFilePath = "/sdcard/apkdownload" + File.separator + dlRecord.getSavefile();
			File file = new File(localFilePath);

			if (file.exists()) {
				Intent installedIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file://" + localFilePath);
				installedIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				installedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LocalService.instance.startActivity(installedIntent);
			}
		} catch (Exception e) {
		}
	} 

	/**
	 * Queues a download only when the card and network checks pass, the device meets
	 * miniSdkVersion, and no record exists yet for this package and version, so repeated taps do
	 * not queue duplicates. Failures are printed only when debug logging is on.
	 */
	public static void startDownload(String appName, String apkUrl, String apkSize, String apkVersion, String packagename,
			String iconUrl, int miniSdkVersion) {
		try {
			if (isDownloadAllowed() && isSdkSupported(miniSdkVersion)) {
				DownLoadInfoRecord dlRecord = DownLoadInfoRecord.findByPkgAndVersion(packagename, apkVersion);
				
				if (dlRecord == null) {
					DownloadManager.startDownload(apkUrl, appName, apkSize, apkVersion, iconUrl,
							null, false, packagename, "0");
				}
			}
		} catch (Exception e) {
			if (DebugLog.debugEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks the SD card first and then the network, toasting the first failure; returns true only
	 * when both pass.
	 */
	public static boolean isDownloadAllowed() {
		if( !AndroidUtils.isSdcardMounted() ) {
			Toast.makeText(LocalService.instance, LocalService.instance.getText(R.string.sdcard_unmount_cannot_options), Toast.LENGTH_SHORT).show();
		} else if( !UrlCheckThread.getNetWorkState() ) {
			Toast.makeText(LocalService.instance, LocalService.instance.getText(R.string.netunavailable), Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads Build.VERSION.SDK once into sdkVersion. If parsing fails it stays -1, so any minimum
	 * of 0 or more is rejected with a toast and the read is retried on the next call.
	 */
	private static boolean isSdkSupported(int miniSdkVersion) {
		int currentSdkVersion = 0; 
		
		if( sdkVersion == -1 ) {
			try {
				sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			} catch (Exception e) {
				sdkVersion = -1;
			}
		}

		currentSdkVersion = sdkVersion;
		
		if( miniSdkVersion <= currentSdkVersion ) {
			return true;
		} else {
			Toast.makeText(LocalService.instance, LocalService.instance.getText(R.string.notsupportversion), Toast.LENGTH_SHORT).show();
		}
		
		return false;
	}
	
	/**
	 * Gives the action button the same background so it matches the row.
	 */
	@Override
	public final void setBackgroundResource(int drawable) {
		super.setBackgroundResource(drawable);
		
		if (this.actionButton != null)
			this.actionButton.setBackgroundResource(drawable);
	}
	

	/**
	 * Maps the install state to the button's icon and text: 1 downloading, 4 install, 2 open, 3
	 * update, with 0 or any other value keeping the download look. It queries the download records
	 * on every call and stores the state in actionState for onActionClicked.
	 */
	public final void updateActionButton() {
		int state = getInstallState(this.appInfo.getPackageName(), this.appInfo.getApkVersion());

		int actionIcon = R.drawable.list_button_downloadnow;
		int actionText = R.string.applist_item_download;

		if (state == 1) {
			actionIcon = R.drawable.list_button_downloading;
			actionText = R.string.applist_item_downloading;
		}
		else if (state == 4) {
			actionIcon = R.drawable.list_button_installnow;
			actionText = R.string.applist_item_install;
		} 
		else if (state == 2) {
			actionIcon = R.drawable.list_button_opennow;
			actionText = R.string.applist_item_run;
		} 
		else if (state == 3) {
			actionIcon = R.drawable.list_button_update;
			actionText = R.string.applist_item_update;
		}

		this.actionState = state;

		// Set the Icon
		if (this.actionIconView == null) {
			this.actionIconView = this.actionButton.findViewById(R.id.actionIcon);
		}

		this.actionIconView.setImageResource(actionIcon);

		// Set the Text
		if (this.actionTextView == null) {
			this.actionTextView = this.actionButton.findViewById(R.id.actionText);
		}

		this.actionTextView.setText(actionText);
	}
}
