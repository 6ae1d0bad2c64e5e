package com.dalvolia.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvolia.acts.protectors.AppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads what the wash server writes into a washed APK (an APK re-packed with the appot client).
 * Both parts are UTF-8 text entries of the APK (a zip file):
 * <ul>
 * <li>marker, entry "assets/washversion": its presence marks the APK as washed. Its first line is
 * the GUID, the name the wash server gave the washed APK: "&lt;apkid&gt;.apk", where apkid is the
 * market's app key.</li>
 * <li>manifest, entry "assets/washmanifest": one "key=value" per line, split at the first "=",
 * both sides trimmed. Blank lines, lines starting with "#" and unknown keys are skipped. Keys:
 * "version" (wash protocol version, compared with DeviceInfo.protocolVersion), "capability" (an
 * android permission the washed client asks appot about; offered only when the app requests it)
 * and "extend" (a capability the wash adds, e.g. android.intent.action.BOOT_COMPLETED or
 * wash.permission.notify; always offered). Capability names not in PermissionMap are ignored.</li>
 * </ul>
 * Example manifest:
 * <pre>
 * version=1.0
 * capability=android.permission.INTERNET
 * extend=wash.permission.notify
 * </pre>
 */
public final class WashVersion {
	static final String MARKER_ENTRY = "assets/washversion";
	static final String MANIFEST_ENTRY = "assets/washmanifest";

	// 安装包是否带洗白标记
	public static boolean hasWashVersionEntry(String apkPath) {
		return readLines(apkPath, MARKER_ENTRY) != null;
	}

	// 已安装的包是否洗白过; 未安装为 false
	public static boolean isWashInstalled(Context ctx, String pkg) {
		return hasWashVersionEntry(getSourceDir(ctx, pkg));
	}

	// 标记里的 GUID ("<apkid>.apk"); 没有标记时为 ""
	public static String readGuidFromJar(String apkPath) {
		String[] lines = readLines(apkPath, MARKER_ENTRY);
		return (lines == null || lines.length == 0) ? "" : lines[0];
	}

	public static String getGuid(Context ctx, String pkg) {
		return readGuidFromJar(getSourceDir(ctx, pkg));
	}

	// 服务器用的 apkid: GUID 去掉 ".apk"
	public static String getApkId(String apkPath) {
		return readGuidFromJar(apkPath).replace(".apk", "");
	}

	public static String getInstalledApkId(Context ctx, String pkg) {
		return getApkId(getSourceDir(ctx, pkg));
	}

	// 已安装包的洗白清单; 没有清单时为 null
	public static AppInfo readManifestInfo(Context ctx, String pkg) {
		String[] lines = readLines(getSourceDir(ctx, pkg), MANIFEST_ENTRY);
		if (lines == null) {
			return null;
		}
		AppInfo info = new AppInfo();
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq < 0 || lines[i].startsWith("#")) {
				continue;
			}
			String key = lines[i].substring(0, eq).trim();
			String value = lines[i].substring(eq + 1).trim();
			if ("version".equals(key)) {
				info.setVersion(value);
			} else if ("capability".equals(key)) {
				info.addCapability(value);
			} else if ("extend".equals(key)) {
				info.addExtendCapability(value);
			}
		}
		return info;
	}

	static String getSourceDir(Context ctx, String pkg) {
		try {
			return ctx.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Trimmed lines of one entry, or null when the file is no zip or lacks the entry.
	 */
	static String[] readLines(String apkPath, String entryName) {
		if (apkPath == null) {
			return null;
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), "UTF-8"));
			Vector lines = new Vector();
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line.trim());
			}
			return (String[]) lines.toArray(new String[lines.size()]);
		} catch (IOException e) {
			DebugLog.logException(e);
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
