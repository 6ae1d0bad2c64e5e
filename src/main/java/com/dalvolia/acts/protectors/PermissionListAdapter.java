package com.dalvolia.acts.protectors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

/**
 * Backs the permission list in DetailActivity, with one row per permission item, or a single
 * message row when there are none.
 */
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
		// Never returns zero, so an empty list still shows one row holding the empty-list message.
		return activity.permissionItems.size() == 0 ? 1 : activity.permissionItems.size();
	}

	@Override
	public final Object getItem(int paramInt)
	{
		return paramInt;
	}

	@Override
	public final long getItemId(int paramInt)
	{
		return paramInt;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		DebugLog.logDebug("permissionLst.size()=" + activity.permissionItems.size());

		View localView;
		// The empty case ignores the position and returns the message view for the single
		// placeholder row.
		if (activity.permissionItems.size() == 0)
		{
			localView = ProtectViews.textMessageView(paramViewGroup, activity.getString(R.string.secedsoft));
		}
		else
		{
			LinearLayout localLinearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.permission, null);
			localView = localLinearLayout;
			// Odd rows get the alternate background, so rows 0, 2, 4 share one style and rows 1,
			// 3, 5 the other.
			if (paramInt % 2 == 1)
			{
				DebugLog.logDebug("selected");
				((LinearLayout) localLinearLayout.findViewById(R.id.root)).setBackgroundResource(R.drawable.listsndstyle);
			}
			else
			{
				DebugLog.logDebug("unselected");
				((LinearLayout) localLinearLayout.findViewById(R.id.root)).setBackgroundResource(R.drawable.list_selector);
			}
			View localView2 = localLinearLayout.findViewById(R.id.icon);
			TextView localTextView1 = (TextView) localLinearLayout.findViewById(R.id.appCofferListItemTitle);
			TextView localTextView2 = (TextView) localLinearLayout.findViewById(R.id.appCofferListItemDes);
			Button localButton = (Button) localLinearLayout.findViewById(R.id.checkbox);
			PermissionItem localPermissionItem = (PermissionItem) activity.permissionItems.get(paramInt);
			localTextView1.setText(localPermissionItem.getPermission().getTitle(localPermissionItem.isOn()));
			// The description line is shown only for checked items, and is removed from the layout
			// otherwise.
			if (localPermissionItem.isChecked())
			{
				localTextView2.setVisibility(View.VISIBLE);
				localTextView2.setText(localPermissionItem.getPermission().getDesc());
			}
			else
			{
				localTextView2.setVisibility(View.GONE);
			}
			localButton.setSelected(localPermissionItem.isOn());
			// The listener is given the row position, so it acts on the item at that index in
			// permissionItems.
			localButton.setOnClickListener(new ProtectToggleListener(activity, paramInt));
			localView2.setBackgroundResource(localPermissionItem.getPermission().getIcon());
			// The icon's enabled state follows the item's on state, as the toggle button's
			// selected state does.
			localView2.setEnabled(localPermissionItem.isOn());
		}
		return localView;
	}
}
