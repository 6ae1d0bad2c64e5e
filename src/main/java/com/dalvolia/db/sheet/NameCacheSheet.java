/*
 * Declares the "nameCache" table, mapping a package name to a display name. The pkg column takes
 * the first flag as true, which matches primaryKeyColNames, and allValueColNames lists the one
 * remaining column.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

public class NameCacheSheet
  extends Sheet
{
  public static final String appName = "name";
  public final static String[] allColName = { "pkg", "name" };
  public static final String name = "nameCache";
  public static final String packageName = "pkg";
  
  public static final String[] allValueColNames = { "name" };
  public static final String[] primaryKeyColNames = { "pkg" };
  
  public NameCacheSheet()
  {
    super(name);
    
    addColumns(new Column[] { new Column(this, "pkg", "text", true, false), 
      new Column(this, "name", "text") });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
