/*
 * Shows the grouped top-ten history lists: allowed and forbidden records, then their network and
 * privacy counterparts, each group under a header row. Requests to reload only set needReload
 * through the static weak reference in activeInstance. The actual rebuild starts later, from
 * onResume, reloadIfNeeded, or an uninstall event for a listed package, and each rebuild launches
 * a ProtectedLogTopTenLoader. loadRecords rebuilds displayRecords under lock, starts a
 * ProtectedLogTopTenListLoader over the new list, and posts SETLIST to updateHandler so the list
 * view is updated on the handler's thread. fillAppInfo gives each record its title and icon from
 * the package manager and the data store.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.NameCacheRecord;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.Predicate;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProtectedLogTopTen extends Activity implements Predicate, Reloadable {
    public static boolean isVisible = false;
    /**
     * Weak, so this static slot does not keep a destroyed activity alive. It is set in onCreate,
     * and while it is unset or cleared, markNeedReload and reloadActive fail inside their own try
     * blocks and do nothing.
     */
    static WeakReference  activeInstance         = null;
  DBAdapter db = null;
  /**
   * Monitor held by loadRecords for the whole rebuild of displayRecords.
   */
  Object lock = new Object();
    /**
     * Scanned by accept for uninstalled packages and counted by showBlockCount.
     */
    ArrayList protectedRecords = new ArrayList();


    /**
     * Header rows and history records in display order, replaced by a new list on each loadRecords
     * call.
     */
    ArrayList displayRecords = new ArrayList();
    ListView appList = null;
    ListView appListAlias = null;
    ProtectedLogTopTenAdapter adapter = null;
    Drawable placeholderIcon = null;

    Drawable systemIcon = null;

    String filterText = null;
    String[] permissionDescriptions = null;
    boolean isLoading = false;
    Object updateLock = new Object ();
    Handler updateHandler = new ProtectedLogTopTenHandler(this);
    /**
     * Set by markNeedReload and reload, and cleared by startReload. onResume and reloadIfNeeded
     * check it to decide whether to rebuild.
     */
    boolean needReload = false;
    @Override
    public final void reload() {
        markNeedReload();
    }

    /**
     * Header rows are left untouched. The icon is the default when the package is not installed,
     * otherwise the app's own icon. Either view may be null, in which case only the record is
     * updated.
     */
    protected static void fillAppInfo (PackageManager pm, ImageView iconView, TextView textView,
      ProtectedCommonHistoryRecord record, Drawable defaultIcon) {
      if (!record.isTopTenTitle()) {
        String packageName = record.getPkg();
        ApplicationInfo info = null;
        try {
          info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
        }
        DataStoreModule dsm = (DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE);
        if(dsm == null){
            DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
        }
        // without the data store the record falls back to the package name or the app's label
          if (info == null) {
            if(dsm == null){
              record.setTitle(packageName);
            }else{
              record.setTitle(NameCacheRecord.resolveAppName(dsm, packageName));
            }
            record.setDrawable(defaultIcon);
          } else {
            // An installed package still takes its title from the name cache whenever the data
            // store is running. The package label is only a fallback.
            if(dsm != null){
              record.setTitle(NameCacheRecord.resolveAppName(dsm, packageName));
            }else{
              record.setTitle(info.loadLabel(pm).toString());
            }
            record.setDrawable(info.loadIcon(pm));
          }
          if (iconView != null) {
            iconView.setImageDrawable(record.getDrawable());
            iconView.invalidate();
          }
          if (textView != null) {
            textView.setText(record.getTitle());
            textView.invalidate();
          }
      }
    }
    /**
     * Formats appcntblock with the size of protectedRecords, or 0 when the list is null. Any
     * failure, such as the view being absent from the layout, is swallowed.
     */
    static void showBlockCount (ProtectedLogTopTen activity) {
      try {
        TextView countView = (TextView)activity.findViewById(R.id.appCofferByPermissionDesc);
        countView.setText(activity.getString(R.string.appcntblock,
            Integer.valueOf(activity.protectedRecords != null ? activity.protectedRecords.size() : 0)));
        countView.setVisibility(View.GONE);
      } catch (Throwable t) {
      }
    }
    /**
     * Does nothing while the service is not running. Every element must be a
     * ProtectedCommonHistoryRecord, and each one gets its title and icon without any view being
     * touched.
     */
    public static void fillRecordDetails (List records) {
      if (LocalService.instance != null) {
        PackageManager pm = LocalService.instance.getPackageManager();
        Drawable defaultIcon = LocalService.instance.getResources().getDrawable(R.drawable.systemappicon);
        for (Iterator it = records.iterator(); it.hasNext();) {
          ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)it.next();
          fillAppInfo(pm, null, null, record, defaultIcon);
        }
      }
    }
    /**
     * Static, so callers without an activity reference can flag a reload. If no live instance
     * exists, the request is silently dropped.
     */
    static public void markNeedReload(){
      DebugLog.logDebug("....ProtectedLogTen......setNeedReflush");
        try{
            ((ProtectedLogTopTen) activeInstance.get()).needReload = true;
        }catch(Throwable t){
        }
    }
    /**
     * Groups are appended in a fixed order: allowed, forbidden, net allowed, net forbidden,
     * privacy allowed, privacy forbidden. Empty or null groups get no header. For example, 3
     * allowed and 2 net-allowed records give header, 3 records, header, 2 records, for 7 entries.
     */
    static void loadRecords (ProtectedLogTopTen activity) {
      synchronized (activity.lock) {
        // A new list is assigned instead of clearing the old one, so anything still holding the
        // previous list keeps it unchanged.
        activity.displayRecords = new ArrayList();
        // every non-empty group is preceded by a header record holding the group title
        ArrayList allowList = ProtectedCommonHistoryRecord.queryTop10Allowed(activity.db);
        if (allowList != null && allowList.size() > 0) {
          ProtectedCommonHistoryRecord header = new ProtectedCommonHistoryRecord();
          header.setTitle(activity.getString(R.string.allowtopten));
          header.setTopTenTitle();
          activity.displayRecords.add(header);
          for (int i = 0; i < allowList.size(); i++) {
            activity.displayRecords.add(allowList.get(i));
          }
        }
        ArrayList forbidList = ProtectedCommonHistoryRecord.queryTop10Forbidden(activity.db);
        if (forbidList != null && forbidList.size() > 0) {
          ProtectedCommonHistoryRecord header = new ProtectedCommonHistoryRecord();
          header.setTitle(activity.getString(R.string.forbidtopten));
          header.setTopTenTitle();
          activity.displayRecords.add(header);
          for (int i = 0; i < forbidList.size(); i++) {
            activity.displayRecords.add(forbidList.get(i));
          }
        }
        ArrayList netAllowList = ProtectedCommonHistoryRecord.queryTop10AllowedNet(activity.db);
        if (netAllowList != null && netAllowList.size() > 0) {
          ProtectedCommonHistoryRecord header = new ProtectedCommonHistoryRecord();
          header.setTitle(activity.getString(R.string.netallowtopten));
          header.setTopTenTitle();
          activity.displayRecords.add(header);
          for (int i = 0; i < netAllowList.size(); i++) {
            ((ProtectedCommonHistoryRecord)netAllowList.get(i)).setAllow();
            activity.displayRecords.add(netAllowList.get(i));
          }
        }
        ArrayList netForbidList = ProtectedCommonHistoryRecord.queryTop10ForbiddenNet(activity.db);
        if (netForbidList != null && netForbidList.size() > 0) {
          ProtectedCommonHistoryRecord header = new ProtectedCommonHistoryRecord();
          header.setTitle(activity.getString(R.string.netforbidtopten));
          header.setTopTenTitle();
          activity.displayRecords.add(header);
          for (int i = 0; i < netForbidList.size(); i++) {
            activity.displayRecords.add(netForbidList.get(i));
          }
        }
        ArrayList privacyAllowList = ProtectedCommonHistoryRecord.queryTop10PrivacyAllowed(activity.db);
        if (privacyAllowList != null && privacyAllowList.size() > 0) {
          ProtectedCommonHistoryRecord header = new ProtectedCommonHistoryRecord();
          header.setTitle(activity.getString(R.string.privacyallowtopten));
          header.setTopTenTitle();
          activity.displayRecords.add(header);
          for (int i = 0; i < privacyAllowList.size(); i++) {
            activity.displayRecords.add(privacyAllowList.get(i));
          }
        }
        ArrayList privacyForbidList = ProtectedCommonHistoryRecord.queryTop10PrivacyForbidden(activity.db);
        if (privacyForbidList != null && privacyForbidList.size() > 0) {
          ProtectedCommonHistoryRecord header = new ProtectedCommonHistoryRecord();
          header.setTitle(activity.getString(R.string.privacyforbidtopten));
          header.setTopTenTitle();
          activity.displayRecords.add(header);
          for (int i = 0; i < privacyForbidList.size(); i++) {
            activity.displayRecords.add(privacyForbidList.get(i));
          }
        }
        DebugLog.logDebug("tmppermissionHistoryLst.size=" + activity.displayRecords.size());
        if (activity.displayRecords != null && activity.displayRecords.size() > 0) {
          new ProtectedLogTopTenListLoader(activity.displayRecords).start();
        }
        // Index 1 always exists here, because a header is only added when its group has at least
        // one record.
        if (activity.displayRecords != null && activity.displayRecords.size() > 0) {
          // index 0 is the first group's header, index 1 its first record
          ProtectAppRecord.getOrCreate(activity.db,
              ((ProtectedCommonHistoryRecord)activity.displayRecords.get(1)).getPkg());
        }
        // Sent even when the list is empty, so the view also reflects a load that found nothing.
        Message msg = activity.updateHandler.obtainMessage();
        msg.arg1 = ProtectedLogTopTenHandler.SETLIST;
        activity.updateHandler.sendMessage(msg);
      }
    }
    /**
     * The flag is cleared before the loader starts, so a reload requested during loading sets it
     * again and triggers another pass later.
     */
    private void startReload () {
        needReload = false;
        new ProtectedLogTopTenLoader(this).start();
    }
    /**
     * Goes through activeInstance rather than this, so a caller without a reference still reaches
     * the live activity. A missing instance is logged, not thrown.
     */
    private static void reloadActive () {
        try{
            ((ProtectedLogTopTen) activeInstance.get()).startReload();
        }catch(Throwable t){
            DebugLog.logException(t);
        }
    }
    @Override
    public final boolean accept (EventType type, Object event) {

      if (type.equals(EventType.unInstall)) {
        String packageName = (String)event;
        if (protectedRecords == null || protectedRecords.size() <= 0)
          return true;
        for (int i = 0; i < protectedRecords.size(); i++) {
          ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)protectedRecords.get(i);
          if (record != null && record.getPkg().equals(packageName)) {
            reloadActive();
            return true;
          }
        }
      }
      return true;
    }
    /**
     * Lets outside callers apply a pending reload without waiting for onResume.
     */
    public final void reloadIfNeeded(){
        if(needReload){
            reloadActive();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug("requestcode=" + requestCode);
    DebugLog.logDebug("resultCode=" + resultCode);
  }
    @Override
    public void onCreate(Bundle sis) {
    super.onCreate(sis);

    systemIcon = getResources().getDrawable(R.drawable.systemappicon);
    setContentView(R.layout.nprotectapplist);
    // Published before the uninstall listener is registered, so events that reach accept can
    // already find this instance.
    activeInstance = new WeakReference(this);
    // The data store module must be running here, since its database is needed by every query in
    // loadRecords.
    db = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
    MessageDispatcher dispatcher = (MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
    dispatcher.register(EventType.unInstall, this);
    permissionDescriptions = getResources().getStringArray(R.array.app_coffer_by_permisitio_description);
    adapter = new ProtectedLogTopTenAdapter(this);
    appList = (ListView)findViewById(R.id.appCofferUserAppList);
    appList.setAdapter(adapter);
    appList.setOnItemClickListener(new ProtectedLogTopTenItemClickListener(this));
    appListAlias = appList;
    FrameLayout contentView = (FrameLayout)findViewById(R.id.appCofferListContentLayout);
    if (filterText != null && filterText.length() != 0) {
      contentView.removeAllViews();
      contentView.addView(appList);
    } else {
      contentView.removeAllViews();
      contentView.addView(appList);
      filterText = null;
    }
    // Runs after the adapter and list view exist, so the SETLIST message sent by loadRecords has a
    // list to fill.
    startReload();
    ProtectedCommonHistoryRecord.addBlockListener(this);
  }
    @Override
    protected void onDestroy() {
    super.onDestroy();
    // Undoes both registrations from onCreate. The dispatcher may already be gone if the service
    // stopped.
    ProtectedCommonHistoryRecord.removeBlockListener(this);

    MessageDispatcher dispatch = (MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
    if(dispatch == null){
        DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
    }else{
      dispatch.unregister(EventType.unInstall, this);
    }
  }
    @Override
    protected void onResume() {
        DebugLog.logDebug("..........protectlog onresume");
        // Without a pending reload, the existing rows are only redrawn, for example to show titles
        // and icons filled in since the last draw.
        if(needReload){
            startReload();
        }else{
            adapter.notifyDataSetChanged();

        }
        super.onResume();
    }
}
