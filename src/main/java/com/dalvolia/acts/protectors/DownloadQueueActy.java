/*
 * Manages the download queue screen, which has three tabs: downloads in progress, finished
 * downloads and app updates. Records are read from the database (loadAllLists on a thread,
 * loadDownList for the downloading tab). Each load splits them into active (downstatus not 2) and
 * completed (downstatus 2) lists and posts a message to messageHandler; arg1 is 0, 7, 4, 1 or 2
 * depending on the trigger. Progress arrives through onStatusChanged, which waits on
 * downloadingLock and refreshLock while the refreshing or changingState flags are set before
 * touching downloadingRecords. A static wash map, saved as the private file "washMap" and keyed by
 * apk URL, holds alternate apk paths used by the install, delete and option-menu code.
 */
package com.dalvolia.acts.protectors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.QuestionActy;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.acts.myxixi.MyXixiActivity;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.AppIconLoader;
import com.dalvolia.util.AsyncImageLoader;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.PinyinInitials;
import com.dalvolia.util.WashVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Registered as the DownloadManager active listener, as a dispatcher predicate for install and
 * uninstall events, and as UpdateAppRecord's refresh listener in onCreate; onDestroy removes each
 * of these registrations.
 */
public class DownloadQueueActy extends SingleActivity implements AdapterView.OnItemClickListener, DownloadStatusListener, Predicate, Reloadable {
	AsyncImageLoader helper;
	DownloadingListAdapter downloadingAdapter;
	DownloadQueueAdapter downloadedAdapter;
	UpdateAppAdapter updateAdapter;
	DBAdapter database = null;
	Button downloadingButton = null;
	Button downloadedButton = null;
	Button updateButton = null;
	/**
	 * Only read by updatePendingItems; while it stays null there is nothing to flush.
	 */
	ArrayList pendingRecords = null;
	ArrayList downloadingRecords = new ArrayList();
	ArrayList downloadedRecords = new ArrayList();
	ArrayList updateRecords = new ArrayList();
	/**
	 * Number of downloaded records with install status 2. refreshInstallState keeps these records
	 * at the tail of downloadedRecords, and onItemClick uses the count to map list positions.
	 */
	int installedCount = 0;
	ArrayList allRecords = new ArrayList();
	/**
	 * activeRecords and completedRecords are rebuilt from scratch by every load or move and
	 * replaced wholesale, never edited in place.
	 */
	ArrayList activeRecords = new ArrayList();
	ArrayList completedRecords = new ArrayList();
	ArrayList updateAppList = new ArrayList();
	AppIconLoader iconLoader = null;
	/**
	 * Set to true under downloadingLock just before loadDownList runs. Threads that want the
	 * downloading list wait on downloadingLock while it is true.
	 */
	boolean refreshing = false;
	Object loadLock =new Object();
	ListView downloadingList = null;
	ListView downloadedList = null;
	ListView updateList = null;
	Drawable defaultIcon = null;
	int downloadingTab = 0;
	int downloadedTab = 1;
	int updateTab = 2;
	/**
	 * Only the first load marks unfinished records that have no running task as paused (downstatus
	 * 1).
	 */
	boolean firstLoad = true;
	int unusedIndex = 0;
	Object downloadingLock =new Object();
	Object refreshLock = new Object();
	/**
	 * Set when a finished download is moved between lists; onStatusChanged waits on refreshLock
	 * while it is true.
	 */
	boolean changingState =false;
	int scrollOffset = 0;
	public static int defaultTab = 0;
	/**
	 * Static, so the visible tab index outlives the activity instance; -1 until the first
	 * selectTab call.
	 */
	public static int currentTab = -1;
	 int downloadedTabIndex = 1;
	Handler messageHandler = new DownloadQueueHandler(this);
	/**
	 * Apk that onActivityResult installs after the uninstall screen started with request code 1
	 * returns.
	 */
	String pendingApkPath = null;
	/**
	 * Set when the downloading list changed while another tab was shown; selectTab reloads it on
	 * return.
	 */
	boolean needReload = false;
	Object stateLock = new Object();
	boolean updateRequested = false;
	/**
	 * Stays true once set; selectTab restarts the update check each time the update tab is chosen.
	 */
	boolean updatePending = false;
	long timestamp = 0;
	/**
	 * Listeners run on any deletion; notifyRefreshListeners walks the list from the end.
	 */
	public static ArrayList refreshListeners = new ArrayList();
	/**
	 * Null until the first loadWashMap call. Each value is a five-slot array whose first slot is
	 * the key; the apk URL is used as that key.
	 */
	private static HashMap washCache = null;
		
	/**
	 * Adds up getTop of the view and of each parent until it reaches the view with id rootLayout.
	 * Example: a row at top 120 inside a list at top 60 gives 180. If the chain ends first, the
	 * throwable is swallowed and the partial sum is returned.
	 */
	private static int getOffsetToRoot(View view) {
		int result = 0;
		
		try {
			while(view.getId() != R.id.rootLayout) {
				result += view.getTop();
				view = (View) view.getParent();
			}
		} catch(Throwable e) {
		}
		
		return result;
	}
	/**
	 * Reads the file only once per process. A missing file still leaves an empty, non-null cache,
	 * so later calls do not retry the read.
	 */
	public static HashMap loadWashMap(Context context) {
		if(washCache == null) {
			washCache = new HashMap();
			
			try {
				FileInputStream in = context.openFileInput("washMap");
				InputStreamReader reader = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(reader);
				
				try {
					String line;
					
					while((line = br.readLine()) != null) {
						// Only the first five fields are kept and missing ones stay null. For
						// example "u;/a.apk" becomes {"u","/a.apk",null,null,null}, keyed by "u".
						String[] elements = line.split(";");
						String[] washMapEntry = new String[5];
						int count = elements.length;
						
						if(count > washMapEntry.length) {
							count = washMapEntry.length;
						}
						
						for(int i = 0; i < count; i++) {
							washMapEntry[i] = elements[i];
						}
						
						// A repeated key replaces the earlier line; a read error stops parsing but
						// keeps the entries read so far.
						washCache.put(washMapEntry[0], washMapEntry);
					}
				} catch(Exception e) {}
				
				br.close();
				reader.close();
				in.close();
			} catch(Exception e) {}
		}
		
		return washCache;
	}
	
	/**
	 * Swaps the single child of the content frame for the chosen tab's list. Any value other than
	 * 0 or 1 shows the update list.
	 */
	private void selectTab(int val) {
		DebugLog.logDebug("setSelected currentSelectIndex="+currentTab+" index="+val);
		synchronized (this) {
			currentTab = val;
			FrameLayout contentLayout = (FrameLayout) findViewById(R.id.downloadListContentLayout);
			
			contentLayout.removeAllViews();
			
			View searchListView;
			
			if(val == downloadingTab) {
				searchListView = downloadingList;
			} else if(val == downloadedTab) {
				searchListView = downloadedList;
			} else {
				searchListView = updateList;
			}
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchListView.getLayoutParams();
			
			params.leftMargin = 0;
			contentLayout.addView(searchListView);
			updateCountText();
			downloadingButton.setSelected(currentTab==downloadingTab);
			downloadedButton.setSelected(currentTab==downloadedTab);
			updateButton.setSelected(currentTab==updateTab);
			
			// An update check requested while another tab was visible is started here.
			if(val == updateTab && updatePending)
				startUpdateCheck();
			
			// a reload under way publishes the lists itself; waiting for it here would block the UI thread that publishes it
			if(val == downloadingTab && needReload && !refreshing) {
				DebugLog.logDebug("index==DOWNING_TAB downloadNeedReflush");
				
				// Claiming refreshing under the lock makes onStatusChanged callers wait until this
				// reload's result has been handled.
				synchronized (downloadingLock) {
					while(refreshing) {
						try {
							downloadingLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					refreshing = true;
				}
				
				loadDownList();
			}
		}
	}
	
	/**
	 * Static entry point used by the tab click listeners.
	 */
	static void switchTab(DownloadQueueActy acty, int index) {
		acty.selectTab(index);
	}
	
	/**
	 * A record can be removed from either list. Removal deletes its saved apk, its database row
	 * and its DownloadManager entry, notifies the listeners and refreshes the adapter.
	 */
	static void deleteRecord(DownloadQueueActy acty, DownLoadInfoRecord record) {
		if(!AndroidUtils.isSdcardMounted()) {
			Toast.makeText(acty, acty.getString(R.string.sdcard_unmount_cannot_options), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Installed records sit in the counted tail of downloadedRecords, so the count drops with
		// them.
		if(record.getInstallstatus() == 2) {
			acty.installedCount--;
		}
		
		if(acty.downloadedRecords.remove(record)) {
			String path = "/sdcard/apkdownload" + File.separator + record.getSavefile();
			new File(path).delete();
			record.delete();
			notifyRefreshListeners();
			DownloadManager.removeByPackage(record.pkgname);
			acty.downloadedAdapter.notifyDataSetChanged();
		}
		
		if(acty.downloadingRecords.remove(record)) {
			DownloadTask task = (DownloadTask) DownloadManager.downloadingMap.get(record.getApkurl());
			
			// The running task is looked up by apk URL and stopped before its file is deleted.
			if(task != null) {
				task.stop();
			}
			
			String path = "/sdcard/apkdownload" + File.separator + record.getSavefile();
			new File(path).delete();
			record.delete();
			DownloadManager.removeByUrl(record.getApkurl());
			notifyRefreshListeners();
			acty.downloadingAdapter.notifyDataSetChanged();
		}
		
		// The stored alternate apk is deleted only when it exists and its folder ends with the
		// download folder or the MyXixi save folder. Every cached entry has five slots, so
		// removing any entry rewrites the file.
		String[] washMapRecord = (String[]) loadWashMap(acty).remove(record.apkurl);
		
		if(washMapRecord != null && washMapRecord.length > 1) {
			File file = new File(washMapRecord[1]);
			String parent = file.getParent();
			
			if((parent.endsWith("/sdcard/apkdownload") || parent.endsWith(MyXixiActivity.getSaveDir())) && file.exists()) {
				file.delete();
			}
			
			saveWashMap(acty);
		}
	}
	
	/**
	 * Marks the record as installing (status 1) and disables its button even when the apk file is
	 * later found missing, in which case nothing else happens.
	 */
	static void installDownloaded(DownloadQueueActy acty, DownLoadInfoRecord record, Button button) {
		if(!AndroidUtils.isSdcardMounted()) {
			Toast.makeText(acty, acty.getString(R.string.sdcard_unmount_cannot_options), Toast.LENGTH_SHORT).show();
		} else {
			record.setInstallstatus(1);
			
			if(button != null) {
				button.setText(R.string.downmng_installing);
				button.setEnabled(false);
			}
			
			String path = "/sdcard/apkdownload" + File.separator + record.getSavefile();
			
			if(new File(path).exists()) {
				PackageManager manager = acty.getPackageManager();
				boolean installed;
				
				try {
					installed = manager.getPackageInfo(record.pkgname, 0) != null;
				} catch(Throwable t) {
					installed = false;
				}
				
				// getPackageInfo throws for a package that is not installed, so the catch reads as
				// not installed.
				if(installed) {
					// the installed build differs in wash state, so it has to be removed first
					if(WashVersion.isWashInstalled(acty, record.pkgname) != WashVersion.hasWashVersionEntry(path)) {
						Uri uri = Uri.fromParts("package", record.pkgname, null);
						Intent intent = new Intent(Intent.ACTION_DELETE, uri);
						intent.setData(uri);
						acty.pendingApkPath = path;
						acty.startActivityForResult(intent, 1);
					} else {
						// Same wash state as the file: the system installer can install over the
						// current package directly.
						installed = false;
					}
				}
				
				if(!installed) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					acty.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Fires the system uninstall screen without waiting for a result; the resulting uninstall
	 * event comes back through accept.
	 */
	static void uninstallPackage(DownloadQueueActy acty, String pkgName) {
		Uri uri = Uri.fromParts("package", pkgName, null);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		intent.setData(uri);
		acty.startActivity(intent);
	}
	
	public static void addRefreshListener(Refreshable listener) {
		refreshListeners.add(listener);
	}
	
	/**
	 * An exception from one listener stops the ones after it, and the trace is printed only when
	 * debug logging is on.
	 */
	static void notifyRefreshListeners() {
		DebugLog.logDebug("...callDeleteRefresh...");
		
		try {
			for(int i = refreshListeners.size() - 1; i >= 0; i--) {
				((Refreshable) refreshListeners.get(i)).refresh();
			}
		} catch(Exception e) {
			if(DebugLog.debugEnabled) {
				e.printStackTrace();
			}
		}
	}	
	/**
	 * Persists the finished record, then builds the next lists. For example, with downloading
	 * [A,B,C] and index 1, active becomes [A,C] and completed becomes the downloaded records plus
	 * B, both sorted. Message 4 hands them on.
	 */
	private void moveDowningToDownload(int changeIndex) {
		DebugLog.logDebug("changeDowningToDownload..........." + changeIndex);
		changingState = true;
		((DownLoadInfoRecord) downloadingRecords.get(changeIndex)).update();

		activeRecords = new ArrayList();
		completedRecords = new ArrayList();
		
		for(int i = 0; i < downloadedRecords.size(); i++)
			completedRecords.add((DownLoadInfoRecord) downloadedRecords.get(i));
		
		completedRecords.add((DownLoadInfoRecord) downloadingRecords.get(changeIndex));
		
		for(int i = 0; i < downloadingRecords.size(); i++) {
			if(i != changeIndex) activeRecords.add((DownLoadInfoRecord) downloadingRecords.get(i));
		}
		
		Collections.sort(activeRecords);
		Collections.sort(completedRecords);
		
		Message msg = messageHandler.obtainMessage();
		msg.arg1 = 4;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Rewrites the whole file from the cache; nothing is written if loadWashMap has never run.
	 */
	public static void saveWashMap(Context context) {
		if(washCache != null) {
			try {
				FileOutputStream out = context.openFileOutput("washMap", Context.MODE_PRIVATE);
				
				try {
					for(Iterator iter=washCache.values().iterator(); iter.hasNext(); ) {
						String[] row = (String[]) iter.next();
						int maxLen = row.length;
						String elements = "";
						
						// Fields are joined with ";" up to the first null or empty one, so
						// {"u","/a.apk",null,...} is written back as "u;/a.apk".
						for(int i = 0; i < maxLen; i++) {
							String value = row[i];
							
							if(value == null || value.length() == 0) {
								break;
							}
							
							if(elements.length() > 0) {
								elements += ";";
							}
							
							elements += value;
						}
						
						out.write((elements + "\n").getBytes());
					}
				} catch(Exception e) {}
				
				out.close();
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * The apk id comes from the installed package for status 2 and from the saved file otherwise;
	 * it is passed to QuestionActy as the APKID extra.
	 */
	static void reportApp(DownloadQueueActy acty, DownLoadInfoRecord record) {
		String apkId = record.getInstallstatus() == 2 ? WashVersion.getInstalledApkId(LocalService.instance, record.pkgname)
				: WashVersion.getApkId("/sdcard/apkdownload" + File.separator + record.getSavefile());
		Intent intent = new Intent(acty, QuestionActy.class);
		intent.putExtra("APKID", apkId);
		acty.startActivity(intent);
	}
	
	/**
	 * Finds the other variant of a download and installs it, removing the installed package first
	 * when its wash state differs.
	 */
	static void installAlternateVersion(DownloadQueueActy acty, DownLoadInfoRecord record, Button button) {
		boolean installed = false;
		
		if(!AndroidUtils.isSdcardMounted()) {
			Toast.makeText(acty, acty.getString(R.string.sdcard_unmount_cannot_options), Toast.LENGTH_SHORT).show();
		} else {
			String path = "/sdcard/apkdownload" + File.separator + record.getSavefile();
			// A saved file without a wash-version entry counts as found and is installed as is.
			boolean found = !WashVersion.hasWashVersionEntry(path);
			HashMap washMap = loadWashMap(acty);
			String[] washMapRecord = (String[]) washMap.get(record.apkurl);
			
			if((washMapRecord != null & !found) && washMapRecord.length > 1 && washMapRecord[1] != null && washMapRecord[1].length() != 0) {
				path = washMapRecord[1];
				
				// If the mapped file is missing, path keeps the mapped value, so the alternate
				// name below comes from that file's name.
				if(new File(path).exists()) {
					found = true;
				}
			}
			
			if(!found) {
				String fileName = new File(path).getName();
				String alternateName;
				
				// "wash.game.apk" gives "game.apk", while "game.apk" gives "unwash.game.apk". The
				// download folder is checked first, then the MyXixi save folder.
				if(fileName.startsWith("wash.")) {
					alternateName = fileName.substring("wash.".length());
				} else {
					alternateName = "unwash." + fileName;
				}
				
				if(new File("/sdcard/apkdownload", alternateName).exists()) {
					path = new File("/sdcard/apkdownload", alternateName).getAbsolutePath();
					found = true;
				}
				
				if(!found && new File(MyXixiActivity.getSaveDir(), alternateName).exists()) {
					path = new File(MyXixiActivity.getSaveDir(), alternateName).getAbsolutePath();
					found = true;
				}
			}
			
			// No variant exists, so the stale map entry is dropped and saved before the toast.
			if(!found) {
				washMap.remove(record.apkurl);
				saveWashMap(acty);
				Toast.makeText(acty, acty.getString(R.string.unwash_not_exists), Toast.LENGTH_SHORT).show();
			} else {
				record.setInstallstatus(1);
				
				if(button != null) {
					button.setText(R.string.downmng_installing);
					button.setEnabled(false);
				}
				
				PackageManager manager = acty.getPackageManager();
				
				try {
					if(manager.getPackageInfo(record.pkgname, 0) != null) {
						installed = true;
					}
				} catch(Throwable t) {}
				
				if(installed && WashVersion.isWashInstalled(acty, record.pkgname) != WashVersion.hasWashVersionEntry(path)) {
					// the installed build differs in wash state, so it has to be removed first
					Uri uri = Uri.fromParts("package", record.pkgname, null);
					Intent intent = new Intent(Intent.ACTION_DELETE, uri);
					intent.setData(uri);
					acty.pendingApkPath = path;
					acty.startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					acty.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Removes every entry equal to the listener; walking backwards keeps the remaining indices
	 * valid while removing.
	 */
	public static void removeRefreshListener(Refreshable listener) {
		for(int i = refreshListeners.size() - 1; i >= 0; i--) {
			if(((Refreshable) refreshListeners.get(i)).equals(listener)) {
				refreshListeners.remove(i);
			}
		}
	}	
	/**
	 * Rebuilds downloadedRecords with uninstalled records first and installed ones after them,
	 * recounting installedCount.
	 */
	final void refreshInstallState() {
		PackageManager manager = getPackageManager();
		ArrayList newList = new ArrayList();
		
		installedCount = 0;
		
		for(int i = 0; i < downloadedRecords.size(); i++) {
			DownLoadInfoRecord record = (DownLoadInfoRecord) downloadedRecords.get(i);
			
			try {
				File file = new File("/sdcard/apkdownload", record.getSavefile());
				
				// A file missing from mounted storage removes the record from the database and the
				// wash map; the record is not added to newList.
				if(AndroidUtils.isMissingOnMountedStorage(file)) {
					record.delete();
					
					HashMap washMap = loadWashMap(this);
					
					if(washMap.containsKey(record.apkurl)) {
						washMap.remove(record.apkurl);
					}
					
					saveWashMap(this);
					downloadedAdapter.notifyDataSetChanged();
				} else if(manager.getPackageInfo(record.pkgname, 0) != null) {
					String installedVersion = manager.getPackageInfo(record.pkgname, 0).versionName;
					
					// A null versionName is compared as the text "null".
					if(installedVersion == null) {
						installedVersion = "null";
					}
					
					if(installedVersion.equals(record.getAppversion())) {
						record.setInstallstatus(2);
						newList.add(record);
						installedCount++;
					} else {
						record.setInstallstatus(0);
						// Inserting at size minus installedCount puts the record just before the
						// installed block. For example, [I1] with a count of 1 becomes [U, I1].
						newList.add(newList.size() - installedCount, record);
					}
				} else {
					record.setInstallstatus(0);
					newList.add(newList.size() - installedCount, record);
				}
			} catch(Exception e) {
				record.setInstallstatus(0);
				
				// The check keeps a record from being added twice if the exception came after it
				// was already added.
				if(!newList.contains(record))
					newList.add(newList.size() - installedCount, record);
			}
		}
		
		downloadedRecords = newList;
	}	
	/**
	 * Writes to the database only the pending records flagged as needing an update.
	 */
	final void updatePendingItems() {
		if(pendingRecords != null) {
			for(int i = 0; i != pendingRecords.size(); i++) {
				if(((DownLoadInfoRecord) pendingRecords.get(i)).getNeedupdate()) {
					((DownLoadInfoRecord) pendingRecords.get(i)).update();
				}
			}
		}
	}	
	
	/**
	 * Static so a loader thread can run it. It builds the same lists as loadDownList and also
	 * refills updateAppList, then posts message 0.
	 */
	static void loadAllLists(DownloadQueueActy acty) {
		synchronized(acty.loadLock) {
			acty.updatePendingItems();
			acty.allRecords = new ArrayList();
			acty.activeRecords = new ArrayList();
			acty.completedRecords = new ArrayList();
			acty.allRecords = DownLoadInfoRecord.loadAll(acty.database);
			ArrayList updates = UpdateAppRecord.getAll(acty.database);
			
			for(int i = 0; i < acty.allRecords.size(); i++) {
				DownLoadInfoRecord record = (DownLoadInfoRecord) acty.allRecords.get(i);
				
				if(record.getDownstatus() != 2) {
					if(!DownloadManager.downloadingMap.containsKey(record.getApkurl())) {
						DebugLog.logDebug(record.getAppname() + "....setpause");
						
						// A record without a running task is shown as paused, but only on the
						// first load; later loads keep its stored status.
						if(acty.firstLoad)
							record.setDownstatus(1);
					}
					
					acty.activeRecords.add(record);
				} else {
					acty.completedRecords.add(record);
					// Completed records are sorted by this pinyin-initials string.
					record.setCompareString(PinyinInitials.getInitials(record.getAppname()));
				}
			}
			
			acty.firstLoad = false;
			Collections.sort(acty.completedRecords);
			
			try {
				acty.updateAppList.clear();
				
				if(updates != null) {
					for(int i = 0; i < updates.size(); i++) {
						UpdateAppRecord update = (UpdateAppRecord) updates.get(i);
						
						// An update is kept when the server app or permission version is newer and
						// it has an apk URL. An exception leaves updateAppList with whatever was
						// added before it.
						if((AndroidUtils.compareVersions(update.getAppServerVersion(), update.getAppVersion()) > 0
								|| AndroidUtils.compareVersions(update.getPermissionServerVersion(), update.getPermissionVersion()) > 0) && update.getApkUrl() != null) {
							update.setCompareString(PinyinInitials.getInitials(update.getTitle()));
							acty.updateAppList.add(update);
						}
					}
					
					Collections.sort(acty.updateAppList);
				}
			} catch(Exception e) {}
			
			Message msg = acty.messageHandler.obtainMessage();
			msg.arg1 = 0;
			acty.messageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Shows the size of the current tab's list. Failures such as a missing view are ignored.
	 */
	final void updateCountText() { 
		try {
			 if(currentTab == downloadingTab) {
				((TextView) findViewById(R.id.appcnt)).setText(
					getString(R.string.downloadingappcnt, downloadingRecords != null ? downloadingRecords.size() : 0)
				);
			} else if(currentTab == downloadedTab) {
				((TextView) findViewById(R.id.appcnt)).setText(
					getString(R.string.downloadedappcnt, downloadedRecords != null ? downloadedRecords.size() : 0)
				);
			} else if(currentTab ==updateTab) {
				((TextView) findViewById(R.id.appcnt)).setText(
					getString(R.string.updateappcnt, (updateRecords != null) ? updateRecords.size() : 0)
				);
			}
		} catch(Throwable t) {
		}
	}	
	private void startLoadThread() {
		new LoadDownloadsThread(this).start();
	}
	
	
	/**
	 * Callers must set refreshing under downloadingLock first, as selectTab and onStatusChanged
	 * do. It posts message 7 once the lists are built.
	 */
	private void loadDownList() {
		synchronized(loadLock){
		DebugLog.logDebug("@@@@@@@@@@@@@@@loadDownList@@@@@@@@@");
		updatePendingItems();
		allRecords = new ArrayList();
		activeRecords = new ArrayList();
		completedRecords = new ArrayList();
		allRecords = DownLoadInfoRecord.loadAll(database);
						
		for(int i = 0; i < allRecords.size(); i++) {
			DownLoadInfoRecord record = (DownLoadInfoRecord) allRecords.get(i);
			
			if(record.getDownstatus() != 2) {
				if(!DownloadManager.downloadingMap.containsKey(record.getApkurl())) {
					DebugLog.logDebug(record.getAppname() + "....setpause");
					
					if(firstLoad)
						record.setDownstatus(1);
				}
				
				activeRecords.add(record);
			} else {
				completedRecords.add(record);
				record.setCompareString(PinyinInitials.getInitials(record.getAppname()));
			}
		}
		
		firstLoad = false;
		Collections.sort(completedRecords);
		DebugLog.logDebug("@@@@@@@@@@@@@@@loadDownList ok@@@@@@@@@");
		Message msg = messageHandler.obtainMessage();
		msg.arg1 = 7;
		messageHandler.sendMessage(msg);}
	}
	
	
	/**
	 * Always sets the pending flag; the loader thread starts only when the update tab is visible,
	 * otherwise selectTab starts it on switching.
	 */
	private void startUpdateCheck() {
		if(currentTab != updateTab) {
			updatePending = true;
		} else {
			updatePending = true;
			new LoadUpdateListThread(this).start();
		}
	}
	
	//update
	@Override
	public final void reload() {
		// Called through UpdateAppRecord's refresh listener, set in onCreate.
		startUpdateCheck();
	}
	
	/**
	 * Receives download progress and state changes. A null source while the update tab is visible
	 * only flags needReload.
	 */
	@Override
	public final void onStatusChanged(DownloadTask source, int doing) {
		DebugLog.logDebug("downloadRefresh ="+doing);
		
		if(source == null && currentTab == updateTab) {
			needReload = true;
			DebugLog.logDebug("downloadtab need refresh");
		} else {
			try {
				// A null source or an empty downloading list leads to a full downloading-list
				// reload instead of a single-record update.
				if(source == null || downloadingRecords == null || downloadingRecords.size() == 0) {
					DebugLog.logDebug("downloadRefresh downinfo==null="+doing);
					synchronized (downloadingLock) {
						while(refreshing) {
							try {
								downloadingLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						refreshing = true;
					}
					loadDownList();
				} else {
					try {
						// Waits for any reload to finish, then for any finished-record move to
						// finish, before reading downloadingRecords.
						synchronized (downloadingLock) {
							DebugLog.logDebug("downloadRefresh refreshObj waiting...");
							
							while(refreshing) {
								downloadingLock.wait();
							}
						}
						
						DebugLog.logDebug("downloadRefresh refreshObj goon...");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					try {
						synchronized (refreshLock) {
							DebugLog.logDebug("downloadRefresh refreshObj waiting...");
							
							while(changingState) {
								refreshLock.wait();
							}
						}
						
						DebugLog.logDebug("downloadRefresh refreshObj goon...");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					       DebugLog.logDebug("downloadrefresh " + source.getName() + " progress=" + source.getProgress());
					
					if(downloadingRecords != null) {
						int i = 0;
						
						while(i < downloadingRecords.size()) {
							// The record is matched by apk URL against the task key; progress and
							// status text are copied and the record is flagged for the next
							// database flush.
							if(((DownLoadInfoRecord) downloadingRecords.get(i)).getApkurl().equals(source.getKey())) {
								((DownLoadInfoRecord) downloadingRecords.get(i)).downloadStatusStringId = source.getStatusText();
								((DownLoadInfoRecord) downloadingRecords.get(i)).setProcess(source.getProgress());
								((DownLoadInfoRecord) downloadingRecords.get(i)).markNeedUpdate();
								
								// At 100 the record becomes downloaded (status 2) with the task's
								// package, version and file name. It is then moved, and the method
								// returns without posting message 1.
								if(source.getProgress() == 100) {
									DebugLog.logDebug("downloadqueue " + source.getName() + " progress=100");
									((DownLoadInfoRecord) downloadingRecords.get(i)).setDownstatus(2);
									((DownLoadInfoRecord) downloadingRecords.get(i)).setPkgname(source.getPkg());
									((DownLoadInfoRecord) downloadingRecords.get(i)).setAppversion(source.getVersion());
									((DownLoadInfoRecord) downloadingRecords.get(i)).setSavefile(new File(source.getLocalPath()).getName());
									((DownLoadInfoRecord) downloadingRecords.get(i)).markNeedUpdate();
									DebugLog.logDebug("........changeDowningToDownload.....");
									moveDowningToDownload(i);
									
									if(currentTab != downloadingTab) {
										needReload = true;
									}
									
									return;
								}
								
								break;
							}
							
							i++;
						}
						
						// Progress message 1 is posted only while the downloading tab is visible,
						// even when no record matched.
						if(currentTab == downloadingTab) {
							Message msg = messageHandler.obtainMessage();
							msg.arg1 = 1;
							messageHandler.sendMessage(msg);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}	
	/**
	 * param is the package name. Install sets the stored status to 2 and uninstall sets it to 0;
	 * any other event only reloads. It always returns true, even after a swallowed exception.
	 */
	@Override
	public final boolean accept(EventType info, Object param) {
		DebugLog.logDebug("downqueue call install uninstall");
		
		try {
			String pkgName = (String) param;
			
			if(info.equals(EventType.unInstall)) {
				DebugLog.logDebug("downqueue call uninstall ");
				DownLoadInfoRecord.updateInstallStatus(database, pkgName, 0);
			} else if(info.equals(EventType.install)) {
				DebugLog.logDebug("downqueue call install ");
				DownLoadInfoRecord.updateInstallStatus(database, pkgName, 2);
				DebugLog.logDebug("downqueue call install ok");
			}
			
			startLoadThread();
		} catch(Exception e) {
		}
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes only from the uninstall-first paths. The installer is opened
		// whatever resultCode came back.
		if(requestCode == 1 && pendingApkPath != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
				
			intent.setDataAndType(Uri.parse("file://" + pendingApkPath), 
					  "application/vnd.android.package-archive");

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logDebug("downloadqueue oncreate!!!!");
		setContentView(R.layout.downloadmng);
		this.setTitle(R.string.taskmng);
		helper = new AsyncImageLoader();
		iconLoader = new AppIconLoader();
		DataStoreModule storeModule = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
		
		// Without the datastore module only the layout and title are set; none of the views,
		// adapters or listeners are wired.
		if(storeModule == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
		} else {
			database = storeModule.getDatabase();
			defaultIcon = getResources().getDrawable(R.drawable.systemappicon);
			downloadingButton = (Button) findViewById(R.id.downloadingButton);
			downloadedButton = (Button) findViewById(R.id.downloadedButton);
			updateButton = (Button) findViewById(R.id.updateBtn);
			downloadingList = (ListView) findViewById(R.id.downloadingList);
			downloadedList = (ListView) findViewById(R.id.downloadedList);
			updateList = (ListView) findViewById(R.id.updateList);
			AndroidUtils.addListFooter(downloadingList);
			AndroidUtils.addListFooter(downloadedList);
			AndroidUtils.addListFooter(updateList);
			downloadingAdapter = new DownloadingListAdapter(this, null);
			downloadingList.setAdapter(downloadingAdapter);
			downloadingList.requestFocus();
			downloadingList.setOnItemClickListener(this);
			downloadedAdapter = new DownloadQueueAdapter(this);
			downloadedList.setAdapter(downloadedAdapter);
			updateAdapter = new UpdateAppAdapter(this);
			updateList.setAdapter(updateAdapter);
			// Set onClick listener
			updateButton.setOnClickListener(new UpdateTabClickListener(this));
			downloadingButton.setOnClickListener(new DownloadingTabClickListener(this));
			downloadedButton.setOnClickListener(new DownloadedTabClickListener(this));
			downloadedList.setOnItemClickListener(this);
			FrameLayout contentLayout = (FrameLayout) findViewById(R.id.downloadListContentLayout);
			downloadingButton.setSelected(true);
			contentLayout.removeAllViews();
			// The adapters and lists must exist before selectTab places a list, and the load
			// thread starts only after that.
			selectTab(defaultTab);
			startLoadThread();
			DownloadManager.setActiveListener(this);
			
			MessageDispatcher dispatcher = (MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
			dispatcher.register(EventType.install, this);
			dispatcher.register(EventType.unInstall, this);
			
			UpdateAppRecord.setRefreshListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.logDebug("downqueue onDestroy !!!!!!!!!!!!!!!!!!!");
		// Clears the registrations made in onCreate so this instance stops receiving callbacks.
		DownloadManager.clearActiveListener();
		UpdateAppRecord.clearRefreshListener();
		
		if(helper != null) {
			helper.clearCache();
		}
		
		if(iconLoader != null) {
            iconLoader.clearCache();
		}
		MessageDispatcher dispatcher = (MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		dispatcher.unregister(EventType.install, this);
		dispatcher.unregister(EventType.unInstall, this);
		super.onDestroy();
	}
	
	/**
	 * Only taps on the downloaded list open a menu of actions for the record.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		DebugLog.logDebug("......................onItemClick........");
		Rect rect = new Rect();
		view.getHitRect(rect);
		
		if(parent.getId() == R.id.downloadedList) {
			int uninstalledCount = downloadedRecords.size() - installedCount;
			// With 2 uninstalled and 3 installed records, positions 1 and 2 give indexes 0 and 1,
			// and positions 4 to 6 give 2 to 4. With no uninstalled records, each position maps to
			// position minus 1.
			int realPosition = uninstalledCount > 0 && position < 1 + uninstalledCount || uninstalledCount == 0 ? position - 1 : position - 2;
			
			DownLoadInfoRecord info = null;
			// An index outside the list is caught and leaves info null, so the tap is ignored.
			try { info =(DownLoadInfoRecord) downloadedRecords.get(realPosition); } catch(Throwable t) {}
			
			if(info == null) return;
			
			boolean washVersionExists = false;
			HashMap washMap = loadWashMap(this);
			String[] washMapRecord = (String[]) washMap.get(info.apkurl);
			
			if(washMapRecord != null && washMapRecord.length > 1 && washMapRecord[1] != null && washMapRecord[1].length() != 0) {
				String path = washMapRecord[1];
				washVersionExists = new File(path).exists();
			}
			
			// The alternate file counts as present when the map path exists, or when the name with
			// "wash." stripped or "unwash." added exists in either folder.
			if(!washVersionExists) {
				String sdcardFileName = info.getSavefile();
				String washedFileName;
				
				if(sdcardFileName.startsWith("wash.")) {
					washedFileName = sdcardFileName.substring("wash.".length());
				} else {
					washedFileName = "unwash." + sdcardFileName;
				}
				
				File targetFile = new File("/sdcard/apkdownload", washedFileName);
				washVersionExists = targetFile.exists();
				
				if(!washVersionExists) {
					targetFile = new File(MyXixiActivity.getSaveDir(), washedFileName);
					washVersionExists = targetFile.exists();
				}
			}
			
			Vector items = new Vector();
			boolean washAvailable = WashVersion.hasWashVersionEntry(new File("/sdcard/apkdownload", info.savefile).getAbsolutePath());
			
			// Status 0 offers both installs if the alternate exists. Otherwise it offers the
			// washed install when the saved file has a wash entry, else the unwash install.
			if(info.getInstallstatus() == 0) {
				if(washVersionExists) {
					items.add(R.string.downmng_options_install_washed);
					items.add(R.string.downmng_options_install_unwash);
				} else if(washAvailable) {
					items.add(R.string.downmng_options_install_washed);
				} else {
					items.add(R.string.downmng_options_install_unwash);
				}
			} else if(info.getInstallstatus() == 2) {
				// An installed wash build gets a detail option and an unwash install when the
				// alternate exists; any other installed build gets the washed install.
				boolean diffVersionInstalled = WashVersion.isWashInstalled(this, info.pkgname);
				
				if(diffVersionInstalled) {
					items.add(R.string.downmng_options_detail);
				}
				
				items.add(R.string.downmng_options_uninstall);
				
				if(diffVersionInstalled) {
					if(washVersionExists) {
						items.add(R.string.downmng_options_install_unwash);
					}
				} else {
					items.add(R.string.downmng_options_install_washed);
				}
			} else {
				// Status 1, installing, shows no menu.
				return;
			}
			
			// Every shown menu ends with delete and report.
			items.add(R.string.downmng_options_delete);
			items.add(R.string.report);
			
			FrameLayout.LayoutParams params;
			
			// The menu opens above the row when placing it below would pass the list's height. For
			// example, a row spanning 700 to 780 in an 800-high list gives 860 > 800.
			if(rect.bottom + rect.height() > parent.getHeight()) {
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
				params.bottomMargin = parent.getBottom() - (parent.getTop() + rect.top);
				
				View buttons = view.findViewById(R.id.linearLayout1);
				
				if(buttons != null) {
					params.bottomMargin -= buttons.getHeight();
				}
			} else {
				// Below the row, the menu starts one row height under the row's offset from
				// rootLayout.
				int offset = getOffsetToRoot(view);
				
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
				params.topMargin = offset + rect.height();
			}
			
			int buttonIds[] = new int[items.size()];
			
			for(int i = 0; i < items.size(); i++) {
				buttonIds[i] = ((Integer)items.get(i)).intValue();
			}
			
			super.showOptionButtons(buttonIds, new ItemOptionsClickListener(this, info, view.findViewById(R.id.install)), params);
		}
	}
	
	/**
	 * Back finishes the activity. Every key returns true, so no key reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	@Override
	public void onResume() {
		DebugLog.logDebug("downloadqueue resume...");
		super.onResume();
		
		// Re-reads install states so that installs and uninstalls done in the system screens
		// appear, then posts message 2.
		if(downloadedRecords != null)
			refreshInstallState();
		
		Message msg = messageHandler.obtainMessage();
		msg.arg1 = 2;
		messageHandler.sendMessage(msg);
	}
}
