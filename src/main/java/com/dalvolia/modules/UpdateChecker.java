package com.dalvolia.modules;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalvolia.R;
import com.dalvolia.acts.ConfirmActivity;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.util.DebugLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 启动时向市场服务器查询客户端是否有新版本, 有则提示升级; 再查询 updateapp 中已安装应用的市场版本
 */
public final class UpdateChecker extends Thread {
	// HttpUtil.fetchInto 的 DES 密钥
	static final byte[] secretBytes = { 0x3a, 0x51, (byte) 0xc7, 0x19, 0x6e, (byte) 0xd4, 0x28, (byte) 0x8b };
	static final String updateUrl = "http://www.appmarket.example/AppSearch/update";
	// 新版本应答
	static final int NEW_VERSION = 100;
	/**
	 * Never reset, so after the first check ends, later ensureThread calls start nothing.
	 */
	private static UpdateChecker thread = null;

	public static synchronized void ensureThread() {
		if (thread == null) {
			thread = new UpdateChecker();
			thread.start();
		}
	}

	public final void run() {
		try {
			// 等服务启动
			DataStoreModule store;
			// Polls every 500 ms until LocalService publishes its modules; waits forever if the
			// service never starts.
			while ((store = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)) == null) {
				Thread.sleep(500);
			}
			LocalService ls = LocalService.instance;
			PackageInfo info = ls.getPackageManager().getPackageInfo(ls.getPackageName(), 0);
			HashMap params = new HashMap();
			params.put("method", "update");
			params.put("pkg", info.packageName);
			params.put("versionCode", info.versionCode);
			params.put("versionName", info.versionName);
			// int 结果, int 长度 + apk 地址, int 长度 + 说明 (little-endian, UTF-8)
			ByteBuffer in = ask(params);
			// Fewer than 4 bytes, such as an empty or failed reply, means no update.
			if (in.remaining() >= 4 && in.getInt() == NEW_VERSION) {
				String apkUrl = readString(in);
				String desc = readString(in);
				Intent intent = new Intent(ls, ConfirmActivity.class);
				intent.putExtra("actionName", 1);
				intent.putExtra("actionValue", apkUrl);
				intent.putExtra("dialogTitle", ls.getString(R.string.updateapp));
				intent.putExtra("dialogMessage", ls.getString(R.string.updatememo, desc));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ls.startActivity(intent);
			}
			// 已安装的洗白应用: 市场上的版本, 权限版本, apk 地址, 图标, 说明存入 updateapp
			DBAdapter db = store.getDatabase();
			ArrayList apps = UpdateAppRecord.getAll(db);
			for (int i = 0; i < apps.size(); i++) {
				UpdateAppRecord app = (UpdateAppRecord) apps.get(i);
				params = new HashMap();
				params.put("method", "appupdate");
				params.put("pkg", app.getPkg());
				params.put("appversion", app.getAppVersion());
				params.put("permissionversion", app.getPermissionVersion());
				in = ask(params);
				// Java evaluates arguments left to right, so the five strings are read in reply
				// order.
				if (in.remaining() >= 4 && in.getInt() == NEW_VERSION)
					UpdateAppRecord.saveServerVersion(db, app.getPkg(), readString(in), readString(in), readString(in),
							readString(in), readString(in));
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	private static ByteBuffer ask(HashMap params) {
		ByteArrayBuffer buf = new ByteArrayBuffer(1024);
		HttpUtil.fetchInto(updateUrl, params, buf);
		// Must match the server's little-endian layout; a wrapped ByteBuffer is big-endian by
		// default.
		return ByteBuffer.wrap(buf.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static String readString(ByteBuffer in) throws Exception {
		// Length prefix counts bytes, not chars: 05 00 00 00 is followed by five UTF-8 bytes.
		byte[] bytes = new byte[in.getInt()];
		in.get(bytes);
		return new String(bytes, "UTF-8");
	}
}
