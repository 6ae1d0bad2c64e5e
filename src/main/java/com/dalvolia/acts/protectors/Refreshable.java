/*
 * Declares one no-argument refresh callback for implementing classes to supply.
 */
package com.dalvolia.acts.protectors;

public interface Refreshable {

	/**
	 * 刷新
	 */
	public void refresh();
}
