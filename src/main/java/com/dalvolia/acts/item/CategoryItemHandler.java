/*
 * Applies loaded icons to a CategoryItemView. A message with what 1 carries the AppResource and
 * its Drawable. If the view still shows that category, the icon is set; if it was rebound
 * meanwhile, the bitmap is recycled and removed from the owner's cache by its toString key, with
 * errors printed.
 */
package com.dalvolia.acts.item;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dalvolia.R;
import com.dalvolia.model.AppResource;

final class CategoryItemHandler extends Handler {
	final CategoryItemView owner;

	CategoryItemHandler(CategoryItemView cv) {
		super();
		this.owner = cv;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.what == 1) {
			Object[] objArray = (Object[]) msg.obj;

			if ((objArray != null) && (objArray.length == 2)) {
				AppResource category = (AppResource) objArray[0];
				Drawable icon = (Drawable) objArray[1];

				if (category != owner.category) {
					try {
						if (icon != null && !((BitmapDrawable) icon).getBitmap().isRecycled()) {
							((BitmapDrawable) icon).getBitmap().recycle();
							if (owner.cache != null) {
								owner.cache.remove(icon.toString());
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					if (icon != null) {
						ImageView iconView = owner.findViewById(R.id.icon);
						iconView.setImageDrawable(icon);
					}
				}
			}
		}
	}
}
