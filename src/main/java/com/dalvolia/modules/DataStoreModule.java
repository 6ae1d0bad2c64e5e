/*
 * start() opens a DBManager on the fixed file name and the module's service; until start() runs,
 * getDatabase() returns null instead of an adapter.
 */
package com.dalvolia.modules;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBManager;

/**
 * 系统数据库模块
 */
public class DataStoreModule extends ServiceModule {
	// 数据库管理
	DBManager database = null;
	// 数据库名称
	String dbName = "privacysec.db";

	@Override
	public final void start() {
		 database = new com.dalvolia.db.DBManager(dbName, service);
	}
	
	public final DBAdapter getDatabase(){
		return database==null?null:database.getAdapter();
	}
	
}
