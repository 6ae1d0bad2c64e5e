package com.dalvolia.modules;

/**
 * LocalService 的模块编号
 */
public enum ModuleId {
	/**
	 * Keys of LocalService's module table; one module per id.
	 */
	MOD_DATASTORE, MOD_MSGDISPATCH, MOD_DATAUPLOAD
}
