/*
 * Pairs a permission type with a stored on/off state and a separate checked flag used for
 * selection; items sort by the type's priority.
 */
package com.dalvolia.acts.protectors;

public final class PermissionItem implements Comparable {
	
	public PermissionType permission;
	short state;
	boolean checked = false;
	
	public PermissionItem(PermissionType permission, short state){
		this.permission = permission;
		this.state = state;
	}
	
	public final PermissionType getPermission(){
		return this.permission;
	}
	
	// state is 1 when the permission is on, 0 when it is off
	public final void setState(boolean on){
		this.state = (short)(on?1:0);
	}
	
	public final boolean isOn(){
		return (this.state == 1);
	}
	
	public final boolean isChecked(){
		return this.checked;
	}
	
	/**
	 * Sorts ascending by priority: priorities 2 and 5 give 2 - 5 = -3, so the item with priority 2
	 * comes first.
	 */
	public final int compareTo(Object other){
		PermissionItem item = (PermissionItem)other;
		return this.permission.priority - item.permission.priority;
	}
	
	public final void toggle(){
		this.checked = !(this.checked);
	}
	
	public final void reset(){
		this.checked = false;
	}

}
