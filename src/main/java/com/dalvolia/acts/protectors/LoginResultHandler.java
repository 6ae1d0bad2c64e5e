/*
 * Applies a login result code on the handler's thread after restoring the activity's content view.
 * Code 10 marks the session logged out. Code 9 stores the trimmed account and password, marks the
 * session logged in and closes the screen. Code 12 reports a network error.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.modules.AccountManager;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.SettingCache;
import com.dalvolia.util.DebugLog;

/** 登陆结果处理者 */
final class LoginResultHandler extends Handler {
	
    final UserLoginActy activity;
	LoginResultHandler(UserLoginActy act) { activity = act; }
    
	@Override
	public final void handleMessage(Message msg) {
		DebugLog.logDebug("handleMessage....");
		activity.setContentView(activity.contentView);
		// Both the failure and the success branch write the new status to AccountManager, to
		// AppCenterSettings and to the APPCENT_LOGIN_STATUS setting, so all three agree.
		if (msg.arg1 == 10) {// login failed
			activity.loggingIn = false;
			DebugLog.logDebug("show fail");
			Toast.makeText(activity.context, activity.getString(R.string.accountorpwderror), 2000).show();
			AccountManager.setLoggedIn(false);
			AppCenterSettings.loginStatus = false;
			SettingCache.getInstance(activity.context).putBoolean("APPCENT_LOGIN_STATUS", AppCenterSettings.loginStatus);
		} else if (msg.arg1 == 9) {// login successful
			activity.loggingIn = false;
			Toast.makeText(activity.context, activity.getString(R.string.loginsuccessful), 2000).show();
			AccountManager.setUserAccount(activity.accountInput.getText().toString().trim());
			AccountManager.setUserPassword(activity.pwdInput.getText().toString().trim());
			AccountManager.setLoggedIn(true);
			AppCenterSettings.loginStatus = true;
            SettingCache.getInstance(activity.context).putBoolean("APPCENT_LOGIN_STATUS", AppCenterSettings.loginStatus);
            activity.finish();
		} else if (msg.arg1 == 12) {// alt network error
			activity.loggingIn = false;
			Toast.makeText(activity.context, activity.getString(R.string.netexception), 2000).show();
		}
		// Codes other than 9, 10 and 12 only restore the content view and leave loggingIn
		// unchanged.
		super.handleMessage(msg);
	}
}
