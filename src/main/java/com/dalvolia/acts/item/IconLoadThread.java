/*
 * Fetches the image for one AppRef bound to an AppHotListItem. It tries the soft-reference cache,
 * then the file from getIconFile, then the network, and posts the result to the item's handler as
 * message what 1. Work stops early if the item has been rebound. A download starts an
 * ImageCacheTrimThread, and each use touches the file's modify time, so trimming removes least
 * recently used images first.
 */
package com.dalvolia.acts.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dalvolia.model.AppRef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

final class IconLoadThread extends Thread
{
	final AppHotListItem owner;
	AppRef data = null;
	AppHotListItem item = null;

	public IconLoadThread(AppHotListItem appHotListItem, AppRef ref, AppHotListItem hotlistitem)
	{
		super();
		this.owner = appHotListItem;
		data = ref;
		item = hotlistitem;
	}

	private Drawable loadIcon(String url) throws IOException
	{
		Bitmap bitmap = null;

		// The item has been rebound, so nothing is read or downloaded.
		if(data != item.data)
		{
			return null;
		}
		File file = owner.getIconFile(item.getContext(), url);
		// A missing or undecodable file leaves bitmap null, which sends control to the download
		// below.
		try
		{
			FileInputStream stream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch(Throwable throwable)
		{
		}
		// download again when there is no usable cached file
		if(!file.exists() || bitmap == null)
		{
			InputStream inputStream = (new URL(url)).openStream();
			byte buf[] = new byte[10240];
			FileOutputStream fileOutputStream = null;
			try
			{
				int count;
				fileOutputStream = new FileOutputStream(file);

				while((count = inputStream.read(buf)) > 0)
				{
					fileOutputStream.write(buf, 0, count);
				}
				try
				{
					fileOutputStream.close();
				}
				catch(Throwable throwable)
				{
				}
			}
			catch(Throwable throwable)
			{
				throwable.printStackTrace();
				// The partial file is deleted and both streams are closed before the error is
				// rethrown, so no broken file is decoded later.
				file.delete();
				if(fileOutputStream != null)
					fileOutputStream.close();
				inputStream.close();
				throw throwable;
			}
			try
			{
				inputStream.close();
			}
			catch(Throwable throwable2)
			{
			}
			new ImageCacheTrimThread(this).start();
		}
		try
		{
			// Marks the file as just used, so ImageCacheTrimThread deletes older files first.
			file.setLastModified(System.currentTimeMillis());
		}
		catch(Throwable throwable)
		{
		}
		// Only the download path reaches here with bitmap still null, so the new file is decoded
		// now.
		if(bitmap == null)
		{
			FileInputStream fileInputStream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();
		}

		return new BitmapDrawable(bitmap);
	}

	@Override
	public final void run()
	{
		// Skipped entirely if the item was rebound before this thread ran.
		if(data == item.data)
		{
			try
			{
				Drawable drawable = null;
				if(owner.cache != null)
				{
					// Cache entries are keyed by the full URL and may already have been cleared by
					// the garbage collector.
					SoftReference softReference = (SoftReference) owner.cache.get(data.getFullUrl());
					if(softReference != null)
					{
						drawable = (Drawable) softReference.get();
					}
				}
				if(drawable == null)
				{
					drawable = loadIcon(data.getFullUrl());
				}
				if(drawable != null)
				{
					if(drawable != null && owner.cache != null)
					{
						// Soft references let cached drawables be reclaimed under memory pressure.
						owner.cache.put(data.getFullUrl(), new SoftReference(drawable));
					}
					Message message = item.handler.obtainMessage();
					message.what = 1;
					// The ref travels with the drawable, so HotItemHandler can tell whether the
					// cell was rebound meanwhile.
					message.obj = new Object[]
					{ data, drawable };
					item.handler.sendMessage(message);
				}
			}
			catch(Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}
	}
}
