package com.dalvolia.acts;

import android.os.Process;

/**
 * 签名校验失败: 等提示显示后结束进程.
 */
final class SignatureErrorExitThread extends Thread
{
	final MarketApplication application;

	SignatureErrorExitThread(MarketApplication application)
	{
		this.application = application;
	}

	@Override
	public final void run()
	{
		try
		{
			// errsign 提示显示 2 秒
			Thread.sleep(2000L);
		}
		catch (InterruptedException e) {}
		// An interrupt cuts the wait short, but the process is still killed.
		Process.killProcess(Process.myPid());
	}
}
