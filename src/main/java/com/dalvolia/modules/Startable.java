package com.dalvolia.modules;

public abstract interface Startable {
	abstract void setupTitleBar2();
}
