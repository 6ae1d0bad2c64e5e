package com.dalvolia.acts.myxixi;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.acts.SingleActivity;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.BlockedPackages;
import com.dalvolia.util.PinyinInitials;
import com.dalvolia.util.WashVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screen with two tabs: installed user apps and APK files on external storage, both cached to
 * private files between launches.
 */
public class MyXixiActivity
    extends SingleActivity
{
    List installedApps = null;
    AppListAdapter installedAdapter = null;
    
    List apkFiles = null;
    AppListAdapter apkAdapter = null;
    
    /**
     * Walks the whole external storage tree, so callers should run it off the main thread.
     */
    static List loadApkFiles(MyXixiActivity activity) {
        ArrayList entries = new ArrayList();
        activity.collectApks(entries, Environment.getExternalStorageDirectory());
        return entries;
    }
    
    // Recursively gathers APK archives below dir, skipping the download and backup folders.
    private void collectApks(ArrayList entries, File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                boolean isApk = false;
                if (file.getName().toLowerCase().endsWith(".apk")) {
                    // APKs that already have a wash version entry are left out, as are this app's
                    // own package and blocked packages.
                    isApk = !WashVersion.hasWashVersionEntry(file.getAbsolutePath());
                    if (isApk) {
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),0);
                            if (!packageInfo.packageName.equals(getPackageName())) {
                                if (!BlockedPackages.getBlockedPackages().contains(packageInfo.packageName)) {
                                    packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
                                    AppEntry info = new AppEntry();
                                    info.filePath = packageInfo.applicationInfo.publicSourceDir;
                                    info.label = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                                    info.packageName = packageInfo.packageName;
                                    info.versionName = packageInfo.versionName;
                                    info.versionCode = packageInfo.versionCode;
                                    info.icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                                    info.sizeText = AndroidUtils.formatFileSize(new File(packageInfo.applicationInfo.publicSourceDir).length());;
                                    info.sortKey = PinyinInitials.getInitials(info.label);
                                    entries.add(info);
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                
                } 
                else if (file.isDirectory() 
                        && file.getAbsolutePath().equals(Environment.getExternalStorageDirectory() + "/apkdownload")
                        ) {
                    // Skipping here also skips the recursion below, so the download folder
                    // (/sdcard/apkdownload, found below the storage root) is never scanned.
                    continue;
                }
                // Never descends into the backup folder, so backup copies do not show up as APK
                // files.
                if (!file.getAbsolutePath().endsWith(getSaveDir())) {
                    collectApks(entries, file);
                }
            }
        }
    }
    
    
    private static String backupDir = null;
	/**
	 * Returns the backup folder path and creates it on first use. The path is cached in a static
	 * field, so it is resolved only once per process.
	 */
	public static String getSaveDir() {
		if (backupDir == null) {
			File root = Environment.getExternalStorageDirectory();
			File xixiRoot = new File(root, "xixi_backup");

			if (!xixiRoot.exists()) {
				xixiRoot.mkdirs();
			}
			backupDir = xixiRoot.getAbsolutePath();
		}
		return backupDir;
	}
    
    
    /**
     * Reads cached file paths one per line. Returns null when the file is missing or unreadable,
     * which the adapter shows as a waiting view.
     */
    private List readUnwashApks() {
        List result = new ArrayList();
        try{
            InputStream in = openFileInput("unwashApks");
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader breader = new BufferedReader(reader);
            String line = breader.readLine();
            while(line!=null) {
                AppEntry entry = new AppEntry();
                entry.label = line;
                entry.filePath = line;
                result.add(entry);
                line = breader.readLine();
            }
            breader.close();
            reader.close();
            in.close();
        }catch(Exception e) {
            result = null;
        }
        return result;
    }
    
    /**
     * Same as readUnwashApks but each line is a package name; null means there is no cache yet.
     */
    private List readUnwashApps() {
        List result = new ArrayList();
        try{
            InputStream in = openFileInput("unwashApps");
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader breader = new BufferedReader(reader);
            String line = breader.readLine();
            while(line!=null) {
                AppEntry entry = new AppEntry();
                entry.label = line;
                entry.packageName = line;
                result.add(entry);
                line = breader.readLine();
            }
            breader.close();
            reader.close();
            in.close();
        }catch(Exception e) {
            result = null;
        }
        return result;
    }
    
    Handler refreshHandler = new ListRefreshHandler(this) ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalvolia.R.layout.myxixi);
        setTitle(com.dalvolia.R.string.myxixi_title);
        
        {
            ListView installedList = findViewById(com.dalvolia.R.id.installedList);
            AndroidUtils.addListFooter(installedList);
            
            installedAdapter = new AppListAdapter(this,true);
            
            // The returned time is discarded.
            System.currentTimeMillis();
            installedAdapter.setItems(readUnwashApps());
            installedList.setAdapter(installedAdapter);
            if (installedAdapter.items != null && installedAdapter.items.size() != 0) {
                TextView countView = findViewById(com.dalvolia.R.id.appcnt);
                
                countView.setVisibility(View.VISIBLE);
                countView.setText(getString(com.dalvolia.R.string.myxixi_list_app_cnt, installedAdapter.items.size()));
            }else {
                (findViewById(com.dalvolia.R.id.appcnt)).setVisibility(View.GONE);
            }
        }
        {
            ListView apkList = findViewById(com.dalvolia.R.id.apkList);
            AndroidUtils.addListFooter(apkList);
            
            apkAdapter = new AppListAdapter(this,false);
            
            System.currentTimeMillis();
            
            apkAdapter.setItems(readUnwashApks());
            
            apkList.setAdapter(apkAdapter);
            
            // The APK list starts hidden because the installed tab is the one selected by default.
            apkList.setVisibility(View.INVISIBLE);
        }
        
        findViewById(com.dalvolia.R.id.appbutton).setSelected(true);
        (findViewById(com.dalvolia.R.id.appbutton)).setOnClickListener(new AppTabClickListener(this));
        (findViewById(com.dalvolia.R.id.apkbutton)).setOnClickListener(new ApkTabClickListener(this));
        
        
        
        // Replaces the cached lists with a fresh scan in the background, then posts messages to
        // refreshHandler.
        new ListLoaderThread(this).start();
    }
    
    /**
     * One line per entry, overwriting the previous cache; readUnwashApks reads it back.
     */
    public final void saveUnwashApks() {
        try {
            OutputStream out = openFileOutput("unwashApks", MODE_PRIVATE);
            for(Iterator iter = apkFiles.iterator();iter.hasNext();) {
                AppEntry entry = (AppEntry)iter.next();
                out.write((entry.filePath+"\n").getBytes());
            }
            out.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    public final void saveUnwashApps() {
        try {
            OutputStream out = openFileOutput("unwashApps", MODE_PRIVATE);
            for(Iterator iter = installedApps.iterator();iter.hasNext();) {
                AppEntry entry = (AppEntry)iter.next();
                out.write((entry.packageName+"\n").getBytes());
            }
            out.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (installedAdapter != null) {
            installedAdapter.notifyDataSetChanged();
        }
        if (apkAdapter != null) {
            apkAdapter.notifyDataSetChanged();
        }
    }
    
    final View createEmptyView(View parent,String message) {
        View view = ((Activity)parent.getContext()).getLayoutInflater().inflate(com.dalvolia.R.layout.myxixi_emptyitem,null);
        ((TextView)view.findViewById(com.dalvolia.R.id.text)).setText(message);
        (view.findViewById(com.dalvolia.R.id.button)).setOnClickListener(new DownloadQueueClickListener(this));
        // Fills the list height plus the count bar height, so the empty message covers the area
        // the count bar would use.
        view.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),parent.getHeight()+findViewById(com.dalvolia.R.id.appcnt).getHeight()));
        view.setClickable(true);
        return view;
    }
}
