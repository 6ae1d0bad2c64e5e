package com.dalvolia.db;

import android.database.Cursor;

/**
 * One column definition; name must match the record field name used by DBRecord reflection.
 */
public final class Column {
	final Sheet table;
	protected String name = null;
	protected String type = null;
	boolean primaryKey = false;
	boolean autoIncrement = false;
	
	public Column( Sheet table , String name , String type )
	{
		this.table = table;
		this.name = name;
		this.type = type;
	}
	
	public Column( Sheet table, String name , String type , boolean primaryKey , boolean autoIncrement )
	{
		this( table , name , type );
		this.primaryKey = primaryKey;
		this.autoIncrement = autoIncrement;
	}
	
	public final String toSqlLiteral(Cursor cursor)
	{
		int index = cursor.getColumnIndex(this.name);
		if( index < 0 )
		{
			// Only type exactly "text" is quoted; every other type is copied as a long integer, so
			// fractional values would be truncated.
			return (("text".equals(this.type))?"''":"0");
		}
		else
		{
			// a null value stays null; single quotes inside text values are doubled so the literal
			// stays valid SQL
			return cursor.isNull(index)?"null":(("text".equals(this.type))?"'"+String.valueOf(cursor.getString(index)).replace("'", "''")+"'":Long.toString(cursor.getLong(index)));
		}
	}	
}
