package com.dalvolia.modules;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.dalvolia.util.DebugLog;

import java.util.Hashtable;
import java.util.Iterator;

import usa.appot.AppotService;

/**
 * 后台服务, 持有各功能模块
 */
public class LocalService extends Service {
	// 服务未运行时为 null
	public static LocalService instance = null;
	// ModuleId -> ServiceModule, 全部启动后才发布
	private static volatile Hashtable modules = null;
	PackageChangeReceiver packageReceiver = null;
	NetWorkStateReceiver netReceiver = null;

	public static ServiceModule getModule(ModuleId id) {
		// Local copy of the volatile field, so a concurrent onDestroy can't clear it between the
		// check and the lookup.
		Hashtable table = modules;
		return table == null ? null : (ServiceModule) table.get(id);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logDebug("LocalService onCreate");
		instance = this;
		AppCenterSettings.load(this);
		Hashtable table = new Hashtable();
		table.put(ModuleId.MOD_DATASTORE, new DataStoreModule());
		table.put(ModuleId.MOD_MSGDISPATCH, new MessageDispatcher());
		table.put(ModuleId.MOD_DATAUPLOAD, new HttpUtil());
		// 在主线程上启动 (建库时会弹 Toast)
		for (Iterator it = table.values().iterator(); it.hasNext();) {
			ServiceModule module = (ServiceModule) it.next();
			// Set before start, which may use it.
			module.service = this;
			module.start();
		}
		// Published only after every module has started, so getModule never returns a module
		// before its start.
		modules = table;
		startService(new Intent(this, AppotService.class));
		packageReceiver = new PackageChangeReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		netReceiver = new NetWorkStateReceiver();
		// Called once by hand so connected is right before the first broadcast arrives.
		netReceiver.onReceive(this, null);
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(packageReceiver);
		unregisterReceiver(netReceiver);
		// Later getModule calls return null, so pollers such as UpdateChecker wait again.
		modules = null;
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
