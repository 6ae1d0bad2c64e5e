package com.dalvolia.db.sheet;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

/**
 * Schema of "updateapp", the installed apps checked for updates. Column names are the field names
 * of UpdateAppRecord. pkg is no key: the record's cache keeps the first row of a package.
 */
public class UpdateAppSheet
  extends Sheet
{
  /**
   * Order matters: it must match the columns added in the constructor, and insertColName must stay
   * this list minus its first entry.
   */
  public static final String[] allColName = { "id", "pkg", "permissionserverversion", "permissionversion", "appserverversion", "appversion", "iconurl", "apkurl", "title", "desc", "updatetime" };
  /**
   * Same as allColName without "id", in the same order, so inserts leave id to the database.
   */
  public static final String[] insertColName = { "pkg", "permissionserverversion", "permissionversion", "appserverversion", "appversion", "iconurl", "apkurl", "title", "desc", "updatetime" };
  
  public UpdateAppSheet()
  {
    super("updateapp");
    // When adding or renaming a column, keep this list, allColName and insertColName in the same
    // order.
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "pkg", "text"), new Column(this, "permissionserverversion", "text"), new Column(this, "permissionversion", "text"), new Column(this, "appserverversion", "text"), new Column(this, "appversion", "text"), new Column(this, "iconurl", "text"), new Column(this, "apkurl", "text"), new Column(this, "title", "text"), new Column(this, "desc", "text"), new Column(this, "updatetime", "long") });
  }
}
