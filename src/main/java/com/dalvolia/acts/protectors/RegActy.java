/*
 * Registration screen that checks each field when it loses focus and checks all fields again when
 * the register button is tapped. When every check passes, it posts a "reg" request through
 * HttpUtil.postAsync with this activity as the DataReceiver and shows a waiting overlay. receive
 * reads an int status from each reply and hands it to RegisterResultHandler as arg1. The same
 * handler gets the status of the checkaccount request sent from onFocusChange. The country comes
 * from SelectCountryActy and is sent as its index into CountryData.
 */
package com.dalvolia.acts.protectors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.modules.DataReceiver;
import com.dalvolia.modules.HttpUtil;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.CountryData;
import com.dalvolia.util.DebugLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegActy 
extends SingleActivity 
implements View.OnClickListener, View.OnFocusChangeListener, DataReceiver {

  Button countryButton;
  Button registerButton;
  View contentView;
  EditText accountInput;
  EditText passwordInput;
  EditText confirmInput;
  EditText emailInput;
  EditText mobileInput;
  ImageView checkIcon;
  TextView accountTipView;
  TextView emailErrorView;
  Context context;
  View waitingView;
  /**
   * Index into CountryData.names and CountryData.codes. It is changed only by a successful country
   * selection and is sent as customArea.
   */
  int countryIndex = 36;
  /**
   * While true, taps on the register button are ignored.
   */
  boolean submitting = false;
  
  /**
   * Receives the server status in arg1, whether from receive or from a failed post in onClick.
   */
  Handler resultHandler = new RegisterResultHandler(this);

  /**
   * Requires 11 digits: a leading 1, then 3 with any digit or one of the listed two-digit pairs,
   * then 8 more digits. For example, 13812345678 passes and 15512345678 fails.
   */
  private static boolean isValidMobile(String str){
	  DebugLog.logDebug("isMobileNO "+str);
	  Pattern pattern = Pattern.compile("^[1]([3][0-9]{1}|50|51|52|59|58|86|87|88|89)[0-9]{8}$");
	  Matcher matcher = pattern.matcher(str);
	  DebugLog.logDebug(matcher.matches()+"---");
	  return matcher.matches();
	 }
  /**
   * Compares trimmed values only when both fields are non-empty, so an empty field counts as a
   * match. A mismatch shows the mustsamepwd toast and returns false.
   */
  private boolean passwordsMatch () {
    if (passwordInput.getText().toString().trim().length() > 0 && confirmInput.getText().toString().trim().length() > 0) {
      if (!passwordInput.getText().toString().trim().equals(confirmInput.getText().toString().trim())) {
        Toast.makeText(this, getString(R.string.mustsamepwd), 2000).show();
        return false;
      }
    }
    return true;
  }
  private static boolean isValidEmail (String email) {
    String emailPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    Pattern p = Pattern.compile(emailPattern);
    Matcher m = p.matcher(email);
    return m.matches();
  }

  @Override
  public final void receive (ByteBuffer buffer) {
    int status = buffer.getInt();
    DebugLog.logDebug("reg status ="+status );
    Message msg = resultHandler.obtainMessage();
    msg.arg1 = status;
    resultHandler.sendMessage(msg);
  }
  @Override
  protected final void exitActivity () {
    startActivity(new Intent(this, UserLoginActy.class));
    finish();
  }
  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    // A missing COUNTRY_INDEX extra keeps the current index. The button is relabelled with the
    // chosen country's name and code.
    if (resultCode == RESULT_OK) {
      countryIndex = data.getIntExtra("COUNTRY_INDEX", countryIndex);
      countryButton.setText(getString(R.string.countrystr, CountryData.names[countryIndex], CountryData.codes[countryIndex]));
    }
  }
  @Override
  public void onClick (View view) {
    if (view == countryButton) {
      Intent intent = new Intent(this, SelectCountryActy.class);
      startActivityForResult(intent, 1);
      return;
    }
    // The checks run in order and stop at the first failure: account length, password,
    // confirmation, email or mobile present, email format, mobile format, then password match. For
    // example, the account "abc" only shows the danger icon and the account tip.
    if (view == registerButton && !submitting) {

      if (accountInput.getText().toString().trim().length() < 6) {
        checkIcon.setImageResource(R.drawable.safelevel_danger);
        Toast.makeText(this, getString(R.string.inputaccounttip), 2000).show();
      } else {	
        if (passwordInput.getText().toString().trim().length() == 0) {
          Toast.makeText(this, getString(R.string.pwdisnull), 2000).show();
        } else if (confirmInput.getText().toString().trim().length() == 0) {
          Toast.makeText(this, getString(R.string.mustsamepwd), 2000).show();
        } else {
          if (emailInput.getText().toString().trim().length() == 0 && mobileInput.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.musthaveemailormobileno), 2000).show();
          } else if (emailInput.getText().toString().trim().length() != 0 && !isValidEmail(emailInput.getText().toString().trim())) {
            emailErrorView.setVisibility(View.VISIBLE);
          }else if (mobileInput.getText().toString().trim().length() != 0 && !isValidMobile(mobileInput.getText().toString().trim())) {
        	  Toast.makeText(this, getString(R.string.mobileerror), 2000).show();
          } else if (passwordsMatch()) {
            submitting = true;
            LocalService.getModule(ModuleId.MOD_DATAUPLOAD);
            HashMap parameters = new HashMap();
            parameters.put("method", "reg");
            parameters.put("customAccount", accountInput.getText().toString().trim());
            parameters.put("customLoginPwd", passwordInput.getText().toString().trim());
            parameters.put("customMobile", mobileInput.getText().toString().trim());
            parameters.put("customEmail", emailInput.getText().toString().trim());
            // The index is sent as decimal text, for example "36" for the default.
            parameters.put("customArea", String.valueOf(countryIndex));
            parameters.put("customAgent", "mobile");
            boolean isNetworkError = false;
            // If the post throws, a status is pushed through resultHandler so the failure takes
            // the same path as a server reply, and no overlay is shown.
            try {
              HttpUtil.postAsync("http://www.regservice.example/xcloud/UserLogin", parameters, this);
            } catch (Exception exception) {
              Message msg = resultHandler.obtainMessage();
              
              msg.arg1 = 12;
              resultHandler.sendMessage(msg);
              isNetworkError = true;
              if (DebugLog.debugEnabled)
                exception.printStackTrace();
            }
            if (!isNetworkError) {
              // The overlay is inflated once and reused on later submissions.
              if (waitingView == null) {
                waitingView = (RelativeLayout)getLayoutInflater().inflate(R.layout.waitingview, null);
                addContentView(waitingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
              } else {
                addContentView(waitingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
              }
            }
          }
        }
      }
    }
  }
  @Override
  protected void onCreate (Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // Built from the reg layout. The country button starts with the default countryIndex label,
    // and the check icon and email error are hidden until validation shows them.
    contentView = (LinearLayout)getLayoutInflater().inflate(R.layout.reg, null);
    setContentView(contentView); 
    context = this;
    countryButton = (Button)findViewById(R.id.country);
    countryButton.setOnClickListener(this);
    countryButton.setText(getString(R.string.countrystr, CountryData.names[countryIndex], CountryData.codes[countryIndex]));
    accountInput = (EditText)findViewById(R.id.account);
    checkIcon = (ImageView)findViewById(R.id.checkicon);
    accountTipView = (TextView)findViewById(R.id.accounttip);
    emailErrorView = (TextView)findViewById(R.id.emailcheck);
    registerButton = (Button)findViewById(R.id.reg);
    emailInput = (EditText)findViewById(R.id.email);
    mobileInput = (EditText)findViewById(R.id.mobile);
    passwordInput = (EditText)findViewById(R.id.pwd);
    confirmInput = (EditText)findViewById(R.id.confirmpwd);
    registerButton.setOnClickListener(this);
    checkIcon.setVisibility(View.GONE);
    emailErrorView.setVisibility(View.GONE);
    accountInput.setOnFocusChangeListener(this);
    passwordInput.setOnFocusChangeListener(this);
    confirmInput.setOnFocusChangeListener(this);
    emailInput.setOnFocusChangeListener(this);
    mobileInput.setOnFocusChangeListener(this);
    accountInput.requestFocus();
    super.setTitle(R.string.regtitle);
   }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    LocalService.getModule(ModuleId.MOD_DATAUPLOAD);
    if (!hasFocus) {
      try {
        if (view == accountInput) {
          if (accountInput.getText().toString().trim().length() < 6) {
            checkIcon.setImageResource(R.drawable.safelevel_danger);
            Toast.makeText(this, getString(R.string.inputaccounttip), 2000).show();
          }
          // The availability check is posted even when the account is shorter than 6 characters.
          // Its reply reaches receive like a registration reply.
          HashMap parameters = new HashMap();
          parameters.put("method", "checkaccount");
          parameters.put("customAgent", "mobile");
          parameters.put("customAccount", accountInput.getText().toString().trim());
          DebugLog.logDebug("WebConfig.REG_CHECKACCOUNT_ACTION");
          HttpUtil.postAsync("http://www.regservice.example/xcloud/UserLogin", parameters, this);
        } else if (view == passwordInput) {
          if (passwordInput.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.pwdisnull), 2000).show();
          } else {
            passwordsMatch();
          }
        } else if (view == confirmInput) {
          passwordsMatch();
        } else if (view == emailInput) {
          // An empty email hides the error, because email is optional as long as a mobile number
          // is given.
          if (emailInput.getText().toString().trim().length() != 0) {
            if (!isValidEmail(emailInput.getText().toString().trim())) {
              emailErrorView.setVisibility(View.VISIBLE);
            } else {
              emailErrorView.setVisibility(View.GONE);
            }
          } else {
            emailErrorView.setVisibility(View.GONE);
          }
        }else if(view == mobileInput){
        	if (mobileInput.getText().toString().trim().length() != 0) {
        		if (!isValidMobile(mobileInput.getText().toString().trim())) {
        			Toast.makeText(this, getString(R.string.mobileerror), 2000).show();
        		}
        	}
        }
      } catch (Exception exception) {
        return;
      }
		
	}
  }
}
