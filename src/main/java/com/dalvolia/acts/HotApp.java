/*
 * A market home page in a WebView with a keyword search box; a non-empty keyword opens
 * SearchActivity. A JSInterface is exposed to the page, and this activity is the WebView's
 * download listener. UrlCheckThread checks homeUrl and reports to HotAppHandler, and loadHome
 * loads that URL. Each resume takes focus away from the keyword field and hides the soft keyboard.
 */
package com.dalvolia.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.SearchActivity;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.UrlCheckThread;

public class HotApp extends WebActivity implements OnClickListener {

	public static HotApp instance;
	EditText keywordInput;
	Button searchButton;
	WebView webView;
	FrameLayout webFrame;
	View placeholderView;
	public String homeUrl = "http://www.market.example/static/apks/htmlout/index.html";
	private Handler handler = new HotAppHandler(this);

	
	/**
	 * Exceptions from loadUrl are swallowed, so a failed call leaves the page as it was.
	 */
	public final void loadHome(){
		try{
			webView.loadUrl(homeUrl);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			// Only a zero-length keyword is rejected; text made only of spaces is not trimmed and
			// goes through to the search.
			if (keywordInput.getText().toString().length() == 0) {
				Toast.makeText(this, this.getString(R.string.inputkeyword),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("SEARCH_KEYWORD", keywordInput.getText()
						.toString());
				this.startActivity(intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotapp);
		instance = this;
		 
		keywordInput = findViewById(R.id.keyword);
		searchButton = findViewById(R.id.search);
		Button b = findViewById(R.id.moreapp);
		b.setVisibility(View.GONE);
		
		searchButton.setOnClickListener(this);
		webFrame = findViewById(R.id.webframe);
		webView = findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		JSInterface jsi = new JSInterface(webView);
		webView.addJavascriptInterface(jsi, "JSInterface");
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new HotAppWebViewClient(this));
		// The activity, through WebActivity, handles the page's download requests.
		webView.setDownloadListener(this);
		webView.setWebChromeClient(new HotAppWebChromeClient(this));
		new UrlCheckThread(homeUrl,this,handler).start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Focus moves to the button so the keyword field does not bring the keyboard back on
		// resume.
		searchButton.requestFocus();
		DebugLog.logDebug("keyword.setFocusable ");
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		DebugLog.logDebug("imm=" + imm);
		if (imm != null) {
			DebugLog.logDebug("hideSoftInputFromWindow=" + imm);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it on purpose.
			imm.hideSoftInputFromWindow(keywordInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
