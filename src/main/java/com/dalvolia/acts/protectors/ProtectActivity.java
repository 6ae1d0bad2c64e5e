/*
 * Shows installed apps' protection records in four tabbed lists (user apps, system apps,
 * permission history, security log) and keeps the stored records in step with what is installed.
 * onCreate builds the lists and tab buttons, registers for install and uninstall events and calls
 * reloadData. loadData runs under lock: it rebuilds every list, reconciles stored ProtectRecords
 * against installed packages, merges the history records, then posts a message to uiHandler.
 * Install and uninstall events reach accept, which triggers the same reload. The static bind
 * methods fill in each record's title and icon from PackageManager and the name cache, and push
 * them into row views when views are given.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.NameCacheRecord;
import com.dalvolia.db.records.ProtectRecord;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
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

// 保护应用列表的主Activity
public class ProtectActivity extends Activity implements Predicate
{
	/**
	 * Set to the latest created instance in onCreate.
	 */
	static ProtectActivity instance = null;// 本实例引用
	public static boolean isVisible = false;
	// 数据库适配器
	DBAdapter database = null;
	// 保护记录
	ArrayList/*<ProtectRecord>*/ pendingRecords = null;
	// 已加载的保护记录
	ArrayList/*<ProtectRecord>*/ protectRecords = null;
	/**
	 * Guards the list rebuild in loadData and the record deletion in accept; it is a different
	 * monitor from the activity itself, which switchTab locks.
	 */
	Object lock = new Object(); // 数据加载的同步锁

	// 用户应用(AppPermissions)清单
	ArrayList/*<AppPermissions>*/ userAppList = new ArrayList();
	// 系统应用(AppPermissions)清单
	ArrayList/*<AppPermissions>*/ systemAppList = new ArrayList();
	// 授予权限(AppPermissions)清单
	ArrayList/*<AppPermissions>*/ grantedPermissionList = new ArrayList();
	// 禁止权限(AppPermissions)清单
	ArrayList/*<AppPermissions>*/ deniedPermissionList = new ArrayList();
	// 类型为1的保护记录
	ArrayList systemRecords= new ArrayList();
	// 类型为0的保护记录
	ArrayList userRecords = new ArrayList();
	// 其他类型的保护记录
	ArrayList otherRecords = new ArrayList();
	// 按应用合并的权限历史记录
	ArrayList permissionHistory = new ArrayList();
	// 当前所有应用list视图
	ListView userAppListView = null;
	// 所有系统软件list
	ListView systemAppListView = null;
	// 应用权限历史列表
	ListView permissionHistoryListView = null;
	// 安全服务历史列表
	ListView historyListView = null;
	// 所有listview
	ListView[] listViews = null;
	// 当前所有应用list视图列表适配器
	ProtectRecordAdapter userAppAdapter = null;
	// 系统应用列表适配器
	ProtectRecordAdapter systemAppAdapter = null;
	// 权限设置列表适配器
	ProtectRecordAdapter permissionHistoryAdapter = null;
	// 安全日志列表适配器
	ProtectListAdapter historyAdapter = null;
	// 列表按钮
	Button userButton = null;
	// 系统软件列表按钮
	Button systemSoftButton = null;
	// 应用权限列表按钮  
	Button systemAppButton = null;
	// 安全记录按钮
	Button historyButton = null;
	// 默认图标
	Drawable defaultIcon = null;
	// 系统应用图标
	Drawable systemAppIcon = null;
	// 非空时初始显示权限历史列表
	String initialFilter = null;
	// 拍照、录音权限设置方式的描述
	String[] permissionStatusNames = null;
	// 拍照、录音权限设置提示文字
	String[] permissionDialogTips = null;
	// 权限设置功能列表描述文字
	String[] permissionDescriptions = null;
	// 权限历史记录功能列表描述文字
	String[] permissionHistoryDescriptions = null;
	//屏幕宽度
	int screenWidth = 0;
	int tabIndex = 0;
	// 当前tab
	int currentTab = 0;
	int defaultLimit = 200;
	// 正在切换到的tab
	int pendingTab = 0;
	boolean loading = false;
	/**
	 * Receives the arg1 = 0 message that loadData sends once the lists are rebuilt.
	 */
	Handler uiHandler = new ProtectHandler(this);

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		
		String[] names = this.getResources().getStringArray(R.array.app_coffer_detail_permisition_status);
		// Keeps every entry but the last, e.g. a 4-item resource array yields 3 names.
		permissionStatusNames = new String[names.length - 1];
		for (int i = 0; i < permissionStatusNames.length; i++)
		{
			permissionStatusNames[i] = names[i];
		}

		permissionDialogTips = this.getResources().getStringArray(R.array.app_coffer_by_permisitio_dialog_tip);
		this.setTitle(getString(R.string.app_name));

		systemAppIcon = getResources().getDrawable(R.drawable.systemappicon);

		setContentView(R.layout.protectapplist);

		// Assumes the datastore module is present; its database backs every ProtectRecord read and
		// write in this class.
		database = ((DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();

		//注册应用安装、卸载事件监听器	
		MessageDispatcher dispatcher = (MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		// These registrations make accept run on each install and uninstall event; onDestroy
		// removes both.
		dispatcher.register(EventType.install, this);
		dispatcher.register(EventType.unInstall, this);
		
		permissionDescriptions = getResources().getStringArray(R.array.app_coffer_by_permisitio_description);
		permissionHistoryDescriptions = getResources().getStringArray(R.array.app_coffer_by_permisitio_history_description);

		userAppListView = (ListView)this.findViewById(R.id.appCofferUserAppList);	
		userAppAdapter = new ProtectRecordAdapter(this, 1);		
		userAppListView.setAdapter(userAppAdapter);
		userAppListView.requestFocus();
		userAppListView.setOnItemClickListener(new UserAppItemClickListener(this));

		systemAppAdapter = new ProtectRecordAdapter(this, 0);		
		systemAppListView = (ListView)this.findViewById(R.id.appCofferSysAppList);
		systemAppListView.setAdapter(systemAppAdapter);
		systemAppListView.setOnItemClickListener(new SystemAppItemClickListener(this));

		permissionHistoryAdapter = new ProtectRecordAdapter(this, 2);		
		permissionHistoryListView = (ListView)this.findViewById(R.id.appCofferByPermissionHistoryList);
		permissionHistoryListView.setAdapter(permissionHistoryAdapter);
		permissionHistoryListView.setOnItemClickListener(new ByPermissionItemClickListener(this));

		historyAdapter = new ProtectListAdapter(this);		
		historyListView = (ListView)this.findViewById(R.id.HistoryList);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new ProtectLogItemClickListener(this));	

		// Index order must match the tab numbers used by switchTab and updateCountText: 0 user
		// apps, 1 system apps, 2 permission history, 3 security log.
		listViews = new ListView[]{userAppListView, systemAppListView, permissionHistoryListView, historyListView}; 

		userButton = (Button)this.findViewById(R.id.appCofferUserButton);
		systemAppButton = (Button)this.findViewById(R.id.appCofferSysButton);
		systemSoftButton = (Button)this.findViewById(R.id.systemsoft);
		historyButton = (Button)this.findViewById(R.id.appCofferHistoryButton);
		
		systemSoftButton.setOnClickListener(new SystemAppsTabListener(this));
		userButton.setOnClickListener(new UserAppsTabListener(this));
		systemAppButton.setOnClickListener(new ByPermissionTabListener(this));
		historyButton.setOnClickListener(new SecurityLogTabListener(this));
		
		FrameLayout listContentLayout = (FrameLayout)this.findViewById(R.id.appCofferListContentLayout);

		// A non-empty filter opens on tab 2 and sets pendingTab as well, so switchTab sees no
		// switch in progress; otherwise tab 0 is shown, and pendingTab already starts at 0.
		if (initialFilter!=null&&(initialFilter.length() !=0))
		{
			systemAppButton.setSelected(true);

			listContentLayout.removeAllViews();
			listContentLayout.addView(permissionHistoryListView);
			currentTab = 2;
			pendingTab=2;
		}
		else
		{
			userButton.setSelected(true);
			listContentLayout.removeAllViews();
			listContentLayout.addView(userAppListView);
			currentTab = 0;
			initialFilter = null;
		}
		
		// Loading happens on InitWaitThread, so onCreate returns before the lists are filled.
		reloadData();
	}
	
	// 根据指定的包名查找匹配的应用，找不到返回-1
	private static int indexOfPackage(List list, String pkgName)
	{
		int i = 0;
		for (i = 0; i < list.size(); i++)
		{
			// Relies on AppPermissions.equals accepting a package-name String; the first match
			// wins.
			if (((AppPermissions)list.get(i)).equals(pkgName))
			{
				return i;
			}
		}
		return -1;
	}

	// 更新列表项数 
	final void updateCountText()
	{
		try
		{
			// Tabs 0 to 3 show the sizes of userAppList, systemAppList, grantedPermissionList and
			// deniedPermissionList; any exception, such as a missing view, is swallowed and the
			// text stays as it was.
			if (currentTab == 0)
			{
				((TextView)this.findViewById(R.id.appCofferByPermissionDesc))
					.setText(getString(
					R.string.appcnt,new Integer( this.userAppList != null ? this.userAppList.size() : 0)));
			}
			else if (currentTab == 1)
			{
				((TextView)this.findViewById(R.id.appCofferByPermissionDesc))
					.setText(getString(
					R.string.appcnt,new Integer( this.systemAppList != null ? this.systemAppList.size() : 0)));
			}
			else if (currentTab == 2)
			{
				((TextView)this.findViewById(R.id.appCofferByPermissionDesc))
					.setText(getString(
					R.string.appcnt,new Integer( this.grantedPermissionList != null ? this.grantedPermissionList.size() : 0)));
			}
			else if (currentTab == 3)
			{
				((TextView)this.findViewById(R.id.appCofferByPermissionDesc))
					.setText(getString(
					R.string.appcnt,new Integer( this.deniedPermissionList != null ? this.deniedPermissionList.size() : 0)));
			}
		}
		catch (Throwable t)
		{
		}
	}

	// 加载应用的名称和图标并显示到视图
	protected static void bindRecordInfo(PackageManager pm, ImageView imgView, TextView textView, ProtectRecord record, Drawable defaultIcon)
	{
		String pkg = record.getPkg();
		ApplicationInfo appInfo = null;
		try
		{
			// Flag 0 asks only for basic info; NameNotFoundException leaves appInfo null, which
			// marks the package as not installed.
			appInfo = pm.getApplicationInfo(pkg, 0);

		}
		catch (NameNotFoundException e)
		{
		}
		
		DataStoreModule data = (DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE);
		// Not installed: name from the cache when the datastore module exists, else the raw
		// package name, plus the supplied default icon. Installed: cached name when possible,
		// otherwise the PackageManager label, plus the app's own icon.
		if (appInfo == null)
		{
			if(data==null)
				record.setTitle(pkg);
			else
				record.setTitle(NameCacheRecord.resolveAppName(data, pkg)); 
			record.setDrawable(defaultIcon);
		}
		else
		{
			if(data==null)
				record.setTitle(appInfo.loadLabel(pm).toString());
			else
				record.setTitle(NameCacheRecord.resolveAppName(data, pkg));
			
			record.setDrawable(appInfo.loadIcon(pm));
		}

		// Both views are optional; bindRecords passes null for both so that only the record is
		// filled.
		if (imgView != null)
		{
			imgView.setImageDrawable(record.getDrawable());
			imgView.invalidate();
		}
		if (textView != null)
		{
			textView.setText(record.getTitle());
			textView.invalidate();
		}
	}

	// 切换到指定的tab
	static void switchTab(ProtectActivity activity, int tab)
	{
		synchronized (activity)
		{
			// Ignores a request for the current tab, and one arriving while another switch is
			// still pending (currentTab differs from pendingTab).
			if (activity.currentTab == tab || activity.currentTab != activity.pendingTab)
			{
				return;
			}
			activity.pendingTab = tab;
		}
		FrameLayout listContentLayout = (FrameLayout)activity.findViewById(R.id.appCofferListContentLayout);
		listContentLayout.removeAllViews();
		ListView listView = activity.listViews[tab];
		((FrameLayout.LayoutParams)listView.getLayoutParams()).leftMargin = 0;
		listContentLayout.addView(listView);
		// Commits the switch, so later calls are accepted again; updateCountText reads the new
		// currentTab.
		activity.currentTab = activity.pendingTab;
		activity.updateCountText();
		// Exactly one button is selected, the one matching the tab index.
		activity.userButton.setSelected(tab == 0);
		activity.systemSoftButton.setSelected(tab == 1);
		activity.systemAppButton.setSelected(tab == 2);
		activity.historyButton.setSelected(tab == 3);
	}

	public static void bindRecords(List records)
	{
		// Returns without binding when the service is not running, since the PackageManager and
		// default icon come from it.
		if (LocalService.instance == null)
			return;
		PackageManager pm = LocalService.instance.getPackageManager();
		Drawable defaultIcon = LocalService.instance.getResources().getDrawable(R.drawable.systemappicon);

		for (Iterator i = records.iterator(); i.hasNext();)
		{
			ProtectRecord record = (ProtectRecord)i.next();
			bindRecordInfo(pm, null, null, record, defaultIcon);
		}
	}

	private void reloadData()
	{
		new InitWaitThread(this).start();
	}

	// 重新读取保护记录与权限历史，完成后通知界面刷新
	static void loadData(ProtectActivity activity)
	{
		// Holds lock for the whole rebuild, so the uninstall deletion in accept cannot interleave
		// with it.
		synchronized (activity.lock)
		{
			// Every list is emptied first, so a reload never shows entries from the previous pass.
			if (activity.pendingRecords != null)
				activity.pendingRecords.clear();
			if (activity.protectRecords != null)
				activity.protectRecords.clear();
			if (activity.userAppList != null)
				activity.userAppList.clear();
			if (activity.systemAppList != null)
				activity.systemAppList.clear();
			if (activity.grantedPermissionList != null)
				activity.grantedPermissionList.clear();
			if (activity.deniedPermissionList != null)
				activity.deniedPermissionList.clear();
			if (activity.systemRecords != null)
				activity.systemRecords.clear();
			if (activity.userRecords != null)
				activity.userRecords.clear();
			if (activity.otherRecords != null)
				activity.otherRecords.clear();
			if (activity.permissionHistory != null)
				activity.permissionHistory.clear();

			// Replaces protectRecords with the database contents; a null result skips the
			// reconciliation and grouping below.
			activity.protectRecords = ProtectRecord.getAll(activity.database);

			ArrayList installed = new ArrayList();
			// GET_PERMISSIONS is needed so createFullPackageInfo can read each package's requested
			// permissions. Packages it returns null for are left out.
			for (Iterator it = activity.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS).iterator(); it.hasNext();)
			{
				AppPermissions perms = ProtectViews.createFullPackageInfo(activity, (PackageInfo)it.next());
				if (perms != null)
				{
					installed.add(perms);
				}
			}

			if (activity.protectRecords != null)
			{
				for (int i = 0; i < activity.protectRecords.size(); i++)
				{
					ProtectRecord record = (ProtectRecord)activity.protectRecords.get(i);
					// Example: stored A and B, installed A and C. A is matched and dropped from
					// installed, B is removed from protectRecords, and C stays in installed to get
					// a new record below.
					int index = indexOfPackage(installed, record.getPkg());
					if (index < 0)
					{
						// 应用已不在安装列表中：确认已卸载时删除记录
						if (!NameCacheRecord.hasDefaultHistory(record.getPkg()))
						{
							try
							{
								if (activity.getPackageManager().getPackageInfo(record.getPkg(), 0) == null)
								{
									record.delete();
								}
							}
							catch (NameNotFoundException e)
							{
								record.delete();
							}
						}
						// Removed from the in-memory list either way; i-- keeps the next record
						// from being skipped after the shift.
						activity.protectRecords.remove(i);
						i--;
					}
					else
					{
						// Removing the match leaves installed holding only packages that have no
						// record.
						installed.remove(index);
					}
				}
			}

			// 为尚无记录的应用创建保护记录
			for (Iterator it = installed.iterator(); it.hasNext();)
			{
				AppPermissions perms = (AppPermissions)it.next();
				// Skips packages already protected in ProtectSheet and skips this app itself.
				if (!ProtectSheet.isProtected(perms.packageName) && !perms.packageName.equals(activity.getPackageName()))
				{
					// flags & FLAG_SYSTEM gives 1 for system apps and 0 otherwise, the two
					// systemSoft values that the grouping below separates.
					ProtectRecord record = new ProtectRecord(activity.database, perms.packageName, perms.flags & ApplicationInfo.FLAG_SYSTEM);
					record.setContact(perms.stateOf(PermissionType.CONTACT_PREMISSION));
					record.setGps(perms.stateOf(PermissionType.GPS_PREMISSION));
					record.setTelephone(perms.stateOf(PermissionType.CALL_OUT_PREMISSION));
					record.setSmsrcd(perms.stateOf(PermissionType.SMSRECORD_PREMISSION));
					record.setNet(perms.stateOf(PermissionType.NET_3G_2G_PREMISSION));
					record.setMessage(perms.stateOf(PermissionType.SMS_SEND_PREMISSION));
					record.setImei(perms.stateOf(PermissionType.IMEI_PREMISSION));
					record.setCallrcd(perms.stateOf(PermissionType.CALLRECORD_PREMISSION));
					// Saved at once, so the next reload finds it in the database and does not
					// create it again.
					record.save();
					if (activity.protectRecords != null)
					{
						activity.protectRecords.add(record);
					}
				}
			}

			if (activity.protectRecords != null && activity.protectRecords.size() > 0)
			{
				for (Iterator it = activity.protectRecords.iterator(); it.hasNext();)
				{
					ProtectRecord record = (ProtectRecord)it.next();
					// Records loaded from the database with any other systemSoft value go to
					// otherRecords.
					if (record.getSystemSoft() == 0)
					{
						activity.userRecords.add(record);
					}
					else if (record.getSystemSoft() == 1)
					{
						activity.systemRecords.add(record);
					}
					else
					{
						activity.otherRecords.add(record);
					}
				}
			}

			if (activity.protectRecords != null)
			{
				// Each thread gets its own copy of the group, so the next reload clearing these
				// lists does not change what the thread iterates.
				new ProtectListThread(new ArrayList(activity.systemRecords)).start();
				new ProtectListThread(new ArrayList(activity.userRecords)).start();
				new ProtectListThread(new ArrayList(activity.otherRecords)).start();
			}

			// 将连续的同一应用的历史记录合并为一项
			ArrayList historyRecords = ProtectedCommonHistoryRecord.queryAll(activity.database);
			if (historyRecords != null)
			{
				ProtectedLogEntry entry = null;
				String lastPkg = "";
				for (int i = 0; i < historyRecords.size(); i++)
				{
					ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)historyRecords.get(i);
					DebugLog.logDebug("protectedCommonHistoryRecord.pkg=" + record.getPkg());
					// Only adjacent records merge: A, A, B, A gives entries A (two counts), B, A,
					// and each entry takes the time of its first record.
					if (lastPkg.equals(record.getPkg()))
					{
						entry.addCount(record.getCnt());
					}
					else
					{
						if (entry != null)
						{
							activity.permissionHistory.add(entry);
						}
						entry = new ProtectedLogEntry();
						entry.packageName = record.getPkg();
						entry.time = record.getTime();
						entry.addCount(record.getCnt());
						lastPkg = record.getPkg();
					}
				}
				// Adds the last open entry, which the loop itself never flushes.
				if (entry != null)
				{
					activity.permissionHistory.add(entry);
				}
			}
			DebugLog.logDebug("tmppermissionHistoryLst.size=" + activity.permissionHistory.size());
			if (activity.permissionHistory != null && activity.permissionHistory.size() > 0)
			{
				// Started only when there is history to process.
				new ProtectAppListLoader(activity.permissionHistory).start();
			}

			// Tells uiHandler, with arg1 0, that the lists are rebuilt; no views are touched here.
			Message message = activity.uiHandler.obtainMessage();
			message.arg1 = 0;
			activity.uiHandler.sendMessage(message);
		}
	}

	/**
	 * Same lookup as bindRecordInfo, but writes the appName and icon fields of a
	 * ProtectedLogEntry.
	 */
	protected static void bindPermissionItem(PackageManager pm, ImageView imgView, TextView textView, ProtectedLogEntry record, Drawable defaultIcon)
	{
		String pkg = record.packageName;
		ApplicationInfo appInfo = null;
		try
		{
			appInfo = pm.getApplicationInfo(pkg, 0);

		}
		catch (NameNotFoundException e)
		{
		}
		
		DataStoreModule data = (DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE);
		if (appInfo == null)
		{
			if(data==null)
				record.appName=pkg;
			else
				record.appName=NameCacheRecord.resolveAppName(data, pkg); 
			record.icon=defaultIcon;
		}
		else
		{
			if(data==null)
				record.appName=appInfo.loadLabel(pm).toString();
			else
			record.appName=NameCacheRecord.resolveAppName(data, pkg);
			record.icon=appInfo.loadIcon(pm);
		}

		if (imgView != null)
		{
			imgView.setImageDrawable(record.icon);
			imgView.invalidate();
		}
		if (textView != null)
		{
			textView.setText(record.appName);
			textView.invalidate();
		}
	}
	
	/**
	 * Fills names and icons for log entries without views; does nothing when the service is not
	 * running.
	 */
	public static void bindPermissionItems(List records)
	{
		if (LocalService.instance == null)
			return;
		PackageManager pm = LocalService.instance.getPackageManager();
		Drawable defaultIcon = LocalService.instance.getResources().getDrawable(R.drawable.systemappicon);

		for (Iterator i = records.iterator(); i.hasNext();)
		{
			ProtectedLogEntry item = (ProtectedLogEntry)i.next();
			bindPermissionItem(pm, null, null, item, defaultIcon);
		}
	}

	@Override
	public final boolean accept(EventType type, Object event)
	{
		DebugLog.logDebug("....protectactivity call");
		// A finishing activity ignores the event but still reports it handled; every path returns
		// true.
		if (isFinishing()) return true;
		String pkgName = (String)event;
		if (type.equals(EventType.unInstall))
		{
			synchronized (lock)
			{
				// 删除已卸载应用的保护记录
				for (Iterator i = pendingRecords.iterator(); i.hasNext();)
				{
					ProtectRecord record = (ProtectRecord)i.next();
					if (record.getPkg().equals(pkgName))
					{
						DebugLog.logDebug("delte .......");
						record.delete();
						break;
					}
				}
			}
		}
		else
		{
			try
			{
				// A NameNotFoundException here, e.g. when the package is gone again before this
				// runs, is only logged.
				PackageInfo pkgInfo = this.getPackageManager().getPackageInfo(pkgName, 0);
				this.getPackageManager().getApplicationLabel(pkgInfo.applicationInfo).toString();
			}
			catch (NameNotFoundException e)
			{
				DebugLog.logException(e);
			}
		}
		// Both event types end in a full reload.
		this.reloadData();
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// a stopped service has taken its dispatcher, and this activity's registrations, with it
		MessageDispatcher dispatcher = (MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		if (dispatcher != null)
		{
			dispatcher.unregister(EventType.install, this);
			dispatcher.unregister(EventType.unInstall, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are only logged; nothing is done with them.
		DebugLog.logDebug("requestcode="+requestCode);
		DebugLog.logDebug("resultCode="+resultCode);
	}

	// 处理返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and consumes the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
