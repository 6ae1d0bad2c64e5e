/*
 * Shows a single list of blocked-event history merged per app package. onCreate registers for
 * install and uninstall events, sets up the list and calls reloadHistory, which starts a
 * ProtectedLogLoader. loadHistory builds historyItems under lock and posts SETLIST to uiHandler.
 * When a package listed in permissionItems is uninstalled, needsReload is set, and the next
 * onResume reloads instead of only refreshing the adapter.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.NameCacheRecord;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ProtectedLog extends Activity implements Predicate
{
	public static boolean isRunning = false;
	/**
	 * Held weakly, so the static field does not keep a destroyed activity alive.
	 */
	static WeakReference instance = null;// 本实例引用
	DBAdapter database = null;
	Object lock = new Object(); // 数据加载的同步锁

	/**
	 * permissionItems backs the count text and the uninstall check in accept.
	 */
	ArrayList/*<ProtectedLogEntry>*/ permissionItems = new ArrayList();// List<ProtectedLogEntry>
	ArrayList/*<ProtectedLogEntry>*/ historyItems = new ArrayList();// List<ProtectedLogEntry>
	ListView listView = null;
	// 当前列表 视图
	ListView mainListView = null;
	ProtectedLogAdapter adapter = null;
	// 默认图标
	Drawable defaultIcon = null;
	// 系统应用图标
	Drawable systemAppIcon = null;
	String initialFilter = null;
	// /拍照、录音权限设置方式的描述
	String[] permissionDescriptions = null;
	boolean loading = false;
	/**
	 * Receives the SETLIST message that loadHistory posts when it finishes.
	 */
	Handler uiHandler = new ProtectedLogHandler(this);
	/**
	 * Set by accept when an uninstalled package is listed; onResume reads it and reloadHistory
	 * clears it.
	 */
	boolean needsReload = false;

	// 重新装载数据
	private void reloadHistory()
	{
		// Cleared before the loader starts, so an uninstall arriving during loading flags another
		// reload.
		needsReload = false;
		new ProtectedLogLoader(this).start();
	}

	/**
	 * Not installed: cached name, or the package name when there is no datastore module, with the
	 * default icon. Installed: cached name or label, with the app's own icon. Either view may be
	 * null.
	 */
	protected static void bindPermissionItem(PackageManager pm, ImageView imgView, TextView textView, ProtectedLogEntry record,
		Drawable defaultIcon)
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

	// 更新拦截记录数
	static void updateCountText(ProtectedLog log)
	{
		// Counts permissionItems; any failure, e.g. a missing view, leaves the text as it was.
		try
		{
			((TextView)log.findViewById(R.id.appCofferByPermissionDesc))
				.setText(log.getString(
				R.string.appcntblock, Integer.valueOf(log.permissionItems != null ? log.permissionItems.size() : 0)));
		}
		catch (Throwable t)
		{
		}
	}

	// 按应用合并读取历史记录，完成后通知界面刷新
	static void loadHistory(ProtectedLog log)
	{
		synchronized (log.lock)
		{
			// Builds a fresh list instead of clearing the old one, so a list already handed to an
			// earlier ListProcessThread is not changed.
			log.historyItems = new ArrayList();
			ArrayList records = ProtectedCommonHistoryRecord.queryAll(log.database);
			if (records != null)
			{
				// Merges all records of a package, adjacent or not: A, B, A gives A (two counts,
				// time of its first record) then B, in order of first appearance; records with a
				// null package are skipped.
				HashMap entries = new HashMap();
				for (int i = 0; i < records.size(); i++)
				{
					ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)records.get(i);
					DebugLog.logDebug("protectedCommonHistoryRecord.pkg=" + record.getPkg());
					if (record.getPkg() != null)
					{
						if (entries.containsKey(record.getPkg()))
						{
							((ProtectedLogEntry)entries.get(record.getPkg())).addCount(record.getCnt());
						}
						else
						{
							ProtectedLogEntry entry = new ProtectedLogEntry();
							log.historyItems.add(entry);
							entry.packageName = record.getPkg();
							entry.time = record.getTime();
							entry.addCount(record.getCnt());
							entries.put(record.getPkg(), entry);
						}
					}
				}
			}
			DebugLog.logDebug("tmppermissionHistoryLst.size=" + log.historyItems.size());
			if (log.historyItems != null && log.historyItems.size() > 0)
			{
				// Started only when at least one entry exists.
				new ListProcessThread(log.historyItems).start();
			}
			// Posted even when no records were found, so the handler always hears that loading
			// ended.
			Message message = log.uiHandler.obtainMessage();
			message.arg1 = ProtectedLogHandler.SETLIST;
			log.uiHandler.sendMessage(message);
		}
	}

	@Override
	public final boolean accept(EventType type, Object event)
	{
		// Only uninstall events matter; installs are accepted and ignored.
		if (type.equals(EventType.unInstall))
		{
			String pkgName = (String)event;
			// With nothing listed, no reload is needed.
			if (permissionItems == null||permissionItems.size()<=0 )
				return true;
			for (int i = 0; i < permissionItems.size(); i++)
			{
				ProtectedLogEntry item = (ProtectedLogEntry)permissionItems.get(i);
				if (item != null)
				{
					// 被卸载的应用在列表中时，下次显示时重新加载
					if (item.packageName.equals(pkgName))
					{
						needsReload = true;
						break;
					}
				}
			}
		}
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
		DebugLog.logDebug("requestcode="+requestCode);
		DebugLog.logDebug("resultCode="+resultCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Replaced on each creation.
		instance = new WeakReference(this);
			
		systemAppIcon = getResources().getDrawable(R.drawable.systemappicon);

		setContentView(R.layout.nprotectapplist);

		database = ((DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		
		MessageDispatcher dispatcher = (MessageDispatcher)LocalService.getModule(ModuleId.MOD_MSGDISPATCH);
		// These registrations let accept see uninstalls; onDestroy removes them.
		dispatcher.register(EventType.install, this);
		dispatcher.register(EventType.unInstall, this);

		permissionDescriptions = getResources().getStringArray(R.array.app_coffer_by_permisitio_description);

		adapter = new ProtectedLogAdapter(this);
		listView = (ListView)this.findViewById(R.id.appCofferUserAppList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ProtectedLogItemClickListener(this));

		mainListView = listView;

		FrameLayout listContentLayout = (FrameLayout)this.findViewById(R.id.appCofferListContentLayout);

		// Both branches show the same list; a non-empty filter is kept and an empty one is reset
		// to null.
		if (initialFilter != null && initialFilter.length() != 0)
		{
			listContentLayout.removeAllViews();
			listContentLayout.addView(listView);
		}
		else
		{
			listContentLayout.removeAllViews();
			listContentLayout.addView(listView);
			initialFilter = null;
		}
		// Loading runs on ProtectedLogLoader, so the list fills in after onCreate returns.
		reloadHistory();
	}

	// 有应用被卸载时重新装载，否则只刷新列表
	@Override
	protected void onResume()
	{
		DebugLog.logDebug("..........protectlog onresume");
		if (needsReload)
		{
			this.reloadHistory();
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		// The base onResume runs after the reload or refresh has been started.
		super.onResume();
	}
}
