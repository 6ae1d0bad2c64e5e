/*
 * Starts MyXixiActivity from the clicked view's context, then finishes the current OptimizationApp
 * screen so it leaves the back stack.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;

import com.dalvolia.acts.myxixi.MyXixiActivity;

final class ToMyXixiClickListener implements View.OnClickListener {
	
	final OptimizationApp app;
	
	ToMyXixiClickListener(OptimizationApp value){
		app = value;
	}

	@Override
	public void onClick(View view) {
		Intent it = new Intent(view.getContext(),MyXixiActivity.class);
		view.getContext().startActivity(it);
		app.finish();
	}

}
