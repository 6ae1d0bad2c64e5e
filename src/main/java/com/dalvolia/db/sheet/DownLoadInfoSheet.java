/*
 * Declares the "downloadinfo" table. It has constant column names, allColName with all 16 columns
 * for reads and insertColName with the 15 that omit the id key, and a constructor that registers
 * each column with its type. Creating the table runs the base create and then starts an
 * ApkScanThread with this sheet, LocalService.instance and the same database handle. getApkLabel
 * reads the display label straight out of an APK file by reflection, returning null on any
 * failure.
 */
package com.dalvolia.db.sheet;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;
import com.dalvolia.modules.LocalService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DownLoadInfoSheet
  extends Sheet
{
  public static final String appnameColName = "appname";
  public static final String appsizeColName = "appsize";
  public static final String[] allColName = { "id", "appname", "iconurl", "savefile", "process", "downstatus", "installstatus", "appversion", "appsize", "md5", "apkurl", "pkgname", "pushid", "canupdate", "updateurl", "updatetime" };
  public static final String apkurlColName = "apkurl";
  public static final String appversionColName = "appversion";
  public static final String canupdateColName = "canupdate";
  public static final String downstatusColName = "downstatus";
  public static final String iconurlColName = "iconurl";
  public static final String idColName = "id";
  public static final String installstatusColName = "installstatus";
  public static final String[] insertColName = { "appname", "iconurl", "savefile", "process", "downstatus", "installstatus", "appversion", "appsize", "md5", "apkurl", "pkgname", "pushid", "canupdate", "updateurl", "updatetime" };
  public static final String md5ColName = "md5";
  public static final String name = "downloadinfo";
  public static final String processColName = "process";
  public static final String pkgnameColName = "pkgname";
  public static final String pushidColName = "pushid";
  public static final String updateUrlColName = "updateurl";
  public static final String savefileColName = "savefile";
  public static final String updateTimeColName = "updatetime";
  
  // Reads the label of an APK file through the hidden PackageParser and AssetManager APIs
  static String getApkLabel(String apkPath, Context context)
  {
    String appLabel = null;
    try
    {
      Class parserClass = Class.forName("android.content.pm.PackageParser");
      Constructor constructor = parserClass.getConstructor(new Class[] { String.class });
      // The parser is constructed with the APK path as its only argument.
      Object parser = constructor.newInstance(new Object[] { apkPath });
      DisplayMetrics metrics = new DisplayMetrics();
      metrics.setToDefaults();
      
      // Looks up the four-argument parsePackage (File, String, DisplayMetrics, int). If the
      // platform lacks this signature, the lookup throws and the method returns null.
      Method parsePackage = parserClass.getDeclaredMethod("parsePackage", new Class[] { File.class, String.class, DisplayMetrics.class, Integer.TYPE });
      Object parsedPackage = parsePackage.invoke(parser, new Object[] { new File(apkPath), apkPath, metrics, Integer.valueOf(0) });
      
      // The parsed package object exposes its ApplicationInfo only through this field, so it is
      // read by reflection.
      Field appInfoField = parsedPackage.getClass().getDeclaredField("applicationInfo");
      ApplicationInfo appInfo = (ApplicationInfo)appInfoField.get(parsedPackage);
 
      Class assetManagerClass = Class.forName("android.content.res.AssetManager");
      Constructor assetManagerConstructor = assetManagerClass.getConstructor(new Class[0]);
      // A fresh AssetManager with the APK's path added lets resource ids be resolved against the
      // APK rather than against this app.
      Object assetManager = assetManagerConstructor.newInstance(new Object[0]);
      Method addAssetPath = assetManagerClass.getDeclaredMethod("addAssetPath", new Class[] { String.class });
      addAssetPath.invoke(assetManager, new Object[] { apkPath });
      
      Class resourcesClass = Resources.class;
      Resources resources = context.getResources();
      // Pairs that asset manager with the calling context's display metrics and configuration, so
      // the label resolves as it would for the current locale and screen.
      Constructor resourcesConstructor = resourcesClass.getConstructor(new Class[] { assetManager.getClass(), resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass() });
      Resources res = (Resources)resourcesConstructor.newInstance(new Object[] { assetManager, resources.getDisplayMetrics(), resources.getConfiguration() });
      // a label given as plain text has no resource id
      CharSequence label = appInfo.nonLocalizedLabel;
      // A non-zero resource id overrides the plain-text label.
      if (appInfo.labelRes != 0) {
        label = res.getText(appInfo.labelRes);
      }
      // If there is neither a resource id nor a plain-text label, label is null here and the
      // exception handler leaves appLabel null.
      appLabel = label.toString();
    }
    catch (Exception e)
    {
    }
    return appLabel;
  }
  
  public DownLoadInfoSheet()
  {
    super("downloadinfo");
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "appname", "text"), new Column(this, "iconurl", "text"), new Column(this, "savefile", "text"), new Column(this, "process", "integer"), new Column(this, "downstatus", "integer"), new Column(this, "installstatus", "integer"), new Column(this, "appversion", "text"), new Column(this, "appsize", "text"), new Column(this, "md5", "text"), new Column(this, "apkurl", "text"), new Column(this, "pkgname", "text"), new Column(this, "pushid", "text"), new Column(this, "canupdate", "integer"), new Column(this, "updateurl", "text"), new Column(this, "updatetime", "long") });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
    // The thread starts only after super.create returns and runs apart from the caller's thread,
    // sharing the same database handle.
    new ApkScanThread(this, LocalService.instance, db).start();
  }
}
