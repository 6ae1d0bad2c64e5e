/*
 * Passes a DBRecord's SQL to DBManager: queries hand the resulting Cursor to the record, and
 * execute runs statements with optional bound parameters.
 */
package com.dalvolia.db;

import android.database.Cursor;

public final class DBAdapter {
	public DBManager manager = null;
	public DBAdapter( DBManager manager )
	{
		this.manager = manager;
	}
	
	/**
	 * The cursor reaches the record through onLoaded, not fillFromCursor; queryIntoArgs is the one
	 * that fills the record's fields.
	 */
	public final DBRecord queryInto( DBRecord record , String sql )
	{
		Cursor cursor = this.manager.rawQuery( sql , null );
		record.onLoaded(cursor);
		return record;
	}
	
	public final DBRecord queryIntoArgs( DBRecord record , String sql , String params[] )
	{
		Cursor cursor = this.manager.rawQuery( sql , params );
		record.fillFromCursor(cursor);
		return record;
	}	
	
	public final void execute( String sql , Object[] params  )
	{
		if( params == null )
		{
			this.manager.execSQL( sql , null );
		}
		else
		{
			this.manager.execSQL( sql , params );
		}
	}
}
