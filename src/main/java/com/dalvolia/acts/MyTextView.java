/*
 * A TextView subclass whose only change is the focus override below. Its three constructors pass
 * through to TextView, so it can be created in code or inflated from layout XML.
 */
package com.dalvolia.acts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	public MyTextView(Context context) {
		super(context);
	}
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }	
    public MyTextView(Context context,
            AttributeSet attrs,
            int defStyle){
    	super(context, attrs, defStyle);
    }
    // always reports focus
    @Override  
    public boolean isFocused() {  
        return true;  
    }  
}
