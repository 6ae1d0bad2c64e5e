/*
 * Prunes the image folder for the loader's mode and is started by IconLoadThread after each
 * download. Because each load touches its file's modify time, the file with the earliest time is
 * the least recently used and is deleted first.
 */
package com.dalvolia.acts.item;

import java.io.File;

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
		// The folder is resolved through the loader's owner, so it is the same folder getIconFile
		// wrote to.
		File fileCacheDir = new File(this.loader.item.getContext().getFilesDir(), this.loader.owner.getDirName());
		if(fileCacheDir.exists())
		{
			File cacheFiles[] = fileCacheDir.listFiles();
			if(cacheFiles != null)
			{
				// delete the least recently used images until at most 15 remain
				while(cacheFiles.length != 0 && cacheFiles.length > 15)
				{
					int lengthBefore = cacheFiles.length;
					File theOldFile = cacheFiles[0];
					long oldFileDate = theOldFile.lastModified();
					int length = cacheFiles.length;

					for(int i = 0; i < length; ++i)
					{
						File thefile = cacheFiles[i];
						long currentFileDate = thefile.lastModified();
						if(currentFileDate < oldFileDate)
						{
							oldFileDate = currentFileDate;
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

					cacheFiles = fileCacheDir.listFiles();
					// If a delete does not shrink the listing, for example 16 files still 16
					// afterwards, the loop stops instead of spinning.
					if(lengthBefore == cacheFiles.length)
					{
						break;
					}
				}

			}
		}
	}
}
