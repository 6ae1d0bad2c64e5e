/*
 * Switches DownloadQueueActy to tab index 1 whenever the view is clicked, through the static
 * switchTab.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class DownloadedTabClickListener implements View.OnClickListener
{
	final DownloadQueueActy activity;

	DownloadedTabClickListener(DownloadQueueActy downloadQueueActy)
	{
		activity = downloadQueueActy;
	}

	@Override
	public final void onClick(View view)
	{
		DownloadQueueActy.switchTab(activity, 1);
	}
}
