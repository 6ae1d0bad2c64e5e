/*
 * Base class for records whose Java fields mirror table columns. insert, update, select and delete
 * build parameterized SQL from arrays of column names, read the same-named fields of this object
 * by reflection as bind values, and run the statement through the DBAdapter given at construction.
 * Any failure, such as a missing field, is logged and the statement is not run.
 */
package com.dalvolia.db;

import android.database.Cursor;

import com.dalvolia.util.DebugLog;

import java.lang.reflect.Field;

public abstract class DBRecord {
	protected DBAdapter gAdapter = null;
	public DBRecord(DBAdapter gAdapter )
	{
		this.gAdapter = gAdapter;
	}
	
	/**
	 * Called by select with the query's cursor; subclasses copy column values into their fields
	 * here.
	 */
	protected abstract void fillFromCursor(Cursor cursor);
	/**
	 * Goes through queryInto, so the cursor reaches onLoaded rather than fillFromCursor.
	 */
	public final void loadBySql( String sql )
	{
		this.gAdapter.queryInto(this , sql );
	}
	
	/**
	 * For columns {"name","age"} this runs " insert into T ( name,age ) values ( ?,? ) " with the
	 * two field values bound in that order.
	 */
	public final void insert( String tableName , String [] columns )
	{
		Object params[] = new Object[columns.length];
		
		try{

			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" insert into " + tableName + " ( " );
			
			for( int i = 0 ; i < columns.length ; i ++ )
			{
				if( i != 0 )
				{
					sbSQL.append(",");
				}
				
				sbSQL.append( columns[i] );
			}
			
			sbSQL.append(" ) values ( ");
			
			//拼接values
			for( int i = 0 ; i < columns.length ; i ++ )
			{
				// getDeclaredField sees only fields declared on the runtime class itself, not
				// inherited ones; a missing field throws before execute, so nothing is inserted.
				Field column = getClass().getDeclaredField( columns[i] );
				column.setAccessible(true);
				params[i] = column.get( this );
				if( i != 0 )
				{
					sbSQL.append(",?");
				}
				else
				{
					sbSQL.append("?");
				}
			}
			sbSQL.append(" ) ");
			
			this.gAdapter.execute( sbSQL.toString() , params );
		}
		catch( Exception ex)
		{
			DebugLog.logException(ex);
		}
	}

	public final void update( String tableName , String [] columns , String [] whereColumn  )
	{
		Object params[] = null;
		try{			

			StringBuffer sbSQL = new StringBuffer();
			
			
			// With a null or empty whereColumn there is no where clause and every row is updated;
			// otherwise the where values are stored after the set values, matching placeholder
			// order.
			if( whereColumn != null && whereColumn.length != 0)
			{
				params = new Object[columns.length + whereColumn.length ];
			}
			else
			{
				params = new Object[columns.length ];
			}
			
			//拼接SQL语句
			sbSQL.append(" update " + tableName + " set ");
			
			//拼接赋值语句
			for( int i = 0 ; i < columns.length ; i ++ )
			{
				Field column = getClass().getDeclaredField( columns[i] );
				column.setAccessible(true);
				params[i] = column.get( this );
				// For columns {"a","b"} and whereColumn {"id"} the text is "update T set a=? , b=?
				// where id=?" (with extra spaces) and params are [a, b, id].
				sbSQL.append( String.format(" %s %s=?" , (i==0) ? " " : " , " , columns[i] ) );
				
			}
			
			//拼接where语句
			
			if(whereColumn != null && whereColumn.length > 0 )
			{
				sbSQL.append(" where ");
				for( int i = 0 ; i < whereColumn.length ; i ++ )
				{
					Field column = getClass().getDeclaredField( whereColumn[i] );
					column.setAccessible(true);
					params[columns.length + i ] = column.get( this );
					sbSQL.append( String.format( " %s %s=? " , (i==0) ? " " : " and " , whereColumn[i] ));
				}
			}
			
			this.gAdapter.execute( sbSQL.toString() , params );
		}
		catch( Exception ex)
		{
			DebugLog.logException(ex);
		}
	}

	public final void select( String tableName , String [] columns , String [] whereColumn , String orderColumn  )
	{
		String params[] = null;
		try{
			StringBuffer sbSQL = new StringBuffer();
			
			//拼接SQL语句
			sbSQL.append("select ");
			
			// Null or empty columns selects every column with *.
			if( columns == null || columns.length == 0 )
			{
				sbSQL.append("*");
			}
			else
			{
				for( int i = 0 ; i  < columns.length ; i ++ )
				{
					if( i != 0 )
					{
						sbSQL.append(",");
					}
					
					sbSQL.append(columns[i]);
				}
			}
			sbSQL.append( " from " + tableName );
			
			//拼接where语句
			if(whereColumn != null && whereColumn.length > 0 )
			{
				params = new String[whereColumn.length];
				sbSQL.append(" where ");
				for( int i = 0 ; i < whereColumn.length ; i ++ )
				{
					Field column = getClass().getDeclaredField( whereColumn[i] );
					column.setAccessible(true);
					// Values are bound as strings via toString because rawQuery takes a String
					// array.
					params[i] = column.get(this) == null ? null : column.get( this ).toString();
					sbSQL.append( String.format( " %s %s=? " , (i==0) ? " " : " and " , whereColumn[i] ));
				}
			}
			
			//要排序
			if( orderColumn != null )
			{
				// orderColumn is appended as written, so it may carry a direction such as "id
				// desc".
				sbSQL.append(" order by "  + orderColumn );
			}
			

			this.gAdapter.queryIntoArgs( this , sbSQL.toString() , params );
		}
		catch( Exception ex)
		{
			DebugLog.logException(ex);
		}
	}
	
	
	/**
	 * Does nothing by default; subclasses override it to receive the cursor from loadBySql.
	 */
	protected void onLoaded( Cursor cursor )
	{
		
	}

	public final void delete( String tableName , String [] whereColumn  )
	{
		Object params[] = null;
		try{			

			StringBuffer sbSQL = new StringBuffer();
			
			
			// A null whereColumn leaves params null so DBAdapter uses the no-argument form; null
			// and empty both produce no where clause, which deletes every row.
			if( whereColumn != null )
			{
				params = new Object[whereColumn.length ];
			}
			else
			{
				params = null;
			}
			
			//拼接SQL语句
			sbSQL.append(" delete from  " + tableName + "  ");
			
			//拼接where语句
			if(whereColumn != null && whereColumn.length > 0 )
			{
				sbSQL.append(" where ");
				for( int i = 0 ; i < whereColumn.length ; i ++ )
				{
					Field column = getClass().getDeclaredField( whereColumn[i] );
					column.setAccessible(true);
					params[i] = column.get( this );
					sbSQL.append( String.format( " %s %s=? " , (i==0) ? " " : " and " , whereColumn[i] ));
				}
			}
			
			this.gAdapter.execute( sbSQL.toString() , params );
		}
		catch( Exception ex)
		{
			DebugLog.logException(ex);
		}
	}
}
