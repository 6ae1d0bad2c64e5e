/*
 * Applies loaded icons to an AppListItemView. A message with what 1 carries an AppInfo and its
 * Drawable. If the row still shows that AppInfo, the icon is set; otherwise the bitmap is recycled
 * and removed from the shared image cache under its toString key.
 */
package com.dalvolia.acts.item;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dalvolia.R;
import com.dalvolia.model.AppInfo;

final class AppListItemHandler extends Handler {
	final AppListItemView owner;

	AppListItemHandler(AppListItemView target) {
		super();
		this.owner = target;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.what == 1) {
			Object[] objArray = (Object[]) msg.obj;

			if ((objArray != null) && (objArray.length == 2)) {
				AppInfo item = (AppInfo) objArray[0];
				Drawable icon = (Drawable) objArray[1];

				// An identity test: the row may have been rebound to another item while the icon
				// loaded, so a stale icon is discarded instead of shown.
				if (item != owner.appInfo) {
					try {
						if ((icon != null)
								&& !((BitmapDrawable) icon).getBitmap().isRecycled()) {
							((BitmapDrawable) icon).getBitmap().recycle();
							if (owner.imageCache != null) {
								owner.imageCache.remove(icon.toString());
							}
						}
					} catch (Throwable e) {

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
