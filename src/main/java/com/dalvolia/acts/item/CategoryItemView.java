/*
 * Shows one category row. bindCategory fills the icon, title and description from an AppResource
 * and keeps it in category so CategoryItemHandler can tell stale icons apart.
 */
package com.dalvolia.acts.item;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.model.AppResource;

import java.util.concurrent.ConcurrentHashMap;

public final class CategoryItemView extends FrameLayout {

	AppResource category = null;

	Button button = null;

	ConcurrentHashMap cache = null;

	ImageView iconView;
	TextView titleView;
	TextView descriptView;

	Html.ImageGetter imageGetter = new CategoryImageGetter(this);
	Handler handler = new CategoryItemHandler(this);

	public CategoryItemView(Activity context) {
		super(context);

		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.catlistitem, null);

		this.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Rebinds every time, unlike AppListItemView.bindApp. Views are looked up once and kept in
	 * fields.
	 */
	public final void bindCategory(AppResource category) {
		this.category = category;

		// Set Icon
		if (this.iconView == null) {
			this.iconView = this.findViewById(R.id.icon);
		}
		// The placeholder is set first so a reused row does not keep the previous category's icon
		// while the new one loads.
		iconView.setImageResource(R.drawable.icon);
		ImageLoader.loadImage(category.getPath(), this.iconView);

		// Set Title
		if (this.titleView == null) {
			this.titleView = this.findViewById(R.id.title);
		}

		titleView.setText(category.getName());

		// Set Descript
		if (this.descriptView == null) {
			this.descriptView = this.findViewById(R.id.descript);
		}

		String description = category.getDescription();

		// The literal string "null" counts as absent, and the name is shown instead.
		if ((description == null) || description.equals("null")) {
			description = category.getName();
		}
		this.descriptView.setText(description);
	}
}
