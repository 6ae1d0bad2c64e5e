package com.dalvolia.acts;

import android.content.Intent;
import android.view.View;

import com.dalvolia.acts.protectors.UserLoginActy;

/**
 * 标题栏右侧的登录按钮: 打开登录界面.
 */
final class TitleLoginClickListener implements View.OnClickListener
{
	final MultiActivity activity;

	TitleLoginClickListener(MultiActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.startActivity(new Intent(activity, UserLoginActy.class));
	}
}
