package com.dalvolia.acts.myxixi;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.BlockedPackages;
import com.dalvolia.util.PinyinInitials;
import com.dalvolia.util.WashVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans installed non-system apps, then the APK files, publishing each list as soon as it is
 * sorted, then writes both caches.
 */
final class ListLoaderThread extends Thread{
    ListLoaderThread(MyXixiActivity activity) {
        this.activity = activity;
        
    }
    final MyXixiActivity activity;
    
    @Override
    public final void run() {
        try{
            sleep(1000L);
        }catch(Throwable t) {
        }
        
        List activeApps = new ArrayList();
        List<PackageInfo> pkgInfos = activity.getPackageManager().getInstalledPackages(0);
        for (int i=0;i<pkgInfos.size();i++) {
            PackageInfo packageInfo = pkgInfos.get(i);
            // System apps and already-washed sources are left out, and so are this app and blocked
            // packages.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!WashVersion.hasWashVersionEntry(packageInfo.applicationInfo.sourceDir)) {
                    if (!packageInfo.packageName.equals(activity.getPackageName())) {
                        if (!BlockedPackages.getBlockedPackages().contains(packageInfo.packageName)) {
                            AppEntry info = new AppEntry();
                            info.filePath = packageInfo.applicationInfo.publicSourceDir;
                            info.label = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                            info.packageName = packageInfo.packageName;
                            info.versionName = packageInfo.versionName;
                            info.versionCode = packageInfo.versionCode;
                            info.icon = packageInfo.applicationInfo.loadIcon(activity.getPackageManager());
                            info.sizeText = AndroidUtils.formatFileSize(new File(packageInfo.applicationInfo.publicSourceDir).length());;
                            info.sortKey = PinyinInitials.getInitials(info.label);
                            activeApps.add(info);
                        }
                    }
                }
            }
        }
        // The list is sorted after being assigned to the shared field, but the main thread only
        // reads it after message 1 arrives.
        activity.installedApps = activeApps;
        Collections.sort(activity.installedApps);
        activity.refreshHandler.sendEmptyMessage(1);
        
        // The installed list is published before this slower storage walk starts, so that tab
        // fills first.
        activity.apkFiles = MyXixiActivity.loadApkFiles(activity);
        Collections.sort(activity.apkFiles);
        activity.refreshHandler.sendEmptyMessage(2);
        
        activity.saveUnwashApps();
        activity.saveUnwashApks();
    }
}
