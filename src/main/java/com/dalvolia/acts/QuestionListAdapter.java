/*
 * Lists what the user is about to submit in SubmitQuestionActy: one checked, disabled row per
 * selected question, followed by one row with the user's own question. Rows come from selectedIds,
 * which index questionItems, and from userQuestion. Views are inflated anew each time and
 * convertView is ignored. Any exception while building a row is printed when debugging is on, and
 * null is returned for that row.
 */
package com.dalvolia.acts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

final class QuestionListAdapter extends BaseAdapter 
{
	final SubmitQuestionActy activity;


	QuestionListAdapter(SubmitQuestionActy activity) 
	{
		this.activity = activity;
	}


	@Override
	public final int getCount() 
	{
		// The count is the number of selected ids plus one when userQuestion is set. For example,
		// two ids and a typed question give 3 rows: positions 0 and 1 are questions and position 2
		// is the typed text.
		return (activity.selectedIds==null?0:activity.selectedIds.length)+(activity.userQuestion==null?0:1);
	}

	@Override
	public final Object getItem(int position) 
	{
		// getItem and getItemId carry no data, so nothing can be looked up by position.
		return null;
	}

	@Override
	public final long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
            LinearLayout listItem;
            CheckBox questionItem;            
            if(activity.selectedIds!=null)
            {
                // position+1 > length is the same as position >= length, which is the row after
                // the selected questions. With length 2, position 2 gives 3 > 2 and shows the user
                // question.
                if(position+1>activity.selectedIds.length)
                {
                    listItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.keyword, null);
                    listItem.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    TextView keyword = listItem.findViewById(R.id.keyword); 
                    // The prefix string is joined with userQuestion. getCount counts this row only
                    // when userQuestion is non-null.
                    keyword.setText(activity.getString(R.string.yourquestion)+activity.userQuestion);
                }
                else
                {
	                listItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.questionitem, null);
	                listItem.setLayoutParams(new AbsListView.LayoutParams(
	                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	                questionItem = listItem.findViewById(R.id.quesitem);
	                // Each selectedIds value must be a valid index into questionItems, or the
	                // catch below returns null for this row.
	                questionItem.setText(activity.questionItems[activity.selectedIds[position]]);
	                questionItem.setChecked(true);
	                // The row is checked and disabled, so the summary cannot be toggled.
	                questionItem.setEnabled(false);
                }
            }
            else
            {
                // With no selected ids, every position shows the user question, and getCount gives
                // at most one row in that case.
                listItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.keyword, null);
                listItem.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                TextView keyword = listItem.findViewById(R.id.keyword); 
                keyword.setText(activity.getString(R.string.yourquestion)+activity.userQuestion);
            }            
            return listItem;
      }
      catch(Exception e)
      {
          if(DebugLog.debugEnabled)
	      {
	          e.printStackTrace();
	      }
          return null;
      }
    }
}
