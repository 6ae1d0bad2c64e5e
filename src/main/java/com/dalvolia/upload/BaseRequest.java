/*
 * Abstract base class with an empty public constructor and no other members.
 */
package com.dalvolia.upload;

public abstract class BaseRequest {
	public BaseRequest() {

	}
}
