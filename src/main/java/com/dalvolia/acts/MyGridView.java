/*
 * A FrameLayout that places IconTileView tiles on a fixed grid by setting absolute margins, rather
 * than by measuring its children. The caller sets the pixel size with setGridSize and the row and
 * column counts, for example 3×3 from setDefaultGrid, before calling addItem. addItem fills cells
 * left to right, then top to bottom, using the currentColumn and currentRow cursor. When showGrid
 * is true, onDraw draws separator lines.
 */
package com.dalvolia.acts;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class MyGridView extends FrameLayout{

	int gridWidth;
	int gridHeight;
	int columns = 0;
	int rows = 0;
	int verticalGap = 0;
	int horizontalGap = 0;
	int currentColumn = 0;
	int currentRow = 0;
	boolean measured = false;
	int columnSpan = 1;
	boolean showGrid = false;
	public MyGridView(Context context) {
		super(context);
		// A FrameLayout skips onDraw by default, so this is needed for the grid lines to be drawn.
		this.setWillNotDraw(false);
	}
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
    }	
	public final IconTileView addItem(
			SuperActivity context, 
			String label,
            Drawable icon,
            ComponentName component){
		// Rows and columns must be nonzero. Example with gridHeight 300, verticalGap 6 and 3 rows:
		// height is (300-12)/3 = 96, and row 2 starts at top (96+6)*2 = 204.
		int height = (gridHeight - verticalGap * (rows - 1)) / rows;
		// Example with gridWidth 300, horizontalGap 12 and 3 columns: width is (300-36)/3 = 88,
		// and column 1 starts at left 6 + 100*1 = 106. Half a gap is left at each side edge.
		int width = (gridWidth - horizontalGap * columns) / columns;
		int left = (horizontalGap >> 1) + (horizontalGap + width) * currentColumn;
		int top = (height + verticalGap) * currentRow;
		width += (width + horizontalGap) * 0;
        IconTileView menuItem = new IconTileView(context, label, icon, width, component);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
        		height,
        		Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = left;
        lp.topMargin = top;
        menuItem.setLayoutParams(lp);
        currentColumn++;
        // Wraps the cursor to the first column of the next row. Nothing stops rows being added
        // beyond rows.
        if(currentColumn >= columns){
        	currentColumn = 0;
    		currentRow++;
        }
        super.addView(menuItem);
        return menuItem;
	}
	public final void setDefaultGrid(){
		columns = 3;
		rows = 3;
	}

	public final void setGridSize(int width, int height){
		this.gridWidth = width;
		this.gridHeight = height;
		// The grid's height is fixed and its width fills the parent. Tile sizes still come from
		// gridWidth, not from the final width.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
									height,
									Gravity.TOP | Gravity.LEFT);
		lp.topMargin = 0;
		this.setLayoutParams(lp);
	}
	
	public final void clearPressed(){
		for(int i = 0; i < this.getChildCount(); i++){
			this.getChildAt(i).setPressed(false);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {	
       super.onLayout(changed, l, t, r, b);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(showGrid){
	        Paint linePaint = new Paint();
	        linePaint.setColor(0xFFC4C4C4);
	        for(int i=0; i<=rows; i++){
	        	// Horizontal lines run from the top edge through the bottom edge, so there are
	        	// rows+1 of them. Vertical lines are drawn only between columns, using the view's
	        	// real size.
	        	int y =getHeight()* i / rows;
	    		canvas.drawLine(0, y, getWidth(), y, linePaint);
	        }
	        for(int i=1; i<columns; i++){
	        	int x =getWidth()* i / columns;
	    		canvas.drawLine(x, 0, x, getHeight(), linePaint);
	        }
    	}
	}	
}
