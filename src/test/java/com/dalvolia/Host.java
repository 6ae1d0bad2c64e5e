package com.dalvolia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.LocalServerSocket;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dalvolia.acts.ConfirmActivity;
import com.dalvolia.acts.HotApp;
import com.dalvolia.acts.LogoActivity;
import com.dalvolia.acts.SecSettingActy;
import com.dalvolia.acts.myxixi.MyXixiActivity;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.OptimizationApp;
import com.dalvolia.db.records.HotTagRecord;
import com.dalvolia.db.records.NotifyMsg;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.db.records.SearchHistoryRecord;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.UpdateChecker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import usa.appot.AppotImpl;
import usa.appot.AppotService;

/**
 * Plays the Android system for the tests and the start: creates the services the app starts (once each,
 * as a device does), starts the activities it asks for, lets time pass, and reads what a screen shows.
 * Robolectric keeps one process for many tests, so {@link #reset()} ends the app's process state.
 */
public final class Host {
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper for the given time, letting background threads work meanwhile. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runServices();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates each service the app started that is not running yet, and hands it the start intent. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				try {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
	}

	public static boolean running(Class<? extends Service> cls) {
		return services.containsKey(cls.getName());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent(app(), cls);
		noSdkSandboxActivities();
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(200);
		return activity;
	}

	/**
	 * ActivityGroup children (LocalActivityManager) are launched through ActivityThread, which on SDK 35 asks the
	 * package manager for the SDK-sandbox package, a call Robolectric lacks; a device without SDK-sandbox
	 * activities (any before Android 14) skips it, as this does.
	 */
	private static void noSdkSandboxActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The next activity the given one asked for, or null. */
	public static Intent nextStarted(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent != null ? intent : shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the activity the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent intent = nextStarted(from);
		if (intent == null)
			return null;
		try {
			return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app from its launcher, as a device does, and returns the first screen after the splash. */
	public static Activity launch() {
		Activity logo = start(LogoActivity.class, null);
		// the update check may ask for its prompt meanwhile: leave it out, so that the screen returned
		// is the one the splash asks for
		awaitUpdateCheck();
		Activity next = awaitNext(logo);
		while (next instanceof ConfirmActivity)
			next = follow(logo);
		return next;
	}

	/** Lets time pass until the condition holds (at most 20 s of real time, for the servers' and the app's threads). */
	public static void await(String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
			idle(100);
		assertTrue(what, condition.getAsBoolean());
	}

	public static void await(BooleanSupplier condition) {
		await(null, condition);
	}

	/** Lets the start-time update check (once per process) end, at most 15 s. */
	public static void awaitUpdateCheck() {
		Thread check = ReflectionHelpers.getStaticField(UpdateChecker.class, "thread");
		for (int i = 0; i < 150 && check != null && check.isAlive(); i++)
			idle(100);
	}

	/** Lets time pass until the given activity starts another (at most 10 s), and starts that one. */
	public static Activity awaitNext(Activity from) {
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++)
			idle(100);
		return follow(from);
	}

	/** Whether the app's message dispatcher hands events of the type to the listener. */
	public static boolean follows(EventType type, Object listener) {
		Map<?, ?> listeners = ReflectionHelpers.getField(LocalService.getModule(ModuleId.MOD_MSGDISPATCH), "listeners");
		return ((List<?>) listeners.get(type)).contains(listener);
	}

	/** The texts of the visible text views of a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Installs an APK as the system's installer does when the user confirms: the package manager knows
	 * the package (its file as sourceDir), and the package-added broadcast goes out.
	 */
	public static void installPackage(String apkPath) {
		PackageInfo info = app().getPackageManager().getPackageArchiveInfo(apkPath, 0);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apkPath;
		shadowOf(app().getPackageManager()).installPackage(info);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", info.packageName, null)));
		idle(100);
	}

	/** Gives an installed package a launcher activity, &lt;package&gt;.Main. */
	public static void launchable(String pkg) {
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = pkg;
		main.activityInfo.name = pkg + ".Main";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
	}

	/** Ends the app's process state: stops its services and clears the launcher's statics. */
	public static void reset() {
		ServiceController<? extends Service> appot = services.get(AppotService.class.getName());
		if (appot != null) // the process ends: its permission server stops listening
			stopServer(ReflectionHelpers.getField(appot.get(), "server"));
		AppotImpl.pidToPackage.clear();
		Thread check = ReflectionHelpers.getStaticField(UpdateChecker.class, "thread");
		// a check that is asking the market ends first: an interrupt can cut its host name lookup short,
		// and the JVM then takes the stand-ins' host name for unknown for a while
		if (LocalService.getModule(ModuleId.MOD_DATASTORE) != null)
			awaitUpdateCheck();
		if (check != null) // the process ends: so does its start-time update check, if it still waits
			check.interrupt();
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		services.clear();
		// the protector's caches and listeners
		OptimizationApp.firstLoad = true;
		NotifyMsg.BLOCK_NOTIFY_CNT = 0;
		ReflectionHelpers.setStaticField(SecSettingActy.class, "selectedIndex", 0);
		((Vector<?>) ReflectionHelpers.getStaticField(ProtectedCommonHistoryRecord.class, "blocklistener")).clear();
		for (String field : new String[] { "mainStarted", "agreed", "showGuide", "serviceStarted" })
			ReflectionHelpers.setStaticField(LogoActivity.class, field, false);
		ReflectionHelpers.setStaticField(LogoActivity.class, "instance", null);
		// a new process starts with the settings' defaults and the downloads screen's first tab
		AppCenterSettings.blockNotify = AppCenterSettings.installPermissionTip = true;
		AppCenterSettings.soundNotify = AppCenterSettings.vibrateNotify = AppCenterSettings.installRightNow = false;
		AppCenterSettings.loginStatus = false;
		DownloadQueueActy.defaultTab = 0;
		// and loads its record caches from its database anew
		ReflectionHelpers.setStaticField(UpdateAppRecord.class, "cache", null);
		ReflectionHelpers.setStaticField(ProtectAppRecord.class, "cache", null);
		com.dalvolia.modules.AccountManager.setLoggedIn(false);
		// search words and hot tags are cached per process; the web store page is gone
		for (Class<?> records : new Class<?>[] { SearchHistoryRecord.class, HotTagRecord.class })
			for (String field : new String[] { "cache", "listener" })
				ReflectionHelpers.setStaticField(records, field, null);
		HotApp.instance = null;
		// the wash records and the backup folder, read from the files of the ended process
		ReflectionHelpers.setStaticField(DownloadQueueActy.class, "washCache", null);
		ReflectionHelpers.setStaticField(MyXixiActivity.class, "backupDir", null);
		// the download engine's threads end, it forgets its tasks and listeners, the download screen its tab and listeners
		for (Object task : DownloadManager.downloadingMap.values())
			ReflectionHelpers.setField(task, "worker", null);
		DownloadManager.downloadingMap.clear();
		DownloadManager.waitingQueue.clear();
		for (String field : new String[] { "activeQueue", "listeners" })
			((Vector<?>) ReflectionHelpers.getStaticField(DownloadManager.class, field)).clear();
		((Vector<?>) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(DownloadManager.class, "monitor"), "pending")).clear();
		ReflectionHelpers.setStaticField(DownloadManager.class, "activeListener", null);
		DownloadQueueActy.currentTab = -1;
		DownloadQueueActy.refreshListeners.clear();
	}

	private static void stopServer(Object server) {
		ReflectionHelpers.setField(server, "stopped", true);
		LocalServerSocket socket = ReflectionHelpers.getField(server, "serverSocket");
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
