/*
 * Downloads one app's icon on a worker thread and posts it to the activity's UI handler. The file
 * goes into the apkicon folder under the files directory, named by a hash of the URL. Before
 * downloading and again before posting, run checks that its app is still the one shown: currentApp
 * for recommend threads, pendingApp otherwise. Each new download starts an ApkIconTrimThread, and
 * each use touches the file's modify time, so pruning removes least recently used icons.
 */
package com.dalvolia.acts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dalvolia.model.AppInfo;
import com.dalvolia.util.UrlHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class IconLoaderThread extends Thread
{
	final AppDetailActivity activity;
	AppInfo item = null;
	boolean recommend = false;

	public IconLoaderThread(AppDetailActivity appDetailActivity, AppInfo app, boolean recommend)
	{
		super();
		this.activity = appDetailActivity;
		item = app;
		this.recommend = recommend;
	}

	private Drawable downloadIcon(String iconUrl) throws IOException
	{
		// Returns null without touching disk or network if the shown app changed after run's first
		// check.
		AppInfo shownApp = recommend ? AppDetailActivity.currentApp : this.activity.pendingApp;
		if(this.item != shownApp)
		{
			return null;
		}
		File iconDir = new File(this.activity.getFilesDir(), "apkicon");
		if(!iconDir.exists())
		{
			iconDir.mkdirs();
		}
		UrlHasher hasher = new UrlHasher();
		File file = new File(iconDir, hasher.hash(iconUrl));
		// An existing file counts as cached and is decoded without any network read.
		if(!file.exists())
		{
			InputStream inputStream = new URL(iconUrl).openStream();
			byte buffer[] = new byte[10240];
			try
			{
				FileOutputStream outputFile = new FileOutputStream(file);

				int readLength;
				while((readLength = inputStream.read(buffer)) > 0)
				{
					outputFile.write(buffer, 0, readLength);
				}
				try
				{
					outputFile.close();
				}
				catch(Throwable throwable)
				{
				}
			}
			catch(Throwable e)
			{
				// The partial file is removed so that a later call does not take it for a cached
				// icon.
				file.delete();
				throw e;
			}
			try
			{
				inputStream.close();
			}
			catch(Throwable e)
			{
			}
			//启动一个线程，清理下载的图片文件
			new ApkIconTrimThread(this).start();
		}
		try
		{
			// Touching the modify time marks the icon as just used, so ApkIconTrimThread deletes
			// it after older ones.
			file.setLastModified(System.currentTimeMillis());
		}
		catch(Throwable e)
		{
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		@SuppressWarnings("deprecation")
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

		return bitmapDrawable;

	}

	@Override
	public final void run()
	{
		AppInfo shownApp = recommend ? AppDetailActivity.currentApp : this.activity.pendingApp;
		if(this.item == shownApp)
		{
			try
			{
				String iconUrl = this.item.getIconUrl();
				Drawable drawable = downloadIcon(iconUrl);
				// The second check reads the shown app again, so an icon for an app left during
				// the download is dropped.
				if(drawable != null && this.item == (recommend ? AppDetailActivity.currentApp : this.activity.pendingApp))
				{
					Message msg = this.activity.uiHandler.obtainMessage();
					// what is 1 for a recommend icon and 2 otherwise; obj carries the app together
					// with its drawable.
					msg.what = recommend ? 1 : 2;
					msg.obj = new Object[]
					{ this.item, drawable };
					this.activity.uiHandler.sendMessage(msg);
				}
				else if(drawable != null)
				{
					((BitmapDrawable) drawable).getBitmap().recycle();
				}
			}
			catch(Throwable throwable)
			{
			}
		}
	}
}
