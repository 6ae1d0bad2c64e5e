/*
 * Switches DownloadQueueActy to tab index 2 whenever the view is clicked, through the static
 * switchTab.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class UpdateTabClickListener
	implements View.OnClickListener
{
	final DownloadQueueActy activity;

	UpdateTabClickListener(DownloadQueueActy downloadqueueActy)
	{
		activity = downloadqueueActy;
	}

	@Override
	public final void onClick(View view)
	{
		DownloadQueueActy.switchTab(activity, 2);
	}
}
