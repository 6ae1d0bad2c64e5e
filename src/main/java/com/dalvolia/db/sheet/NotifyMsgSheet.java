/*
 * Declares the "notifymsg" table: an id column flagged true, true, then pkg, the message text,
 * time as long, notifyid as text and a short count. insertColName lists every column except id,
 * which the allColName list for reads does include.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

public class NotifyMsgSheet
  extends Sheet
{
  public static final String notifyidColName = "notifyid";
  /**
   * The constant's name says date, but the column it names is "time".
   */
  public static final String dateColName = "time";
  public static final String[] allColName = { "id", "pkg", "notifymsg", "time", "notifyid", "count" };
  public static final String countColName = "count";
  public static final String idColName = "id";
  public static final String[] insertColName = { "pkg", "notifymsg", "time", "notifyid", "count" };
  /**
   * This column shares its name with the table.
   */
  public static final String notifyContentColName = "notifymsg";
  public static final String name = "notifymsg";
  public static final String packageNameColName = "pkg";
  
  public NotifyMsgSheet()
  {
    super("notifymsg");
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "pkg", "text"), new Column(this, "notifymsg", "text"), new Column(this, "time", "long"), new Column(this, "notifyid", "text"), new Column(this, "count", "short") });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
