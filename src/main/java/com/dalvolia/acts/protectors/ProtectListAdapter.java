/*
 * Backs the denied-permission history list from activity.deniedPermissionList. getView returns a
 * waiting view while loading or while the list is null, a text message when the list is empty, and
 * otherwise a row per ProtectedLogEntry. Each row shows the app icon and name, a formatted time
 * and the count.
 */
package com.dalvolia.acts.protectors;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

/**
 * 权限历史列表适配器
 * 
 * 
 */
final class ProtectListAdapter extends BaseAdapter {
	final ProtectActivity activity;

	public ProtectListAdapter(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// Each size query also refreshes the activity's count text as a side effect.
		activity.updateCountText();
		// A null list reports one row, so exactly one waiting view is drawn before data arrives.
		return activity.deniedPermissionList == null ? 1 : activity.deniedPermissionList.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not the record. Callers read deniedPermissionList directly,
		// as ProtectLogItemClickListener does.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View result;
		if (activity.loading || activity.deniedPermissionList == null) {
			activity.getResources();
			result = ProtectViews.waitingView(parent);
		} else if (activity.deniedPermissionList.size() == 0) {
			result = ProtectViews.textMessageView(parent,
					activity.getString(R.string.no_app));
		} else {
			LinearLayout item;
			// A recycled view may come from the waiting or message branches above. Only a
			// LinearLayout is reused as the item row, and anything else leads to a fresh inflate.
			if (convertView != null && (convertView instanceof LinearLayout)) {
				item = (LinearLayout) convertView;
			} else {
				DebugLog.logDebug("is protectapplistappitem");
				item = (LinearLayout) activity.getLayoutInflater().inflate(
						R.layout.protectedsumhistoryitem, null);
			}

			ProtectedLogEntry record = (ProtectedLogEntry) activity.deniedPermissionList.get(position);

			// Odd positions get listsndstyle and even positions get list_selector; position 3, for
			// example, gets listsndstyle. The background is set on every call because recycled
			// rows keep their previous one.
			if (position % 2 == 1)
				((LinearLayout) item.findViewById(R.id.root))
						.setBackgroundResource(R.drawable.listsndstyle);
			else
				((LinearLayout) item.findViewById(R.id.root))
						.setBackgroundResource(R.drawable.list_selector);

			// set icon image
			ImageView icon = (ImageView) item
					.findViewById(R.id.appCofferListItemImage);
			TextView txtName = (TextView) item
					.findViewById(R.id.appCofferListItemTitle);
			// When the entry has no cached name or icon, bindPermissionItem fills both views from
			// the package manager, with systemAppIcon passed along. Otherwise the cached values
			// are used directly.
			if (record.appName == null || record.icon == null) {
				ProtectActivity.bindPermissionItem(activity.getPackageManager(), icon, txtName, record, activity.systemAppIcon);
			} else {
				txtName.setText(record.appName);
				icon.setImageDrawable(record.icon);
			}

			TextView date = (TextView) item.findViewById(R.id.date);

			// The time uses the pattern from AndroidUtils.getDatePattern followed by hours and
			// minutes.
			date.setText(DateFormat.format(
					AndroidUtils.getDatePattern(null) + " kk:mm", record.time)
					.toString());

			((Button) item.findViewById(R.id.logcnt)).setText("" + record.count);
			result = item;
		}

		return result;
	}
}
