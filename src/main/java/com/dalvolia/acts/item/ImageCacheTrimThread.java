package com.dalvolia.acts.item;

import java.io.File;

/**
 * Keeps the item's icon directory at no more than 15 files by deleting the oldest by modification
 * time.
 */
final class ImageCacheTrimThread extends Thread
{
	final IconLoadThread loader;

	ImageCacheTrimThread(IconLoadThread iconLoadThread)
	{
		super();
		this.loader = iconLoadThread;
	}

	@Override
	public final void run()
	{
		File fileCacheDir = new File(this.loader.item.getContext().getFilesDir(), this.loader.owner.getDirName());
		if(fileCacheDir.exists())
		{
			File acacheFiles[] = fileCacheDir.listFiles();
			if(acacheFiles != null)
			{
				// delete the least recently used images until at most 15 remain
				while(acacheFiles.length != 0 && acacheFiles.length > 15)
				{
					int lengthBefore = acacheFiles.length;
					File theOldFile = acacheFiles[0];
					long oldFileDate = theOldFile.lastModified();
					int length = acacheFiles.length;

					for(int i = 0; i < length; ++i)
					{
						File thefile = acacheFiles[i];
						long currentFileData = thefile.lastModified();
						if(currentFileData < oldFileDate)
						{
							oldFileDate = currentFileData;
							theOldFile = thefile;
						}
					}

					try
					{
						theOldFile.delete();
					}
					catch(Throwable throwable)
					{
					}

					acacheFiles = fileCacheDir.listFiles();
					// Stops once a delete fails to shrink the directory, so an undeletable file
					// cannot cause an endless loop.
					if(lengthBefore == acacheFiles.length)
					{
						break;
					}
				}

			}
		}
	}
}
