/*
 * Renders a dialog from a DialogBuilder's fields into the dialoglayout view when the dialog is
 * created. Each part (title, icon, message, list, custom view and the three buttons) is filled in
 * and made visible only when its builder field is non-null. Only one list mode is used, checked in
 * order: plain items, single-choice items, then a custom adapter. Item and button clicks go to
 * small listener classes that receive this dialog and the builder's DialogInterface listener.
 */
package com.dalvolia.acts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;

public final class CustomAlertDialog extends Dialog {
    /**
     * Holds every setting read in onCreate. It is set by the constructor and is not null-checked
     * later.
     */
    DialogBuilder params = null;

    private CustomAlertDialog(Context context, DialogBuilder params) {
	// Every instance uses the default_dialog theme.
	super(context, R.style.default_dialog);
	this.params = params;
    }

    // Delegates to the private constructor.
    CustomAlertDialog(Context context, DialogBuilder params, byte unused) {
	this(context, params);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
	// The no-title feature must be requested before the content view is set, so this call comes
	// before setContentView.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialoglayout);

	if (params.title != null) {
	    // Sets the window title and also shows the text in the layout's own title view.
	    this.setTitle(params.title);
	    TextView t = this.findViewById(R.id.title);
	    t.setText(params.title);
	    t.setVisibility(View.VISIBLE);
	    this.findViewById(R.id.titlelayout).setVisibility(View.VISIBLE);
	}

	if (params.icon != null) {
	    View img = this.findViewById(R.id.icon);
	    img.setBackgroundDrawable(params.icon);
	    img.setVisibility(View.VISIBLE);
	    this.findViewById(R.id.titlelayout).setVisibility(View.VISIBLE);
	}

	if (params.message != null) {
	    TextView msg = this.findViewById(R.id.message);
	    msg.setText(params.message);
	    msg.setVisibility(View.VISIBLE);
	    this.findViewById(R.id.contentlayout)
		    .setVisibility(View.VISIBLE);
	}

	// The list branches are exclusive: if items is set, checkedItems and adapter are ignored.
	if (params.items != null) {
	    Object[] items = params.items;
	    DialogInterface.OnClickListener listener = params.itemsListener;
	    ListView list = this.findViewById(R.id.list);
	    // The adapter is built on the builder's context rather than on the dialog.
	    ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
		    params.context, R.layout.dialogsimpleitem, items);

	    list.setAdapter(adapter);
	    if (listener != null) {
		list
			.setOnItemClickListener(new DialogItemClickListener(this, listener));
	    }
	    list.setVisibility(View.VISIBLE);
	    this.findViewById(R.id.contentlayout)
		    .setVisibility(View.VISIBLE);
	} else if (params.checkedItems != null) {
	    Object[] items = params.checkedItems;
	    int checkedIndex = params.checkedItem;
	    DialogInterface.OnClickListener listener = params.listListener;

	    ListView list = this.findViewById(R.id.list);
	    ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
		    params.context, R.layout.dialogsinglechoiceitem, items);

	    list.setAdapter(adapter);
	    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    // checkedItem marks the initial choice and scrolls the list to it.
	    list.setItemChecked(checkedIndex, true);
	    list.setSelection(checkedIndex);
	    if (listener != null) {
		list
			.setOnItemClickListener(new DialogChoiceClickListener(
				this, listener));
	    }
	    list.setVisibility(View.VISIBLE);
	    this.findViewById(R.id.contentlayout)
		    .setVisibility(View.VISIBLE);
	} else if (params.adapter != null) {
	    // A custom adapter is shown in single-choice mode and uses the same listListener and
	    // checkedItem as the single-choice items.
	    ListAdapter adapter = params.adapter;
	    int checkedIndex = params.checkedItem;
	    DialogInterface.OnClickListener listener = params.listListener;

	    ListView list = this.findViewById(R.id.list);

	    list.setAdapter(adapter);
	    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    list.setItemChecked(checkedIndex, true);
	    list.setSelection(checkedIndex);
	    if (listener != null) {
		list
			.setOnItemClickListener(new DialogChoiceClickListener(
				this, listener));
	    }
	    list.setVisibility(View.VISIBLE);
	    this.findViewById(R.id.contentlayout)
		    .setVisibility(View.VISIBLE);
	}

	// The custom view is appended after any children already in contentlayout, at full width and
	// wrapped height.
	if (params.view != null) {
	    View view = params.view;
	    LinearLayout contentPanel = (LinearLayout) this
		    .findViewById(R.id.contentlayout);
	    contentPanel.addView(view, new LinearLayout.LayoutParams(
		    ViewGroup.LayoutParams.FILL_PARENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT));
	    contentPanel.setVisibility(View.VISIBLE);
	}

	if (params.neutralText != null) {
	    String text = params.neutralText;
	    DialogInterface.OnClickListener listener = params.neutralListener;
	    // neutralText goes to noButton, wired through NegativeButtonListener.
	    Button btn = this.findViewById(R.id.noButton);
	    btn.setText(text);
	    btn.setOnClickListener(new NegativeButtonListener(this, listener));
	    this.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
	    this.findViewById(R.id.noLayout).setVisibility(View.VISIBLE);
	}
	if (params.positiveText != null) {
	    String text = params.positiveText;
	    DialogInterface.OnClickListener listener = params.positiveListener;

	    Button btn = this.findViewById(R.id.yesButton);
	    btn.setText(text);
	    btn.setOnClickListener(new PositiveButtonListener(this, listener));

	    this.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
	    this.findViewById(R.id.yesLayout).setVisibility(View.VISIBLE);
	}
	if (params.negativeText != null) {
	    String text = params.negativeText;
	    DialogInterface.OnClickListener listener = params.negativeListener;

	    // negativeText goes to cancelButton, wired through NeutralButtonListener.
	    Button btn = this.findViewById(R.id.cancelButton);
	    btn.setText(text);
	    btn.setOnClickListener(new NeutralButtonListener(this, listener));
	    this.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
	    this.findViewById(R.id.cancelLayout).setVisibility(View.VISIBLE);
	}

	// A key listener is installed only when the builder supplies one.
	if (params.keyListener != null) {
	    setOnKeyListener(params.keyListener);
	}
	// Runs on every create, so the builder's cancelableByBack always replaces any earlier setCancelable
	// call.
	setCancelable(params.cancelableByBack);
    }
}
