/*
 * Handles a click on one star of a five-star rating row. Tapping 0-based star n sets the
 * activity's maxScore to n+1 and repaints the row.
 */
package com.dalvolia.acts;

import android.view.View;
import android.widget.ImageView;

import com.dalvolia.R;

final class RatingStarListener implements View.OnClickListener
{
	final DescriptionDialogClickListener host;
	private final View rootView;
	int star = 0;

	public RatingStarListener(DescriptionDialogClickListener descriptionDialogClickListener, int star, View rootView)
	{
		this.host = descriptionDialogClickListener;
		this.rootView = rootView;
		this.star = star;
	}

	@Override
	public final void onClick(View v)
	{
		this.host.activity.maxScore = this.star + 1;

		// With star 2, maxScore becomes 3, stars 0 to 2 turn yellow and stars 3 and 4 gray;
		// scoreViewIds must hold at least five ids.
		for(int i = 0; i < 5; ++i)
		{
			ImageView iv = (ImageView) this.rootView.findViewById(this.host.activity.scoreViewIds[i]);

			if(i <= this.star)
			{
				iv.setImageResource(R.drawable.little_icon_bigstar_yellow);
			}
			else
			{
				iv.setImageResource(R.drawable.little_icon_bigstar_gray);
			}
		}
	}
}
