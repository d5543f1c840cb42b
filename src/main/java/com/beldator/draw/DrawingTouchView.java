/*
 * Paints freehand brush strokes, eraser strokes and rectangle, oval or line shapes into an
 * off-screen bitmap, and shows that bitmap on screen. Touch input goes from onTouchEvent to
 * touchStart, touchMove and touchUp, which pick the brush, eraser or shape handler from mMode;
 * shapes are previewed in onDraw and only drawn into the bitmap on release. Brush strokes smooth
 * each new point with a quadratic Bézier between midpoints and stamp a tinted brush bitmap or
 * round points along it. Each stroke end starts a 3-second timer that copies the bitmap into the
 * current layer and the undo history. A new drag cancels that timer, and undo or redo commit its
 * work at once.
 */
package com.beldator.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.beldator.brush.BrushData;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.undoredomgr.UndoRedoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DrawingTouchView extends View{

	/**
	 * Callbacks to the host: the first fires after a timed commit runs (on the timer's thread),
	 * the second on the first move of each drag, the third when a single tap is recognised.
	 */
	public interface OnDataListener {
		public void onResultstartTakeSnapShopTimer(); 
		public void onResultDrawViewTouchBegin(); 
		public void onResultSingleTap(); 
	}
	
	/**
	 * Non-null only while a commit is waiting; snapshot and takeSnapshot treat null as "nothing to
	 * commit".
	 */
	public Timer takeSnapshotTimer;
	/**
	 * Wraps mBitmap; every stroke and committed shape is drawn through this canvas, never straight
	 * to the view's canvas.
	 */
	public Canvas mCanvas;
	/**
	 * Sized to BizCom.iDisGetWidth × iDisGetHeight when created, not to the view, and kept at that
	 * size.
	 */
	public Bitmap mBitmap;
	public Paint drawingPaint;
	public Paint drawingBrushStylePaint;
	public Paint layerPaint;
	public Paint shapePaint;
	/**
	 * Pixel size of the scaled drawingBm; sets the per-segment step count and the offset that
	 * centres each stamp.
	 */
	public int brushW;
	public int brushH;
	/**
	 * Brush image at resource size; setBrushBm always scales from this so that repeated size
	 * changes do not compound.
	 */
	Bitmap originBm;
	Bitmap drawingBm;
	// 실시간 드로잉에 쓰일 포인트
	public ArrayList<PointF> drawPoints=new ArrayList<PointF>();	
		
	/**
	 * Thickness of the last stamp, kept across calls and across strokes, so a new segment starts
	 * its thickness ramp from where the previous one ended.
	 */
	float lastBrushSize = 0;
	/**
	 * Set to the brush size in setBrushBm; step counts divide brushW by it, so they follow the
	 * unscaled image width (brushW 40 at scale 2 gives 20).
	 */
	float brushImgScale = 1;//brush img 크기 변화 처리 위한 변수
	/**
	 * mMode picks the handler for each touch; mOldMode holds the tool saved by setOldDrawMode and
	 * is restored by clearDrawShape after a shape is committed.
	 */
	public int mMode = Define.MODE_PEN_MODE;
	public int mOldMode = Define.MODE_PEN_MODE;
	public int eraserColorA = 255;
	public int shapeColorA = 255;
	public UndoRedoManager redoUndoMgr;
	public BrushData brushData = null;
	/**
	 * Dirty area collected while stamping a segment and passed to invalidate.
	 */
	RectF drawRect;
	Path drawPath = new Path();
	
	/**
	 * Reset on every touch down; eraserTouchMove keeps adding to it, so each move redraws the
	 * whole eraser stroke so far.
	 */
	public Path mEraserPath  = new Path();	// 지우개용으로 쓰이는 패스객체
	/**
	 * Set on touch down and cleared by the first move, so the drag-begin callback and timer cancel
	 * happen once per drag.
	 */
	public boolean m_dragStart;		// 드래그 시작 여부
	/**
	 * Shape corners: down is the press point and move the latest finger position; all touch-down
	 * handlers reset both.
	 */
	public PointF m_ptMouseDown = new PointF();	// 마우스 다운한 포인트
	public PointF m_ptMouseMove = new PointF();	// 마우스 이동한 포인트
	
	boolean isViewScale = false;
	boolean isViewMove = false;
	/**
	 * Cleared on every single-finger press; while true, GestureListener ignores single taps.
	 */
	public boolean isCloseMainMenu = false;		
	boolean isMultiTouch = false;
	/**
	 * Set by GestureListener during the ACTION_UP that completes a tap; onTouchEvent then finishes
	 * the touch through its tap branch.
	 */
	boolean isSingleTap = false;

	private Paint mEraserAllPaint;
	private Paint eraserPaint;
	private GestureDetector mDoubleTapGesture;		
	
	public DrawingTouchView(Context context) {
		super(context);
		ini(context);		
	}  
	
    public DrawingTouchView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	ini(context);
    }
    
    public void setViewMove(boolean _isViewMove) {isViewMove = _isViewMove;}
    public void setViewScale(boolean _isViewScale) {isViewScale = _isViewScale;}
    
    /**
     * Loads the brush image, creates the drawing bitmap and canvas, and builds the paints.
     * brushImgScale is still 1 here, so the first scaling keeps the image size; setBrushBm then
     * rescales it by the brush size.
     */
    void ini(Context context) {
    	drawRect = new RectF();
    	brushData = new BrushData();    	
    	originBm = ((BitmapDrawable) this.getResources().getDrawable(Define.ResourcesImgNameToId(this.getContext(), brushData.brushImg))).getBitmap();
		drawingBm = originBm.copy(Bitmap.Config.ARGB_8888, true);
		drawingBm = Bitmap.createScaledBitmap(drawingBm, (int)(drawingBm.getWidth()*brushImgScale), (int)(drawingBm.getHeight() * brushImgScale), true);						
		
		brushW = drawingBm.getWidth();
		brushH = drawingBm.getHeight();		
		
    	mBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_8888);
    	mCanvas = new Canvas(mBitmap);	//mBitmap에 그리기 위해 새로운 beginning Canvas를 생성함.
		drawingPaint = new Paint();   
		setBrushType();
		setBrushBm();   						
		
		layerPaint = new Paint();
		layerPaint.setAlpha(255);
				
		drawingBrushStylePaint = new Paint();
		
		eraserPaint = new Paint();
		mEraserAllPaint = new Paint();		
		mEraserAllPaint.setStyle(Paint.Style.FILL);
		// CLEAR turns every pixel it covers fully transparent; eraserAll fills the whole bitmap
		// with it.
		mEraserAllPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		shapePaint = new Paint();
		drawShapeRect = new RectF(0, 0, 0, 0);
		
		// Receives only single-pointer events (see onTouchEvent), so multi-finger touches never
		// report taps.
		mDoubleTapGesture = new GestureDetector(new GestureListener());	
			    	
		redoUndoMgr = new UndoRedoManager();
		redoUndoMgr.init(10);
    }       
    
    RectF drawShapeRect;
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);			
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{		
		// Draws the stored bitmap at layerPaint's alpha, then overlays the shape being dragged,
		// which is not yet in mBitmap.
		if (mBitmap == null) return;		
		
		canvas.drawBitmap(mBitmap, 0, 0, layerPaint);		
		drawShape(canvas);		
	}
	
	/**
	 * Builds the shape from the press point and the latest point. It is used for the on-screen
	 * preview and, in shapeTouchUp, to draw the final shape into mCanvas; in pen or eraser mode it
	 * draws nothing.
	 */
	void drawShape(Canvas canvas) {		
		if (mMode == Define.MODE_RECT_MODE) {
			RectF curRect;
			// When the drag goes left or up of the press point, the two corners are passed in
			// swapped order.
			if(m_ptMouseDown.x > m_ptMouseMove.x || m_ptMouseDown.y > m_ptMouseMove.y)
				curRect = new RectF(m_ptMouseMove.x, m_ptMouseMove.y, m_ptMouseDown.x, m_ptMouseDown.y);
			else
				curRect = new RectF(m_ptMouseDown.x, m_ptMouseDown.y, m_ptMouseMove.x, m_ptMouseMove.y);		
			drawShapeRect = curRect;
			canvas.drawRect(drawShapeRect, shapePaint);
		} else if (mMode == Define.MODE_CIRCLE_MODE) {
			RectF curRect;
			if(m_ptMouseDown.x > m_ptMouseMove.x || m_ptMouseDown.y > m_ptMouseMove.y)
				curRect = new RectF(m_ptMouseMove.x, m_ptMouseMove.y, m_ptMouseDown.x, m_ptMouseDown.y);
			else
				curRect = new RectF(m_ptMouseDown.x, m_ptMouseDown.y, m_ptMouseMove.x, m_ptMouseMove.y);		
			drawShapeRect = curRect;
			canvas.drawOval(drawShapeRect,  shapePaint);			
		} else if (mMode == Define.MODE_LINE_MODE) {
			// A line keeps the press point as its start and the latest point as its end, stored in
			// the rect's left/top and right/bottom.
			RectF curRect = new RectF(m_ptMouseDown.x, m_ptMouseDown.y, m_ptMouseMove.x, m_ptMouseMove.y);
			drawShapeRect = curRect;
			canvas.drawLine(drawShapeRect.left, drawShapeRect.top, drawShapeRect.right, drawShapeRect.bottom, shapePaint);
		} 
	}	
	
	private OnDataListener onDataListener = null;
	
	/**
	 * clearDrawShape restores whatever mode is saved here once a shape is committed.
	 */
	public void setOldDrawMode() {
		mOldMode = mMode;
	}
	public void setDrawMode(int mode) {mMode = mode;}
	/**
	 * reset drops any earlier paint state; the alpha (0–255) only changes how mBitmap is shown,
	 * not its pixels.
	 */
	public void setLayerPaint(int n) {layerPaint.reset(); layerPaint.setAlpha(n);}	
	/**
	 * Clears the bitmap to transparent but does not invalidate; the caller has to request a
	 * redraw.
	 */
	public void eraserAll() {mCanvas.drawPaint(mEraserAllPaint);}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();			
		int spcnt = event.getPointerCount();
		// This is always MotionEvent.TOOL_TYPE_FINGER. Touches arriving here never
		// take the "not a finger" pen branches in touchStart, touchMove and touchUp.
		int tooltype = MotionEvent.TOOL_TYPE_FINGER;
		float x = event.getX();
		float y = event.getY();
		
		if (spcnt == 1)
			mDoubleTapGesture.onTouchEvent(event);
		
		if (spcnt == 1 && isSingleTap) {
			if (action == MotionEvent.ACTION_UP) {
				isSingleTap = false;
				// In pen mode, finger input is not allowed to draw with the pen or eraser; only
				// shape tools go on.
				if (BizCom.penController.isPenMode()) {
					if (mMode == Define.MODE_PEN_MODE || mMode == Define.MODE_ERASER_MODE) return true;
				}
				touchUp(x, y, tooltype);
			}
			return true;
		}
						
		if (spcnt == 1 && action == MotionEvent.ACTION_DOWN)
			isCloseMainMenu = false;
		
		// While the view is being moved or scaled, touches are consumed without drawing.
		if (isViewMove || isViewScale) {				
			return true;
		}
		
		if (BizCom.penController.isPenMode()) {
			if (mMode == Define.MODE_PEN_MODE || mMode == Define.MODE_ERASER_MODE) return true;
		}			
		
		// Events with more than one pointer only set isMultiTouch and do not move a stroke
		// forward.
		if (spcnt == 1) {								
			switch (action) {
				case MotionEvent.ACTION_DOWN:											
					isMultiTouch = false;
					touchStart(x, y, tooltype);
					break;
				
				case MotionEvent.ACTION_MOVE:						
					touchMove(x, y, tooltype);						
					break;
				
				case MotionEvent.ACTION_UP:
					touchUp(x, y, tooltype);						
					break;
			} 			
		} else {
			isMultiTouch = true;
		}			
		return true;
	}
	
    /**
     * Starts a stroke for the current tool. In a shape mode, stylus input in pen mode uses the
     * tool saved in mOldMode instead of the shape.
     */
    public void touchStart(float x, float y, int tooltype) {
    	m_dragStart = true;
    	if (mMode == Define.MODE_PEN_MODE) {
    		brushTouchDown(x, y, tooltype);    		
        } else if (mMode == Define.MODE_ERASER_MODE) {
    		eraserTouchDown(x, y);    		
        } else {
        	if (BizCom.penController.isPenMode() && tooltype != MotionEvent.TOOL_TYPE_FINGER) {
				if (mOldMode == Define.MODE_PEN_MODE)
	        		brushTouchDown(x, y, tooltype);
    			else if (mOldMode == Define.MODE_ERASER_MODE) 
    				eraserTouchDown(x, y);
        		return;
        	}
        	shapeTouchDown(x, y);
    	} 
    }    
    
    /**
     * Starts a brush stroke with an empty point list; brushTouchMove draws nothing until three
     * points have arrived.
     */
    public void brushTouchDown(float x, float y, int toolType)
    {    	    	    
    	m_ptMouseDown = new PointF(x, y);
    	m_ptMouseMove = new PointF(x, y);	
    	mEraserPath.reset();
    	drawPoints.clear();
    }
    
    /**
     * Same reset as brushTouchDown, for callers that use the Temp brush methods.
     */
    public void TempbrushTouchDown(float x, float y, int toolType)
    {    	    	    
    	m_ptMouseDown = new PointF(x, y);
    	m_ptMouseMove = new PointF(x, y);	
    	mEraserPath.reset();
    	drawPoints.clear();
    }
    public void eraserTouchDown(float x, float y)
    {    		    	
    	m_ptMouseDown = new PointF(x, y);
    	m_ptMouseMove = new PointF(x, y);	
    	mEraserPath.reset();
    	drawPoints.clear();
    }
    /**
     * Both corners start at the press point, so the preview is empty until the first move.
     */
    public void shapeTouchDown(float x, float y)
    {    			
    	m_ptMouseDown = new PointF(x, y);
    	m_ptMouseMove = new PointF(x, y);
    	mEraserPath.reset();
    	drawPoints.clear();
    }
    
    public void touchMove(float x, float y, int toolType) {
    	// If no layer item is alive, the move is dropped and nothing is drawn.
    	if (!BizCom.layerItemList.getAliveItem()) return;
    	
    	// The first move of a drag cancels a pending commit. Strokes made within 3 seconds of one
    	// another therefore become one undo entry, committed after the last touch up.
    	if (m_dragStart) {
    		onDataListener.onResultDrawViewTouchBegin();    		
    		stopTakeSnapShopTimer();
    		m_dragStart = false;
    	}
    	
    	if (mMode == Define.MODE_PEN_MODE) {
    		brushTouchMove(x, y, toolType);    		    
        } else if (mMode == Define.MODE_ERASER_MODE) {
    		eraserTouchMove(x, y);    		    
        } else {
        	if (BizCom.penController.isPenMode() && toolType != MotionEvent.TOOL_TYPE_FINGER) {
        		if (mOldMode == Define.MODE_PEN_MODE)
    	    		brushTouchMove(x, y, toolType);
    			else if (mOldMode == Define.MODE_ERASER_MODE) 
    				eraserTouchMove(x, y);
        		return;
        	}
        	shapeTouchMove(x, y);
    	} 
    }
            
    /**
     * Draws the newest piece of a brush stroke. With the last three points P1, P2 and P3, it
     * stamps along a quadratic Bézier from mid(P1,P2) to mid(P2,P3), using P2 as the control
     * point. Each piece starts where the previous one ended, so the stroke joins smoothly.
     */
    public void brushTouchMove(float x, float y, int toolType)
    {
		PointF m_ptStartP2, m_ptStartP1;
		PointF m_ptLinePath;			

    	drawPoints.add(new PointF(x, y));
    	// The first two points of a stroke draw nothing; drawing starts with the third.
    	if(drawPoints.size() > 2) {
    		m_ptStartP2 = null;
    		m_ptStartP1 = null;
    		m_ptLinePath = null;
    		if(drawPoints.size() == 2) {
    			m_ptStartP2 = drawPoints.get(0);
    			m_ptLinePath = drawPoints.get(1);
    			m_ptStartP1 = m_ptStartP2;
    		} else if(drawPoints.size() >= 3) {
    			m_ptStartP1 = drawPoints.get(drawPoints.size() - 3);
    			m_ptStartP2 = drawPoints.get(drawPoints.size() - 2);
    			m_ptLinePath = drawPoints.get(drawPoints.size() - 1);
    		}

    		if(m_ptStartP2 == null || m_ptStartP1 == null)
    			return;

    		// If the newest point is within 1 px of the third-newest, the piece is skipped: no
    		// stamps, lastBrushSize unchanged and no invalidate. The point stays in drawPoints.
    		PointF diff = new PointF(m_ptLinePath.x - m_ptStartP1.x, m_ptLinePath.y - m_ptStartP1.y);
    		if(Math.hypot(diff.x, diff.y) < 1) 
    			return;    		
			
    		
    		int steps;
			float _BUH = 1;
    		PointF temp1 = BizMidPoint(m_ptStartP2, m_ptStartP1);
			PointF temp2 = BizMidPoint(m_ptLinePath, m_ptStartP2);
			PointF curPoint = new PointF();
			PointF prevPoint;
			float distance = 0;
			float brushThick = 0;
			float brushThickness;
			
			// With _x and _y at 1, these multiplications leave the points as they are.
			float _x = 1;
			float _y = 1;
			temp1.x *= _x;
			temp1.y *= _y;
			m_ptStartP2.x *= _x;
			m_ptStartP2.y *= _y;
			temp2.x *= _x;
			temp2.y *= _y;
			        	
        	// Number of stamps for this piece. In pen mode it is brushW/brushImgScale, halved for
        	// brushes 4 and 5, and at least 3. Otherwise it is three times that, ×1/2 for brush 5
        	// and ×1/3 for brush 4. For example, brushW 60 at scale 2 gives 30 in pen mode and 90
        	// otherwise.
        	if (BizCom.penController.isPenMode()) {       		
        		int pentotalsteps = (int)(brushW / brushImgScale);
        		switch (brushData.brushIndex) {
        			case 5:        				
        				pentotalsteps = (int)(brushW / brushImgScale / 2);
        				break;
        			case 4:        					        				        			
        				pentotalsteps = (int)(brushW / brushImgScale / 2);
        				break;        			
        		} 
        		if (pentotalsteps < 3) pentotalsteps = 3;    	                		
        		steps = pentotalsteps;
        	} else {
        		// This path has no minimum. If steps comes out as 0, the loop does not run; the
        		// float divisions by steps give infinity instead of throwing.
        		steps = (int)(brushW / brushImgScale * 3);	        	
        		switch (brushData.brushIndex) {
    				case 5:
    					steps = (int)(brushW / brushImgScale * 3 / 2);
    					break;
        			case 4:    	        				        			
        				steps = (int)(brushW / brushImgScale * 3 / 3);
        				break;        			
        		} 
        	}     							
    		
			prevPoint = new PointF(temp1.x, temp1.y);
			
			float prevBrushThick = lastBrushSize;
			float intervalBrushThick;
			float tempBrushThick;
			float a;
			float t;
			
			// The size from brushData is the thickness used unless a brush case below replaces it.
			brushThickness = brushData.getBrushSize();
			if (brushData.brushIndex == 4 && BizCom.penController.isPenMode()) {
        		_BUH = 1;
        		if (BizCom.penController.getModelCode() == 2) 
        			_BUH = 0.25f;
        		tempBrushThick = brushData.getBrushSize()*_BUH;
			}
        	else{
        		tempBrushThick = brushData.getBrushSize();
        	}
			// The tool-type value is passed in as GetBrushThick's speed. A finger's value (1) is
			// below both lower speed limits, so the result is base × the lower multiplier; for
			// brush 4 with base 8 that is 8 × 1.5 = 12.
			if (brushData.brushIndex == 4) 
				brushThick = GetBrushThick(toolType, tempBrushThick, true);
    		else    			
				brushThick = GetBrushThick(toolType, tempBrushThick, false);

			// Limits sudden growth for brush 4: if prev is 2 and the new value is 12, the jump of
			// 10 is over 9, so the thickness stays at 2.
			if (brushThick-prevBrushThick > 9 && prevBrushThick > 0 && brushData.brushIndex == 4) {
				brushThick = prevBrushThick + 0;
			}				
						
			// Spreads the thickness change evenly over the steps; only the model-code-2 pen
			// branches use it, stepping prevBrushThick and keeping it between 0.1 and 32.
			intervalBrushThick = (brushThick - prevBrushThick)/steps;
			
			drawRect = new RectF();
			
			// t runs from 1/steps up to 1, so the piece's start point (t=0) is not stamped again;
			// the previous piece already stamped it at its own t=1.
			t = 1f / steps;						            
            for (int i = 0; i < steps; i++) {
                a = 1 - t;
                // B(t) = (1−t)²·temp1 + 2(1−t)t·P2 + t²·temp2.
                curPoint.x = (float)(Math.pow(a, 2) * temp1.x + (2 * a * t) * (m_ptStartP2.x) + Math.pow(t, 2) * temp2.x);
                curPoint.y = (float)(Math.pow(a, 2) * temp1.y + (2 * a * t) * (m_ptStartP2.y) + Math.pow(t, 2) * temp2.y);                
                if (float_equal(prevPoint.x, temp1.x) && float_equal(prevPoint.y, temp1.y)) {
					prevPoint = new PointF(prevPoint.x * _x / _x, prevPoint.y * _y / _y);
				}            
                
                PointF diff2 = new PointF(curPoint.x - prevPoint.x, curPoint.y - prevPoint.y);
				
                // Distance since the last stamp, reset after each stamp. For brush 8 with 0.6 px
                // between samples, it reaches 0.6 and 1.2 (both skipped), then 1.8 ≥ 1.5, and that
                // sample is stamped.
                distance += Math.hypot(diff2.x, diff2.y);
								
				switch (brushData.brushIndex) {
					case 4:
						if (BizCom.penController.isPenMode() && BizCom.penController.getModelCode() == 2) {
							prevBrushThick += intervalBrushThick;
							if (prevBrushThick >= 32) {
								prevBrushThick = 32;								
							}
							else if (prevBrushThick <= 0.1f)
								prevBrushThick = 0.1f;
							brushThickness = prevBrushThick;
						} else {
							if (float_equal(distance, 0) == true) {
								if (float_equal(lastBrushSize, 0) == false)
									brushThickness = lastBrushSize;
							} else {    	        				
								// Distance acts as speed: 5 px gives 0.5, which
								// getThicknessBySpeed1 turns into multiplier 0.1/0.5 = 0.2; with
								// base 12 that is 2.4, halved to 1.2.
								brushThickness = getThicknessBySpeed1(0.1f*Math.abs(distance),tempBrushThick) / 2;
							}
						}
						break;
					case 5:
						if (BizCom.penController.isPenMode() && BizCom.penController.getModelCode() == 2) {
							prevBrushThick += intervalBrushThick;
							if (prevBrushThick >= 32) {
								prevBrushThick = 32;								
							}
							else if (prevBrushThick <= 0.1f)
								prevBrushThick = 0.1f;
							brushThickness = prevBrushThick;
						} else {
							// For example, distance 1 with base 10 gives multiplier 0.5, so 5,
							// doubled to 10.
							brushThickness = getThicknessBySpeed2(distance, tempBrushThick,false) * 2;
						}	
						break;														
					case 6:					
					case 7:
						if (distance < 2) {
							t += 1f / steps;
							prevPoint = new PointF(curPoint.x, curPoint.y);
			           		continue;
						}
						break;						
					case 8:
						if (distance < 1.5f) {
							t += 1f / steps;
							prevPoint = new PointF(curPoint.x, curPoint.y);
			           		continue;
						}
						break;						
					case 0:
						if (brushImgScale > 0.1f)
						{
							if (distance < 1) {								
							 	t += 1f / steps;
								prevPoint = new PointF(curPoint.x, curPoint.y);
				           		continue;
							}
						}						
						break;
					default:
						break;
				}
				
				// Brushes 4 and 5 draw a round point brushW × thickness wide, at least 2 px, with
				// a fixed ±40 px dirty box. The other brushes stamp the tinted drawingBm centred
				// on the curve point.
				switch (brushData.brushIndex) {
					case 5:
					case 4:
					{
						int scaleW = (int)(brushW * brushThickness);
						int scaleH = (int)(brushH * brushThickness);
						if (scaleW <2) scaleW = 2;
						drawingBrushStylePaint.setStrokeWidth(scaleW);
						mCanvas.drawPoint(curPoint.x, curPoint.y, drawingBrushStylePaint);
						drawRect.union(new RectF(curPoint.x - 40, curPoint.y - 40, curPoint.x + 40, curPoint.y + 40));
						break;
					}
					default:
					{
						mCanvas.drawBitmap(drawingBm, curPoint.x - brushW / 2, curPoint.y - brushH / 2, drawingPaint);
						drawRect.union(new RectF(curPoint.x - brushW / 2, curPoint.y - brushH / 2, curPoint.x + brushW, curPoint.y + brushH));
						break;
					}
    			}        			        		
                t += 1f / steps;
				prevPoint = new PointF(curPoint.x, curPoint.y);
                // Recorded only for samples that were actually stamped, because skipped samples
                // reach continue before this line.
                lastBrushSize = brushThickness;
			    distance = 0;
			}			 
		}
    	// Also runs when drawing has not started yet, and then repaints the field's previous
    	// rectangle.
    	invalidate(Define.RectFtoRect(drawRect, 10));
    }

	/**
	 * Same curve stamping as brushTouchMove, but it logs the brush index and size, starts with
	 * thickness 0.05, and does not invalidate. tempBrushThick is 0 except for brush 4 in pen mode
	 * with model code 2, so the speed-based widths of brushes 4 and 5 fall to the 2 px minimum.
	 */
	public void TempbrushTouchMove(float x, float y, int toolType)
	{
		PointF m_ptStartP2, m_ptStartP1;
		PointF m_ptLinePath;

		drawPoints.add(new PointF(x, y));
		Log.e("1001", "brushData.brushIndex ==> " + brushData.brushIndex);
		Log.e("1001", "brushData.getBrushSize() ==> " + brushData.getBrushSize());
		if(drawPoints.size() > 2) {
			m_ptStartP2 = null;
			m_ptStartP1 = null;
			m_ptLinePath = null;
			if(drawPoints.size() == 2) {
				m_ptStartP2 = drawPoints.get(0);
				m_ptLinePath = drawPoints.get(1);
				m_ptStartP1 = m_ptStartP2;
			} else if(drawPoints.size() >= 3) {
				m_ptStartP1 = drawPoints.get(drawPoints.size() - 3);
				m_ptStartP2 = drawPoints.get(drawPoints.size() - 2);
				m_ptLinePath = drawPoints.get(drawPoints.size() - 1);
			}

			if(m_ptStartP2 == null || m_ptStartP1 == null)
				return;

			PointF diff = new PointF(m_ptLinePath.x - m_ptStartP1.x, m_ptLinePath.y - m_ptStartP1.y);
			if(Math.hypot(diff.x, diff.y) < 1)
				return;

			int steps;
			float _BUH = 0;
			PointF temp1 = BizMidPoint(m_ptStartP2, m_ptStartP1);
			PointF temp2 = BizMidPoint(m_ptLinePath, m_ptStartP2);
			PointF curPoint = new PointF();
			PointF prevPoint;
			float distance = 0;
			float brushThick = 0;
			float brushThickness;

			float _x = 1;
			float _y = 1;
			temp1.x *= _x;
			temp1.y *= _y;
			m_ptStartP2.x *= _x;
			m_ptStartP2.y *= _y;
			temp2.x *= _x;
			temp2.y *= _y;

			if (BizCom.penController.isPenMode()) {
				int pentotalsteps = (int)(brushW / brushImgScale);
				switch (brushData.brushIndex) {
					case 5:
						pentotalsteps = (int)(brushW / brushImgScale / 2);
						break;
					case 4:
						pentotalsteps = (int)(brushW / brushImgScale / 2);
						break;
				}
				if (pentotalsteps < 3) pentotalsteps = 3;
				steps = pentotalsteps;
			} else {
				steps = (int)(brushW / brushImgScale * 3);
				switch (brushData.brushIndex) {
					case 5:
						steps = (int)(brushW / brushImgScale * 3 / 2);
						break;
					case 4:
						steps = (int)(brushW / brushImgScale * 3 / 3);
						break;
				}
			}

			prevPoint = new PointF(temp1.x, temp1.y);

			float prevBrushThick = lastBrushSize;
			float intervalBrushThick;
			float tempBrushThick;
			float a;
			float t;

			brushThickness = 0.05f;
			if (brushData.brushIndex == 4 && BizCom.penController.isPenMode()) {
				if (BizCom.penController.getModelCode() == 2)
					_BUH = 0.25f;
				tempBrushThick = brushData.getBrushSize()*_BUH;
			}
			else{
				tempBrushThick = 0;
			}
			if (brushData.brushIndex == 4)
				brushThick = GetBrushThick(toolType, tempBrushThick, true);
			else
				brushThick = GetBrushThick(toolType, tempBrushThick, false);

			if (brushThick-prevBrushThick > 9 && prevBrushThick > 0 && brushData.brushIndex == 4) {
				brushThick = prevBrushThick + 0;
			}

			intervalBrushThick = (brushThick - prevBrushThick)/steps;

			drawRect = new RectF();

			t = 1f / steps;
			for (int i = 0; i < steps; i++) {
				a = 1 - t;
				curPoint.x = (float)(Math.pow(a, 2) * temp1.x + (2 * a * t) * (m_ptStartP2.x) + Math.pow(t, 2) * temp2.x);
				curPoint.y = (float)(Math.pow(a, 2) * temp1.y + (2 * a * t) * (m_ptStartP2.y) + Math.pow(t, 2) * temp2.y);
				if (float_equal(prevPoint.x, temp1.x) && float_equal(prevPoint.y, temp1.y)) {
					prevPoint = new PointF(prevPoint.x * _x / _x, prevPoint.y * _y / _y);
				}

				PointF diff2 = new PointF(curPoint.x - prevPoint.x, curPoint.y - prevPoint.y);

				distance += Math.hypot(diff2.x, diff2.y);

				switch (brushData.brushIndex) {
					case 4:
						if (BizCom.penController.isPenMode() && BizCom.penController.getModelCode() == 2) {
							prevBrushThick += intervalBrushThick;
							if (prevBrushThick >= 32) {
								prevBrushThick = 32;
							}
							else if (prevBrushThick <= 0.1f)
								prevBrushThick = 0.1f;
							brushThickness = prevBrushThick;
						} else {
							if (float_equal(distance, 0) == true) {
								if (float_equal(lastBrushSize, 0) == false)
									brushThickness = lastBrushSize;
							} else {
								brushThickness = getThicknessBySpeed1(0.1f*Math.abs(distance),tempBrushThick) / 2;
							}
						}
						break;
					case 5:
						if (BizCom.penController.isPenMode() && BizCom.penController.getModelCode() == 2) {
							prevBrushThick += intervalBrushThick;
							if (prevBrushThick >= 32) {
								prevBrushThick = 32;
							}
							else if (prevBrushThick <= 0.1f)
								prevBrushThick = 0.1f;
							brushThickness = prevBrushThick;
						} else {
							brushThickness = getThicknessBySpeed2(distance, tempBrushThick,false) * 2;
						}
						break;
					case 6:
					case 7:
						if (distance < 2) {
							t += 1f / steps;
							prevPoint = new PointF(curPoint.x, curPoint.y);
							continue;
						}
						break;
					case 8:
						if (distance < 1.5f) {
							t += 1f / steps;
							prevPoint = new PointF(curPoint.x, curPoint.y);
							continue;
						}
						break;
					case 0:
						if (brushImgScale > 0.1f)
						{
							if (distance < 1) {
								t += 1f / steps;
								prevPoint = new PointF(curPoint.x, curPoint.y);
								continue;
							}
						}
						break;
					default:
						break;
				}

				switch (brushData.brushIndex) {
					case 5:
					case 4:
					{
						int scaleW = (int)(brushW * brushThickness);
						int scaleH = (int)(brushH * brushThickness);
						if (scaleW <2) scaleW = 2;
						drawingBrushStylePaint.setStrokeWidth(scaleW);
						mCanvas.drawPoint(curPoint.x, curPoint.y, drawingBrushStylePaint);
						drawRect.union(new RectF(curPoint.x - 40, curPoint.y - 40, curPoint.x + 40, curPoint.y + 40));
						break;
					}
					default:
					{
						mCanvas.drawBitmap(drawingBm, curPoint.x - brushW / 2, curPoint.y - brushH / 2, drawingPaint);
						drawRect.union(new RectF(curPoint.x - brushW / 2, curPoint.y - brushH / 2, curPoint.x + brushW, curPoint.y + brushH));
						break;
					}
				}

				t += 1f / steps;
				prevPoint = new PointF(curPoint.x, curPoint.y);
				lastBrushSize = brushThickness;
				distance = 0;
			}
		}
	}
    
    /**
     * Adds a mid-to-mid quadratic piece to mEraserPath and redraws the whole path with
     * eraserPaint. Each piece starts with moveTo, so it is a separate subpath; the dirty area is
     * the bounds of the whole path, which grows with the stroke.
     */
    public void eraserTouchMove(float x, float y) {
    	PointF m_ptStartP2, m_ptStartP1;
		PointF m_ptLinePath;			

    	drawPoints.add(new PointF(x, y));
    	if(drawPoints.size() > 2) {
    		m_ptStartP2 = null;
    		m_ptStartP1 = null;
    		m_ptLinePath = null;
    		if(drawPoints.size() == 2) {
    			m_ptStartP2 = drawPoints.get(0);
    			m_ptLinePath = drawPoints.get(1);
    			m_ptStartP1 = m_ptStartP2;
    		} else if(drawPoints.size() >= 3) {
    			m_ptStartP1 = drawPoints.get(drawPoints.size() - 3);
    			m_ptStartP2 = drawPoints.get(drawPoints.size() - 2);
    			m_ptLinePath = drawPoints.get(drawPoints.size() - 1);
    		}

    		if(m_ptStartP2 == null || m_ptStartP1 == null)
    			return;

    		PointF m_ptCtrP = BizMidPoint(m_ptStartP2, m_ptStartP1);
			PointF m_ptEndP = BizMidPoint(m_ptLinePath, m_ptStartP2);

			mEraserPath.moveTo(m_ptCtrP.x, m_ptCtrP.y);					
			mEraserPath.quadTo(m_ptStartP2.x, m_ptStartP2.y, m_ptEndP.x, m_ptEndP.y);
			mCanvas.drawPath(mEraserPath, eraserPaint);
				
			drawRect = new RectF();
			mEraserPath.computeBounds(drawRect, true);
			invalidate(Define.RectFtoRect(drawRect, 10));						
		}			
    }
	
	/**
	 * Moves only the free corner; onDraw draws the preview, hence the full invalidate.
	 */
	public void shapeTouchMove(float x, float y) {
		m_ptMouseMove = new PointF(x, y);
		invalidate();
	}
    
    /**
     * Ends a stroke through the same tool choice as touchStart. With no live layer item nothing
     * runs, so no commit is scheduled.
     */
    public void touchUp(float x, float y, int toolType) {
    	if (!BizCom.layerItemList.getAliveItem()) return;    		
    	
    	if (mMode == Define.MODE_PEN_MODE) {
    		brushTouchUp(x, y, toolType);    		
        } else if (mMode == Define.MODE_ERASER_MODE) {
    		eraserTouchUp(x, y);    		    
        } else {
        	if (BizCom.penController.isPenMode() && toolType != MotionEvent.TOOL_TYPE_FINGER) {
        		if (mOldMode == Define.MODE_PEN_MODE)
	        		brushTouchUp(x, y, toolType);
    			else if (mOldMode == Define.MODE_ERASER_MODE) 
    				eraserTouchUp(x, y);
        		return;
        	}
        	shapeTouchUp(x, y);
    	} 
    }    
    
    /**
     * Marks the layer list modified and schedules the commit. lastBrushSize is kept, so the next
     * stroke starts its thickness from this one.
     */
    void brushTouchUp(float x, float y, int toolType) {      	
    	BizCom.layerItemList.isModify = true;
    	drawPoints.clear();
    	startTakeSnapShopTimer();    	
    }

	/**
	 * Like brushTouchUp, but schedules no commit; the stroke reaches the layer and undo history
	 * only when a snapshot call follows.
	 */
	public void TempbrushTouchUp(float x, float y, int toolType) {
		BizCom.layerItemList.isModify = true;
		drawPoints.clear();
	}
    
    void eraserTouchUp(float x, float y) {
    	BizCom.layerItemList.isModify = true;
    	drawPoints.clear();
    	m_ptMouseMove = new PointF(x, y);
    	startTakeSnapShopTimer(); 
    }
    
    /**
     * drawShape must run while mMode is still the shape mode, so it comes before clearDrawShape.
     * Restoring mOldMode then stops onDraw from previewing the shape, unless mOldMode was itself a
     * shape mode.
     */
    void shapeTouchUp(float x, float y) {
    	BizCom.layerItemList.isModify = true;
    	drawPoints.clear();
    	m_ptMouseMove = new PointF(x, y);
		drawShape(mCanvas);
		clearDrawShape();
    	startTakeSnapShopTimer();    	
		invalidate();
    }
  
    public PointF BizMidPoint(PointF pt1, PointF pt2)
    {
		return new PointF((pt1.x + pt2.x) / 2, (pt1.y + pt2.y) / 2);
    }
    
    double float_epsilon = 0.00001;
    /**
     * Absolute tolerance of 1e-5, comparing a double with a float.
     */
    boolean float_equal(double a, float b) {
    	if(Math.abs(a - b) < float_epsilon)
    		return true;
    	return false;
    }
   
	/**
	 * Removes the text after the last '.' only when the path contains ".png" ("brush_a.png"
	 * becomes "brush_a"), then looks it up as a drawable in this package; getIdentifier returns 0
	 * if there is no match.
	 */
	public int ResourcesImgNameToId(Context context, String imgPath)
	{
		String imgName = imgPath;
		if (imgPath.contains(".png")) {
			imgName = imgPath.substring(0, imgPath.lastIndexOf("."));
		}
		return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
	}
		
	public void clearDrawShape()
	{				
		// Only restores the mode; drawShapeRect keeps its last value.
		setDrawMode(mOldMode);		
	}
	
	/**
	 * Call after the brush size changes. An image 64×64 at size 0.5 becomes 32×32, so brushW is
	 * 32. A size that makes the width or height 0 makes createScaledBitmap throw.
	 */
	public void setBrushBm()
	{
		brushImgScale = brushData.getBrushSize();
		drawingBm = Bitmap.createScaledBitmap(originBm, (int)(originBm.getWidth()*brushImgScale), (int)(originBm.getHeight()*brushImgScale), true);
		drawingBm = drawingBm.copy(Bitmap.Config.ARGB_8888, true);
		brushW = drawingBm.getWidth();
		brushH = drawingBm.getHeight();		
		setBrushPaint();
	}
	
	public void setBrushPaint()
	{		
		// Brushes 4 and 5 draw round points in the brush colour. The others stamp the image
		// through a colour filter: with the filter colour opaque, SRC_IN and SRC_ATOP both keep
		// the image's alpha and replace its colour.
		switch(brushData.brushIndex)
		{
		case 4:
		case 5:
			drawingBrushStylePaint.reset();
			drawingBrushStylePaint.setAntiAlias(true);
			drawingBrushStylePaint.setColor(Color.argb(255, brushData.brR, brushData.brG, brushData.brB));
			drawingBrushStylePaint.setAlpha(brushData.getBrushOpacity());
			drawingBrushStylePaint.setStyle(Paint.Style.STROKE);
			drawingBrushStylePaint.setStrokeCap(Paint.Cap.ROUND);
			drawingBrushStylePaint.setStrokeJoin(Paint.Join.ROUND);
			drawingBrushStylePaint.setStrokeWidth(30);
			break;
		case 9:
			drawingPaint.setColorFilter(null);
			drawingPaint.reset();
			drawingPaint.setAntiAlias(true);
			drawingPaint.setAlpha(brushData.getBrushOpacity());
			drawingPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(255,  brushData.brR, brushData.brG, brushData.brB), PorterDuff.Mode.SRC_IN));
			break;
		default:
			drawingPaint.setColorFilter(null);
			drawingPaint.reset();
			drawingPaint.setAntiAlias(true);	
			drawingPaint.setAlpha(brushData.getBrushOpacity());
			drawingPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(255,  brushData.brR, brushData.brG, brushData.brB), PorterDuff.Mode.SRC_ATOP));
			break;
		}
	}
	
	public void setEraserPaint()
	{
		eraserPaint.reset();
		eraserPaint.setStyle(Paint.Style.STROKE);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setAntiAlias(true);		
		eraserPaint.setStrokeWidth(brushData.getEraserSize());
		eraserPaint.setAlpha(brushData.getEraserOpacity());
		// CLEAR makes the stroked path transparent in mBitmap instead of painting a colour.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}	

	public void setShapePaint(boolean isF)
	{
		shapePaint.reset();		
		if (isF == true) 
			shapePaint.setStyle(Paint.Style.FILL);
		else
			shapePaint.setStyle(Paint.Style.STROKE);		
		shapePaint.setAntiAlias(true);	
		shapePaint.setStrokeWidth(10);
		// setColor sets the alpha to 255, so setAlpha has to come after it for the shape opacity
		// to apply.
		shapePaint.setColor(Color.argb(255, brushData.brR, brushData.brG, brushData.brB));
		shapePaint.setAlpha(brushData.getShapeOpacity());
	}
	
	/**
	 * Reloads the image for brushData.brushImg without scaling it, and leaves brushW/brushH
	 * unchanged; call setBrushBm afterwards to apply the size.
	 */
	public void setBrushType()
	{		
		originBm = ((BitmapDrawable) this.getResources().getDrawable(Define.ResourcesImgNameToId(this.getContext(), brushData.brushImg))).getBitmap();
		drawingBm = originBm.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	/**
	 * Each call restarts the 3-second wait, so only the last stroke end in a burst commits.
	 * java.util.Timer runs the task on its own background thread, so the listener is called there,
	 * and it is called even if takeSnapshot found nothing to commit.
	 */
	synchronized void startTakeSnapShopTimer() {
		stopTakeSnapShopTimer();
		
		takeSnapshotTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// takeSnapshot only acts while takeSnapshotTimer is non-null, so it does nothing
				// when stopTakeSnapShopTimer ran first. The timer field and the snapshot swap are
				// guarded by this view's lock, as undo, redo and strokes reach them from other threads.
				takeSnapshot();
				onDataListener.onResultstartTakeSnapShopTimer();
			}
		};
		takeSnapshotTimer.schedule(task, 3000L);		
	}
	
	/**
	 * A null field is what snapshot and takeSnapshot read as "no commit waiting".
	 */
	synchronized void stopTakeSnapShopTimer() {
		if (takeSnapshotTimer != null) {
			takeSnapshotTimer.cancel();
			takeSnapshotTimer.purge();
			takeSnapshotTimer = null;
		}
	}
	
    /**
     * Commits any waiting strokes first, so they become a history entry before BizCom changes
     * state.
     */
    public void undo() {
    	snapshot();
		BizCom.undo();
    }
    public void redo() { 
    	snapshot();
		BizCom.redo();
    }
    
	/**
	 * Commits only when a timer is waiting. The layer's previous bitmap goes to BizCom.SetUndoRedo
	 * and is recycled right after that call returns, so anything that needs its pixels must take
	 * them during the call.
	 */
	public synchronized void snapshot() {
		if (takeSnapshotTimer != null) {					
			stopTakeSnapShopTimer();
			Bitmap bm = BizCom.layerItemList.getBitmapItem();
			BizCom.layerItemList.setBitmapItem(mBitmap);
			BizCom.SetUndoRedo(Define.AttributeType.Draw, bm);			
			if (bm != null) bm.recycle();     			
		}	
	}
	/**
	 * Same swap as snapshot, but it runs whether or not a commit is waiting.
	 */
	public synchronized void Tempsnapshot() {
			stopTakeSnapShopTimer();
			Bitmap bm = BizCom.layerItemList.getBitmapItem();
			BizCom.layerItemList.setBitmapItem(mBitmap);
			BizCom.SetUndoRedo(Define.AttributeType.Draw, bm);
			bm.recycle();
		}	

	/**
	 * Called from the timer task; the null check makes it do nothing after a cancel.
	 */
	public synchronized void takeSnapshot() {    	
		if (takeSnapshotTimer != null) {					
			stopTakeSnapShopTimer();
			Bitmap bm = BizCom.layerItemList.getBitmapItem();
			BizCom.layerItemList.setBitmapItem(mBitmap);
			BizCom.SetUndoRedo(Define.AttributeType.Draw, bm);			
			bm.recycle();     			
		}
	}
	
	/**
	 * Deletes a directory tree depth-first, because a directory must be empty before delete
	 * succeeds. For a plain file, listFiles returns null and only the file is deleted; failed
	 * deletes are ignored.
	 */
	public void DeleteDir(String path){
		File file = new File(path);
		if(file.exists()){
			File[] cFile = file.listFiles();
			if(cFile != null){
				for(File f: cFile){
					if(f.isDirectory()){
						DeleteDir(f.getAbsolutePath());
					} else {
						f.delete();
					}			
				}
			}
			file.delete();
		}
	}
		
	public void invalidateFull() {
		invalidate(0, 0, BizCom.iDisGetWidth, BizCom.iDisGetHeight);
	}
	
	/**
	 * Piecewise-linear multiplier: the lower value below gMinSpeed, maxMult above gMaxSpeed, and
	 * interpolation between them. Not pen, base 5, speed 375: 0.01 + (0.99/650) × 325 = 0.505, so
	 * the result is 2.525. In pen mode the multiplier falls as speed rises (1.5 down to 0.4).
	 */
	float GetBrushThick(float targetSpeed, float baseSize, boolean isPen){
		float mult = 0;
        float gMinSpeed = 450;
        float gMaxSpeed = 750;
        float maxMult = 0;
        if (isPen) {
        	mult = 1.5f;
        	if (baseSize < 3) {
        		mult = 1.8f;
        		maxMult = 0.8f;
        	}
        	else maxMult = 0.4f;
        } else {
        	// A base of exactly 3 takes the else branch (0.1 to 1.8).
        	if(baseSize > 3) {
        		mult = 0.01f;
        		maxMult = 1;
        		gMinSpeed = 50;
        		gMaxSpeed = 700;
        	} else
        	{
        		gMinSpeed = 50;
        		gMaxSpeed = 700;
        		mult = 0.1f;
        		maxMult = 1.8f;    		         		
        	}
		}    		        		
        if(targetSpeed < gMinSpeed)
            mult = mult;
        else if(targetSpeed > gMaxSpeed)
            mult = maxMult;
        else
        {
            float maxRange = maxMult - mult;
            float speedRange = gMaxSpeed - gMinSpeed;
            mult = (maxRange / speedRange) * targetSpeed + mult - (maxRange / speedRange) * gMinSpeed;
        }
        float ret = baseSize * mult;

        return ret;
	}
	
	/**
	 * Multiplier is 1 below 0.1, 0.1/speed from 0.1 up to 1, and 0.1 from 1 on; speed 0.25 gives
	 * 0.4, and the two ends meet at 1 and 0.1.
	 */
	float getThicknessBySpeed1(float targetSpeed, float baseSize){
        float mult = 1;
        if(targetSpeed < 0.1f) {
        	mult = mult;
        } else if(0.1f <= targetSpeed && targetSpeed < 1) {
        	mult = (0.1f * mult) / targetSpeed;
        } else {
        	mult = mult * 0.1f;
        }    	     	

        float r = baseSize * mult;
        return r;
    }
	
	/**
	 * The multiplier grows with speed. Not pen: 0.2 up to 0.4, then speed/2 up to 2, then 1. Pen:
	 * 0.2 up to 0.1, then 2×speed up to 0.5, then 1.
	 */
	float getThicknessBySpeed2(float targetSpeed, float baseSize, boolean ispen) {
		float mult = 1;
        if (ispen) {
	        if(targetSpeed > 0.5f){
	        	mult = mult;
	        } else if(0.5f >= targetSpeed && targetSpeed > 0.1f) {
	        	mult = mult * targetSpeed * 2;
	        } else {
	        	mult = mult * 0.2f;
	        }    	     	
        } else {
	        if(targetSpeed > 2){
	        	mult = mult;
	        } else if(2 >= targetSpeed && targetSpeed > 0.4f) {
	        	mult = mult * targetSpeed * 0.5f;
	        } else {
	        	mult = mult * 0.2f;
	        }    
        }

        float r = baseSize * mult;
        
        return r;
    }
	
	/**
	 * Below 50 the multiplier is minMult and above 700 it is maxMult; in between it comes from the
	 * formula on lineThick below.
	 */
	float getThicknessByThick1(float lineThick, float baseSize)
	{
		float minMult = 0;
		float maxMult = 0;
        float gMinSpeed = 50;
        float gMaxSpeed = 700;
        if(baseSize > 3) {
    		minMult = 0.01f;
    		maxMult = 1;
    	} else
    	{
    		minMult = 0.1f;
    		maxMult = 1.8f;    		
    	}
		
        float mult = minMult;
        if(lineThick < gMinSpeed)
            mult = minMult;
        else if(lineThick > gMaxSpeed)
            mult = maxMult;
        else
        {
            float maxRange = maxMult - minMult;
            float speedRange = gMaxSpeed - gMinSpeed;
            mult = (maxRange / speedRange) * gMinSpeed + minMult - (maxRange / speedRange) * lineThick;
        }
        float ret = baseSize * mult;
        return ret;
	}
	
	/**
	 * Same interpolation as the non-pen GetBrushThick: base 5 with lineThick 375 gives 5 × 0.505 =
	 * 2.525.
	 */
	float getThicknessByThick2(float lineThick, float baseSize)
	{
		float minMult = 0;
		float maxMult = 0;
        float gMinSpeed = 50;
        float gMaxSpeed = 700;
        if(baseSize > 3) {
    		minMult = 0.01f;
    		maxMult = 1;
    	} else
    	{
    		minMult = 0.1f;
    		maxMult = 1.8f;    		
    	}
		
        float mult = minMult;
        if(lineThick < gMinSpeed)
            mult = minMult;
        else if(lineThick > gMaxSpeed)
            mult = maxMult;
        else
        {
            float maxRange = maxMult - minMult;
            float speedRange = gMaxSpeed - gMinSpeed;
            mult = lineThick * (maxRange / speedRange) + minMult - (maxRange / speedRange) * gMinSpeed;
        }
        float ret = baseSize * mult;
        return ret;
	}
	
	/**
	 * Drags, single taps and timed commits call the listener directly, so it has to be set before
	 * any of them happen.
	 */
	public void setOnDataListener(OnDataListener _onDataListener) {onDataListener = _onDataListener;}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Consumes double taps without acting on them.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
				
			// While the main menu is closing, a tap neither sets isSingleTap nor reaches the
			// listener.
			if (isCloseMainMenu) {
				return true;
			}
			
			isSingleTap = true;				
			onDataListener.onResultSingleTap();
			
			return true;
			
		}
	}	
}
