package com.dalvolia.acts;

import android.content.Intent;
import android.view.View;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.UserLoginActy;
import com.dalvolia.modules.AccountManager;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.SettingCache;

/**
 * 标题栏右侧的登录按钮: 未登录时打开登录界面, 已登录时 (按钮为"退出登录") 退出登录.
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
		if (AppCenterSettings.loginStatus)
		{
			// 退出登录: 清除登录状态, 与登录失败时相同
			AccountManager.setLoggedIn(false);
			AppCenterSettings.loginStatus = false;
			// Saving the flag under APPCENT_LOGIN_STATUS keeps the logged-out state after a
			// restart.
			SettingCache.getInstance(activity).putBoolean("APPCENT_LOGIN_STATUS", AppCenterSettings.loginStatus);
			// The button goes back to the login label, so the next click opens the login screen.
			activity.setTitleButtonText(activity.getString(R.string.userlogin));
			// Returning here keeps a logout click from also opening the login screen.
			return;
		}
		activity.startActivity(new Intent(activity, UserLoginActy.class));
	}
}
