package com.dalvolia.util;

/**
 * Text callback
 * When an operation with handler completes, this interface can be used to 
 * do further work.
 */
public interface ResultCallback {
	
	/**
	 * Called on the handler's thread; obj may be null when the fetch or parse failed.
	 */
	public void onResult(Object obj);

}
