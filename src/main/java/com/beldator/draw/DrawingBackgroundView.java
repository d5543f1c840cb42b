/*
 * Keeps a screen-sized offscreen bitmap that other code draws into through the public mCanvas, and
 * copies that bitmap to the view on each draw. Drawing into mCanvas does not repaint by itself, so
 * callers follow it with invalidateFull.
 */
package com.beldator.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.beldator.common.BizCom;

public class DrawingBackgroundView extends View {

	public Canvas mCanvas = null;
	private Bitmap mBitmap = null;
	private Paint mPaint = null;

	public DrawingBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawingBackgroundView(Context context) {
		super(context);
		initView();
	}

	void initView() {
		// Size comes from BizCom.iDisGetWidth and iDisGetHeight, so both must hold positive values
		// before this view is built.
		mBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mPaint = new Paint();

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	public void invalidateFull() {
		invalidate(0, 0, BizCom.iDisGetWidth, BizCom.iDisGetHeight);
	}

	public void eraserAll() {
		mCanvas.drawPaint(mPaint);
	}
}
