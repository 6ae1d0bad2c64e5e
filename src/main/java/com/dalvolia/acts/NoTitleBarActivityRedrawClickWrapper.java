package com.dalvolia.acts;

import android.graphics.Rect;
import android.view.View;

/**
 * Runs the wrapped listener, then redraws the visible area of tipLayout.
 */
final class NoTitleBarActivityRedrawClickWrapper implements View.OnClickListener
{
	private final View.OnClickListener listener;
	final NoTitleBarActivity activity;

	NoTitleBarActivityRedrawClickWrapper(NoTitleBarActivity activity, View.OnClickListener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public final void onClick(View v)
	{
		try
		{
			// Any exception from the listener is swallowed, and the redraw below is then skipped.
			listener.onClick(v);
			Rect rect = new Rect();
			// If tipLayout is null here, this throws into the same catch.
			activity.tipLayout.getLocalVisibleRect(rect);
			activity.tipLayout.invalidate(rect);
		}
		catch (Exception e){}
	}
}
