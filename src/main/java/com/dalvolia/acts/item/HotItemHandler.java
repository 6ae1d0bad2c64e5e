/*
 * Receives what-1 messages from IconLoadThread on the cell's thread, each carrying an AppRef and a
 * drawable. It shows the drawable if the ref is still bound to the cell, and otherwise discards
 * it.
 */
package com.dalvolia.acts.item;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalvolia.model.AppRef;

final class HotItemHandler extends Handler
{

	final AppHotListItem owner;

	HotItemHandler(AppHotListItem appHotListItem)
	{
		super();
		this.owner = appHotListItem;
	}

	@Override
	public final void dispatchMessage(Message message)
	{
		if(message.what == 1)
		{
			Object objArray[] = (Object[]) message.obj;
			// A message with any other payload shape is ignored.
			if(objArray != null && objArray.length == 2)
			{
				AppRef ref = (AppRef) objArray[0];
				Drawable drawableData = (Drawable) objArray[1];

				// the item was rebound meanwhile, so the loaded image is no longer needed
				if(ref != this.owner.data)
				{
					try
					{
						if(drawableData != null)
						{
							// The isRecycled check avoids recycling a bitmap twice, and the
							// drawable is also dropped from the shared cache when one is set.
							if(!((BitmapDrawable) drawableData).getBitmap().isRecycled())
							{
								((BitmapDrawable) drawableData).getBitmap().recycle();
								if(this.owner.cache != null)
								{
									this.owner.cache.remove(drawableData.toString());
								}
							}
						}
					}
					catch(Throwable throwable)
					{
						throwable.printStackTrace();
					}
				}
				else if(drawableData != null)
				{
					// The image replaces the spinner only while it still matches the bound ref.
					this.owner.iconView.setImageDrawable(drawableData);
					this.owner.loadingView.setVisibility(View.INVISIBLE);
					this.owner.iconView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
