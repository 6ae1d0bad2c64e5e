/*
 * Opens the comment dialog on the app detail screen. It inflates descript_dialog, attaches a
 * listener to each of five rating stars and shows the view through DialogBuilder. The confirm
 * button is handled by CommentSubmitListener, and the return button only closes the dialog.
 */
package com.dalvolia.acts;

import android.view.View;

import com.dalvolia.R;

final class DescriptionDialogClickListener implements View.OnClickListener 
{
	final AppDetailActivity activity;


	DescriptionDialogClickListener(AppDetailActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public final void onClick(View v) 
	{
                View descriptView = activity.getLayoutInflater().inflate(R.layout.descript_dialog, null);
                // The count is fixed at five, so scoreViewIds must hold at least five ids. Each
                // RatingStarListener gets its index from 0 to 4 and the dialog view.
                for(int i=0;i<5;i++)
                {
                    descriptView.findViewById(activity.scoreViewIds[i]).setOnClickListener(new RatingStarListener(this,i,descriptView));
                }
                // setNeutralButton takes no listener, so the return button only dismisses the
                // dialog.
                new DialogBuilder(activity).setTitleRes(R.string.appdetail_descriptdialog_title)
                   .setView(descriptView)
                   .setPositiveButton(R.string.confirm, new CommentSubmitListener(this,descriptView)).setNeutralButton(R.string.returnbt).show();
	}
		
}
