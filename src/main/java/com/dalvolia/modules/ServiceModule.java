package com.dalvolia.modules;

/**
 * LocalService 的功能模块
 */
public abstract class ServiceModule {
	// 所属服务
	LocalService service = null;

	// 服务设置 service 后调用
	public void start() {
	}
}
