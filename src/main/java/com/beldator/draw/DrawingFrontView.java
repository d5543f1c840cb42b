/*
 * Keeps a screen-sized offscreen bitmap that callers draw on through the public mCanvas and that
 * onDraw copies to the view; invalidateFull repaints it and eraserAll wipes it to transparent.
 */
package com.beldator.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldator.common.BizCom;

public class DrawingFrontView extends View {

	public Canvas mCanvas = null;
	private Bitmap mBitmap = null;
	Paint mPaint = null;

	public DrawingFrontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawingFrontView(Context context) {
		super(context);
		initView();
	}

	void initView() {
		mBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mPaint = new Paint();

		mPaint.setStyle(Paint.Style.FILL);
		// CLEAR mode makes drawPaint in eraserAll set every pixel to transparent, whatever the
		// paint colour.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0f, 0f, null);
	}

	public void invalidateFull() {
		invalidate(0, 0, BizCom.iDisGetWidth, BizCom.iDisGetHeight);
	}

	public void eraserAll() {
		mCanvas.drawPaint(mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
