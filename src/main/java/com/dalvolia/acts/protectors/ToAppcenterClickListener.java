/*
 * Starts the app-center activity from the clicked view's context, then finishes the current
 * OptimizationApp screen so it leaves the back stack.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;

import com.dalvolia.acts.AppcenterMainActy;

final class ToAppcenterClickListener implements View.OnClickListener {
	
	final OptimizationApp app;
	
	ToAppcenterClickListener(OptimizationApp value){
		app = value;
	}

	@Override
	public void onClick(View view) {
		Intent it = new Intent(view.getContext(),AppcenterMainActy.class);
		view.getContext().startActivity(it);
		app.finish();
	}

}
