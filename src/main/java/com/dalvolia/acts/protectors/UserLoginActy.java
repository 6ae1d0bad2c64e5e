/*
 * Login screen that checks the account and password fields, then posts them asynchronously to the
 * login service with LoginDataCallback and shows a waiting view while the request is out.
 * loggingIn blocks further submissions once a request starts, and LoginResultHandler receives the
 * outcome, including arg1 12 when posting throws. The register button opens RegActy and closes
 * this screen. The checkbox switches the password field between masked and visible text.
 */
package com.dalvolia.acts.protectors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.modules.HttpUtil;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;

import java.io.IOException;
import java.util.HashMap;

public class UserLoginActy extends SingleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    EditText pwdInput = null;
    EditText accountInput = null;
    Button registerButton = null;
    Button loginButton = null;
    Context context = null;
    CheckBox showPasswordBox = null;

    View contentView;

    View waitingView = null;
    /**
     * Set before the request is posted; nothing in this class clears it, so later taps on login do
     * nothing unless other code resets it.
     */
    boolean loggingIn = false;

    Handler resultHandler = new LoginResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.userlogin, null);
        setContentView(contentView);
        showPasswordBox = (CheckBox) findViewById(R.id.showpwd);
        showPasswordBox.setOnCheckedChangeListener(this);
        context = this;
        accountInput = (EditText) findViewById(R.id.account);
        pwdInput = (EditText) findViewById(R.id.pwd);
        registerButton = (Button) findViewById(R.id.reg);
        loginButton = (Button) findViewById(R.id.login);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        showPasswordBox.setChecked(false);
        accountInput.requestFocus();
    }

    @Override
    public void onClick(View src) {
        // The returned module is not used here.
        LocalService.getModule(ModuleId.MOD_DATAUPLOAD);
        if (src == registerButton) {
            startActivity(new Intent(this, RegActy.class));
            finish();
        } else if (src == loginButton) {
            if (!loggingIn) {

                // Checks run in order: empty account, account under 6 characters after trimming,
                // empty password; the first failure shows a toast and returns. For example " abc "
                // trims to 3 characters and gets inputcorrectaccount.
                if (accountInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(context,
                            getString(R.string.accountisnull), 2000).show();
                    return;
                }
                if (accountInput.getText().toString().trim().length() < 6) {
                    Toast.makeText(context,
                            getString(R.string.inputcorrectaccount), 2000).show();
                    return;
                }
                if (pwdInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(context,
                            getString(R.string.pwdisnull), 2000).show();
                    return;
                } else {
                    loggingIn = true;
                    // Becomes "1" only when posting throws; the waiting view is then skipped
                    // because the handler has already been sent code 12.
                    String error = "0";

                    HashMap<String, String> parameter = new HashMap<String, String>();
                    parameter.put("method", "login");
                    parameter.put("customName", accountInput.getText().toString().trim());
                    parameter.put("customLoginPwd", pwdInput.getText().toString().trim());
                    parameter.put("customAgent", "mobile");
                    try {
                        HttpUtil.postAsync("https://www.appvendor.example/xcloud/UserLogin", parameter, new LoginDataCallback(this));
                    } catch (Exception e) {
                        Message msg = this.resultHandler.obtainMessage();
                        // 12 is the code LoginResultHandler receives when the request could not be
                        // started.
                        msg.arg1 = 12;
                        this.resultHandler.sendMessage(msg);
                        error = "1";
                        if (DebugLog.debugEnabled) {
                            e.printStackTrace();
                        }
                    }

                    if (!error.equals("1")) {
                        // The waiting view is inflated on the first attempt and kept for reuse on
                        // later ones; addContentView places it over the existing content at full
                        // size.
                        if (waitingView == null) {

                            waitingView = (RelativeLayout) getLayoutInflater()
                                    .inflate(R.layout.waitingview, null);
                            this.addContentView(waitingView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));

                        } else {

                            this.addContentView(waitingView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            // Both branches keep TYPE_CLASS_TEXT and change only the variation, visible password
            // versus masked password.
            pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Selection.setSelection(pwdInput.getText(), pwdInput.getText().length()); // 设置光标的位置到文字的最后面
    }
}
