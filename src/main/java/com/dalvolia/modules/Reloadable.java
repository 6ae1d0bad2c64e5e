package com.dalvolia.modules;

public abstract interface Reloadable {
	abstract void reload();
}
