/*
 * Collects settings for a CustomAlertDialog through chained setters, each of which returns the
 * builder. create and show pass the builder itself to the CustomAlertDialog constructor, which
 * reads these package-private fields. The setters that take resource ids resolve their text at
 * once through the stored Context, so that context must be usable when they are called.
 */
package com.dalvolia.acts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import com.dalvolia.R;

public final class DialogBuilder 
{
		Context context = null;
        String title = null;
        Drawable icon = null;
        String message = null;
        //ListView
        DialogInterface.OnClickListener itemsListener = null;
        Object[] items = null;
        Object[] checkedItems = null;
        /**
         * Read by DialogChoiceClickListener: when true, a list tap dismisses the dialog after its
         * listener has run.
         */
        boolean cancelable = true;
        //Listview2
        ListAdapter adapter = null;
        int checkedItem = 0;
        DialogInterface.OnClickListener  listListener = null;                      
        //neutral button
        String neutralText = null;
        DialogInterface.OnClickListener neutralListener = null;
        //positive button
        String positiveText = null;
        DialogInterface.OnClickListener positiveListener = null;
        //negative button
        String negativeText = null;
        DialogInterface.OnClickListener negativeListener = null;
        //view
        View view = null;
        //key listener
        DialogInterface.OnKeyListener keyListener = null;
        boolean cancelableByBack = true;

    public DialogBuilder(Context context) 
    {
        super();
        this.context = context;
    }
    
    //builder interface 给自己设置图标
    public final DialogBuilder setIcon()
    {
        // Always loads the app's own R.drawable.icon, and no other icon can be set through the
        // builder.
        Resources resources = context.getResources();
        
        icon = resources.getDrawable(R.drawable.icon);
        return this;
    }
    
    public final DialogBuilder setTitleRes(int titleRes) 
    {
        // Resolved right away, so an unknown id throws here rather than when the dialog is shown.
        title =context.getString(titleRes);
        return this;
    }
    
    
    //builder interface 给自己设置button
    public final DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) 
    {
        // The listener may be null, and PositiveButtonListener then only dismisses the dialog.
        positiveText = context.getString(textId);
        positiveListener = listener;
        return this;
    }
    
    public final DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
        return this;
    }
    
    public final DialogBuilder setView(View v) {
        view = v;
        return this;
    }
    
    public final DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
    
    //创造按键
    public final DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        // Takes literal text, unlike the setters that take resource ids.
        negativeText = text;
        negativeListener = listener;
        return this;
    }
    
    //自动根据R.string.cancel创造按键
    public final DialogBuilder setDefaultCancelButton() {
        negativeText = context.getString(R.string.cancel);
        // Clears any earlier negative listener, so this button only dismisses through
        // NegativeButtonListener.
        negativeListener = null;
        return this;
    }
    
    public final DialogBuilder setNeutralButton(int textId) {
        neutralText = context.getString(textId);
        // No listener is stored, so the neutral button only dismisses the dialog.
        neutralListener = null;
        return this;
    }
    public final DialogBuilder setMessage(final String message) {
        this.message = message;
        return this;
    }
    
    public final DialogBuilder setDefaultMessage() {
        // Fills in the download-manager delete confirmation text as the message.
        this.message = context.getString(R.string.downmng_options_delete_dialog_msg);
        return this;
    }
        
    //builder 创建
    public final CustomAlertDialog create()
    { 
    	// Only constructs the dialog, and the caller must still show it.
    	return new CustomAlertDialog(context,this,(byte)0);
    }
    
    public final CustomAlertDialog show()
    {   
    	// Each call builds a new dialog, so calling show twice opens two dialogs.
    	CustomAlertDialog dlg = new CustomAlertDialog(context,this,(byte)0);
    	dlg.show();
    	return dlg;
    }

}
