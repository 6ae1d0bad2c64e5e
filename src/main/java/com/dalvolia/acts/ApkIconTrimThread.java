/*
 * Keeps the apkicon folder under the app's files directory small, the folder that IconLoaderThread
 * downloads into, by deleting one file at a time. Because each icon use touches its file's modify
 * time, the earliest modify time marks the least recently used icon.
 */
package com.dalvolia.acts;

import java.io.File;

final class ApkIconTrimThread extends Thread
{
	final IconLoaderThread loader;

	ApkIconTrimThread(IconLoaderThread loader)
	{
		super();
		this.loader = loader;
	}

	@Override
	public final void run()
	{
		File iconhome = new File(this.loader.activity.getFilesDir(), "apkicon");
		if(iconhome.exists())
		{
			File[] icons = iconhome.listFiles();
			if(icons != null)
			{
				// delete the least recently used icons until at most 150 remain
				while(icons.length != 0 && icons.length > 150)
				{
					int oldlength = icons.length;
					// The first entry is the starting candidate and only strictly earlier times
					// replace it, so on a tie the earlier listed file is deleted.
					File oldestFile = icons[0];
					long oldestModify = oldestFile.lastModified();
					int len = icons.length;

					for(int i = 0; i < len; ++i)
					{
						File file = icons[i];
						long lastmodify = file.lastModified();
						if(lastmodify < oldestModify)
						{
							oldestFile = file;
							oldestModify = lastmodify;
						}
					}

					try
					{
						oldestFile.delete();
					}
					catch(Throwable e)
					{
					}

					icons = iconhome.listFiles();
					// If a delete did not shrink the listing, the loop stops instead of retrying
					// the same file forever.
					if(oldlength == icons.length)
					{
						break;
					}
				}

			}
		}
	}
}
