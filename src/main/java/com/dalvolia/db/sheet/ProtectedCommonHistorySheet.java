/*
 * Declares the table stored as "commmonHistory", spelled with three m's; code must use the name
 * constant, or this exact spelling, to reach it. Its columns are an id column flagged true, true,
 * then pkg, time as long, and integer cnt, type and allowcnt. insertColName omits id.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

public class ProtectedCommonHistorySheet
  extends Sheet
{
  public static final String allowcntColName = "allowcnt";
  public static final String dateColName = "time";
  public static final String[] allColName = { "id", "pkg", "time", "cnt", "type", "allowcnt" };
  public static final String cntColName = "cnt";
  public static final String idColName = "id";
  public static final String[] insertColName = { "pkg", "time", "cnt", "type", "allowcnt" };
  public static final String name = "commmonHistory";
  public static final String packageNameColName = "pkg";
  public static final String typeColName = "type";
  
  public ProtectedCommonHistorySheet()
  {
    super("commmonHistory");
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "pkg", "text"), new Column(this, "time", "long"), new Column(this, "cnt", "integer"), new Column(this, "type", "integer"), new Column(this, "allowcnt", "integer") });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
