package com.dalvolia.acts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.SearchHistoryRecord;

import java.util.ArrayList;

/**
 * 搜索历史列表: 每行显示一个搜索词.
 */
final class SearchHistoryAdapter extends BaseAdapter
{
	final SearchHistory activity;
	final ArrayList records;


	SearchHistoryAdapter(SearchHistory activity, ArrayList records)
	{
		this.activity = activity;
		this.records = records;
	}


	@Override
	public final int getCount()
	{
		// A null list shows no rows.
		return records == null ? 0 : records.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return records.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row keeps the layout params it was given when it was inflated.
		LinearLayout listItem = (LinearLayout) convertView;
		if(listItem == null)
		{
			// Inflated without a parent, so the layout params are set by hand.
			listItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.keyword, null);
			listItem.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		TextView keyword = listItem.findViewById(R.id.keyword);
		// Every entry must be a SearchHistoryRecord, or this cast throws.
		keyword.setText(((SearchHistoryRecord) records.get(position)).getWord());
		return listItem;
	}
}
