package com.dalvolia.modules;

/**
 * 一次权限判定, 由 RecordWriter 写入历史并通知
 */
public final class RecordRequest {
	final String pkg;
	final int permission;
	final boolean allow;
	final String[] args;
	final String title;

	/**
	 * args is stored as given, not copied.
	 */
	public RecordRequest(String pkg, int permission, boolean allow, String[] args, String title) {
		this.pkg = pkg;
		this.permission = permission;
		this.allow = allow;
		this.args = args;
		this.title = title;
	}
}
