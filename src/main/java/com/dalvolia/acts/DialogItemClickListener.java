package com.dalvolia.acts;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Turns a tap on a row of a CustomAlertDialog list into a call to the dialog's click listener. The
 * row position is passed as the "which" value. The dialog is dismissed afterwards only when its
 * params mark it cancelable.
 */
final class DialogItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final CustomAlertDialog dialog;

	private final android.content.DialogInterface.OnClickListener listener;

	DialogItemClickListener(CustomAlertDialog customalertdialog,
			android.content.DialogInterface.OnClickListener onclicklistener) {
		super();
		dialog = customalertdialog;
		listener = onclicklistener;
	}

	public final void onItemClick(AdapterView adapterview, View view, int position,
			long id) {
		// The listener runs before any dismissal, so it still sees the dialog open.
		listener.onClick(dialog, position);
		if (dialog.params.cancelable) {
			dialog.dismiss();
		}
	}
}
