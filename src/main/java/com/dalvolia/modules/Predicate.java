package com.dalvolia.modules;

/**
 * MessageDispatcher 的事件回调, data 为包名
 */
public interface Predicate {
	/**
	 * Called on the main thread; MessageDispatcher ignores the result.
	 */
	boolean accept(EventType type, Object data);
}
