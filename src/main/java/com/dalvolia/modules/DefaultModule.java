package com.dalvolia.modules;

/**
 * 系统功能默认模块
 */
public class DefaultModule extends ServiceModule {
}
