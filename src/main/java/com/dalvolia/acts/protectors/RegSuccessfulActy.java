/*
 * Shows the guidefirst layout and closes itself when the iknow button is tapped.
 */
package com.dalvolia.acts.protectors;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvolia.R;
import com.dalvolia.acts.SingleActivity;

public class RegSuccessfulActy 
  extends SingleActivity
  implements View.OnClickListener {
  
  Button knowButton;

	@Override
	public void onClick(View v) {

		if (v == knowButton) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guidefirst);
		knowButton = (Button)findViewById(R.id.skip);
		// Replaces the skip lookup, so only the iknow button gets the click listener.
		knowButton = (Button)findViewById(R.id.iknow);
		knowButton.setOnClickListener(this);
	}

}
