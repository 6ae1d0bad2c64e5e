/*
 * Runs the wrapped click listener, then redraws the visible part of SingleActivity's tipLayer so
 * the listener's changes show. Every exception is swallowed, including one from a null tipLayer or
 * from the wrapped listener itself.
 */
package com.dalvolia.acts;

import android.graphics.Rect;
import android.view.View;

final class WrappedClickRefreshListener implements View.OnClickListener 
{	
    private final View.OnClickListener listener;
	final SingleActivity activity;


	WrappedClickRefreshListener(SingleActivity activity, View.OnClickListener listener) 
	{
		this.activity = activity;
		this.listener = listener;
	}


	@Override
    public final void onClick(View v) 
    {
        try
        {
            listener.onClick(v);
            // getLocalVisibleRect fills rect with the visible area in the layer's own coordinates,
            // and invalidate marks only that area for redraw.
            Rect rect = new Rect();
            activity.tipLayer.getLocalVisibleRect(rect);
            activity.tipLayer.invalidate(rect);
        }
        catch (Exception e){}
        
    }
}
