package com.dalvolia.db.sheet;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

/**
 * Schema of "telephoneHistory", the call rows of TelephoneHistoryRecord: "protectedSms" without
 * message and price.
 */
public class ProtectedTelephoneHistorySheet
  extends Sheet
{
  public ProtectedTelephoneHistorySheet()
  {
    // Same table name as the full call history schema; only these five columns are declared here.
    super("telephoneHistory");
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "pkg", "text"), new Column(this, "number", "text"), new Column(this, "time", "long"), new Column(this, "mark", "byte") });
  }
}
