/*
 * Returns installed apps' icons by package name from a shared map of soft references. On a miss it
 * loads the icon on a new AppIconLoadThread, which fills the map and hands the icon to an
 * AppIconResultHandler for the callback.
 */
package com.dalvolia.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.dalvolia.modules.LocalService;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

//retrieve apk icon drawables on the air;

public final class AppIconLoader {
	
	ConcurrentHashMap imageCache;  //并发 获取icon
	
	public AppIconLoader() {
		imageCache = new ConcurrentHashMap();
		                                        
	}

	// 获取已安装apk的icon图片
	protected static Drawable loadAppIcon(final String packageName) {
		final PackageManager pkgMgr = LocalService.instance.getPackageManager();

		ApplicationInfo appInfo=null;
		try{
			// A package that is not installed throws NameNotFoundException, which is swallowed, so
			// the method returns null.
			appInfo = pkgMgr.getApplicationInfo(packageName,
					0);
		}catch(PackageManager.NameNotFoundException exc){
			
		}		
		Drawable icon = null;
		if (appInfo != null) {
			// apps with no icon will show default image
			icon = appInfo.loadIcon(pkgMgr);
		}

		return icon;		
	}
	
	/**
	 * 并发,从客户端获取apk文件的icon图片
	 * */
	public final Drawable loadIconAsync(String packagename, DrawableCallback callback) {

		// A cached entry whose soft reference the garbage collector has cleared counts as a miss
		// and triggers a fresh load.
		if (imageCache.containsKey(packagename)) {
			SoftReference<Drawable> r = (SoftReference<Drawable>) imageCache
					.get(packagename);
			Drawable d = r.get();

			if (d != null) {
				return d;
			}
		}

		// The handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one. Each miss starts its own thread, even for a package already loading.
		Handler handler = new AppIconResultHandler(this, callback, packagename);
		new AppIconLoadThread(this, packagename, handler).start();

		return null;
	}

    public final void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }
}
