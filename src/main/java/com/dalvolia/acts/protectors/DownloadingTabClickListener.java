/*
 * Switches DownloadQueueActy to tab index 0 whenever the view is clicked, through the static
 * switchTab.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class DownloadingTabClickListener implements View.OnClickListener
{
	final DownloadQueueActy activity;

	DownloadingTabClickListener(DownloadQueueActy downloadQueueActy)
	{
		activity = downloadQueueActy;
	}

	@Override
	public final void onClick(View view)
	{
		DownloadQueueActy.switchTab(activity, 0);
	}
}
