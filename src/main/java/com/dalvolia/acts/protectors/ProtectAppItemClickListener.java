/*
 * Opens the detail screen for a tapped app row, passing its package name under the "PKG" extra and
 * starting it for a result with request code 0. Placeholder rows, for which getRecord returns
 * null, are ignored.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.db.records.ProtectAppRecord;

final class ProtectAppItemClickListener implements AdapterView.OnItemClickListener {
	
	final OptimizationApp app;
	
	ProtectAppItemClickListener(OptimizationApp value){
		this.app = value;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ProtectAppRecord record = app.adapter.getRecord(position);
		if(record != null){
			Intent it_detail = new Intent(app, DetailActivity.class);
	        it_detail.putExtra("PKG", record.getPkg());
	        app.startActivityForResult(it_detail, 0);
		}
	}

}
