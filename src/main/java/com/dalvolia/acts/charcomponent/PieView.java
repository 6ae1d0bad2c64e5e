/*
 * Draws a ring chart from slices added one at a time. addSlice clips each value to what is left of
 * total, turns it into a sweep angle and a percent label, and stores a PieLabelShape that starts
 * where the previous slice ended. onDraw paints an offset translucent ellipse as a shadow, then
 * every shape inside the padding, then a white disc over the centre. onLayout lays each shape out
 * again for the new size. clear resets the running sums so the next slice starts from startAngle
 * again, and the methods that change or draw slices lock the view.
 */
package com.dalvolia.acts.charcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PieView extends View {
	/**
	 * Holds the PieLabelShape objects in the order they were added, which is also their clockwise
	 * order.
	 */
	List items;
	/**
	 * sweptAngle is the degrees already used by earlier slices; percentSum is the tenths of a
	 * percent already shown in earlier labels.
	 */
	float sweptAngle, percentSum;
	/**
	 * currentValue is the sum of clipped values added so far, out of total.
	 */
	int labelRadius, labelGap, offsetX, offsetY, padding, arcColor, currentValue,total;
	/**
	 * pieSize below 1 is a fraction of the view width, otherwise a radius in pixels; startAngle
	 * -90 puts the first slice at the top, since canvas angles run clockwise from the right.
	 */
	float pieSize, startAngle;

	/**
	 * All three constructors set the same defaults, so a change to one default must be made in
	 * each.
	 */
	public PieView(Context context) {
		super(context);
		this.items = new ArrayList();
		this.sweptAngle = 0.0F;
		this.currentValue = 0;
		this.percentSum = 0.0F;
		this.labelRadius = 65;
		this.pieSize = 60F;
		this.labelGap = 5;
		this.startAngle = -90F;
		this.offsetX = 4;
		this.offsetY = 4;
		this.padding = 4;
		this.arcColor = 0x77000000;
		this.total = 100;
	}

	public PieView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		this.items = new ArrayList();
		this.sweptAngle = 0.0F;
		this.currentValue = 0;
		this.percentSum = 0.0F;
		this.labelRadius = 65;
		this.pieSize = 60F;
		this.labelGap = 5;
		this.startAngle = -90F;
		this.offsetX = 4;
		this.offsetY = 4;
		this.padding = 4;
		this.arcColor = 0x77000000;
		this.total = 100;
	}

	public PieView(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
		this.items = new ArrayList();
		this.sweptAngle = 0.0F;
		this.currentValue = 0;
		this.percentSum = 0.0F;
		this.labelRadius = 65;
		this.pieSize = 60F;
		this.labelGap = 5;
		this.startAngle = -90F;
		this.offsetX = 4;
		this.offsetY = 4;
		this.padding = 4;
		this.arcColor = 0x77000000;
		this.total = 100;
	}

	// Degrees to radians; exact multiples of 90 are nudged back by 0.1 degree
	static double toRadians(float degrees) {
		// -90 % 90 is -0.0, which equals 0, so -90 becomes -90.1, and 90 becomes 89.9 (about 1.569
		// rad).
		return (degrees % 90.0F == 0.0F ? (float) (degrees - 0.1) : degrees) * Math.PI / 180.0;
	}

	/**
	 * Adds a slice of value units out of total and returns its percent label. A value that would
	 * overrun total is clipped, so the slices never sum past 360 degrees.
	 */
	public final String addSlice(int value, int color) {
		String label;
		synchronized (this) {
			// With total 100 and currentValue 80, a value of 30 becomes 20.
			if (currentValue + value >= total)
				value = total - currentValue;
			currentValue = value + currentValue;
			float sweep;
			// The integer division below drops fractions, so the slice that reaches total takes
			// whatever angle is left and the ring closes exactly.
			if (currentValue == total)
				sweep = 360F - sweptAngle;
			else
				sweep = (360 * value) / total;
			// The cumulative share is cut to whole tenths before the earlier labels are taken off,
			// so the labels add up to 100%: with total 3 and three values of 1, this gives 333,
			// 333 and 334, shown as 33.3%, 33.3%, 33.4%.
			float tenths = currentValue * 1000 / total - percentSum;
			float percent = tenths / 10F;
			// A whole percent such as 25.0 is shown as "25%".
			if (percent - (float) (int) percent < 0.1)
				label = (new StringBuilder(String.valueOf((int) percent))).append("%").toString();
			else
				label = String.format("%.1f%%", new Object[] {
					Float.valueOf(percent)
				});
			percentSum = tenths + percentSum;
			PieLabelShape pielabelshape = new PieLabelShape(this, startAngle + sweptAngle, sweep, label, color);
			// The size given leaves out the padding on both sides, which matches the translate in
			// onDraw; before the first layout the width is 0, and onLayout lays the shape out
			// again.
			pielabelshape.layoutLabel(getWidth() - (padding << 1), getHeight() - (padding << 1));
			items.add(pielabelshape);
			sweptAngle = sweptAngle + sweep;
		}
		return label;
	}

	public final void resetStyle() {
		offsetX = 0;
		offsetY = 4;
		arcColor = 0x77000000;
		// Padding becomes the larger shadow offset (4 here), so the shifted shadow stays inside
		// the view.
		padding = Math.abs(offsetX) <= Math.abs(offsetY) ? Math.abs(offsetY) : Math.abs(offsetX);
	}

	/**
	 * Only later addSlice calls use the new total; slices already added keep their angles and
	 * labels.
	 */
	public final void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Nothing is redrawn here; call refresh after clearing.
	 */
	public final void clear() {
		synchronized (this) {
			items.clear();
			currentValue = 0;
			percentSum = 0.0F;
			sweptAngle = 0.0F;
		}
	}

	public final void refresh() {
		DebugLog.logDebug("pie reflush");

		synchronized (this) {
			DebugLog.logDebug("pie reflush");
			// postInvalidate may be called from any thread, and the redraw runs on the UI thread.
			postInvalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		synchronized (this) {
			super.onDraw(canvas);
			if (items == null || items.size() == 0)
				return;
			Paint paint;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(arcColor);
			// With the default offsets of 4, the ellipse covers the view inset by padding and
			// moved 4 pixels right and down, so it shows as a shadow.
			if (padding > 0)
			canvas.drawArc(new RectF(padding + offsetX, padding + offsetY, getRight() - getLeft() - padding + offsetX, getBottom() - getTop() - padding + offsetY), 0.0F, 360F, false, paint);
			// The shapes are drawn in the padded box; the translate is undone before the disc so
			// the disc is centred on the whole view.
			canvas.translate(padding, padding);
			PieLabelShape pielabelshape;
			for (Iterator iterator = items.iterator(); iterator.hasNext(); pielabelshape.drawLabel(canvas))
				pielabelshape = (PieLabelShape)iterator.next();
			canvas.translate(-padding, -padding);
			paint.setColor(Color.WHITE);
			paint.setAlpha(0xee);
			float innerRadius=0;
			// For example, pieSize 0.25 on a 200-pixel view gives a radius of 50; the default of
			// 60 is a radius in pixels.
			if(pieSize<1F)
				innerRadius = getWidth()*pieSize;
			else
				innerRadius = pieSize;
			canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, innerRadius, paint);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		synchronized (this) {
			super.onLayout(changed, left, top, right, bottom);
			PieLabelShape pielabelshape;
			for (Iterator iterator = items.iterator(); iterator.hasNext(); pielabelshape.layoutLabel(right - left - (padding << 1), bottom - top - (padding << 1)))
				pielabelshape = (PieLabelShape)iterator.next();

			float innerRadius=0;
			if(pieSize<1F)
				innerRadius = getWidth()*pieSize;
			else
				innerRadius = pieSize;
			// With the defaults this gives 60 + 5 = 65, the same as the starting labelRadius.
			labelRadius = (int)(innerRadius  + (float)labelGap);
		}
	}
}
