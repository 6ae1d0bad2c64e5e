/*
 * Screen for one installed package, named by the PKG extra, with a permission list and
 * allow/forbid history charts as two tabs. onCreate fills the header from PackageManager; only
 * when the datastore module is available does it load the package's ProtectAppRecord permissions
 * and history and register for uninstall events and block listeners. Taps on the list change items
 * only in memory; exitActivity, reached through the back key, writes each item's on/off state to
 * the database when needUpdate is set and returns NEEDREFRESH in the result. reload() and the
 * clean-log button post messages to DetailHandler instead of redrawing directly.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.MarketApplication;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.acts.charcomponent.ProtectAppItem;
import com.dalvolia.acts.charcomponent.XYCharView;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DetailActivity extends SingleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Predicate, Reloadable {
	/**
	 * Shared static hook; after the log is cleared it is told to refresh through reload.
	 */
	static Reloadable listener = null;

	LinearLayout permissionContainer;
	XYCharView allowChart;
	XYCharView forbidChart;
	ProtectAppRecord protectRecord;
	DataStoreModule dataStore;
	PermissionListAdapter permissionAdapter;
	ImageView permissionFocus;
	ImageView logFocus;
	Intent resultIntent;
	Button cleanLogButton;
	Button uploadLogButton;
	TextView allowTipText;
	TextView forbidTipText;
	TextView noLogText;
	LinearLayout allowLayout;
	LinearLayout forbidLayout;
	LinearLayout historyLayout;
	DBAdapter dbHelper = null;

	/**
	 * Filled from protectRecord in onCreate; exitActivity persists these items in list order.
	 */
	ArrayList permissionItems = new ArrayList();
	/**
	 * Every history record for packageName; allowRecords and forbidRecords below are filtered
	 * subsets of it, rebuilt on each loadHistory.
	 */
	ArrayList historyRecords = new ArrayList();
	ArrayList allowRecords = new ArrayList();
	ArrayList forbidRecords = new ArrayList();

	/**
	 * When false, exitActivity skips writing permission changes and reports NEEDREFRESH as false.
	 */
	boolean needUpdate = false;
	String packageName = null;
	/**
	 * Starts true, so the uninstall button stays hidden unless isSystemApp() reports a user app.
	 */
	boolean isSystemApp = true;
	boolean fromLog = false;
	boolean fromNotify = false;
	ListView permissionList = null;
	String appLabel = "";

	View.OnClickListener tabClickListener = new DetailToggleListener(this);

	/**
	 * Message codes for handler; reload() sends msgRefresh. obtainMessage() alone leaves what at
	 * 0, which matches neither code.
	 */
	int msgReloadHistory = 1;

	int msgRefresh = 2;

	Handler handler = new DetailHandler(this);

	/**
	 * Rebuilds both charts from the database. With no records it hides the chart layouts and
	 * returns early, so the charts keep whatever items they had before.
	 */
	private void loadHistory() {
		int i = 0;

		historyRecords = ProtectedCommonHistoryRecord.queryByPkg(dbHelper,
				packageName);
		if (historyRecords == null || historyRecords.size() == 0) {
			DebugLog.logDebug("permissionHistoryLst is null or size is0");
			allowLayout.setVisibility(View.GONE);
			forbidLayout.setVisibility(View.GONE);
			permissionContainer.setVisibility(View.GONE);
			return;
		} else {
			permissionContainer.setVisibility(View.VISIBLE);
			allowLayout.setVisibility(View.VISIBLE);
			forbidLayout.setVisibility(View.VISIBLE);
		}

		allowRecords.clear();
		forbidRecords.clear();

		noLogText.setVisibility(View.GONE);

		// The last record in query order supplies the date shown in both tip texts; with three
		// records that is index 2.
		ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord) historyRecords
				.get(historyRecords.size() - 1);
		String detect = DateFormat.format(
				AndroidUtils.getDatePattern(null), record.getTime()).toString();
		allowTipText.setText(getString(R.string.allowtip, detect));
		forbidTipText.setText(getString(R.string.forbidtip, detect));

		// A record can go into both lists: one with allowCnt 3 and cnt 2 is charted in both.
		for (int j = 0; j < historyRecords.size(); j++) {
			record = (ProtectedCommonHistoryRecord) historyRecords.get(j);
			DebugLog.logDebug("record.getAllowcnt()=" + record.getAllowCnt());
			DebugLog.logDebug("record.getCnt()=" + record.getCnt());

			if (record.getAllowCnt() > 0) {
				allowRecords.add(record);
			}
			
			if (record.getCnt() > 0) {
				forbidRecords.add(record);
			}
		}
		
		// The same record object can be in both lists, so the forbid pass's setSortType(0)
		// overwrites the 1 set here, after the allow list has already been sorted.
		if (allowRecords.size() > 0) {
			for (int j = 0; j < allowRecords.size(); j++) {
				((ProtectedCommonHistoryRecord) allowRecords.get(j))
						.setSortType(1);
			}
			Collections.sort(allowRecords);
		} else {
			allowLayout.setVisibility(View.GONE);
		}

		if (forbidRecords.size() > 0) {
			for (int j = 0; j < forbidRecords.size(); j++) {
				((ProtectedCommonHistoryRecord) forbidRecords.get(j))
						.setSortType(0);
			}
			Collections.sort(forbidRecords);
		} else {
			forbidLayout.setVisibility(View.GONE);
		}		
		
		ArrayList allowcolumCompLst = new ArrayList();
		DebugLog.logDebug("allowcolumCompLst.size=" + allowcolumCompLst.size());
		// Each allow bar is coloured 0xFF87C028, sized by allowCnt and labelled with the count in
		// brackets; for allowCnt 5 the label ends in "(5)".
		for (int j = 0; j < allowRecords.size(); j++) {
			ProtectAppItem item = new ProtectAppItem();
			item.setColor(0xFF87C028);
			item.setUsage(((ProtectedCommonHistoryRecord) allowRecords
					.get(j)).getAllowCnt());
			item.setLabel(getString(((ProtectedCommonHistoryRecord) allowRecords
					.get(j)).getAllowLabelId())
					+ "("
					+ ((ProtectedCommonHistoryRecord) allowRecords.get(j)).getAllowCnt()
					+ ")");
			item.setIcon(this.getResources().getDrawable(
					((ProtectedCommonHistoryRecord) allowRecords.get(j))
							.getAllowListIconId()));
			// The allowed flag comes from the permission currently stored in the database, not
			// from the history record.
			item.setAllowed(ProtectAppRecord.hasPermission(dbHelper,
					((ProtectedCommonHistoryRecord) allowRecords.get(j))
							.getPkg(), ((ProtectedCommonHistoryRecord) allowRecords
							.get(j)).getType()));
			item.setPackageName(((ProtectedCommonHistoryRecord) allowRecords
					.get(j)).getPkg());
			item.setAppId(((ProtectedCommonHistoryRecord) allowRecords.get(j))
					.getType());
			item.setAppName(appLabel);
			allowcolumCompLst.add(item);
		}

		this.allowChart.setItems(allowcolumCompLst);

		ArrayList forbidcolumCompLst = new ArrayList();
		DebugLog.logDebug("forbidcolumCompLst.size=" + forbidcolumCompLst.size());
		// Uses i, declared as 0 at the top of the method, so this loop also starts at the first
		// forbid record.
		for (; i < forbidRecords.size(); ++i) {
			ProtectAppItem item = new ProtectAppItem();
			item.setColor(0xFF000000);
			item.setUsage(((ProtectedCommonHistoryRecord) forbidRecords
					.get(i)).getCnt());
			item.setLabel(getString(((ProtectedCommonHistoryRecord) forbidRecords
					.get(i)).getForbidLabelId())
					+ "("
					+ ((ProtectedCommonHistoryRecord) forbidRecords.get(i))
							.getCnt() + ")");
			item.setIcon(this.getResources().getDrawable(
					((ProtectedCommonHistoryRecord) forbidRecords
							.get(i)).getForbidListIconId()));
			item.setAllowed(ProtectAppRecord.hasPermission(
					dbHelper,
					((ProtectedCommonHistoryRecord) forbidRecords.get(i))
							.getPkg(),
					((ProtectedCommonHistoryRecord) forbidRecords.get(i))
							.getType()));
			item.setPackageName(((ProtectedCommonHistoryRecord) forbidRecords
					.get(i)).getPkg());
			item.setAppId(((ProtectedCommonHistoryRecord) forbidRecords.get(i))
					.getType());
			item.setAppName(appLabel);
			forbidcolumCompLst.add(item);
		}
		this.forbidChart.setItems(forbidcolumCompLst);
	}

	/**
	 * Tests the FLAG_SYSTEM bit of the package's flags. If the package is not found the default
	 * true is returned, so an unknown package is treated as a system app.
	 */
	private boolean isSystemApp() {
		boolean isSysApp = true;
		PackageManager pMgr = this.getPackageManager();
		try {
			PackageInfo pInfo = pMgr.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			if (((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)) {
				DebugLog.logDebug("is system");
				isSysApp = true;
			} else {
				DebugLog.logDebug("is user");
				isSysApp = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (DebugLog.debugEnabled) {
				e.printStackTrace();
			}
		}

		return isSysApp;

	}

	@Override
	public final void reload() {
		Message message = this.handler.obtainMessage();
		message.what = this.msgRefresh;
		this.handler.sendMessage(message);
	}

	// true shows the history page, false the permission list
	public final void setTab(boolean showLog) {
		// Only one of the two lists is shown at a time.
		int hidden = View.GONE;
		// The permission list is hidden when showLog is true, and the history list gets the
		// opposite visibility.
		int visibility = View.VISIBLE;
		this.findViewById(R.id.permissionList).setVisibility(
				showLog ? hidden : visibility);
		View historyList = this.findViewById(R.id.historyList);
		if (showLog) {
		} else {
			visibility = hidden;
		}

		historyList.setVisibility(visibility);
		// The "open" image marks the active tab and the "close" image the other one.
		if (!showLog) {
			this.permissionFocus
					.setImageResource(R.drawable.titlebar_green_buttom_open_unpress);
			this.logFocus
					.setImageResource(R.drawable.titlebar_green_buttom_close_unpress);
		} else {
			this.logFocus
					.setImageResource(R.drawable.titlebar_green_buttom_open_unpress);
			this.permissionFocus
					.setImageResource(R.drawable.titlebar_green_buttom_close_unpress);
		}
	}

	@Override
	public final boolean accept(EventType event, Object data) {
		DebugLog.logDebug("detail uninstall......");
		if ((event.equals(EventType.unInstall))) {
			DebugLog.logDebug("detail uninstall......1");
			String removedPkg = (String) data;
			if (this.packageName.equals(removedPkg)) {
				DebugLog.logDebug("detail uninstall......2");
				this.protectRecord.delete();
				ProtectedLogTopTen.markNeedReload();
				finish();
			}
		}
		return true;
	}

	@Override
	protected final void exitActivity() {
		DebugLog.logDebug("detail  onDestroy");
		Bundle bundle = new Bundle();
		if (this.needUpdate) {
			DebugLog.logDebug("needupdate");
			bundle.putBoolean("NEEDREFRESH", true);
			OptimizationApp.requestReload();
			// Each item is stored under its permission short code, as 1 when on and 0 when off. An
			// exception stops the loop silently, so items before the failing one stay written.
			try {
				if ((permissionItems) != null
						&& (permissionItems.size() > 0)) {
					for (int i = 0; i < this.permissionItems.size(); i++) {
						if (((PermissionItem) this.permissionItems
								.get(i)).isOn()) {
							ProtectAppRecord.updatePermission(
									this.dbHelper,
									this.packageName,
									((PermissionItem) this.permissionItems
											.get(i)).getPermission()
											.getShortCode(), (short) 1);
						} else {
							ProtectAppRecord
									.updatePermission(
											this.dbHelper,
											this.packageName,
											((PermissionItem) this.permissionItems
													.get(i))
													.getPermission().getShortCode(),
											(short) 0);
						}
					}
				}
			} catch (Exception e) {
			}
		} else {
			DebugLog.logDebug("dont update");
			bundle.putBoolean("NEEDREFRESH", false);
		}

		this.resultIntent.putExtras(bundle);
		this.setResult(RESULT_CANCELED, this.resultIntent);
		this.finish();
	}

	/**
	 * Unlike reload(), this runs loadHistory at once on the calling thread, then asks both charts
	 * to refresh.
	 */
	public final void reloadHistory() {
		loadHistory();
		this.allowChart.postRefresh();
		this.forbidChart.postRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v == uploadLogButton) {
			Intent intent = new Intent(this, UploadDialogActy.class);
			intent.putExtra("PKG", packageName);
			this.startActivity(intent);
		} else if (v == cleanLogButton) {
			ProtectedCommonHistoryRecord.deleteByPkg(this.dbHelper,
					this.packageName);
			Message message = handler.obtainMessage();

			handler.sendMessage(message);
			if (listener != null) {
				listener.reload();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ndetail);

		// Assumes the launch intent carries extras; getExtras() returning null would throw here.
		resultIntent = getIntent();
		packageName = resultIntent.getExtras().getString("PKG");
		fromLog = resultIntent.getExtras().getBoolean("LOG", false);
		fromNotify = this.getIntent().getExtras().getBoolean("FROMNOTIFY", false);

		DebugLog.logDebug("detail pkg=" + packageName);
		if (packageName == null) {
			finish();
			return;
		}

		this.getApplication();
		// Screen height is measured once and cached in a static of MarketApplication; later
		// screens skip this while it is non-zero.
		if (MarketApplication.screenHeight == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			this.getApplication();
			MarketApplication.screenHeight = metrics.heightPixels;

		}

		isSystemApp = isSystemApp();
		DebugLog.logDebug("isSystemSoft=" + isSystemApp);

		// The title-bar uninstall button is set up only for packages without FLAG_SYSTEM.
		if (isSystemApp != true) {
			String str = this.getString(R.string.uninstall);
			View.OnClickListener uninstallListener = new UninstallClickListener(this);

			Button titleButton = (Button) this
					.findViewById(R.id.windowTitleRightButton);

			titleButton.setBackgroundResource(R.drawable.rightslector);
			if (str != null) {
				titleButton.setText(str);
			}
			titleButton.setOnClickListener(uninstallListener);
			titleButton.setVisibility(View.VISIBLE);
		}

		cleanLogButton = (Button) findViewById(R.id.cleanlog);
		uploadLogButton = (Button) findViewById(R.id.uplog);
		allowTipText = (TextView) findViewById(R.id.allowtip);
		forbidTipText = (TextView) findViewById(R.id.forbidtip);

		noLogText = (TextView) findViewById(R.id.nolog);
		permissionContainer = (LinearLayout) findViewById(R.id.allowlinearLayoutbtn);
		historyLayout = (LinearLayout) findViewById(R.id.historylinearLayout);

		allowLayout = (LinearLayout) findViewById(R.id.allowlinearLayout);
		forbidLayout = (LinearLayout) findViewById(R.id.forbidlinearLayout);

		allowChart = (XYCharView) findViewById(R.id.allowcharview);
		forbidChart = (XYCharView) findViewById(R.id.forbidcharview);

		allowChart = (XYCharView) findViewById(R.id.allowcharview);
		forbidChart = (XYCharView) findViewById(R.id.forbidcharview);

		cleanLogButton.setOnClickListener(this);
		uploadLogButton.setOnClickListener(this);

		View iconView = findViewById(R.id.icon);
		TextView nameText = (TextView) findViewById(R.id.nameText);
		TextView versionText = (TextView) findViewById(R.id.descText);
		String pkg = packageName;

		try {

			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					pkg, 0);
			if (iconView != null) {
				iconView.setBackgroundDrawable(appInfo
						.loadIcon(getPackageManager()));
				iconView.invalidate();
			}

			if (nameText != null) {

				nameText.setText(appInfo.loadLabel(getPackageManager())
						.toString());
				nameText.invalidate();

				appLabel = appInfo.loadLabel(getPackageManager())
						.toString();
			}

			// The subtitle combines versionName with the size of the installed APK file
			// (publicSourceDir). Any failure there leaves it empty rather than closing the screen.
			String versionStr = "";

			try {

				PackageInfo info = getPackageManager().getPackageInfo(pkg, 0);
				double fileSize = new File(info.applicationInfo.publicSourceDir)
						.length();

				versionStr = getString(R.string.myapp_desc, info.versionName,
						AndroidUtils.formatFileSize(fileSize));

			} catch (Exception e) {
				DebugLog.logException(e);
			}

			versionText.setText(versionStr);

		} catch (PackageManager.NameNotFoundException e) {
			finish();
			return;
		}

		this.dataStore = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE));
		// Without the datastore module nothing below runs: dbHelper stays null, the list has no
		// adapter and no listeners are registered.
		if (this.dataStore == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
		} else {
			this.dbHelper = this.dataStore.getDatabase();
			this.protectRecord = ProtectAppRecord.getOrCreate(this.dbHelper,
					this.packageName);
			this.permissionItems = this.protectRecord.getPermissions();

			if (this.permissionItems != null) {
				// Items are reset before display, so each visit starts from the stored state.
				for (int i = 0; i < this.permissionItems.size(); i++) {
					((PermissionItem) this.permissionItems.get(i)).reset();
				}
			}

			this.permissionList = (ListView) this
					.findViewById(R.id.permissionList);
			PermissionListAdapter adapter = new PermissionListAdapter(this);
			this.permissionAdapter = adapter;
			this.permissionList.setAdapter(adapter);
			this.permissionList.setOnItemClickListener(this);

			this.loadHistory();

			this.findViewById(R.id.permissionButton).setOnClickListener(
					this.tabClickListener);
			this.findViewById(R.id.historyButton).setOnClickListener(
					this.tabClickListener);
			((MessageDispatcher) LocalService
					.getModule(ModuleId.MOD_MSGDISPATCH)).register(EventType.unInstall,
					this);
			this.permissionFocus = ((ImageView) this
					.findViewById(R.id.permissionfocus));
			this.logFocus = ((ImageView) this
					.findViewById(R.id.logfocus));
			// The LOG extra decides which tab opens first.
			this.setTab(this.fromLog);

			this.getPackageManager();

			// Errors while wiring the start and report buttons are ignored, so the rest of setup
			// still runs.
			try {
				this.findViewById(R.id.startButton).setOnClickListener(
						new LaunchAppClickListener(this));
				this.findViewById(R.id.reportButton).setOnClickListener(
						new QuestionClickListener(this));
			} catch (Throwable ignored) {

			}

			// Both registrations are undone in onDestroy.
			ProtectAppItem.setListener(this);
			ProtectedCommonHistoryRecord.addBlockListener(this);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProtectAppItem.clearListener();
		ProtectedCommonHistoryRecord.removeBlockListener(this);
		((MessageDispatcher) LocalService.getModule(ModuleId.MOD_MSGDISPATCH))
				.unregister(EventType.unInstall, this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		DebugLog.logDebug("onItemClick.....");
		try {

			if (pos < this.permissionItems.size()) {
				((PermissionItem) this.permissionItems.get(pos)).toggle();
				this.permissionAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back goes through exitActivity so permission changes are saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			handled = true;
		} else {
			// All keys other than back keep their default handling.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
}
