/*
 * Shows the permission history as a list and a pie chart, for either allowed or blocked actions,
 * chosen by the extraIsAllow extra (default allowed, tab index 0; blocked is 1). Lists load on a
 * HistoryLoaderThread, guarded by the loading flag. New block records and uninstall events both
 * call reload, which loads at once only when SecSettingActy's selected tab equals this activity's
 * tabIndex; otherwise it sets pendingRefresh. Both listeners are removed in onDestroy.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.SecSettingActy;
import com.dalvolia.acts.charcomponent.PieView;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

public class PermissionHistoryActivity
  extends Activity
  implements Predicate, Reloadable
{
  public static String extraIsAllow = "isallow_key";

  /**
   * Kept so showContent can restore the history layout after showNoHistoryTip has replaced it.
   */
  View contentView;

  PermissionHistoryAdapter adapter = null;

  boolean isAllow = false;

  ListView listView = null;

  int tabIndex = 0;

  /**
   * Set when a change arrives while another tab is selected, so the load can be done later rather
   * than in the background.
   */
  public boolean pendingRefresh = false;

  boolean pieMode = true;
  /**
   * loadList sets this and ignores calls while it is true, so a request arriving mid-load is
   * dropped, not queued.
   */
  boolean loading = false;
  Handler handler = new PermissionHistoryHandler(this);

  // Restores the history layout as the content view.
  static void showContent(PermissionHistoryActivity activity) {
    activity.setContentView(activity.contentView);
  }

  private void loadList(boolean refreshMode) {
    if (this.loading) return;
    this.loading = true;
    new HistoryLoaderThread(this, refreshMode).start();
  }

  // Replaces the content with a tip saying there is no history.
  static void showNoHistoryTip(PermissionHistoryActivity activity) {
    DebugLog.logDebug("%%%%%%%%%%%%%%settip..........");
    activity.setContentView(ProtectViews.noAppView(activity, R.string.nohistoryword));
  }

  @Override
  public final void reload()
  {
    DebugLog.logDebug("........^^^^^^^^^getList////////SecSettingActy.getTAB_INDEX()=" + SecSettingActy.getSelectedIndex());
    DebugLog.logDebug("........^^^^^^^^^getList////////tabindex()=" + this.tabIndex);
    // Only the visible tab reloads at once; e.g. with tab 1 selected, the allow view (tab 0) just
    // sets pendingRefresh.
    if (SecSettingActy.getSelectedIndex() == this.tabIndex) {
      DebugLog.logDebug("need refresh!!!");
      this.loadList(true);
    }
    else {
      this.pendingRefresh = true;
    }
  }

  @Override
  public final boolean accept(EventType eventType, Object obj)
  {
    this.reload();
    return true;
  }

  public final void refreshList() {
    this.loadList(true);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.isAllow = this.getIntent().getBooleanExtra(extraIsAllow, true);
    if (this.isAllow) {
      this.tabIndex = 0;
    } else {
      this.tabIndex = 1;
    }
    this.contentView = LayoutInflater.from(this).inflate(R.layout.permissionhistory, null);
    this.setContentView(this.contentView);
    ((PieView)this.findViewById(R.id.pie)).resetStyle();
    this.listView = (ListView)this.findViewById(R.id.list);
    this.adapter = new PermissionHistoryAdapter(this);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new HistoryListClickListener(this));
    ((TextView)this.findViewById(R.id.listTitle)).setText(this.isAllow ? R.string.permissionhistory_listtitle_allow : R.string.permissionhistory_listtitle_forbid);
    // The first load passes false for refresh mode; reload and refreshList pass true.
    this.loadList(false);
    Button button = (Button)this.findViewById(R.id.changechart);
    // pieMode starts true, so the button first offers the switch to the XY chart.
    button.setText(this.pieMode ? R.string.permissionhistory_to_xychar : R.string.permissionhistory_to_pie);
    button.setOnClickListener(new ChartToggleListener(this));
    ProtectedCommonHistoryRecord.addBlockListener(this);
    ((MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH)).register(EventType.unInstall, this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    ProtectedCommonHistoryRecord.removeBlockListener(this);
    ((MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH)).unregister(EventType.unInstall, this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    DebugLog.logDebug("onpause");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    DebugLog.logDebug("onresume");
  }
}
