/*
 * Describes one table as a name and an ordered list of Column definitions, and turns it into SQL.
 * create issues CREATE TABLE for a new database; upgradeTable checks an existing table against the
 * definition and, when a defined column is missing, reads the old rows, drops and recreates the
 * table, and writes each row back through Column.toSqlLiteral.
 */
package com.dalvolia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.util.DebugLog;

import java.util.Vector;

public class Sheet {
	/**
	 * Column objects in definition order; that order fixes the column order in CREATE TABLE and in
	 * the copy-back inserts.
	 */
	public Vector fields = null;
	public String strTableName = null;
	public String primaryKeyName = null;
	
	public Sheet( String strTableName )
	{
		this.strTableName = strTableName;
		this.fields = new Vector();
	}
	
	/**
	 * Builds the same statement as create, but being private it is the version upgradeTable uses
	 * even if a subclass overrides create.
	 */
	private void createTable( SQLiteDatabase db )
	{
		if( strTableName == null || strTableName.length() <= 0 )
		{
			return;
		}
		
		StringBuffer sbSQL = new StringBuffer(" create table ");
		sbSQL.append(strTableName );
		
		DebugLog.logDebugWithTag("test" , "create table =" + strTableName );
		sbSQL.append( " ( ");
		
		for( int i = 0 ; i < fields.size() ; i ++ )
		{
			if( i != 0 )
			{
				sbSQL.append(",");
			}
			
			// A Column("id","integer",true,true) gives "id integer PRIMARY KEY AUTOINCREMENT"; a
			// plain "name text" column gets two trailing spaces, which SQLite accepts.
			sbSQL.append( String.format(
				"%s %s %s %s" , 
				((Column)fields.get(i)).name , 
				((Column)fields.get(i)).type , 
				(((Column)fields.get(i)).primaryKey ? "PRIMARY KEY" : ""),
				(((Column)fields.get(i)).autoIncrement ? "AUTOINCREMENT" : "")
			) );
		}
		
		sbSQL.append(" ); ");
		
		DebugLog.logDebugWithTag("test" , "create table " + sbSQL.toString() );
		
		db.execSQL( sbSQL.toString() );		
	}		
	
	public void create( SQLiteDatabase db )
	{
		if( strTableName == null || strTableName.length() <= 0 )
		{
			return;
		}
		
		StringBuffer sbSQL = new StringBuffer(" create table ");
		sbSQL.append(strTableName );
		
		DebugLog.logDebugWithTag("test" , "create table =" + strTableName );
		sbSQL.append( " ( ");
		
		for( int i = 0 ; i < fields.size() ; i ++ )
		{
			if( i != 0 )
			{
				sbSQL.append(",");
			}
			
			sbSQL.append( String.format(
				"%s %s %s %s" , 
				((Column)fields.get(i)).name , 
				((Column)fields.get(i)).type , 
				(((Column)fields.get(i)).primaryKey ? "PRIMARY KEY" : ""),
				(((Column)fields.get(i)).autoIncrement ? "AUTOINCREMENT" : "")
			) );
		}
		
		sbSQL.append(" ); ");
		
		DebugLog.logDebugWithTag("test" , "create table " + sbSQL.toString() );
		
		db.execSQL( sbSQL.toString() );		
	}					
	
	public final void addColumns( Column[] columns )
	{
		if( fields == null )
		{
			fields = new Vector();
		}
		
		for( int i = 0 ; i < columns.length ; i ++ )
		{
			fields.add( columns[i] );
		}
	}
	
	public final void upgradeTable(SQLiteDatabase db)
	{
		Cursor cursor = null;

		try
		{
			// A failed select, as when the table does not exist, leaves cursor null and leads to
			// create below.
			cursor = db.rawQuery( "select * from " + strTableName , null );
		}
		catch( Exception ex )
		{
			DebugLog.logException(ex);
			cursor = null;
		}
		
		if( cursor != null )
		{
			boolean needDrop = false; 
			// A rebuild happens only when a defined column is absent from the old table; extra old
			// columns alone leave the table untouched.
			for( int i = 0 ; i < fields.size() ; i ++ )
			{				
				
				if( cursor.getColumnIndex( ((Column)(fields.get(i))).name ) < 0 )
				{
					needDrop = true;
					break;
				}
			}
			
			//数据库还是新的，不要升级
			if( !needDrop )
			{
				cursor.close();
				return;
			}
			
			// getCount reads the old rows into the cursor before the drop (a cursor not yet read
			// would query the new, empty table); rows are copied back one insert at a time.
			cursor.getCount();
			db.execSQL( " DROP TABLE IF EXISTS  " + strTableName );
			
			createTable( db );				
			
			// Old columns matching a defined name keep their values; defined columns missing from
			// the old table get '' for text or 0 otherwise.
			if( cursor.getCount() > 0 )
			{
				cursor.moveToFirst();
				do
				{
					StringBuffer sbSQL = new StringBuffer( "insert into " );
					sbSQL.append( strTableName ).append( "(");
					for( int i = 0 ; i < fields.size() ; i ++ )
					{
						sbSQL.append( ((Column)(fields.get(i))).name );
						if( i < fields.size() - 1 )
						{
							sbSQL.append(",");
						}
					}				
					sbSQL.append(") values(");
					for( int i = 0 ; i < fields.size() ; i ++ )
					{						
						sbSQL.append( ((Column)(fields.get(i))).toSqlLiteral(cursor) );
						if( i < fields.size() - 1 )
						{
							sbSQL.append(",");
						}
					}
					sbSQL.append(")");
					db.execSQL( sbSQL.toString() );
				}while( cursor.moveToNext() );
			}
			
			cursor.close();
		}			
		else
		{
			this.create(db);
		}
	}
}
