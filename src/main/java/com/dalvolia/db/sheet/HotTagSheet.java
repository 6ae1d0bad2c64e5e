/*
 * Declares the single-column "hottag" table of text words. Its layout matches the history table,
 * with both column flags false and no extra create steps.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

public class HotTagSheet
  extends Sheet
{
  public static final String[] allColName = { "word" };
  public static final String name = "hottag";
  public static final String wordColName = "word";
  
  public HotTagSheet()
  {
    super("hottag");
    addColumns(new Column[] { new Column(this, "word", "text", false, false) });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
