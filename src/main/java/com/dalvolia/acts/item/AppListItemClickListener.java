/*
 * Forwards taps on a row's action button to the owning AppListItemView's onActionClicked.
 */
package com.dalvolia.acts.item;

import android.view.View;

final class AppListItemClickListener implements View.OnClickListener {
	final AppListItemView owner;

	AppListItemClickListener(AppListItemView target) {
		this.owner = target;
	}

	@Override
	public final void onClick(View view) {
		this.owner.onActionClicked();
	}
}
