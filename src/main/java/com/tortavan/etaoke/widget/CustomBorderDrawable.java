/*
 * Draws its Shape twice: a filled pass in the colour set by setFillColour, then a one-pixel
 * light-grey outline on top. Both paints are copies of the ShapeDrawable's own paint taken in the
 * constructor, so later changes made through getPaint() do not reach them, and the paint passed to
 * onDraw is ignored.
 */
package com.tortavan.etaoke.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * 带边框的形状背景：先按 setFillColour 的颜色填充，再画一像素灰色边框。
 */
public class CustomBorderDrawable extends ShapeDrawable {

	private final Paint mFillPaint;
	private final Paint mStrokePaint;

	public CustomBorderDrawable(Shape s) {
		super(s);
		mFillPaint = new Paint(getPaint());
		mFillPaint.setStyle(Paint.Style.FILL);
		mStrokePaint = new Paint(getPaint());
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(1);
		mStrokePaint.setColor(Color.LTGRAY);
	}

	public void setFillColour(int c) {
		mFillPaint.setColor(c);
		// invalidateSelf makes the host redraw with the new colour.
		invalidateSelf();
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, mFillPaint);
		shape.draw(canvas, mStrokePaint);
	}
}
