/*
 * Draws a horizontal bar chart of ProtectAppItem rows. Each row has the app icon on the left, a
 * bar whose length comes from the item's level and levelProgress, the item's label, and for
 * allowed items a toggle bitmap with the forbid text on the right. onDraw works out the geometry
 * again on every pass from the item count, the measured width and the size of the icon bitmap,
 * then paints the background, border, header strip, scale, grid and rows. The geometry fields are
 * written in onDraw and read by the draw helpers and onTouchEvent, so hit-testing uses the
 * geometry from the last draw. Releasing a touch on an allowed row's toggle calls forbid and posts
 * a redraw.
 */
package com.dalvolia.acts.charcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvolia.R;
import com.dalvolia.acts.MarketApplication;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;

/**
 * 自定义View，主要是重写onDraw方法
 */
public class XYCharView extends View {

	// 柱形图图标
	Bitmap iconBitmap;
	// 开关图标
	Bitmap toggleBitmap;
	// 柱形图宽度
	private int chartWidth;
	// 柱形图高度
	private int chartHeight;
	private int labelColor = -15000805;
	private int shadowColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;
	private float textSize = 10F;
	/**
	 * Set to 27 in onDraw before any drawing.
	 */
	private int columnCount = 5;
	/**
	 * Set from items.size() at the start of every onDraw.
	 */
	private int itemCount = 4;
	/**
	 * leftOffset, topOffset, columnWidth and textHeight are all computed in onDraw; before the
	 * first draw they are 0.
	 */
	int leftOffset = 0;
	int topOffset = 0;
	int columnWidth = 0;
	int textHeight = 0;
	boolean enabled = true;
	String forbidText = null;
	/**
	 * The list holds ProtectAppItem objects and is replaced by setItems.
	 */
	ArrayList items = new ArrayList();
	int padding = 4;
	/**
	 * Label i is drawn at column 5 * (i + 1), where a bar of level i + 1 ends.
	 */
	String scaleLabels[] = {
			"10", "50", "100", "500", "1000"
	};

	private Handler handler;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public XYCharView(Context context) {
		super(context);
		getResources().getDrawable(R.drawable.littleicon_permission_adminisment_on_inlist);

		loadBitmaps();
		forbidText = getResources().getString(R.string.forbid);
		DebugLog.logDebug("XYCharView ...........");
		// A Handler made this way posts to the looper of the thread that builds the view, which is
		// normally the UI thread.
		handler = new Handler();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public XYCharView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getResources().getDrawable(R.drawable.littleicon_permission_adminisment_on_inlist);
		loadBitmaps();
		// Both constructors set forbidText, which onDraw measures, and handler, which postRefresh
		// uses.
		forbidText = getResources().getString(R.string.forbid);
		DebugLog.logDebug("XYCharView ...........");
		handler = new Handler();
	}

	/**
	 * 绘制网格线
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawGrid(Canvas canvas, Paint paint) {
		paint.setColor(-1776412);
		// Each row is two icon heights tall and is split into five bands of two fifths of an icon
		// height; with an icon 32 pixels high the band is 12, so five bands cover 60 of the 64
		// pixels.
		int gh = (iconBitmap.getHeight() * 2) / 5;
		for (int i = 0; i < columnCount; i++)
			canvas.drawLine(leftOffset + columnWidth * i, topOffset, leftOffset
					+ columnWidth * i, topOffset + itemCount * gh * 5, paint);

		for (int i = 0; i < itemCount * 5; i++)
			canvas.drawLine(leftOffset, topOffset + i * gh, chartWidth,
					topOffset + i * gh, paint);

		paint.setStrokeWidth(2F);
		// The heavier lines fall every five columns, at columns 0, 5, 10, 15, 20 and 25, which
		// line up with the level boundaries.
		for (int i = 0; i < 6; i++) {
			int x = leftOffset + i * 5 * columnWidth;
			canvas.drawLine(x, topOffset, x, topOffset + itemCount * gh * 5,
					paint);
		}

		canvas.drawLine(chartWidth, topOffset, chartWidth, topOffset + itemCount
				* gh * 5, paint);
		// These lines separate the rows, with one more line than there are items.
		for (int i = 0; i < itemCount + 1; i++)
			canvas.drawLine(leftOffset, topOffset + i * gh * 5, chartWidth,
					topOffset + i * gh * 5, paint);

	}

	private void loadBitmaps() {
		iconBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.littleicon_permission_adminisment_on_inlist)).getBitmap();
		toggleBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.dateexecl_button_red_unpress)).getBitmap();
	}

	/**
	 * 绘制图标
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawIcons(Canvas canvas, Paint paint) {
		for (int i = 0; i < itemCount; i++) {
			// 应用图标不一定是 BitmapDrawable (自适应图标), 按 Drawable 绘制
			Drawable icon = ((ProtectAppItem) items.get(i)).getIcon();
			Rect rect = new Rect();
			rect.left = padding;
			// The icon fills one icon height, starting half an icon height into its
			// two-icon-height row; with topOffset 52 and an icon 32 high, row 1 runs from 132 to
			// 164.
			rect.bottom = topOffset + iconBitmap.getHeight() * 2 * i
					+ iconBitmap.getHeight() / 2 + iconBitmap.getHeight();
			rect.right = padding + iconBitmap.getWidth();
			rect.top = topOffset + iconBitmap.getHeight() * 2 * i
					+ iconBitmap.getHeight() / 2;

			icon.setBounds(rect);
			icon.draw(canvas);

		}
	}

	/**
	 * 绘制开关按钮
	 * @param canvas
	 * @param paint
	 */
	private void drawForbidButtons(Canvas canvas, Paint paint) {
		for (int i = 0; i < itemCount; i++) {
			if (((ProtectAppItem) items.get(i)).isAllowed()) {
				canvas.drawBitmap(toggleBitmap, chartWidth
						- toggleBitmap.getWidth(), topOffset
						+ iconBitmap.getHeight() * 2 * i
						+ iconBitmap.getHeight() / 2, paint);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(android.graphics.Paint.Align.CENTER);
				// The text is centred on the toggle, and its baseline leaves (iconHeight -
				// textHeight) / 2 below it, so the text sits in the middle of the icon-height box.
				canvas.drawText(forbidText, chartWidth - toggleBitmap.getWidth()
						/ 2, topOffset + iconBitmap.getHeight() * 2 * i
						+ iconBitmap.getHeight() / 2 + iconBitmap.getHeight()
						- (iconBitmap.getHeight() - textHeight) / 2, paint);
			}
		}
	}

	/**
	 * 绘制柱形图
	 * @param canvas
	 * @param paint
	 */
	private void drawBars(Canvas canvas, Paint paint) {
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setTextAlign(android.graphics.Paint.Align.LEFT);
		int x = iconBitmap.getWidth() + padding * 2;
		for (int i = 0; i < itemCount; i++) {
			paint.setColor(((ProtectAppItem) items.get(i)).getColor());
			// Each level is five columns and each progress step is one more, so level 3 with
			// progress 1 is 16 columns wide.
			int itemOffset = columnWidth * (((ProtectAppItem) items.get(i))
					.getLevel() * 5);
			int barWidth = itemOffset
					+ (columnWidth * ((ProtectAppItem) items.get(i))
							.getLevelProgress());
			// A zero-width bar is drawn one pixel wide, so a row with no usage still shows a mark.
			if (barWidth == 0)
				barWidth = 1;
			// The bar runs from one icon height to five thirds of an icon height into its row, and
			// its label baseline sits 4 pixels above the bar.
			canvas.drawRect(x, topOffset + iconBitmap.getHeight() * 2 * i
					+ iconBitmap.getHeight(), barWidth + x, topOffset
					+ iconBitmap.getHeight() * 2 * i + (iconBitmap.getHeight() * 5)
					/ 3, paint);
			paint.setColor(shadowColor);
			canvas.drawText(((ProtectAppItem) items.get(i)).getLabel(), x
					+ 4, topOffset + iconBitmap.getHeight() * 2 * i
					+ iconBitmap.getHeight() - 4, paint);

		}
	}

	/**
	 * 绘制数字
	 * @param canvas
	 * @param paint
	 */
	private void drawScale(Canvas canvas, Paint paint) {
		paint.setTextSize(textSize);

		paint.setTextAlign(android.graphics.Paint.Align.CENTER);
		paint.setColor(labelColor);
		for (int i = 0; i < scaleLabels.length; i++)
			canvas.drawText(scaleLabels[i], leftOffset + (1 + i) * 5
					* columnWidth, topOffset - 2, paint);

	}

	public final void postRefresh() {
		try {
			// The invalidate is posted to the handler's thread, so this can be called from other
			// threads. Any failure is ignored.
			handler.post(new InvalidateRunnable(XYCharView.this));
		} catch (Exception e) {
		}
	}

	public final void setItems(ArrayList items) {
		// The list is kept, not copied, so later changes to it appear on the next draw; call
		// postRefresh to trigger one.
		this.items = items;
		DebugLog.logDebug((new StringBuilder("columCompLst.size="))
				.append(items.size()).toString());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {

			itemCount = items.size();
			chartWidth = getMeasuredWidth();
			// There are two icon heights per row plus two more for the header area.
			chartHeight = iconBitmap.getHeight() * itemCount * 2 + iconBitmap.getHeight() * 2;
			setLayoutParams(new LinearLayout.LayoutParams(chartWidth, chartHeight)); // 设置控件长宽限制

			leftOffset = iconBitmap.getWidth() + padding * 2;
			topOffset = 20;
			columnCount = 5 + 22;
			// For a 480-pixel width with a 32-pixel icon and padding 4, leftOffset is 40 and
			// columnWidth is 440 / 27 = 16.
			columnWidth = (chartWidth - leftOffset) / columnCount;
			Paint paint = new Paint();

			// The text size is picked from MarketApplication.screenHeight.
			if(MarketApplication.screenHeight==480)
				this.textSize=14;
			else if(MarketApplication.screenHeight<480)
				this.textSize=8;
			else if(MarketApplication.screenHeight<=960)
				this.textSize=20;
			else if(MarketApplication.screenHeight>960)
				this.textSize=25;

			Rect rect = new Rect();
			paint.getTextBounds(forbidText, 0, forbidText.length(), rect);
			textHeight = rect.height();

			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(backgroundColor);
			paint.setStyle(android.graphics.Paint.Style.FILL);
			canvas.drawRect(0F, 0F, chartWidth, chartHeight, paint);

			paint.setStyle(android.graphics.Paint.Style.STROKE);
			paint.setColor(-3487030);
			paint.setStrokeWidth(2F);
			canvas.drawRect(0F, 0F, chartWidth, chartHeight, paint);

			paint.setStrokeWidth(1F);
			paint.setColor(-3487030);
			paint.setStyle(android.graphics.Paint.Style.FILL);
			// From here on, the helpers and onTouchEvent use the width inside the padding on both
			// sides.
			chartWidth = chartWidth - padding * 2;
			canvas.drawRect(padding, topOffset, chartWidth, topOffset
					+ iconBitmap.getHeight(), paint);
			// The rows and the grid start below the header strip.
			topOffset = topOffset + iconBitmap.getHeight();

			drawScale(canvas, paint);
			drawGrid(canvas, paint);
			// The row helpers look up items by index, so they are skipped for an empty list, while
			// the scale and grid are still drawn.
			if (itemCount > 0)
				drawIcons(canvas, paint);
			if (itemCount > 0)
				drawBars(canvas, paint);
			if (itemCount > 0)
				drawForbidButtons(canvas, paint);
		} catch (Exception e) {

			// Any exception ends the drawing at that point; what was already painted stays, and
			// the exception is logged.
			DebugLog.logException(e);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release over the toggle column, which is the rightmost toggle width, revokes a row.
		// A negative index is not rejected here and relies on the surrounding catch.
		if(event.getAction()==MotionEvent.ACTION_UP){
			float x = event.getX();
			float y = event.getY();

			if(x>chartWidth-toggleBitmap.getWidth()){
				// This reverses the row layout in drawForbidButtons, where each row is two icon
				// heights tall and begins half an icon height below topOffset. Rounding down gives a
				// release above the first row a negative index, which matches no row.
				int idx=(int)Math.floor((y-topOffset-iconBitmap.getHeight()/2)/(iconBitmap.getHeight()*2));
				// An index past the last item is rejected here.
				if(items.size()-1>=idx){
					try{
						// Only allowed items react, which matches drawForbidButtons drawing a
						// toggle only for them.
						if(((ProtectAppItem)items.get(idx)).isAllowed()){
							((ProtectAppItem)items.get(idx)).forbid();
							postRefresh();
						}
					}catch(Exception ex){
						
					}
				}
			}
		}
		// Returning true for every event, ACTION_DOWN included, is what keeps the later ACTION_UP
		// coming to this view.
		return true;
	}
}
