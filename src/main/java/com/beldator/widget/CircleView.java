/*
 * Draws a filled, anti-aliased circle whose diameter is the width passed to setWidth and whose
 * colour and alpha come from its own paint setters.
 */
package com.beldator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
	//--- VAR ---//
	int mWidth = 0;
	int mHeight = 0;
	int mColor = Color.BLACK;
	Paint mPaint = null;
	
	//--- Constructor ---//
	//--- for XML ---//
	public CircleView(Context context) {
		super(context);
		initView(context);
	}
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	//--- Initialize ---//
	void initView(Context context) {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
	}
	
	//--- DRAW ---//
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Integer division: a width of 41 gives centre x 20 and radius 20.
		canvas.drawCircle(mWidth / 2,
							mHeight / 2,
							mWidth / 2,
							mPaint);
	}
	
	//--- Set Size ---//
	public void setWidth(int w, int h) {
		mWidth = w;
		mHeight = h;
	}
	//--- SetColor ---//
	public void setColorPaint(int r, int g, int b) {
		mColor = Color.argb(255, r, g, b);
		mPaint.setColor(mColor);
	}
	//--- SetAlpha ---//
	public void setAlphaPaint(int a) {
		// The stored colour is reapplied first, so the paint always ends as mColor with the new
		// alpha.
		mPaint.setColor(mColor);
		mPaint.setAlpha(a);
	}
	
	//--- Get Color ---//
	public int getColor() {
		return mColor;
	}
}
