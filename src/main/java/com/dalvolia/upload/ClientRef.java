/*
 * Holds a final reference to a WashClient, and each WashClient creates one that points back at
 * itself.
 */
package com.dalvolia.upload;

public final class ClientRef {

	final WashClient client;

	public ClientRef(final WashClient set_client) {
		client = set_client;
	}
}
