package usa.appot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.dalvolia.modules.FloatService;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

/**
 * Looks up the label of the caller's package and passes it to FloatService as the "label" extra.
 * Any failure is only logged.
 */
final class LabelLoader extends Thread {
	final AppotImpl owner;
	private final int pid;
	private final int uid;

	LabelLoader(AppotImpl owner, int pid, int uid) {
		super();
		this.owner = owner;
		this.pid = pid;
		this.uid = uid;
	}

	public final void run() {
		String fmt = new StringBuilder(String.valueOf(AndroidUtils
				.getDatePattern(null))).append(" kk:mm:ss").toString();
		DateFormat.format(fmt, System.currentTimeMillis()).toString();
		// A null package makes getPackageInfo throw, so no label is sent.
		String pkg = AppotImpl.packageForPid(pid, uid);

		try {
			TelephonyManager tm = (TelephonyManager) LocalService.instance
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.getDeviceId();
			PackageManager pm = LocalService.instance.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
			LocalService.instance.startService(new Intent(LocalService.instance, FloatService.class)
					.putExtra("label", packageInfo.applicationInfo.loadLabel(pm).toString()));
		} catch (Exception e) {
			if (DebugLog.debugEnabled)
				e.printStackTrace();
		}
	}
}
