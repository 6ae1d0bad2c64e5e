/*
 * Declares the "protect" table: one row per package, keyed by pkg, with one short column per entry
 * in allPermission. allPermission is allColName without pkg, in the same order, and includes
 * systemSoft. The class also holds static state shared by the package: a Vector of package names
 * read by isProtected, and two maps, none of which is filled here.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

import java.util.HashMap;
import java.util.Vector;

public class ProtectSheet
  extends Sheet
{
  
  /**
   * Starts true and is public and mutable.
   */
  public static boolean isInitFinished = true;
  final static Vector protectedPackages = new Vector();
  /**
   * Package-private and static, so every class in the package shares the same two map instances.
   */
  final static HashMap permissionMap = new HashMap();
  final static HashMap statusMap = new HashMap();
  public static String signname = "3082020b30820174a00302010202044f8c3014300d06092a864886f70d01010505003049310b300906035504061302636e310b3009060355040713027368310e300c060355040a1305646576656c310f300d060355040b13066d6963726f73310c300a060355040313036464793020170d3132303431363134343333325a180f32313231313032323134343333325a3049310b300906035504061302636e310b3009060355040713027368310e300c060355040a1305646576656c310f300d060355040b13066d6963726f73310c300a0603550403130364647930819f300d06092a864886f70d010101050003818d0030818902818100c383a6ddac6b04698fd7f354c9088dd40e16d5565da0d4e18d43f1642affe405d4d45c801655825286e9809d7b70245abb78afe1f81c3c1accdfe50b3e1e3c14a3c4949b279153ae75155ffa2043e4c013bd88be730f76e07516f164c1cfe829ec371648bc35177103acc7bea0cec43143c5578c3e928fd796ab1e56ed8f1f690203010001300d06092a864886f70d010105050003818100c07ffd0f96959cd014a689850cf1e09c587609e224c519ad369274fc5858f68a3d85f8a0bfaaf98c3adadf457e5b87f9fa5bcfb35a591350440b849ea6e7df118992a9743a0e8df1a7760b5a628ac01d5edb18dda32c70e3a80d7715e2c999a5d60c7fc6a0e1db13da3d6e3f070cd5115cf82a1c317a8c415512aa1e5eab0a80";
  public static final String[] allColName = { "pkg", "net", "message", "telephone", "gps", "smsrcd", "callrcd", "contact", "imei", "systemSoft" };
  public static final String[] allPermission = { "net", "message", "telephone", "gps", "smsrcd", "callrcd", "contact", "imei", "systemSoft" };
  /**
   * Some constant names differ from their column names: callColName names "telephone" and
   * smsColName names "message".
   */
  public static final String callColName = "telephone";
  public static final String callrcdColName = "callrcd";
  public static final String contactColName = "contact";
  public static final String gpsColName = "gps";
  public static final String imeiColName = "imei";
  public static final String isSystemColName = "systemSoft";
  public static final String name = "protect";
  public static final String networkColName = "net";
  public static final String packageNameColName = "pkg";
  public static final String smsColName = "message";
  public static final String smsrcdColName = "smsrcd";
  public static final String[] primaryKeyColNames = { "pkg" };
  
  public ProtectSheet()
  {
    super("protect");
    addColumns(new Column[] { new Column(this, "pkg", "text", true, false), new Column(this, "net", "short"), new Column(this, "message", "short"), new Column(this, "telephone", "short"), new Column(this, "gps", "short"), new Column(this, "smsrcd", "short"), new Column(this, "callrcd", "short"), new Column(this, "contact", "short"), new Column(this, "imei", "short"), new Column(this, "systemSoft", "short") });
  }
  
  public static boolean isProtected(String pkgName)
  {
    // Vector.contains compares by equals, so the name must match a stored entry exactly, with no
    // prefix or case folding.
    return protectedPackages.contains(pkgName);
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
