package com.dalvolia.acts.protectors;

import android.view.View;

/**
 * Switches the download queue to tab 0 when clicked.
 */
final class TabIndex0ClickListener implements View.OnClickListener
{
	final DownloadQueueActy activity;

	TabIndex0ClickListener(DownloadQueueActy downloadQueueActy)
	{
		activity = downloadQueueActy;
	}

	@Override
	public final void onClick(View paramView)
	{
		DownloadQueueActy.switchTab(activity, 0);
	}
}
