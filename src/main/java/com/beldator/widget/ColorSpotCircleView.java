/*
 * Draws a stroked ring whose thickness and radius follow the width given to setWidth, in a colour
 * set through either setColor overload.
 */
package com.beldator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorSpotCircleView extends View {
	//--- VAR ---//
	int mWidth = 0;
	int mHeight = 0;
	int mColor = Color.TRANSPARENT;
	Paint mPaint = null;
	
	//--- Constructor ---//
	//--- for XML ---//
	public ColorSpotCircleView(Context context) {
		super(context);
		initView(context);
	}
	public ColorSpotCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public ColorSpotCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	//--- Initialize ---//
	void initView(Context context) {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		// Alpha 0, so nothing shows until a setColor call.
		mPaint.setColor(0x00FFFFFF);
	}
	
	//--- DRAW ---//
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Ring drawn with a stroke of mWidth / 6
		canvas.drawCircle(mWidth / 2,
						mHeight / 2,
						(mWidth / 2 - mWidth / 6) + 4,
						mPaint);
	}
	
	//--- Set Size ---//
	public void setWidth(int w, int h) {
		mWidth = w;
		mHeight = h;
	}
	//--- Set Color ---//
	public void setColor(int color) {
		mColor = color;
		// reset clears every paint setting, so style and anti-aliasing are set again; the stroke
		// width uses mWidth as it stands now, so setWidth has to come first.
		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(mWidth / 6);
		mPaint.setColor(mColor);
	}
	//--- Set Color ---//
	public void setColor(int a, int r, int g, int b) {
		mColor = Color.argb(a, r, g, b);
		// Keeps the stroke width from the last setColor(int) call and changes only the colour.
		mPaint.setColor(mColor);
	}

}
