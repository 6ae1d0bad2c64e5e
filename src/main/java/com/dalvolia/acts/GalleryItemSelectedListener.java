package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

/**
 * Each time the gallery selection changes, the matching indicator dot is selected.
 */
final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final AppDetailActivity activity;

	GalleryItemSelectedListener(AppDetailActivity host)
	{
		this.activity = host;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		AppDetailActivity.selectDot(this.activity, position);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	}
}
