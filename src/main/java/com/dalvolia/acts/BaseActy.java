package com.dalvolia.acts;

import android.app.Activity;

/**
 * 所有界面的基类: SingleActivity 和 NoTitleBarActivity 的选项栏共用同样的点击监听
 */
public abstract class BaseActy extends Activity {

	/** 隐藏选项栏 */
	abstract void hideOptions();
}
