/*
 * Handles the dialog's submit button: it reads the typed description and hands it to the activity
 * with the current score and the dialog's view.
 */
package com.dalvolia.acts;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalvolia.R;

final class CommentSubmitListener implements DialogInterface.OnClickListener
{
	final DescriptionDialogClickListener host;
	private final View descriptView;

	CommentSubmitListener(DescriptionDialogClickListener descriptionDialogClickListener, View descriptView)
	{
		this.host = descriptionDialogClickListener;
		this.descriptView = descriptView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String description = ((TextView) this.descriptView.findViewById(R.id.descript)).getText().toString();
		// maxScore holds the value RatingStarListener last set from the tapped star.
		int maxScore = this.host.activity.maxScore;
		this.host.activity.submitComment(maxScore, description, this.descriptView);
	}
}
