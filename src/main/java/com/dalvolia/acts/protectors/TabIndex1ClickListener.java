package com.dalvolia.acts.protectors;

import android.view.View;

/**
 * Switches the download queue to tab 1 when clicked.
 */
final class TabIndex1ClickListener implements View.OnClickListener
{
	final DownloadQueueActy activity;

	TabIndex1ClickListener(DownloadQueueActy downloadQueueActy)
	{
		activity = downloadQueueActy;
	}

	@Override
	public final void onClick(View paramView)
	{
		DownloadQueueActy.switchTab(activity, 1);
	}
}
