/*
 * Places and draws one pie slice with its text label. The slice is an ArcShape that drawLabel
 * fills in shapeColor. layoutLabel sizes the shape to the given bounds and computes textX and
 * textY, the left end of the text baseline, which drawLabel then reads. The text box is fitted
 * between the slice's two edge rays. Where that spot still lies inside the label circle of radius
 * pieView.labelRadius, findEdgePoint pushes it out to that circle. A last test against the circle
 * whose radius is half the width sets both coordinates to -1, which drawLabel treats as "draw no
 * text".
 */
package com.dalvolia.acts.charcomponent;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.ArcShape;

final class PieLabelShape extends ArcShape {
	/**
	 * textX and textY are a baseline-left point in shape coordinates, and a negative value means
	 * the label is hidden. Both start at 200 and stay unchanged when layoutLabel returns early.
	 */
	float startAngle = 0.F, sweepAngle = 0.F, textX = 200, textY = 200;
	int textSize = 14, shapeColor = 0, textColor = Color.WHITE;
	String text = null;
	final PieView pieView;

	/**
	 * Angles follow ArcShape: degrees, clockwise from the positive x axis because canvas y grows
	 * downward, so quadrant 0 is the lower-right part.
	 */
	public PieLabelShape(PieView pv, float startAngle, float sweepAngle,String label, int color) {
		super(startAngle, sweepAngle);
		this.pieView = pv;
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		this.text = label;
		this.shapeColor = color;
		this.textColor = Color.WHITE;
		this.textSize = 14;
	}

	/**
	 * 判断点是否在以宽度一半为半径的圆之外
	 */
	private boolean isOutsideCircle(double pointX,double pointY){
		// Center and radius are cut to ints, and a point exactly on the circle counts as inside;
		// with a 200 by 200 shape, (200, 100) gives 100*100 = 10000, which is not above 10000, so
		// the result is false.
		double yCircle = (int)this.getHeight() >> 1;
		double xCircle = (int)this.getWidth()  >> 1;
		int squareSum = (int)(xCircle - pointX)*(int)(xCircle - pointX) + (int)(yCircle - pointY)*(int)(yCircle - pointY);
		if(squareSum > (int)xCircle*(int)xCircle)
			return true;
		return false;
	}

	/**
	 * 求过特征点、沿给定角度的直线与标签圆的交点
	 * @param pointX  特征点X坐标
	 * @param pointY  特征点Y坐标,
	 * @param angle 特征点与圆中心的连线角度
	 */
	private int[] findEdgePoint(double pointX, double pointY,float angle){
		int[] ret = new int[2];
		// i is whole when angle + 90 is a multiple of 180, as at 90 or 270 degrees, where tan has
		// no finite value; the vertical line x = pointX then goes straight to the bottom (odd i)
		// or top (even i) of the label circle.
		float i = (angle + 90.F)/180.F;
		int xCircle = (int)this.getWidth(); //圆中心坐标
		int yCircle = (int)this.getHeight();
		xCircle >>= 1;
		yCircle >>= 1;

		if(i - (int)i < 0.01){//在y轴上进行文字的推演 1/2 1.5 2.5 3.5 4.5 .......
			if(((int)i & 1) == 0){//在圆的上方找边界点 1.5 3.5 5.5......
				ret[0] = (int)pointX;
				ret[1] = yCircle - pieView.labelRadius;
			}else{ 				//2.5 4.5 6.5......
				ret[0] = (int)pointX;
				ret[1] = yCircle + pieView.labelRadius + 0;
			}
			return ret;
		}

		int quadrant = ((int)angle/90)%4;		// 下一段弧度所在象限

		// Putting the line y = k2*x + b2 into the circle (x-a)^2 + (y-b)^2 = r^2 around the shape
		// center gives A*x^2 + B*x + C = 0 below.
		double k2 = Math.tan(PieView.toRadians(angle));// 下一段弧度的斜率K
		double b2 = pointY - k2*pointX;			// 直线y=kx+b中的b

		double a = xCircle;
		double b = yCircle;
		double r = pieView.labelRadius;
		double A = 1+k2*k2;
		double B = 2*(b2*k2-b*k2-a);
		double C = a*a+b*b+b2*b2-2*b*b2-r*r;
		double delta = B*B - 4*A*C;
		double result = -1;

		// Quadrants 0 and 3 point right of center, so the larger root is taken; 1 and 2 take the
		// smaller. Example: 200 by 200 shape, labelRadius 80, point (100,100), angle 45: A=2,
		// B=-400, C=13600, delta=51200, x=(400+226.3)/4≈156.6, y≈156.6, which is 80 from the
		// center.
		if(quadrant == 0){
			result = (-B + Math.sqrt(delta))/(2*A);
		}
		if(quadrant == 1){
			result = (-B - Math.sqrt(delta))/(2*A);
		}
		if(quadrant == 2){
			result = (-B - Math.sqrt(delta))/(2*A);
		}
		if(quadrant == 3){
			result = (-B + Math.sqrt(delta))/(2*A);
		}
		double resultY = k2*result + pointY - k2*pointX; //交点的y坐标

		ret[0] = (int)result;
		ret[1] = (int)resultY;
		return ret;
	}


	/**
	 * Must run before drawLabel because it calls resize, which gives the arc its size, and sets
	 * textX and textY. Non-positive bounds return before anything changes; null or empty text
	 * returns after resize and leaves the text position as it was.
	 */
	public final void layoutLabel(float width, float height){
		int centerX, centerY;
		int[] origin = {-1, -1};
		if (width <= 0 || height<= 0) return;
		super.resize(width, height);
		if (text == null || text.length() <=0) return;
		Paint paint = new Paint();
   		paint.setTextSize(textSize);
		Rect bounds = new Rect();
		// Where a branch works out the box's top edge, it adds textHeight to y, because drawText
		// positions text by its baseline.
		paint.getTextBounds(text, 0, text.length(), bounds);
		int textWidth = bounds.right-bounds.left;
		int textHeight = bounds.bottom-bounds.top;

		centerX = (int)getWidth() >> 1;
		centerY = (int)getHeight() >> 1;
		boolean placed = false;
		// A slice wider than half the circle gets its label on the 45 degree line of the quadrant
		// holding its mid-angle, labelRadius from the center. Example: start -90, sweep 270 gives
		// (-90 + 135 + 360)/90 = 4, which is quadrant 0, so the text starts labelRadius*0.707
		// right of and below the center.
		if (sweepAngle > 180) {
			int quadrant = (int)((startAngle + sweepAngle / 2.F + 360) / 90) % 4;
			double distX = pieView.labelRadius * (Math.sqrt(2.0F)/2);
			if (quadrant == 0) {
				origin = new int[]{(int) (centerX + distX),
						(int) (centerY + distX + textHeight)};
				placed = true;
			} else if (quadrant == 1) {
				origin = new int[]{(int) (centerX - distX - textWidth),
						(int) (centerY + distX + textHeight)};
				placed = true;
			} else if (quadrant == 2) {
				origin = new int[]{(int) (centerX - distX - textWidth),
						(int) (centerY - distX)};
				placed = true;
			} else if (quadrant == 3) {
				origin = new int[]{(int) (centerX + distX),
						(int) (centerY - distX)};
				placed = true;
			}
		}
		if (!placed) {//未确定位置时按普通扇区处理
			float startAngle = this.startAngle;
			if(this.startAngle < 0) startAngle += 360.F;//(-360, 360) -> (0, 360)
			// endAngle is built from the raw start, so it can pass 360 or fall below the
			// normalized start, and the quadrant checks rely on %4 wrapping. For example, start
			// -30 and sweep 60 give start 330 (quadrant 3) and end 30 (quadrant 0).
			float endAngle = this.startAngle + sweepAngle;
			if (endAngle < 0) endAngle += 360;
			int startQuadrant = ((int)startAngle/90)%4;//找到开始角度所在象限
			int endQuadrant = ((int)endAngle/90)%4;			//找到结束角度所在象限
			// The branches that solve for x1 or y slide the text box outward until its width or
			// height just spans the gap between the two edge rays. If that point is still inside
			// labelRadius, it is moved out along the mid-angle with findEdgePoint, shifted by
			// textWidth or textHeight so the corner facing outward lands on the circle.
			if (startQuadrant == 0){					//开始角度在第一象限
				if (endQuadrant - startQuadrant == 2){		//第一象限-第三象限
					double quoter = (centerX - textWidth);//左上角点坐标
					double quoterY= centerY;

					// quoter + textWidth is just centerX, so the line starts at the center.
					// findEdgePoint returns the label-circle point on the mid-angle, and the
					// text's right end is placed there.
					int[] pos = findEdgePoint(quoter + textWidth, quoterY, (startAngle+endAngle)/2.F);
					origin = new int[]{pos[0] - textWidth, pos[1] + textHeight};
				}else if(endQuadrant - startQuadrant == 1){//第一象限-第二象限，x坐标以第一象限最大半径点为准
					// Example: start 45, end 135, textWidth 40: both tangents are 1, so x1 = 20
					// and the top-left is (centerX-20, centerY+20). With labelRadius 80 that is
					// inside, so the mid-angle 90 moves it straight down to centerY+80 while x
					// stays put.
					float anEnd = endAngle - 90;
					double commE = textWidth;
					double x1 = commE/(Math.tan(PieView.toRadians(anEnd)) + Math.tan(PieView.toRadians(90-startAngle)));
					double x,y;
					x = centerX - Math.tan(PieView.toRadians(anEnd))*x1;
					y = centerY + x1;
					if(x1 < pieView.labelRadius){
						startAngle = (startAngle + endAngle)/2.F;
						if(((int)startAngle/90)%4 == 0){
							int[] pos = findEdgePoint(x, y, startAngle);
							x = pos[0];
							y = pos[1];
						}else{
							int[] pos = findEdgePoint(x + textWidth, y, startAngle);
							x = pos[0] - textWidth;
							y = pos[1];
						}
					}
					origin = new int[] {(int)x, (int)(y+ textHeight)};
				}else{//在辅圆弧处 下一段是第二象限
					float anEnd = 90 - endAngle;
					float anBegin = 90 - startAngle;
					double x1 = (textWidth+textHeight*Math.tan(PieView.toRadians(anEnd)))/(Math.tan(PieView.toRadians(anBegin)) - Math.tan(PieView.toRadians(anEnd)));

					double x,y;
					double dx = (x1 + textHeight) * Math.tan(PieView.toRadians(anEnd));
					x = centerX + dx;
					y = centerY + x1;
					if(x1*x1 + dx*dx < pieView.labelRadius*pieView.labelRadius){
						int[] pos = findEdgePoint(x, y, (startAngle+endAngle)/2.F);
						x = pos[0];
						y = pos[1];
					}
					origin = new int[] {(int)x, (int)(y+ textHeight)};
				}
			}else if (startQuadrant == 1){										//开始角度在第二象限
				if (endQuadrant - startQuadrant == 2){			//第二象限-第四象限
					double quoter = (centerX - textWidth);//左上角点坐标
					double quoterY= (centerY - textHeight);

					int[] pos = findEdgePoint(quoter + textWidth, quoterY + textHeight, (startAngle+endAngle)/2.F);
					origin = new int[]{pos[0] - textWidth, (pos[1] - textHeight) + textHeight};
				}else if(endQuadrant - startQuadrant == 1){						//第二象限-第三象限
					float anEnd = endAngle - 180;
					double commE = textHeight;
					double x1 = commE/(Math.tan(PieView.toRadians(anEnd)) + Math.tan(PieView.toRadians(180-startAngle)));

					double x,y;
					y = x1 * Math.tan(PieView.toRadians(anEnd));
					x = centerX - x1 - textWidth;
					y = centerY - y;
					if(x1 < pieView.labelRadius){
						startAngle = (startAngle + endAngle)/2.F;
						if(((int)startAngle/90)%4 == 1){
							int[] pos = findEdgePoint(x + textWidth, y, startAngle);
							x = pos[0] - textWidth;
							y = pos[1];
						}else{
							int[] pos = findEdgePoint(x + textWidth, y + textHeight, startAngle);
							x = pos[0] - textWidth;
							y = pos[1] - textHeight;
						}
					}
					origin = new int[] {(int)x, (int)(y + textHeight)};
				}else{												//其他情况
					float anEnd = 180 - endAngle;
					float anBegin = 180 - startAngle;
					double x1 = (textHeight+textWidth*Math.tan(PieView.toRadians(anEnd))) / (Math.tan(PieView.toRadians(anBegin)) - Math.tan(PieView.toRadians(anEnd)));

					double x,y;
					double dy = (x1 + textWidth)*Math.tan(PieView.toRadians(anEnd));
					x = centerX - x1 - textWidth;
					y = centerY + dy;
					if(x1*x1 + dy*dy < pieView.labelRadius*pieView.labelRadius){
						int[] pos = findEdgePoint(x + textWidth, y, (startAngle+endAngle)/2.F);
						x = pos[0] - textWidth;
						y = pos[1];
					}
					origin = new int[] {(int)x, (int)(y + textHeight)};
				}
			}else if (startQuadrant == 2) {									// 开始角度在第三象限
				// Both signs are accepted because endQuadrant wraps through %4, so going from
				// quadrant 2 to quadrant 0 gives -2.
				if (endQuadrant - startQuadrant == 2 || startQuadrant - endQuadrant == 2) {// 第三象限-第一象限
																// 第三象限-第五象限（第二次）
					double quoterY = centerY - textHeight;//y

					int[] pos = findEdgePoint(centerX, quoterY + textHeight, (startAngle + endAngle) / 2.F);
					origin = new int[] { pos[0], (pos[1] - textHeight) + textHeight };
				} else if(endQuadrant - startQuadrant == 1){	// 第三象限-第四象限
					float anEnd = endAngle - 270.F;
					double x1 = textWidth/(Math.tan(PieView.toRadians(anEnd)) + Math.tan(PieView.toRadians(270 - startAngle)));

					double x, y;
					x = Math.tan(PieView.toRadians(anEnd))*x1 + centerX - textWidth;
					y = centerY - x1 -textHeight;
					if(x1 < pieView.labelRadius){
						startAngle = (startAngle + endAngle)/2.F;
						if(((int)startAngle/90)%4 == 2){
							int[] pos = findEdgePoint(x + textWidth, y + textHeight, startAngle);
							x = pos[0] - textWidth;
							y = pos[1] - textHeight;
						}else{
							int[] pos = findEdgePoint(x, y + textHeight, startAngle);
							x = pos[0];
							y = pos[1] - textHeight;
						}
					}
					origin = new int[] {(int)x, (int)(y + textHeight)};
				} else {										// 第三象限-第五象限
					float anEnd = 270 - endAngle;
					float anBegin = 270 - startAngle;
					double y = (textWidth + textHeight * Math.tan(PieView.toRadians(anBegin))) / (Math.tan(PieView.toRadians(anBegin)) - Math.tan(PieView.toRadians(anEnd)));

					double x, y1;
					double dx = y * Math.tan(PieView.toRadians(anEnd));
					x = centerX - dx - textWidth;
					y1 = centerY - y;
					if ( (y-textHeight)*(y-textHeight) + dx*dx < pieView.labelRadius*pieView.labelRadius) {
						int[] pos = findEdgePoint(x + textWidth, y1 + textHeight, (startAngle + endAngle) / 2.F);
						x = pos[0] - textWidth;
						y1 = pos[1] - textHeight;
					}
					origin = new int[] { (int) x, (int) (y1 + textHeight) };
				}
			} else if (startQuadrant == 3) {									// 开始角度在第四象限
				// When the end has wrapped past 360 into quadrant 0 or 1, the ternary subtracts 4
				// from startQuadrant, so the difference becomes 1 or 2.
				if (endQuadrant - (endQuadrant == startQuadrant? startQuadrant : startQuadrant - 4) == 2) {	// 第四象限-第二象限（第一次绕过一圈）
					float angle = (endAngle + startAngle) / 2.0F;
					// A negative raw start was shifted by 360 but endAngle was not, so the average
					// lands 180 degrees off. For example, start -30 and sweep 120 give (330+90)/2
					// = 210, and adding 180 makes 390, the true mid-angle 30.
					if(this.startAngle < 0) angle += 180;
					int[] pos = findEdgePoint(centerX, centerY + textHeight, angle);
					origin = new int[] { pos[0], pos[1] + textHeight };
				}else if(endQuadrant - (endQuadrant == startQuadrant? startQuadrant : startQuadrant -4) == 1){//第四象限-第一象限，从右下角考虑
					double k = Math.tan(PieView.toRadians( endAngle));// 下一段弧度的斜率K
					double x1 = textHeight /(k + Math.tan(PieView.toRadians(360-startAngle)));

					double x,y;
					y = k * x1;
					x = centerX + x1;
					y = centerY + y - textHeight;
					if(x1 < pieView.labelRadius){
						startAngle = (startAngle + endAngle)/2.F;
						// The same 180 degree correction as in the branch above.
						if(this.startAngle < 0) startAngle += 180;
						if(((int)startAngle/90)%4 == 3){
							int[] pos = findEdgePoint(x, y + textHeight, startAngle);
							x = pos[0];
							y = pos[1] - textHeight;
						}else{
							int[] pos = findEdgePoint(x, y, startAngle);
							x = pos[0];
							y = pos[1];
						}
					}
					origin = new int[] {(int)x, (int)(y + textHeight)};
				} else {									// 第四象限-第二象限（第二次），从右下角开始考虑
					float anEnd = 360 - endAngle,
							anBegin= 360 - startAngle;
					double x1 = (textHeight + textWidth*Math.tan(PieView.toRadians(anBegin)))/(Math.tan(PieView.toRadians(anBegin)) - Math.tan(PieView.toRadians(anEnd)));

					double x, y;
					double dy = x1 * Math.tan(PieView.toRadians(anEnd));
					x = centerX + x1 - textWidth;
					y = centerY - dy - textHeight;
					if ( (x1-textWidth)*(x1-textWidth) + dy*dy < pieView.labelRadius*pieView.labelRadius) {
						int[] pos = findEdgePoint(x, y + textHeight, (startAngle + endAngle) / 2.F);
						x = pos[0];
						y = pos[1] - textHeight;
					}
					origin = new int[] { (int) x, (int) (y + textHeight) };
				}
			}
		}

		// centerX is reused here for the slice's middle angle, which picks the corner of the text
		// box that must stay inside the circle; adding 360 keeps it positive, as above.
		centerX = (int)(startAngle + sweepAngle/2 + 360);
		// The corner tested is the one facing away from the center in that quadrant: the right end
		// of the baseline in 0, the left end in 1, the top-left in 2 and the top-right in 3.
		// Example: 200 by 200 shape, start 45, sweep 90, text 40 by 10, labelRadius 80 gives
		// origin (80, 190); quadrant 1 tests (80, 190), 8500 ≤ 10000, so the label stays.
		int quadrant = (centerX/90)%4;
		int labelWidth = bounds.right-bounds.left, labelHeight  = bounds.bottom-bounds.top;
		if(quadrant == 0 && isOutsideCircle(origin[0] + labelWidth, origin[1]))
			origin[0] = origin[1] = -1;
		else if(quadrant == 1 && isOutsideCircle(origin[0], origin[1]))
			origin[0] = origin[1] = -1;
		else if(quadrant == 2 && isOutsideCircle(origin[0], origin[1]- labelHeight))
			origin[0] = origin[1] = -1;
		else if(quadrant == 3 && isOutsideCircle(origin[0] + labelWidth, origin[1] - labelHeight))
			origin[0] = origin[1] = -1;
		textX = origin[0];
		textY = origin[1];
	}
	
	/**
	 * Fills the arc with shapeColor at the size from the latest resize, then draws the text only
	 * when layoutLabel left both coordinates non-negative. A new Paint is made on each call.
	 */
	public final void drawLabel(Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(shapeColor);
		paint.setAntiAlias(true);
		this.draw(canvas, paint);
		if ((textX < 0) || (textY < 0)) return;
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		canvas.drawText(text, textX, textY, paint);
	}
}
