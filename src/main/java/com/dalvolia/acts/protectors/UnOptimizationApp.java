/*
 * Lists installed apps with their protection records and keeps the ProtectRecord rows in the
 * database in step with the packages on the device. onCreate registers for install and uninstall
 * events, sets up the list and calls loadApps, which starts AppListInitWaitThread. reloadApps does
 * the reconciliation under lock, then hands a copy of the selected records to ListUpdateThread and
 * sends AppListHandler a message with arg1 0. An uninstall event deletes that package's record
 * before loading again, and bindRecord fills a record's title and icon and shows them when views
 * are given.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.CommonActy;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.NameCacheRecord;
import com.dalvolia.db.records.ProtectRecord;
import com.dalvolia.db.sheet.ProtectSheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnOptimizationApp extends CommonActy implements Predicate {

    /**
     * Points at the most recently created instance; set in onCreate and not cleared in this class.
     */
    static UnOptimizationApp instance = null;

    DBAdapter database = null;
    ArrayList appList = null;

    ArrayList protectRecords = null;

    /**
     * Shared by reloadApps and accept so the list rebuild and the uninstall scan do not
     * interleave.
     */
    Object lock = new Object();


    ArrayList selectedApps = new ArrayList();

    ArrayList protectedApps = new ArrayList();

    ListView listView = null;

    ListView mainListView = null;

    AppListAdapter appListAdapter = null;
    Drawable defaultIcon = null;

    Drawable systemIcon = null;



    String pendingPackage = null;



    String[] permissionDescriptions = null;

    boolean loading = false;

    Handler handler = new AppListHandler(this);

    /**
     * Returns the first position whose element equals packageName, or -1; the match is decided by
     * AppPermissions.equals given a String.
     */
    private static int indexOfPackage(List list, String packageName) {
        for (int i = 0; i < list.size(); i++) {
            AppPermissions ap = (AppPermissions) list.get(i);
            if (ap.equals(packageName))
                return i;
        }
        return -1;
    }

    private void loadApps() {
        new AppListInitWaitThread(this).start();
    }


    /**
     * @param manager  应用管理器
     * @param imageView 图标控件
     * @param textview  标题控件
     * @param record    保险箱记录
     */
    protected static void bindRecord(PackageManager manager, ImageView imageView, TextView textview, ProtectRecord record,
                                     Drawable defaultIcon) {
        ApplicationInfo appInfo = null;

        String pkg = record.getPkg();

        try {
            appInfo = manager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        // Title source: the name cache when the data store module is available, otherwise the
        // package name for a missing app or the label from the package manager for an installed
        // one. A missing app gets defaultIcon.
        DataStoreModule dataStore = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
        if (appInfo == null) {
            if (dataStore == null) {
                record.setTitle(pkg);
            } else {
                record.setTitle(NameCacheRecord.resolveAppName(dataStore, pkg));
            }
            record.setDrawable(defaultIcon);
        } else {

            if (dataStore != null) {
                record.setTitle(NameCacheRecord.resolveAppName(dataStore, pkg));
            } else {
                record.setTitle(appInfo.loadLabel(manager).toString());
            }
            record.setDrawable(appInfo.loadIcon(manager));
        }
        // Null views are skipped, so the method can also just fill the record.
        if (imageView != null) {
            imageView.setImageDrawable(record.getDrawable());
            imageView.invalidate();
        }
        if (textview != null) {
            textview.setText(record.getTitle());
            textview.invalidate();
        }
    }

    static void updateAppCount(UnOptimizationApp app) {
        try {
            ((TextView) app.findViewById(R.id.appCofferByPermissionDesc))
                    .setText(app.getString(R.string.appcnt,
                            Integer.valueOf(app.selectedApps != null ? app.selectedApps.size() : 0)));
        } catch (Throwable e) {
        }
    }

    static void reloadApps(UnOptimizationApp app) {
        // The whole rebuild, including database reads and the package scan, runs while holding
        // lock.
        synchronized (app.lock) {
            if (app.appList != null) {
                app.appList.clear();
            }
            if (app.protectRecords != null) {
                app.protectRecords.clear();
            }
            if (app.selectedApps != null) {
                app.selectedApps.clear();
            }
            if (app.protectedApps != null) {
                app.protectedApps.clear();
            }
            // Lists are cleared first, then protectRecords is replaced by a fresh read from the
            // database.
            app.protectRecords = ProtectRecord.getAll(app.database);

            ArrayList installed = new ArrayList();
            // Requested with GET_PERMISSIONS; packages for which createFullPackageInfo returns
            // null are left out.
            for (PackageInfo info : app.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                AppPermissions permissions = ProtectViews.createFullPackageInfo(app, info);
                if (permissions != null) {
                    installed.add(permissions);
                }
            }

            // drop records whose package is gone, keep only packages without a record in "installed"
            if (app.protectRecords != null) {
                // A matched record removes its package from installed, so afterwards installed
                // holds only packages with no record. An unmatched record leaves the list, and its
                // row is deleted unless hasDefaultHistory holds or the package manager still finds
                // the package.
                for (int i = 0; i < app.protectRecords.size(); i++) {
                    ProtectRecord record = (ProtectRecord) app.protectRecords.get(i);
                    int index = indexOfPackage(installed, record.getPkg());
                    if (index < 0) {
                        if (!NameCacheRecord.hasDefaultHistory(record.getPkg())) {
                            try {
                                if (app.getPackageManager().getPackageInfo(record.getPkg(), 0) == null) {
                                    record.delete();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                record.delete();
                            }
                        }
                        app.protectRecords.remove(i);
                        // Stepping back keeps the element that shifted into slot i from being
                        // skipped: removing index 2 of 5 moves the old index 3 to 2, which the
                        // next pass reads.
                        i--;
                    } else {
                        installed.remove(index);
                    }
                }
            }

            for (Object item : installed) {
                AppPermissions permissions = (AppPermissions) item;
                if (!ProtectSheet.isProtected(permissions.packageName)
                        && !permissions.packageName.equals(app.getPackageName())) {
                    // Each leftover package that is neither protected nor this app gets a new
                    // record; the third argument is the FLAG_SYSTEM bit, so 0 or
                    // ApplicationInfo.FLAG_SYSTEM (1).
                    ProtectRecord record = new ProtectRecord(app.database, permissions.packageName, permissions.flags & ApplicationInfo.FLAG_SYSTEM);
                    // Each permission column takes what stateOf reports for the matching
                    // PermissionType before save writes the row.
                    record.setMessage(permissions.stateOf(PermissionType.SMS_SEND_PREMISSION));
                    record.setTelephone(permissions.stateOf(PermissionType.CALL_OUT_PREMISSION));
                    record.setNet(permissions.stateOf(PermissionType.NET_3G_2G_PREMISSION));
                    record.setSmsrcd(permissions.stateOf(PermissionType.SMSRECORD_PREMISSION));
                    record.setCallrcd(permissions.stateOf(PermissionType.CALLRECORD_PREMISSION));
                    record.setGps(permissions.stateOf(PermissionType.GPS_PREMISSION));
                    record.setContact(permissions.stateOf(PermissionType.CONTACT_PREMISSION));
                    record.setImei(permissions.stateOf(PermissionType.IMEI_PREMISSION));
                    record.save();
                    if (app.protectRecords != null) {
                        app.protectRecords.add(record);
                    }
                }
            }

            if (app.protectRecords.size() > 0) {
                for (Object item : app.protectRecords) {
                    ProtectRecord record = (ProtectRecord) item;
                    // Records whose getSystemSoft value is 2 are the ones passed on to the list
                    // thread.
                    if (record.getSystemSoft() == 2) {
                        app.protectedApps.add(record);
                    }
                }
            }
            if (app.protectRecords != null) {
                // ListUpdateThread gets its own copy, so the next reload clearing protectedApps
                // does not touch it.
                ArrayList records = new ArrayList(app.protectedApps);
                new ListUpdateThread(records).start();
            }
            // Sent while lock is still held, once the records are rebuilt.
            Message message = app.handler.obtainMessage();
            message.arg1 = 0;
            app.handler.sendMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        systemIcon = getResources().getDrawable(R.drawable.systemappicon);


        setContentView(R.layout.nprotectapplist);
        // The data store module must exist here; a null module throws before any view is built.
        database = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();

        MessageDispatcher dispatcher = (MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
        dispatcher.register(EventType.install, this);
        dispatcher.register(EventType.unInstall, this);
        permissionDescriptions = getResources().getStringArray(R.array.app_coffer_by_permisitio_description);
        listView = (ListView) findViewById(R.id.appCofferUserAppList);
        appListAdapter = new AppListAdapter(this);
        listView.setAdapter(appListAdapter);
        listView.requestFocus();
        listView.setOnItemClickListener(new AppItemClickListener(this));
        mainListView = listView;

        FrameLayout appListContentLayout = (FrameLayout) findViewById(R.id.appCofferListContentLayout);

        // With no pending package the list view goes into the content frame; otherwise the frame
        // is left empty.
        if (pendingPackage != null && pendingPackage.length() != 0) {
            appListContentLayout.removeAllViews();
        } else {
            appListContentLayout.removeAllViews();
            appListContentLayout.addView(listView);
            pendingPackage = null;
        }

        loadApps();
    }


    @Override
    public final boolean accept(EventType eventType, Object data) {
        DebugLog.logDebug("....protectactivity call");
        // Events that arrive while finishing are ignored but still reported as accepted.
        if (!isFinishing()) {
            String packageName = (String) data;
            if (eventType.equals(EventType.unInstall)) {
                // Elements of appList are treated as ProtectRecord; the first one with the
                // uninstalled package name is deleted, and the reload follows for either event
                // type.
                synchronized (lock) {
                    for (Iterator itr = appList.iterator(); itr.hasNext(); ) {
                        ProtectRecord item = (ProtectRecord) itr.next();
                        if (item.getPkg().equals(packageName)) {
                            item.delete();
                            break;
                        }
                    }
                }
            }
            loadApps();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug("requestcode=" + requestCode);
        DebugLog.logDebug("resultCode=" + resultCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
