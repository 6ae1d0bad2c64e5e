package com.dalvolia.acts;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.NotifyMsg;
import com.dalvolia.util.AndroidUtils;

import java.util.ArrayList;

/**
 * 被拦截的通知列表: 应用图标和名称, 时间和通知内容, 次数.
 */
final class NotificationAdapter extends BaseAdapter
{
	final NotificationMngActy activity;
	final ArrayList messages;


	NotificationAdapter(NotificationMngActy activity, ArrayList messages)
	{
		this.activity = activity;
		this.messages = messages;
	}


	@Override
	public final int getCount()
	{
		// A null list shows no rows, so getItem and getView are never reached for it.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return messages.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is assumed to be one inflated below.
		LinearLayout row = (LinearLayout) convertView;
		if(row == null)
		{
			// Inflated without a parent, so the layout's root size attributes are not applied.
			row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.protectedsumhistoryitem, null);
		}
		NotifyMsg nm = (NotifyMsg) messages.get(position);

		ImageView imageView = row.findViewById(R.id.appCofferListItemImage);
		TextView textView = row.findViewById(R.id.appCofferListItemTitle);
		// 名称和图标只查一次
		if(nm.getAppname() == null || nm.getDrawable() == null)
		{
			// Runs when either the name or the icon is missing, even if the other one is set.
			NotificationMngActy.bindMessage(activity.getPackageManager(), imageView, textView, nm, activity.defaultIcon);
		}
		else
		{
			textView.setText(nm.getAppname());
			imageView.setImageDrawable(nm.getDrawable());
		}

		TextView msgText = row.findViewById(R.id.date);
		// The locale's date pattern plus kk:mm, then a space and the message, all in one view.
		msgText.setText(DateFormat.format(AndroidUtils.getDatePattern(activity) + " kk:mm", nm.getTime())
				+ " " + nm.getNotifymsg());

		Button btn = row.findViewById(R.id.logcnt);
		btn.setText(nm.getCount() + "");
		return row;
	}
}
