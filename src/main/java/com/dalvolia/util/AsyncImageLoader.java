package com.dalvolia.util;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.NetWorkStateReceiver;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads drawables from remote urls or from the icons of downloaded apk files, and caches them.
 */
public final class AsyncImageLoader {
	
	/**
	 * Keyed by url or file name. Values are SoftReference<Drawable>, written by DrawableLoadThread
	 * and read on the caller's thread.
	 */
	ConcurrentHashMap imageCache;                                    //并发hashmap

	public AsyncImageLoader() {
		imageCache = new ConcurrentHashMap();                                        
	}
	
	/** blocking fetch 
	 *  @param url of the image
	 *  @return null if fetching fails */
	public static Drawable loadDrawable(String url) {
		Drawable bmp = null;
		if(url.startsWith("http://"))
		{
			if(!NetWorkStateReceiver.isConnected())
				return bmp;

		    URL imgurl;
		    InputStream content;

		    try {
		    	imgurl = new URL(url);
		        content = (InputStream)imgurl.getContent();
		    } catch (Exception e) {
		       return bmp;
		    }
		    // createFromStream returns null if the data cannot be decoded; the stream is closed after.
		    bmp = Drawable.createFromStream(content, "src");
		    try {
		    	content.close();
		    } catch (Exception e) {
		    }
		}
		else
		{
	       bmp = loadFromSdcard(url);
		}

	    return bmp;
	}

	/**
	 * load the icon of an apk file on the sdcard.
	 * @param url file name of the apk
	 * @return null if the icon can't be loaded
	 */
	private static synchronized Drawable loadFromSdcard(String url) {
		
		final String dir = "/sdcard/apkdownload";
		// For example "app.apk" becomes "/sdcard/apkdownload/app.apk". The method is static
		// synchronized, so apk files are parsed one at a time across load threads.
		final String filePathName = dir + File.separator + url;
		
		return loadApkIcon(filePathName);	           
	}

	private static Drawable loadApkIcon(final String filePathName) {
		
		try {
			DebugLog.logDebug("apkPath=" + filePathName);
			// PackageParser is a non-public framework class reached by reflection. Its constructor
			// takes the file path, and parsePackage(File, String, DisplayMetrics, int) returns a
			// package object whose applicationInfo field holds the icon resource id.
			Class clsPackageParser = Class.forName("android.content.pm.PackageParser");
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Constructor cst = clsPackageParser.getConstructor(typeArgs);
			
			Object objectArgs[] = new Object[1];
			objectArgs[0] = filePathName;
			Object packageParser = cst.newInstance(objectArgs);	
			DisplayMetrics sm = new DisplayMetrics();
			sm.setToDefaults();
			Method method = clsPackageParser.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, int.class});
			Object pkgParserPkg = method.invoke(packageParser, new Object[]{new File(filePathName), filePathName, sm, 0});
			Class pkgParserPkgCls = pkgParserPkg.getClass();		
			Field appInfoFld = pkgParserPkgCls.getDeclaredField("applicationInfo");	
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);	
			// The icon id belongs to the apk, not to this app. A new AssetManager pointed at the
			// apk file therefore backs a Resources built with this app's display metrics and
			// configuration, and the id is resolved there.
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
			Object assetMag = assetMagCt.newInstance((Object[]) null);
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class[] {String.class});
			assetMag_addAssetPathMtd.invoke(assetMag, new Object[] {filePathName});
			Resources res = LocalService.instance.getResources();
			typeArgs = new Class[3];
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();
			Constructor<?> resCt = Resources.class.getConstructor(typeArgs);
			res = (Resources) resCt.newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());

			// An icon id of 0 means the apk declares no icon, which gives null. Any reflection or
			// parsing failure, such as a signature the platform lacks, also ends in null.
			if (info.icon != 0) {
				return res.getDrawable(info.icon);
			}
		} catch (Exception e) {
			if (DebugLog.debugEnabled)
				e.printStackTrace();
		}

		return null;
	}

	/**
	 * 并发，线程
	 * @return the cached drawable, or null while it is loaded in the background
	 */
	public final Drawable loadDrawableAsync(String url,DrawableCallback drawableCallback) {
		// A null url returns null without starting a load, so the callback is never called.
		if (url == null) {
			return null;
		}
			  
		DebugLog.logDebug("asyn load url=" + url);
		if(imageCache.containsKey(url)){
			SoftReference<Drawable> r = (SoftReference<Drawable>) imageCache.get(url);
			Drawable d = null;
			if(r != null){
				d = r.get();
			}
			    
			if(d != null){
				return d;
			}
		}
		// The handler binds to the calling thread's Looper. Each miss starts its own thread,
		// including a cleared soft reference or a url that is already loading.
		Handler handler = new DrawableResultHandler(this, drawableCallback, url);
		new DrawableLoadThread(this, url, handler).start();
		return null;
	}

	 public final void clearCache()
	 {	  	  
		  if(imageCache!=null)
		  {
			  // Each cached bitmap is recycled before the map is cleared, so no view may still be
			  // drawing one of these drawables. A drawable that is not a BitmapDrawable throws
			  // ClassCastException, and the Throwable catch skips it.
			  Set mset=imageCache.entrySet();
			  for(Iterator it = mset.iterator(); it.hasNext();)
			  {
				   Map.Entry m=(Map.Entry)it.next();
				   SoftReference<Drawable> softReference= (SoftReference<Drawable>) m.getValue();
				   if(softReference!=null)
				   {
					    Drawable d = softReference.get();
					    if(d!=null)
					    {	
					            DebugLog.logDebug("AsyncImageLoader\tSoftReference<Drawable> softReference !=null");
					            try {
					            	if(!((BitmapDrawable) d).getBitmap().isRecycled()){
					            		((BitmapDrawable) d).getBitmap().recycle();
								        DebugLog.logDebug("isRecycled");
					            	}
					            
					            } catch (Throwable t) {
							    } 
					    }	
				   }
			  }
		      imageCache.clear();
		  }
	 }
}
