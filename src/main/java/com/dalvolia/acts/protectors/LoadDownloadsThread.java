package com.dalvolia.acts.protectors;

/**
 * Waits until no reload is in progress, then marks one as started and loads the download lists.
 */
final class LoadDownloadsThread extends Thread
{
	final DownloadQueueActy activity;

	LoadDownloadsThread(DownloadQueueActy activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		synchronized (activity.downloadingLock)
		{
			while (activity.refreshing)
				try
				{
					activity.downloadingLock.wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			// Set under the lock, so no other loader passes the wait meanwhile. DownloadQueueHandler
			// clears it once the results are applied.
			activity.refreshing = true;
		}

		DownloadQueueActy.loadAllLists(activity);
	}
}
