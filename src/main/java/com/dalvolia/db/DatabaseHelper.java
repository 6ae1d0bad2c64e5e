package com.dalvolia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvolia.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private DBManager manager = null;
	File dbFile = null;
	Context context = null;
	
	public DatabaseHelper(Context context, DBManager manager ) {
		super(context, manager.getDbName(), null, manager.getVersion());
		this.dbFile = context.getDatabasePath(manager.getDbName());
		this.context = context;
		this.manager = manager;
	}
		
	@Override
	public final void onCreate(SQLiteDatabase db) {
		this.manager.onCreate(db);
	}	
	
	/**
	 * Copies the database file to "old_<name>" before upgrading and deletes the copy only after
	 * onUpgrade returns; if anything throws, the copy remains beside the database, and the error
	 * goes on to the open, which keeps the old version so that the upgrade runs again.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try
		{
			FileInputStream fileInput = new FileInputStream(dbFile);
			File newFile = new File(dbFile.getParent() , "old_" + dbFile.getName() );
			FileOutputStream fileOutput= new FileOutputStream(newFile);
			
			byte[] buffer = new byte[1024];
			
			while( true )
			{
					int realRead = fileInput.read(buffer);
					// read returns -1 at end of file, which ends the copy loop.
					if( realRead <= 0 )
					{
							break;
					}
					
					fileOutput.write(buffer , 0 , realRead );
			}
			
			fileInput.close();
			fileOutput.close();
			
			this.manager.onUpgrade(db);
					
			newFile.delete();
		}
		catch( Exception ex )
		{
			DebugLog.logException(ex);
			throw new RuntimeException(ex);
		}
	}
}
