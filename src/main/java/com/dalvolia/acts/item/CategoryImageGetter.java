/*
 * Resolves img sources in Html text as drawable resource ids. The source is parsed to an int and
 * loaded from the owner's resources, with bounds set to the intrinsic size so Html can lay it out.
 * Any failure returns null.
 */
package com.dalvolia.acts.item;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

final class CategoryImageGetter implements Html.ImageGetter {
	final CategoryItemView owner;

	CategoryImageGetter(CategoryItemView owner) {
		this.owner = owner;
	}

	@Override
	public final Drawable getDrawable(String imgId) {
		Drawable icon = null;
		try {
			int id = Integer.parseInt(imgId);
			Resources res = owner.getResources();
			icon = res.getDrawable(id);

			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		} catch (Throwable e) {
			icon = null;
		}
		
		return icon;
	}
}
