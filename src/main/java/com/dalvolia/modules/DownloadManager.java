package com.dalvolia.modules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalvolia.R;
import com.dalvolia.acts.AppCenter;
import com.dalvolia.acts.InstallActy;
import com.dalvolia.acts.protectors.DownloadStatusListener;
import com.dalvolia.db.records.DownLoadInfoRecord;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 下载管理: 排队, 启动, 完成后保存记录并通知
 */
public class DownloadManager {
	/**
	 * Fixed folder; every task without a wash has its localPath here, and newSaveFile checks names
	 * against it.
	 */
	static final String DOWNLOAD_DIR = "/sdcard/apkdownload";
	static final String CHANNEL_ID = "download";
	// 同时下载的任务数
	static final int MAX_ACTIVE = 2;
	// apk url -> DownloadTask, 本次运行的任务 (完成的任务留到记录被删除)
	public static Hashtable downloadingMap = new Hashtable();
	// 等待开始的任务
	public static Vector waitingQueue = new Vector();
	// 正在下载的任务
	static Vector activeQueue = new Vector();
	// DownloadStatusListener
	static Vector listeners = new Vector();
	static DownloadStatusListener activeListener = null;
	/**
	 * Task ids are also notification ids and PendingIntent request codes, so each task keeps its
	 * own notification.
	 */
	static int nextTaskId = 1000;
	/**
	 * Static fields initialize in order, so monitor exists before the block below starts it when
	 * this class is first used.
	 */
	static final TaskMonitor monitor = new TaskMonitor(new DownloadManager());

	static {
		monitor.start();
	}

	public static void startDownload(String url, String name, String size, String version,
			String iconUrl, String saveFile, boolean resume, String pkg, String pushId) {
		// A URL still downloading is ignored; a finished one (progress 100) is replaced by a new
		// task.
		DownloadTask old = (DownloadTask) downloadingMap.get(url);
		if (old != null && old.progress != 100) {
			return;
		}
		if (saveFile == null) {
			saveFile = newSaveFile(url);
		}
		// resume skips inserting a DownLoadInfoRecord; only a fresh start adds a row.
		if (!resume) {
			DownLoadInfoRecord record = new DownLoadInfoRecord(((DataStoreModule) LocalService
					.getModule(ModuleId.MOD_DATASTORE)).getDatabase());
			record.setAppname(name);
			record.setIconurl(iconUrl);
			record.setSavefile(saveFile);
			record.setProcess(0);
			record.setDownstatus(DownLoadInfoRecord.DOWNING);
			record.setInstallstatus(DownLoadInfoRecord.uninstall);
			record.setAppversion(version);
			record.setAppsize(size);
			record.setApkurl(url);
			record.setPkgname(pkg);
			record.setPushid(pushId);
			record.setUpdateTime(System.currentTimeMillis());
			record.insert();
		}
		// 待洗的 apk: 我的嘻嘻的本地文件 (url 为其路径), 或 type "1" 的下载
		WashTask wash = url.indexOf("://") < 0 || "1".equals(pushId) ? new WashTask(url, saveFile) : null;
		DownloadTask task;
		// nextTaskId is read and bumped under the class lock, the same lock schedule holds, so two
		// callers never share an id.
		synchronized (DownloadManager.class) {
			task = new DownloadTask(url, name, wash != null ? wash.washedPath : new File(DOWNLOAD_DIR,
					saveFile).getPath(), pkg, version, nextTaskId++);
		}
		task.wash = wash;
		// Registered before enqueue so onDownloadComplete can find the task by its key.
		downloadingMap.put(url, task);
		task.enqueue();
		// Snapshot, so a listener may remove itself during the callback.
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((DownloadStatusListener) all[i]).onStatusChanged(task, 1);
		}
		// 让下载管理界面重新加载
		if (activeListener != null) {
			monitor.enqueue(null);
		}
	}

	// url 路径的最后一段, 不含查询参数
	static String fileNameOf(String url) {
		// Example: "a/b/app.apk?v=2" gives "app.apk"; a url with no slash is returned whole.
		String path = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// 由 url 生成文件名, 不与已有文件或任务重名
	static String newSaveFile(String url) {
		String name = fileNameOf(url);
		// "app" becomes "app.apk"; an empty last segment gives ".apk".
		if (!name.endsWith(".apk")) {
			name = name + ".apk";
		}
		boolean used = new File(DOWNLOAD_DIR, name).exists();
		Object[] tasks = downloadingMap.values().toArray();
		for (int i = 0; i < tasks.length; i++) {
			used |= new File(((DownloadTask) tasks[i]).localPath).getName().equals(name);
		}
		// On a clash the current millis are prefixed, giving "<millis>.app.apk".
		return used ? System.currentTimeMillis() + "." + name : name;
	}

	/**
	 * Adding a task twice would start it twice, so duplicates are dropped.
	 */
	static void queue(DownloadTask task) {
		synchronized (waitingQueue) {
			if (!waitingQueue.contains(task)) {
				waitingQueue.add(task);
			}
		}
		schedule();
	}

	/**
	 * Removing from both queues covers tasks halted while waiting or while running; schedule then
	 * fills the freed slot.
	 */
	static void release(DownloadTask task) {
		waitingQueue.remove(task);
		activeQueue.remove(task);
		schedule();
	}

	// 有空位时开始等待的任务
	static synchronized void schedule() {
		// At most MAX_ACTIVE (2) tasks run; the rest start in queue order as slots free.
		while (activeQueue.size() < MAX_ACTIVE && waitingQueue.size() > 0) {
			DownloadTask task = (DownloadTask) waitingQueue.remove(0);
			task.begin();
			monitor.enqueue(task);
			activeQueue.add(task);
		}
	}

	public static void addListener(DownloadStatusListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(DownloadStatusListener listener) {
		listeners.remove(listener);
	}

	public static void setActiveListener(DownloadStatusListener listener) {
		activeListener = listener;
	}

	public static void clearActiveListener() {
		activeListener = null;
	}

	public static void removeByUrl(String url) {
		DownloadTask task = (DownloadTask) downloadingMap.remove(url);
		if (task != null) {
			release(task);
		}
	}

	// 已完成的下载记录删除后调用
	public static void removeByPackage(String pkg) {
		// Copy of the values, so entries can be removed while looping. Only finished tasks are
		// dropped; a running task for the same package stays.
		Object[] tasks = downloadingMap.values().toArray();
		for (int i = 0; i < tasks.length; i++) {
			DownloadTask task = (DownloadTask) tasks[i];
			if (task.progress == 100 && pkg != null && pkg.equals(task.pkg)) {
				downloadingMap.remove(task.key);
			}
		}
	}

	// kind: 2 下载中, 1 已完成, 0 暂停或失败; 点击打开应用中心的下载管理
	static void showNotification(Context ctx, String title, int id, int kind, int progress) {
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists leaves it in place, so this runs on every call.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ctx
				.getString(R.string.downmng), NotificationManager.IMPORTANCE_LOW));
		Intent intent = new Intent(ctx, AppCenter.class);
		intent.putExtra("netnotify", true);
		// Finished downloads open page 1 of the download manager, all others page 0.
		intent.putExtra("PAGEINDEX", kind == 1 ? 1 : 0);
		// The task id as request code keeps one PendingIntent per task; FLAG_UPDATE_CURRENT
		// refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_statesbar).setContentTitle(title)
				.setContentIntent(contentIntent);
		// Only a running download shows a bar and stays put; other states are dismissed on tap.
		if (kind == 2) {
			builder.setOngoing(true).setProgress(100, progress, false);
		} else {
			builder.setAutoCancel(true);
		}
		manager.notify(id, builder.build());
	}

	static void hideNotification(int id) {
		((NotificationManager) LocalService.instance
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	static void onDownloadComplete(String localPath, String key) {
		// task is null if the url was removed meanwhile; the slot is still freed and the queue
		// moves on.
		DownloadTask task = (DownloadTask) downloadingMap.get(key);
		activeQueue.remove(task);
		schedule();
		LocalService ls = LocalService.instance;
		if (task != null) {
			showNotification(ls, task.name + ls.getString(R.string.applist_item_install),
					task.taskId, 1, 100);
		}
		// Started from the service, not an activity, so FLAG_ACTIVITY_NEW_TASK is needed.
		if (AppCenterSettings.installRightNow) {
			Intent intent = new Intent(ls, InstallActy.class);
			intent.putExtra("FILE_PATH", localPath);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ls.startActivity(intent);
		}
	}

	// 从 apk 读取包名和版本
	static void readApkInfo(DownloadTask task) {
		PackageInfo info = LocalService.instance.getPackageManager()
				.getPackageArchiveInfo(task.localPath, 0);
		// null means the file is not a readable apk; the task then keeps the pkg and version it
		// was created with.
		if (info != null) {
			task.pkg = info.packageName;
			if (info.versionName != null) {
				task.version = info.versionName;
			}
		}
	}

	/**
	 * Writes task.pkg and task.version as they are now, so readApkInfo must run first for the
	 * apk's own values.
	 */
	static void saveDownloadRecord(DownloadTask task) {
		DownLoadInfoRecord.updateDownloadStatus(((DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE)).getDatabase(), task.key, task.pkg,
				task.version, new File(task.localPath).getName());
	}
}
