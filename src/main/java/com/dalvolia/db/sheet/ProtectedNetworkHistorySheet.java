/*
 * Declares the "networkHistory" table: an id column flagged true, true, then the package, a byte
 * network type, the host text, time as long, a byte mark and an integer hostIndex. Some constant
 * names differ from their columns: addressColName is "host", addressCountColName is "hostIndex"
 * and unreadColName is "mark". insertColName omits id.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

public class ProtectedNetworkHistorySheet
  extends Sheet
{
  public static final String addressColName = "host";
  public static final String addressCountColName = "hostIndex";
  public static final String dateColName = "time";
  public static final String[] allColName = { "id", "pkg", "type", "host", "time", "mark", "hostIndex" };
  public static final String unreadColName = "mark";
  public static final String idColName = "id";
  public static final String[] insertColName = { "pkg", "type", "host", "time", "mark", "hostIndex" };
  public static final String name = "networkHistory";
  public static final String netTypeColName = "type";
  public static final String packageNameColName = "pkg";
  
  public ProtectedNetworkHistorySheet()
  {
    super("networkHistory");
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "pkg", "text"), new Column(this, "type", "byte"), new Column(this, "host", "text"), new Column(this, "time", "long"), new Column(this, "mark", "byte"), new Column(this, "hostIndex", "integer") });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
