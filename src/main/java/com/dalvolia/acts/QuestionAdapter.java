package com.dalvolia.acts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dalvolia.R;

/**
 * 预设问题列表: 每行一个复选框, 勾选状态记在 activity.checked 里.
 */
final class QuestionAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
{
	final QuestionActy activity;


	QuestionAdapter(QuestionActy activity)
	{
		this.activity = activity;
	}


	@Override
	public final int getCount()
	{
		// checked must be at least as long as questionTexts; a null text array shows no rows.
		return activity.questionTexts == null ? 0 : activity.questionTexts.length;
	}

	@Override
	public final Object getItem(int position)
	{
		return activity.questionTexts[position];
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; convertView is not reused.
		LinearLayout listItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.questionitem, null);
		listItem.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		CheckBox questionItem = listItem.findViewById(R.id.quesitem);
		questionItem.setText(activity.questionTexts[position]);
		// The tag lets the one shared listener find which row changed.
		questionItem.setTag(Integer.valueOf(position));
		// Set before the listener is attached, so restoring the state writes nothing back.
		questionItem.setChecked(activity.checked[position]);
		questionItem.setOnCheckedChangeListener(this);
		return listItem;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		activity.checked[((Integer) button.getTag()).intValue()] = isChecked;
	}
}
