/*
 * Applies a registration result code on the handler's thread after restoring the activity's
 * content view, then clears submitting whatever the code. Codes 1 and 11 update the account hint
 * and the check icon, and codes 2, 3 and 12 show toasts. Code 7 opens the success screen and
 * stores the trimmed credentials. It also records the login in AccountManager, AppCenterSettings
 * and the APPCENT_LOGIN_STATUS setting, then closes the screen.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.modules.AccountManager;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.SettingCache;

/** 注册结果处理者 */
final class RegisterResultHandler extends Handler {
	final RegActy activity;
	RegisterResultHandler(RegActy act) { activity = act; }
	@Override
	public final void handleMessage(Message msg) {
		activity.setContentView(activity.contentView);
		if (msg.arg1 == 1) {// alt account
			activity.accountTipView.setText(activity.getString(R.string.accountexist));
			activity.accountTipView.setTextColor(0xFFFF0000);
			activity.accountTipView.setVisibility(View.VISIBLE);
			activity.checkIcon.setImageResource(R.drawable.safelevel_danger);
			activity.checkIcon.setVisibility(View.VISIBLE);
		} else if (msg.arg1 == 11) {
		    activity.accountTipView.setVisibility(View.GONE);
    	    activity.checkIcon.setImageResource(R.drawable.ico_choose);
    	    activity.checkIcon.setVisibility(View.VISIBLE);
		} else if (msg.arg1 == 2) {// alt mobile
			Toast.makeText(activity.context, activity.getString(R.string.mobileexist), 2000).show();
		} else if (msg.arg1 == 3) {// alt email
			Toast.makeText(activity.context, activity.getString(R.string.emailexist), 2000).show();
		} else if (msg.arg1 == 7) {// succeful
			Toast.makeText(activity.context, activity.getString(R.string.regsuccessful), 2000).show();
			// The success screen is started before the credentials are saved and before finish, so
			// this screen closes behind it.
			Intent intent = new Intent(activity, RegSuccessfulActy.class);
			activity.startActivity(intent);
			// save account  && password
			AccountManager.setUserAccount(activity.accountInput.getText().toString().trim());
			AccountManager.setUserPassword(activity.passwordInput.getText().toString().trim());
			AccountManager.setLoggedIn(true);
			// set login status
			AppCenterSettings.loginStatus = true;
			SettingCache.getInstance(activity.context).putBoolean("APPCENT_LOGIN_STATUS", AppCenterSettings.loginStatus);
			activity.finish();
		} else if (msg.arg1 == 12) {// alt network error
			Toast.makeText(activity.context, activity.getString(R.string.netexception), 2000).show();
		}
		// Reset for every code, including unrecognized ones, so another submit is possible unless
		// the screen has finished.
		activity.submitting = false;
		super.handleMessage(msg);
	}
}
