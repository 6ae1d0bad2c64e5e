/*
 * Wraps a chart view so running it asks the view to redraw.
 */
package com.dalvolia.acts.charcomponent;

final class InvalidateRunnable implements Runnable {
	final XYCharView view;

	InvalidateRunnable(XYCharView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.invalidate();
	}
}
