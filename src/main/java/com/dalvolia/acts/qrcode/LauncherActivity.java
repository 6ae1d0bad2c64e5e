/*
 * Entry screen built in code rather than from a layout file. A vertical layout holds two buttons:
 * one opens the barcode scanner through StartQrcodeListener, and the other opens MyXixiActivity
 * through OpenMyXixiListener.
 */
package com.dalvolia.acts.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

public class LauncherActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button btn =new Button(this);
        btn.setText("qrcode");
		btn.setOnClickListener(new StartQrcodeListener(this));
		layout.addView(btn);
		
        btn =new Button(this);
		btn.setText("myxixi");
		btn.setOnClickListener(new OpenMyXixiListener(this));
		layout.addView(btn);

		setContentView(layout);
	}
}
