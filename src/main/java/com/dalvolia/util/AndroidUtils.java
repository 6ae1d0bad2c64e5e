/*
 * Static Android helpers for screen metrics, version comparison, byte-size text, a locale-based
 * date pattern, a list footer set up by reflection, and checks on files in external storage. They
 * share no state. isPathMissing calls isMissingOnMountedStorage, which calls isSdcardMounted, and
 * getDatePattern falls back to LocalService.instance when it gets no context.
 */
package com.dalvolia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.dalvolia.R;
import com.dalvolia.modules.LocalService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

public final class AndroidUtils {
	public static int defaultSize = 100;
	static final String[] SIZE_UNITS={"B", "KB", "MB", "GB", "TB"};
	
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * Adding 0.5 before truncation rounds positive results to the nearest pixel: 11 dip at density
	 * 1.5 is 16.5 + 0.5, giving 17.
	 */
	public static int dipToPx(Context context, int dipSize) {
		float density = context.getResources().getDisplayMetrics().density;
	    return (int)(dipSize * density + 0.5f);
	}
	
	/**
	 * The "1." prefix makes element 0 a fixed "1" even when a version starts with a non-digit, so
	 * the loop starts at 1. Example: "1.2.10" vs "1.2.9" compares 10 with 9 and returns 1; a part
	 * too large for an int makes parseInt throw.
	 */
	public static int compareVersions(String ver1, String ver2) {
		int result = 1;
		String[] number1 = ("1." + ver1).split("\\D+");
		String[] number2 = ("1." + ver2).split("\\D+");
		for (int i = 1; i < number1.length; ++i) {
			if (number2.length <= i) {
				return result;
			}
			
			int num1 = Integer.parseInt(number1[i]);
			int num2 = Integer.parseInt(number2[i]);
			if (num1 > num2) {
				return result;
			} else if (num1 < num2) {
				return -1;
			}
		}
		// When all common parts are equal, the version with more parts is greater, so "1.2" vs
		// "1.2.0" gives -1.
		if (number1.length < number2.length) {
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}
	
	/**
	 * 1536 gives "1.50KB", while exactly 1024 stays "1024.00B" because the loop needs a size
	 * strictly above 1024.
	 */
	public static String formatFileSize(double size) {
		int i = 0;
		while (size > 1024) {
			size = size / 1024;
			++i;
			// Stops at the last unit, so a larger size prints as that many TB.
			if (i >= SIZE_UNITS.length - 1) {
				break;
			}
		}
        return String.format("%.2f%s", size, SIZE_UNITS[i]);
    }
	
	public static String getDatePattern(Context context) {
		if (context == null) context = LocalService.instance;
		// without any context the Chinese pattern is used
		boolean isChina = (context == null);
		if (context != null) {
			String country = context.getResources().getConfiguration().locale.getCountry();
			if (country.equals("CN") || country.equals("TW") || country.equals("HK")) {
				isChina = true;
			}
		}
		if (isChina) {
			return "yyyy-M-d";
		} else {
			return "MMM-d-yyyy";
		}
	}
	
	/**
	 * Sets the overscroll footer drawable and footer dividers first, then adds an empty View with
	 * id -2 only if no footer exists yet. All calls go through reflection, so a missing method or
	 * any other exception is only logged.
	 */
	public static void addListFooter(ListView listView) {
		try {
			Class listViewClass = listView.getClass();
			Method hookMethod = listViewClass.getMethod("setOverscrollFooter", Drawable.class);
			hookMethod.invoke(listView, listView.getContext().getResources().getDrawable(R.drawable.back_tiaowen));
			hookMethod = listViewClass.getMethod("setFooterDividersEnabled", boolean.class);
			hookMethod.invoke(listView, true);
			
			hookMethod = listViewClass.getMethod("getFooterViewsCount");
			Object footerCount = hookMethod.invoke(listView);
			if (footerCount != null && footerCount instanceof Integer &&
					((Integer)footerCount).intValue() > 0) {
				return;
			}
			
			hookMethod = listViewClass.getMethod("addFooterView", View.class);
			View footerView = new View(listView.getContext());
			footerView.setId(-2);
			hookMethod.invoke(listView, footerView);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
	
	static Vector registry = new Vector();
	public static boolean isSdcardMounted() {
		String state = Environment.getExternalStorageState();
		boolean sdcardMount = Environment.MEDIA_MOUNTED.equals(state);
		DebugLog.logDebug("sdcardMount=" + sdcardMount);
		return sdcardMount;
	}
	/**
	 * Returns false when storage is not mounted, even if the file is absent.
	 */
	public static boolean isMissingOnMountedStorage(File f) {
		return !f.exists() && isSdcardMounted();
	}
	public static boolean isPathMissing(String path) {
		File f = new File(path);
		return isMissingOnMountedStorage(f);
	}
}
