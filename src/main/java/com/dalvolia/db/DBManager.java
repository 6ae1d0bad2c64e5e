/*
 * Owns one writable SQLite database and the registry of table definitions. The constructor
 * registers each Sheet by table name, then opens the database through DatabaseHelper, which calls
 * back onCreate for a new file or onUpgrade when the stored version is below getVersion. Queries
 * and statements from DBAdapter go straight to that database, and onCreate and onUpgrade walk
 * every registered sheet.
 */
package com.dalvolia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;
import com.dalvolia.db.sheet.DownLoadInfoSheet;
import com.dalvolia.db.sheet.HistorySheet;
import com.dalvolia.db.sheet.HotTagSheet;
import com.dalvolia.db.sheet.NameCacheSheet;
import com.dalvolia.db.sheet.NotifyMsgSheet;
import com.dalvolia.db.sheet.ProtectAppSheet;
import com.dalvolia.db.sheet.ProtectSheet;
import com.dalvolia.db.sheet.ProtectedCommonHistorySheet;
import com.dalvolia.db.sheet.ProtectedMessageSheet;
import com.dalvolia.db.sheet.ProtectedNetworkHistorySheet;
import com.dalvolia.db.sheet.ProtectedTelephoneHistorySheet;
import com.dalvolia.db.sheet.UpdateAppSheet;
import com.dalvolia.modules.LocalService;

import java.util.HashMap;
import java.util.Iterator;

public final class DBManager {
	private int version = 1;	
	/**
	 * Maps table name to Sheet; a second sheet with the same name would replace the first, and
	 * HashMap iteration order is unspecified, so tables are created in no fixed order.
	 */
	private HashMap  sheets = null;
	private String dbName = null;
	private DatabaseHelper helper = null;	
	private Context context = null;
	private SQLiteDatabase database = null;
	
	DBAdapter adapter = null;

	public DBManager( String dbName , Context context )
	{
		this.sheets = new HashMap();
		this.addSheet(new ProtectSheet());
		this.addSheet(new ProtectedMessageSheet());
		this.addSheet(new ProtectedTelephoneHistorySheet());
		this.addSheet(new ProtectedNetworkHistorySheet());
		this.addSheet(new ProtectedCommonHistorySheet());
		this.addSheet(new NameCacheSheet());
		this.addSheet(new DownLoadInfoSheet());
		this.addSheet(new ProtectAppSheet());
		this.addSheet(new HistorySheet());
		this.addSheet(new HotTagSheet());
		this.addSheet(new NotifyMsgSheet());
		this.addSheet(new UpdateAppSheet());

		this.dbName = dbName;

		this.context = context;
		this.adapter = new DBAdapter(this);

		// helper is still null on this path, so a new helper is always built here.
		if( this.helper == null )
		{
			this.helper = new DatabaseHelper(this.context , this);
		}

		// Opening the database is what triggers onCreate or onUpgrade, so the sheets and dbName
		// must already be set before this call.
		this.database = helper.getWritableDatabase();
	}

	public final Cursor rawQuery(  String sql , String[] params  )
	{
		return this.database.rawQuery( sql, params );
	}	
	
	private void addSheet(Sheet sheet)
	{
		this.sheets.put( sheet.strTableName , sheet );
	}

	public final String getDbName()
	{
		return this.dbName;
	}

	/**
	 * A null array goes to the one-argument execSQL, since the two-argument form does not accept
	 * null bind arguments.
	 */
	public final void execSQL( String sql , Object[] params )
	{
		DebugLog.logDebugWithTag("test" , "exeSQL=" + sql );
		if( params == null )
		{	
			this.database.execSQL(sql);
		}
		else
		{
			this.database.execSQL(sql, params);
		}
	}
	
	public final boolean onCreate(SQLiteDatabase db)
	{
		Context context = LocalService.instance;
		if(context != null)
		{
			Toast.makeText(context, context.getString(R.string.app_database_create_tip), Toast.LENGTH_SHORT).show();
		}
		
		// A sheet whose create throws is logged and skipped, so the other tables are still
		// created; the method returns true either way.
		Iterator iter = this.sheets.keySet().iterator();
		while( iter.hasNext() )
		{
			Object key = iter.next();
			Sheet sheet = (Sheet)this.sheets.get(key);
			try
			{
				sheet.create(db);
			}
			catch( Exception ex )
			{
				DebugLog.logException(ex);
			}
		}
		
		return true;
	}
	
	/**
	 * Passed to SQLiteOpenHelper; raising it makes existing databases run onUpgrade on their next
	 * open.
	 */
	public final int getVersion()
	{
		return this.version;
	}
	
	//升级
	public final boolean onUpgrade(SQLiteDatabase db)
	{
		Context context = LocalService.instance;
		if(context != null)
		{
			Toast.makeText(context, context.getString(R.string.app_database_upgrade_tip), Toast.LENGTH_SHORT).show();
		}

		
		// Each sheet compares itself with the existing table and rebuilds only if needed; one
		// failing sheet is logged without stopping the rest.
		Iterator iter = this.sheets.keySet().iterator();
		while( iter.hasNext() )
		{
			Object key = iter.next();
			Sheet sheet = (Sheet)this.sheets.get(key);
			try
			{
				sheet.upgradeTable(db);
			}
			catch( Exception ex )
			{
				DebugLog.logException(ex);
			}
		}
		
		return true;		
	}
	
	public final DBAdapter getAdapter()
	{
		return this.adapter;
	}	
}
