/*
 * Lets the user trace a freehand outline over a dimmed overlay bitmap and cuts the enclosed region
 * out of it. onTouchEvent buffers the first points of a single-finger drag in tempPointList. Once
 * more than five are held, startCrop replays them through DoMouseDown and DoMouseDragged, and
 * later moves go straight to DoMouseDragged, which extends the path with cubic segments and
 * strokes it onto mBitmap. On lift, DoMouseUp closes the path back to its start and fills it with
 * the clearing paint, and onDraw only draws mBitmap. Taps go to the listener through a
 * GestureDetector, and all touches are refused while isPenStart is set.
 */
package com.beldator.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.beldator.common.BizCom;
import com.beldator.common.Define;

import java.util.ArrayList;

public class CropDrawView extends View{
	/**
	 * DoMouseDown sets it to 0 and the first DoMouseDragged sets it to 1; DoMouseUp closes and
	 * clears nothing while it is 0.
	 */
	int iDrawCnt = 0;
	PointF currentPoint = new PointF();
	/**
	 * The two points before currentPoint, index 0 the newer; together they shape the next curve
	 * segment.
	 */
	PointF[] previousPoint = new PointF[2];
	PointF startPoint = new PointF();

	private final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;

	ArrayList<PointF> tempPointList = new ArrayList<PointF>();
	boolean isStartCrop = false;

	private GestureDetector mDoubleTapGesture;
	boolean isMultiTouch = false;	
	boolean isSingleTap = false;
	boolean isDoubleTap = false;
	
	public boolean isTouchStart = false;
	public boolean isPenStart = false;

	Paint mPaint;
	public Paint EraserPaint;
	Bitmap mBitmap;
	Canvas mCanvas;
	Path mPath;	
	
	public CropDrawView(Context context){
		super(context);
		if(isInEditMode() == false) OnInit(context);
	}

	public CropDrawView(Context context, AttributeSet attrs){
		super(context, attrs);
		if(isInEditMode() == false) OnInit(context);
	}

	/**
	 * BizCom's display size must be set before the view is built, since the overlay bitmap takes
	 * that size once here; the alpha-100 black fill dims whatever lies under the view.
	 */
	void OnInit(Context context){
		for(int i=0;i<previousPoint.length;i++){
			previousPoint[i] = new PointF();
		}

		mPath = new Path();

		if(mBitmap == null){
			mBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawARGB(100, 0, 0, 0);
		}

		if(mPaint == null){
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.rgb(100, 100, 100));
			mPaint.setStrokeWidth(2);
		}

		if(EraserPaint == null){
			EraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			EraserPaint.setStyle(Paint.Style.FILL);
			// CLEAR makes every pixel it draws fully transparent: drawPaint with it wipes the
			// whole overlay, and filling the closed outline with it cuts that region out.
			EraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		
		mDoubleTapGesture = new GestureDetector(new GestureListener());
	}
	
	/**
	 * Wipes the overlay and then dims it again, dropping any earlier outline and its cut-out.
	 */
	public void setViewInit() {
		mPath.reset();
		mCanvas.drawPaint(EraserPaint);
		
		mCanvas.drawARGB(100, 0, 0, 0);
	}
	
	public void dealloc(){
		
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			
			return true;
		}

		/**
		 * Only single-pointer events reach this detector. A tap sets isSingleTap, so onTouchEvent
		 * swallows that UP and DoMouseUp does not run for it; a touch that had a second finger is
		 * ignored here.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(isMultiTouch)
				return false;
			
			if(onDataListener != null)
				onDataListener.onResultSingleTap();			
			isSingleTap = true;
			return true;
		}
	}
	
	public interface OnDataListener{
		public void onResultDrawViewTouchBegin();
		public void onResultSingleTap();
		public void onResultDoubleTap();
	}
    private OnDataListener onDataListener = null;

    public void setOnDataListener(OnDataListener listener){
        onDataListener = listener;
    }
	
	@Override
	protected void onDraw(Canvas canvas){
		if(mBitmap != null){
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();				
		int pointerCount = event.getPointerCount();
		
		if(isPenStart)
			return false;

		if(pointerCount == 1){
			mDoubleTapGesture.onTouchEvent(event);
			
			if(isSingleTap || isDoubleTap){
				if(action ==  MotionEvent.ACTION_UP){
					isSingleTap = false;
					isDoubleTap = false;
				}
				
				return true;
			}
		}
		
		// Coordinates come from pointer index 0 for every action, including a second finger's down
		// or up.
		PointF point = new PointF(event.getX(0), event.getY(0));			
		
		switch(action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isTouchStart = true;
			isMultiTouch = false;
			mActivePointerId = event.getPointerId(0);
			
			tempPointList.clear();
			tempPointList.add(new PointF(point.x, point.y));			
			break;
			
		case MotionEvent.ACTION_MOVE:			
			if( isStartCrop == false){
				// A finger left after the tracking one lifted starts no outline: its UP would
				// not end it.
				if(mActivePointerId != INVALID_POINTER_ID)
					tempPointList.add(new PointF(point.x, point.y));
				
				// The DOWN point plus five moves makes six points, the first count above five, so
				// the outline starts on the fifth move.
				if( tempPointList.size() > 5){					
					startCrop();
				}
			}
			else{
				if(mActivePointerId != INVALID_POINTER_ID)
					DoMouseDragged(point);
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			if(mActivePointerId != INVALID_POINTER_ID){
				isTouchStart = false;
				DoMouseUp(point);
				mActivePointerId = INVALID_POINTER_ID;
			}
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			isMultiTouch = true;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			// The pointer index sits in the action's upper bits; shifting it down gives the index
			// of the finger that lifted.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerId = event.getPointerId(pointerIndex);
			if(pointerId == mActivePointerId){
				isTouchStart = false;
				DoMouseUp(point);	
				mActivePointerId = INVALID_POINTER_ID;
			}
			break;
		}

		return true;
	}

	void startCrop(){
		for(int i=0;i<tempPointList.size();i++){
			PointF point = tempPointList.get(i);

			if(i==0)
				DoMouseDown(point);
			else
				DoMouseDragged(point);
		}

		tempPointList.clear();

		RectF rectF = new RectF();
		mPath.computeBounds(rectF,true);
		// Only the area computed from the path bounds is redrawn, not the whole view.
		invalidate(Define.RectFtoRect(rectF,10.0f));
		isStartCrop = true;
	}

	void DoMouseDown(PointF point){
		if( onDataListener != null)
			onDataListener.onResultDrawViewTouchBegin();
		
		iDrawCnt = 0;
		startPoint = new PointF(point.x, point.y);		
		previousPoint[0] = new PointF(point.x, point.y);
		previousPoint[1] = new PointF(point.x, point.y);
		currentPoint = new PointF(point.x, point.y);
	}

	void DoMouseDragged(PointF point){
		// On the first segment the overlay is wiped and dimmed again and the path restarts at the
		// saved down point, so a new outline replaces the old one.
		if(iDrawCnt == 0){
			mPath.reset();
			mCanvas.drawPaint(EraserPaint);			
			mCanvas.drawARGB(100, 0, 0, 0);
			
			mPath.moveTo(previousPoint[0].x, previousPoint[0].y);

			previousPoint[0] = new PointF(previousPoint[0].x, previousPoint[0].y);
			previousPoint[1] = new PointF(previousPoint[0].x, previousPoint[0].y);

			currentPoint = new PointF(point.x, point.y);
			iDrawCnt++;
		}
		else{
			previousPoint[1] = new PointF(previousPoint[0].x, previousPoint[0].y);
			previousPoint[0] = new PointF(currentPoint.x, currentPoint.y);
			currentPoint = new PointF(point.x, point.y);
		}

		PointF mid1 = BizCom.BizMidPoint(previousPoint[0], previousPoint[1]);
		PointF mid2 = BizCom.BizMidPoint(currentPoint, previousPoint[0]);

		// Each segment ends at mid2, with mid1 and previousPoint[0] as its control points; the
		// whole path is then stroked again onto the overlay.
		mPath.cubicTo(mid1.x, mid1.y, previousPoint[0].x, previousPoint[0].y, mid2.x, mid2.y);
	
		mCanvas.drawPath(mPath, mPaint);

		RectF rectF = new RectF();
		mPath.computeBounds(rectF, true);
		invalidate(Define.RectFtoRect(rectF,10.0f));
	}

	void DoMouseUp(PointF point){
		tempPointList.clear();

		isStartCrop = false;

		if(iDrawCnt == 0){
			return;
		}

		// Closing the path back to the first point lets the fill clear the whole enclosed area, so
		// the full view is then redrawn.
		mPath.lineTo(startPoint.x, startPoint.y);
		mCanvas.drawPath(mPath, EraserPaint);
				
		invalidate();			
	}
}
