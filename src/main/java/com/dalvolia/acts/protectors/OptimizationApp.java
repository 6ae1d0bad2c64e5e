/*
 * Shows the protected-app records stored in the database and keeps them in step with the packages
 * installed on the device. onCreate registers the activity for install and uninstall events, sets
 * up the list and adapter, and calls reload, which starts an InitThread. loadRecords rebuilds the
 * lists under listLock, runs syncInstalledApps once per process, and posts arg1 0 to the handler.
 * collectAppEntries posts arg1 2 progress texts through the static activityRef. accept and
 * requestReload trigger a new load, either at once or at the next onResume through needsRefresh.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.db.records.NameCacheRecord;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.db.sheet.ProtectSheet;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.PinyinInitials;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OptimizationApp
extends SingleActivity
implements Predicate {
    /**
     * Static, so the installed-app sync in loadRecords runs once per process rather than once per
     * activity instance; loadRecords clears it after the first sync.
     */
    public static boolean firstLoad = true;
    /**
     * Weak reference to the most recently created instance, set in onCreate, so static helpers
     * such as collectAppEntries and requestReload can reach the activity without keeping it alive.
     */
    static WeakReference activityRef = null;

    com.dalvolia.db.DBAdapter dbSession = null;
    /**
     * Guards protectedRecords and displayedRecords while loadRecords rebuilds them, and the
     * adapter's source list while accept deletes an entry from it.
     */
    Object listLock = new Object();

    /**
     * Rows read by ProtectAppRecord.getAll; on the first load syncInstalledApps removes rows for
     * missing packages and appends new ones.
     */
    ArrayList protectedRecords = null;

    /**
     * Recreated on every loadRecords call and sorted before the finished-load message is sent.
     */
    ArrayList displayedRecords = new ArrayList();

    ListView userAppList = null;

    ListView listView = null;

    ProtectAppAdapter adapter = null;

    Drawable fallbackIcon = null;

    Drawable systemIcon = null;

    String searchKey = null;

    String[] descriptions = null;

    View emptyView = null;

    String loadingText = null;

    boolean loaded = false;

    /**
     * Messages with arg1 0 report a finished load; messages with arg1 2 carry a progress text in
     * obj.
     */
    public Handler handler = new ProtectAppHandler(this);

    /**
     * Set by requestReload so that the next onResume runs a full reload instead of only notifying
     * the adapter.
     */
    boolean needsRefresh = false;

    /**
     * Builds one entry per installed package and posts a progress message with each package label
     * to the open OptimizationApp, if any; packages with no entry are skipped.
     */
    public static ArrayList collectAppEntries(Context context) {
        ArrayList entries = new ArrayList();
        List packages = context.getPackageManager().getInstalledPackages(0);
        Iterator iterator = packages.iterator();
        while (iterator.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) iterator.next();
            // The label is loaded, and the progress message sent, before the null check below, so
            // packages that yield no entry still show up in the progress text.
            String label = packageInfo.applicationInfo.loadLabel(LocalService.instance.getPackageManager()).toString();
            // 进度只发给打开着的 OptimizationApp (向导扫描时没有)
            if (activityRef != null && activityRef.get() != null) {
            Message msg = ((OptimizationApp) activityRef.get()).handler.obtainMessage();
            msg.arg1 = 2;
            // The package label is appended in quotes, e.g. loadingText "Loading " and label
            // Camera give Loading "Camera".
            msg.obj = ((OptimizationApp) activityRef.get()).loadingText + "\"" + label + "\"";
            ((OptimizationApp) activityRef.get()).handler.sendMessage(msg);
            }
            AppPermissions appPermissions = ProtectViews.createPackageInfo(context, packageInfo);
            if (appPermissions == null) continue;
            entries.add(appPermissions);
        }
        return entries;
    }

    /**
     * Sets a record's title and icon, then copies them into whichever views are non-null. An
     * installed package gets its own icon and a missing one gets the passed drawable. The title
     * comes from the name cache when the data-store module exists; otherwise it is the package
     * label, or the bare package name when the package is gone.
     */
    protected static void bindRecordView(PackageManager packageManager, ImageView imageView, TextView textView, ProtectAppRecord protectAppRecord, Drawable drawable) {
        String pkg = protectAppRecord.getPkg();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // package no longer installed: fall back to the cached name and the given icon
        }
        DataStoreModule dataStoreModule = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
        if (applicationInfo == null) {
            if (dataStoreModule == null) {
                protectAppRecord.setTitle(pkg);
            } else {
                protectAppRecord.setTitle(NameCacheRecord.resolveAppName(dataStoreModule, pkg));
            }
            protectAppRecord.setDrawable(drawable);
        } else {
            // For an installed package the cached name still takes precedence over the live label
            // whenever the data-store module is available.
            protectAppRecord.setTitle(dataStoreModule != null ? NameCacheRecord.resolveAppName(dataStoreModule, pkg) : applicationInfo.loadLabel(packageManager).toString());
            protectAppRecord.setDrawable(applicationInfo.loadIcon(packageManager));
        }
        if (imageView != null) {
            imageView.setImageDrawable(protectAppRecord.getDrawable());
            imageView.invalidate();
        }
        if (textView != null) {
            textView.setText(protectAppRecord.getTitle());
            textView.invalidate();
        }
    }

    // Shows the number of apps currently listed by the adapter.
    static void updateAppCount(OptimizationApp app) {
        // Any failure, such as a missing view or an adapter not yet created, is swallowed, so the
        // count update is best effort; null records count as 0.
        try {
            ((TextView) app.findViewById(R.id.appCofferByPermissionDesc))
                    .setText(app.getString(R.string.appcnt,
                    Integer.valueOf(app.adapter.records != null ? app.adapter.records.size() : 0)));
        } catch (Throwable e) {}
    }

    /**
     * Fills titles and icons for records that have no views, using systemappicon for packages that
     * are no longer installed; it does nothing while LocalService.instance is null.
     */
    public static void fillRecordLabels(List list) {
        if (LocalService.instance == null) {
            return;
        }
        PackageManager packageManager = LocalService.instance.getPackageManager();
        Drawable drawable = LocalService.instance.getResources().getDrawable(R.drawable.systemappicon);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            OptimizationApp.bindRecordView(packageManager, null, null, (ProtectAppRecord) iterator.next(), drawable);
        }
    }

    /**
     * Marks the live activity for reload at its next onResume. With no reference or a cleared one,
     * the NullPointerException is caught and logged, so the call has no effect.
     */
    public static void requestReload() {
        try {
            ((OptimizationApp) activityRef.get()).needsRefresh = true;
        }
        catch (Throwable throwable) {
            DebugLog.logException(throwable);
        }
    }

    // Loads the protected records, syncs them with installed apps on first run and notifies the handler.
    static void loadRecords(OptimizationApp app) {
        synchronized (app.listLock) {
            // Records are re-read on every call; syncInstalledApps works on this fresh list, so it
            // must run after the read.
            app.protectedRecords = ProtectAppRecord.getAll(app.dbSession);
            app.displayedRecords = new ArrayList();
            if (firstLoad) {
                app.syncInstalledApps();
                firstLoad = false;
            }
            PackageManager packageManager = app.getPackageManager();
            if (app.protectedRecords.size() > 0) {
                for (ProtectAppRecord record : (ArrayList<ProtectAppRecord>) app.protectedRecords) {
                    app.displayedRecords.add(record);
                    try {
                        // getPackageInfo throws for uninstalled packages; such a record stays in
                        // displayedRecords, only without a compare string.
                        PackageInfo packageInfo = packageManager.getPackageInfo(record.getPkg(), 0);
                        if (packageInfo != null) {
                            // The compare string is the pinyin initials of the app label, and it
                            // is set before the sort below runs.
                            record.setCompareString(PinyinInitials.getInitials(packageInfo.applicationInfo.loadLabel(packageManager).toString()));
                        }
                    } catch (Exception e) {
                        if (DebugLog.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (app.protectedRecords != null) {
                // The loader thread gets its own copy, so the sort below and later rebuilds of
                // displayedRecords do not change the list it walks.
                ArrayList list = new ArrayList(app.displayedRecords);
                new ListLoaderThread(list).start();
            }
            Collections.sort(app.displayedRecords);
            // The finished-load message is sent while listLock is still held, after the sort, so a
            // handler reading displayedRecords sees the sorted list.
            Message message = app.handler.obtainMessage();
            message.arg1 = 0;
            app.handler.sendMessage(message);
        }
    }

    private void reload() {
        // The flag is cleared before the thread starts, so a requestReload that arrives during
        // this load stays set for the next onResume.
        this.needsRefresh = false;
        new InitThread(this).start();
    }

    /**
     * Reconciles protectedRecords with the installed packages. A record with no matching entry is
     * dropped from the list, and also deleted when it has no default history and its package is
     * gone. Matched entries are consumed, so what remains are new packages, which get permissions
     * loaded and stored.
     */
    final void syncInstalledApps() {
        int match;
        ArrayList entries = OptimizationApp.collectAppEntries(this);
        if (this.protectedRecords != null) {
            int n;
            for (n = 0; n < this.protectedRecords.size(); ++n) {
                ProtectAppRecord protectAppRecord = (ProtectAppRecord) this.protectedRecords.get(n);
                match = -1;
                for (int i = 0; i < entries.size(); ++i) {
                    AppPermissions permissions = (AppPermissions) entries.get(i);
                    if (!permissions.equals(protectAppRecord.getPkg())) continue;
                    match = i;
                    break;
                }
                if (match < 0) {
                    // Records whose package has default history in the name cache are kept in the
                    // database and only removed from the in-memory list.
                    if (!NameCacheRecord.hasDefaultHistory(protectAppRecord.getPkg())) {
                        try {
                            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(protectAppRecord.getPkg(), 0);
                            if (null == packageInfo) {
                                protectAppRecord.delete();
                            }
                        }
                        catch (PackageManager.NameNotFoundException nameNotFoundException) {
                            protectAppRecord.delete();
                        }
                    }
                    // Decrementing n makes the loop revisit the same index, which now holds the
                    // next element; e.g. removing index 2 sets n to 1, and the ++ brings it back
                    // to 2.
                    this.protectedRecords.remove(n--);
                    continue;
                }
                if (match < 0) continue;
                // Removing the matched entry leaves only unmatched packages for the insertion loop
                // below, and stops one entry from matching a second record.
                entries.remove(match);
            }
        }
        Iterator iterator = entries.iterator();
        while (iterator.hasNext())
        {
            AppPermissions entry = (AppPermissions)iterator.next();
            // Packages that ProtectSheet already reports as protected, and this app's own package,
            // are not inserted.
            if ((ProtectSheet.isProtected(entry.packageName)) || (entry.packageName.equals(getPackageName())))
            {
                continue;
            }
            // Permissions are loaded only for packages being inserted; the protection rows, the
            // update record and the in-memory record are then created from them in that order.
            entry.loadPermissions();
            ProtectViews.insertProtectApps(this.dbSession, entry.permissions, entry.packageName);
            UpdateAppRecord.saveApp(this.dbSession, entry.packageName, entry.appVersion, entry.appDescription, entry.appName);
            ProtectAppRecord record = new ProtectAppRecord(this.dbSession, entry.permissions, entry.packageName);
            if (this.protectedRecords != null)
            {
                this.protectedRecords.add(record);
            }
        }
    }

    /**
     * Inflates the empty-state item with its two navigation buttons wired up. It is sized to the
     * given view's current width and height through AbsListView params, so it fills the list area;
     * a view that is not yet laid out gives 0 by 0.
     */
    final View createEmptyView(View view) {
        View emptyItem = ((Activity) view.getContext()).getLayoutInflater().inflate(R.layout.permissionemptyitem, null);
        emptyItem.findViewById(R.id.text);
        emptyItem.findViewById(R.id.button1).setOnClickListener(new ToMyXixiClickListener(this));
        emptyItem.findViewById(R.id.button2).setOnClickListener(new ToAppcenterClickListener(this));
        emptyItem.setLayoutParams(new AbsListView.LayoutParams(view.getWidth(), view.getHeight()));
        emptyItem.setClickable(true);
        return emptyItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setTitle(R.string.permissionsetting);
        // Set early so that static helpers and progress messages reach this instance.
        activityRef = new WeakReference(this);
        this.systemIcon = this.getResources().getDrawable(R.drawable.systemappicon);
        this.setContentView(R.layout.nprotectapplist);
        DataStoreModule dataStoreModule = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
        this.dbSession = dataStoreModule.getDatabase();
        MessageDispatcher messageDispatcher = (MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
        // Both events are handled by accept; onDestroy unregisters them.
        messageDispatcher.register(EventType.install, this);
        messageDispatcher.register(EventType.unInstall, this);
        this.descriptions = this.getResources().getStringArray(R.array.app_coffer_by_permisitio_description);
        this.userAppList = (ListView) this.findViewById(R.id.appCofferUserAppList);
        this.adapter = new ProtectAppAdapter(this, null, null);
        this.userAppList.setAdapter(this.adapter);
        this.userAppList.requestFocus();
        this.userAppList.setOnItemClickListener(new ProtectAppItemClickListener(this));
        this.listView = this.userAppList;
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.appCofferListContentLayout);
        // searchKey is still null in onCreate, so this branch runs and the frame holds only the
        // user app list.
        if (this.searchKey == null || this.searchKey.length() == 0) {
            frameLayout.removeAllViews();
            frameLayout.addView(this.userAppList);
            this.searchKey = null;
        } else {
            frameLayout.removeAllViews();
        }
        // Set before reload because collectAppEntries prefixes every progress message with it.
        this.loadingText = this.getString(R.string.loadingapp);
        this.reload();
        DebugLog.logDebug("OptimizationApp onCreater......");
    }

    @Override
    protected void onDestroy() {
        DebugLog.logDebug("OptimizationApp onDestroy");
        super.onDestroy();
        MessageDispatcher messageDispatcher = (MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
        messageDispatcher.unregister(EventType.install, this);
        messageDispatcher.unregister(EventType.unInstall, this);
    }

    @Override
    protected void onResume() {
        DebugLog.logDebug("OptimizationApp onResume......");
        super.onResume();
        // A pending requestReload triggers a full reload; otherwise only the adapter is refreshed
        // so visible rows redraw.
        if (this.needsRefresh) {
            this.reload();
        } else if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean accept(EventType eventType, Object object) {
        DebugLog.logDebug("....OptimizationApp call");
        try {
            if (this.isFinishing()) {
                return true;
            }
            String pkg = (String) object;
            if (eventType.equals(EventType.unInstall)) {
                synchronized (this.listLock) {
                    Iterator iterator = this.adapter.sourceList.iterator();
                    while (iterator.hasNext()) {
                        ProtectAppRecord item = (ProtectAppRecord) iterator.next();
                        if (!item.getPkg().equals(pkg)) continue;
                        item.delete();
                        break;
                    }
                }
            }
            this.reload();
        }
        catch (Exception ex) {}
        return true;
    }
}
