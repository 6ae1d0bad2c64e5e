/*
 * Declares the "protectedSms" table: an id column flagged true, true, then the package, phone
 * number, message text, time as long, an integer price and a byte mark. The constant names differ
 * from the columns: unreadColName is "mark", valueColname is "price" and smsContentColName is
 * "message". insertColName omits id.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

public class ProtectedMessageSheet
  extends Sheet
{
  public static final String dateColName = "time";
  public static final String[] allColName = { "id", "pkg", "number", "message", "time", "price", "mark" };
  public static final String unreadColName = "mark";
  public static final String idColName = "id";
  public static final String[] insertColName = { "pkg", "number", "message", "time", "price", "mark" };
  public static final String name = "protectedSms";
  public static final String packageNameColName = "pkg";
  public static final String phoneNumberColName = "number";
  public static final String smsContentColName = "message";
  public static final String valueColname = "price";
  
  public ProtectedMessageSheet()
  {
    super("protectedSms");
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "pkg", "text"), new Column(this, "number", "text"), new Column(this, "message", "text"), new Column(this, "time", "long"), new Column(this, "price", "integer"), new Column(this, "mark", "byte") });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
