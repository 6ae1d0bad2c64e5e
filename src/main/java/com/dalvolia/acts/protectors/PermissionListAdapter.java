/*
 * Lists the permission items of DetailActivity, or one message row when there are none. Each call
 * inflates a new row without reusing convertView. A row's title depends on whether the item is on,
 * and its description is shown only while the item is checked. Its toggle button carries a
 * ProtectToggleListener for the row's position.
 */
package com.dalvolia.acts.protectors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

final class PermissionListAdapter extends BaseAdapter
{
	final DetailActivity activity;

	public PermissionListAdapter(DetailActivity detailActivity)
	{
		activity = detailActivity;
	}

	@Override
	public final int getCount()
	{
		// Returns 1 for an empty list so the message row has a slot.
		return activity.permissionItems.size() == 0 ? 1 : activity.permissionItems.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		DebugLog.logDebug("permissionLst.size()=" + activity.permissionItems.size());

		View view;
		if (activity.permissionItems.size() == 0)
		{
			view = ProtectViews.textMessageView(parent, activity.getString(R.string.secedsoft));
		}
		else
		{
			LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.permission, null);
			view = row;
			// Odd positions get the second stripe background, even positions the selector.
			if (position % 2 == 1)
			{
				DebugLog.logDebug("selected");
				((LinearLayout) row.findViewById(R.id.root)).setBackgroundResource(R.drawable.listsndstyle);
			}
			else
			{
				DebugLog.logDebug("unselected");
				((LinearLayout) row.findViewById(R.id.root)).setBackgroundResource(R.drawable.list_selector);
			}
			View icon = row.findViewById(R.id.icon);
			TextView titleText = (TextView) row.findViewById(R.id.appCofferListItemTitle);
			TextView descText = (TextView) row.findViewById(R.id.appCofferListItemDes);
			Button checkbox = (Button) row.findViewById(R.id.checkbox);
			PermissionItem item = (PermissionItem) activity.permissionItems.get(position);
			titleText.setText(item.getPermission().getTitle(item.isOn()));
			if (item.isChecked())
			{
				descText.setVisibility(View.VISIBLE);
				descText.setText(item.getPermission().getDesc());
			}
			else
			{
				descText.setVisibility(View.GONE);
			}
			checkbox.setSelected(item.isOn());
			checkbox.setOnClickListener(new ProtectToggleListener(activity, position));
			icon.setBackgroundResource(item.getPermission().getIcon());
			// The icon's enabled state follows the item's on state, as does the button's selection
			// above.
			icon.setEnabled(item.isOn());
		}
		return view;
	}
}
