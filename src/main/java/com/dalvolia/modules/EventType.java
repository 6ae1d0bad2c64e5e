package com.dalvolia.modules;

/**
 * 应用安装/卸载事件
 */
public enum EventType {
	/**
	 * install comes from ACTION_PACKAGE_ADDED; every other package broadcast maps to unInstall.
	 */
	install, unInstall
}
