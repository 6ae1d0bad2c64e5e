package com.dalvolia.db.sheet;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.AndroidUtils;

import java.io.File;

/**
 * Puts the APKs already in the download folder into a newly created downloadinfo table, as
 * finished downloads. The writes wait until the database creation has committed.
 */
final class ApkScanThread extends Thread {
	final DownLoadInfoSheet sheet;
	final LocalService service;
	final SQLiteDatabase db;

	ApkScanThread(DownLoadInfoSheet sheet, LocalService service, SQLiteDatabase db) {
		this.sheet = sheet;
		this.service = service;
		this.db = db;
	}

	@Override
	public void run() {
		// listFiles returns null when the folder is missing or cannot be read, and then nothing is
		// added.
		File[] files = new File("/sdcard/apkdownload").listFiles();
		if (files == null) {
			return;
		}
		PackageManager pm = service.getPackageManager();
		for (int i = 0; i < files.length; i++) {
			String path = files[i].getAbsolutePath();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			// 不是安装包
			if (info == null) {
				continue;
			}
			String label = DownLoadInfoSheet.getApkLabel(path, service);
			if (label == null) {
				// Pointing both source paths at the archive lets loadLabel read the label from the
				// apk's own resources.
				info.applicationInfo.sourceDir = path;
				info.applicationInfo.publicSourceDir = path;
				label = info.applicationInfo.loadLabel(pm).toString();
			}
			ContentValues values = new ContentValues();
			values.put("appname", label);
			// a file name as icon url makes AsyncImageLoader read the icon from the apk
			values.put("iconurl", files[i].getName());
			values.put("savefile", files[i].getName());
			// A file found on disk counts as fully downloaded, so progress is set to 100.
			values.put("process", 100);
			values.put("downstatus", DownLoadInfoRecord.DOWNFINISHED);
			values.put("installstatus", isInstalled(pm, info.packageName) ? DownLoadInfoRecord.installed : DownLoadInfoRecord.uninstall);
			values.put("appversion", info.versionName);
			values.put("appsize", AndroidUtils.formatFileSize(files[i].length()));
			values.put("apkurl", path);
			values.put("pkgname", info.packageName);
			values.put("canupdate", 0);
			// updatetime gets the file's modification time in milliseconds since the epoch.
			values.put("updatetime", files[i].lastModified());
			// insert returns -1 on failure instead of throwing, so one bad row does not stop the
			// scan.
			db.insert(sheet.strTableName, null, values);
		}
	}

	static boolean isInstalled(PackageManager pm, String pkg) {
		try {
			return pm.getPackageInfo(pkg, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not on the device counts as not installed.
			return false;
		}
	}
}
