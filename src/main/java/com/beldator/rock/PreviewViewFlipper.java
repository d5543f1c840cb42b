/*
 * A page preview that loads one half-size image per path into a ViewFlipper, turns pages on
 * horizontal swipes, and lets the shown page be pinch-zoomed between 1x and 5x and dragged within
 * bounds while zoomed. onTouch branches on pointer count: one finger goes to the gesture detector
 * first, then to drag or swipe depending on whether the current view is scaled; two fingers set
 * the scale. currentIndex must stay in step with the flipper's displayed child, since every zoom
 * and drag acts on views[currentIndex]. Taps, gesture starts and page changes go to the optional
 * OnDataListener.
 */
package com.beldator.rock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.sketchpro.R;

import java.io.File;
import java.util.ArrayList;

public class PreviewViewFlipper extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
	
	final 	String ClassName = "PreviewViewFlipper";
	/**
	 * Overwritten in the constructor with the number of paths, then used to size the views and
	 * layouts arrays and to bound paging.
	 */
	public 	int countIndexes = 10;
	int 	currentIndex = 0;
	
	private ArrayList<String> fullThumnailPath = null;
	
	LinearLayout buttonLayout;
	ViewFlipper flipper;
	
	/**
	 * downX is set to -1 when a second finger lands, so the later single-finger ACTION_UP is not
	 * read as a swipe.
	 */
	float downX;
	float upX;

	ImageView[] views;
	LinearLayout[] layouts;
	private GestureDetector mDoubleTapGesture;

	/**
	 * Set to null on a second finger down, which makes zoomed drag moves return early until a
	 * fresh ACTION_DOWN sets it again.
	 */
	PointF	ViewMove_oldPos		= new PointF();
	PointF	ViewMove_newPos		= new PointF();
	
	/**
	 * View position captured when a drag or pinch starts; drag offsets are added to it rather than
	 * to the live position.
	 */
	float	BgLayoutX			= 0;
	float	BgLayoutY			= 0;
	float	ViewScale_oldPos	= 0;
	float	ViewScale_newPos	= 0;
	float	ViewScale_oldScal	= 0;
	float	ViewScale_newScal	= 0;
	/**
	 * lastScale is the live scale; tempScale is the scale committed when the last pinch ended, and
	 * it multiplies the next pinch ratio.
	 */
	float	ViewScale_lastScale	= 1.0f;
	float	ViewScale_tempScale	= 1.0f;
	
	/**
	 * True from a second finger down until a single-finger ACTION_UP; pinch moves only change the
	 * scale while it is set.
	 */
	boolean	isBgLayZoom			= false;
	boolean	isMultiTouch		= false;
	/**
	 * Set by the gesture listener; while any is set, onTouch consumes single-finger events until
	 * ACTION_UP clears all three.
	 */
	boolean isSingleTap 		= false;
	boolean isDoubleTap 		= false;
	boolean isLongpress 		= false;	
	/**
	 * When true a single tap is not reported; each single-finger ACTION_DOWN resets it to false.
	 */
	public boolean isCloseMainMenu = false;
	/**
	 * Makes onResultDrawViewTouchBegin fire once per zoomed drag or pinch instead of on every
	 * move.
	 */
	boolean m_dragStart			= false;
	
	private OnDataListener	mDataListener	= null;
	
	public PreviewViewFlipper(Context context, ArrayList<String> fullThumnailPath, int pageNum) {

		super(context);
		setBackgroundColor(0xFFBFBFBF);
		
		this.fullThumnailPath = fullThumnailPath;
		// pageNum must lie in 0..size-1, or setDisplayedChild and views[currentIndex] fail.
		countIndexes = fullThumnailPath.size();
		currentIndex = pageNum;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.previewflipperview, this, true);
		
		buttonLayout = (LinearLayout)findViewById(R.id.previewButtonLayout);
		
		flipper = (ViewFlipper) findViewById(R.id.previewflipper);
		flipper.setOnTouchListener(this);

		views = new ImageView[countIndexes];
		layouts = new LinearLayout[countIndexes];
		
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	LinearLayout relative = new LinearLayout(context);
    	relative.setLayoutParams(layoutParams);
		
		for (int i = 0; i < countIndexes; i++) {
			views[i] = new ImageView(context);
				
			// 섬네일의 이미지를 가지고 온다.  
			String thumnailPath = fullThumnailPath.get(i);
			// A null or empty path gives a white page with no image, so page indexes still match
			// path indexes.
			if(thumnailPath==null || thumnailPath.isEmpty()){
				views[i].setBackgroundColor(Color.WHITE);
			}else{
				Uri cameraUri = Define.getProvierUrl(context, new File(thumnailPath));
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and height, so a 2000x1000 file becomes
				// 1000x500.
				options.inSampleSize = 2; // 1/2크기로..
				options.inDither = true;
				
				try {
					AssetFileDescriptor fd=context.getContentResolver().openAssetFileDescriptor(cameraUri, "r");
	
					Bitmap fullIconSize = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), new Rect(0,0,0,0), options);
					fd.close();
					
					views[i].setImageBitmap(fullIconSize);
				}catch (Exception e) {
					Log.e("error", ClassName + " Exception : " + e);
				}					
			}	

			views[i].setScaleType(ImageView.ScaleType.FIT_XY);
			
			layouts[i] = new LinearLayout(context);
			layouts[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			layouts[i].addView(views[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Pages are added in path order, so flipper child i is views[i].
			flipper.addView(layouts[i]);
		}
		flipper.setDisplayedChild(currentIndex);
		// Fed only single-pointer events from onTouch.
		mDoubleTapGesture = new GestureDetector(new GestureListener());
	}

    /**
     * Clears the same list object passed to the constructor, so the caller's list is emptied too;
     * then recycles the views that have a background and removes every page.
     */
    public void dealloc() {
		if( fullThumnailPath != null ){
			fullThumnailPath.clear();
			fullThumnailPath = null;
		}
		if (views != null) {
			for (int i = 0; i < views.length; i++) {
				if (views[i].getBackground() != null) {
					BizCom.recycleBitmap(views[i]);
				}
			}
		}
    	if (flipper != null) {
    		flipper.removeAllViews();
    	}
	}
    
	boolean isZoomCheck() {
		// Any horizontal scale other than 1 counts as zoomed; this picks drag over swipe.
		return (views[currentIndex].getScaleX() != 1.0f);
	}
	
	void initZoomScale() {
		ViewScale_lastScale		= 1;
		ViewScale_tempScale		= 1;
		views[currentIndex].setScaleX(1);
		views[currentIndex].setScaleY(1);
		views[currentIndex].setX(0);
		views[currentIndex].setY(0);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v==flipper){
			int action = event.getAction();
			int pointCnt = event.getPointerCount();
			
			if (pointCnt == 1)
			{
				// Taps are detected before drag or swipe; once a tap flag is set, the rest of that
				// gesture is swallowed.
				mDoubleTapGesture.onTouchEvent(event);
				if (isSingleTap || isDoubleTap || isLongpress) {
					if (action == MotionEvent.ACTION_UP) {
						isSingleTap = false;
						isDoubleTap = false;
						isLongpress = false;
					}
					return true;
				}
				
				if (pointCnt == 1 && action == MotionEvent.ACTION_DOWN) {
					isCloseMainMenu = false;
					isMultiTouch = false;
				}
				PointF curPoint = new PointF(event.getX(0), event.getY(0));

			    if (isZoomCheck()) {
			    	// 확대 상태: 드래그로 이미지 이동
			    	switch (action) {
			    	
			    	case MotionEvent.ACTION_DOWN :
			    		
			    		isMultiTouch = false;
			    		m_dragStart  = true;
			    		BgLayoutX 	 = views[currentIndex].getX();
			    		BgLayoutY 	 = views[currentIndex].getY();
			    		ViewMove_oldPos = new PointF(curPoint.x, curPoint.y);
			    		
			    		break;

			    	case MotionEvent.ACTION_MOVE :
						OnDataListener kData = mDataListener;
						if( kData!=null ){
							
							if (m_dragStart) {
								kData.onResultDrawViewTouchBegin();
								
								m_dragStart = false;
							}
						}
			    		
			    		if (ViewMove_oldPos == null)
			    			return true;
			    		
			    		ViewMove_newPos = new PointF(curPoint.x, curPoint.y);
			    		
			            // The bound is half the display size times the scale, minus half the
			            // display size; for width 1080 at scale 2 it is 540*2-540=540, so X is
			            // clamped to [-540, 540].
			            float Xmaxmin = (((float)(BizCom.iDisGetWidth/2))*ViewScale_lastScale)-((float)(BizCom.iDisGetWidth/2));
			            float Ymaxmin = (((float)(BizCom.iDisGetHeight/2))*ViewScale_lastScale)-(((float)(BizCom.iDisGetHeight/2)));
			    		
			    		// Each axis is clamped on its own against the offset from the drag's
			    		// starting position.
			    		if (BgLayoutX + (ViewMove_newPos.x - ViewMove_oldPos.x) < -Xmaxmin) {
			    			views[currentIndex].setX(-Xmaxmin);			
			    		}
			    		else if (BgLayoutX + (ViewMove_newPos.x - ViewMove_oldPos.x) > Xmaxmin) {
			    			views[currentIndex].setX(Xmaxmin);			
			    		}
			    		else {
			    			views[currentIndex].setX(BgLayoutX + (ViewMove_newPos.x - ViewMove_oldPos.x));
			    		}
			    		
			    		if (BgLayoutY + (ViewMove_newPos.y - ViewMove_oldPos.y) < -Ymaxmin) {
			    			views[currentIndex].setY(-Ymaxmin);			
			    		}
			    		else if (BgLayoutY + (ViewMove_newPos.y - ViewMove_oldPos.y) > Ymaxmin) {
			    			views[currentIndex].setY(Ymaxmin);			
			    		}
			    		else {
			    			views[currentIndex].setY(BgLayoutY + (ViewMove_newPos.y - ViewMove_oldPos.y));
			    		}
			    		break;
			    		
			    	case MotionEvent.ACTION_UP :
			    		isBgLayZoom = false;
			    		break;
			    	}
			    }
			    else {
			    	// 기본 상태: 좌우 스와이프로 페이지 이동
					switch (action) {
					case MotionEvent.ACTION_DOWN :
							downX = event.getX();
							break;

					case MotionEvent.ACTION_MOVE :
						OnDataListener kData = mDataListener;
						if( kData!=null ){
							// Unlike the zoomed branch, this notifies the listener on every move.
							kData.onResultDrawViewTouchBegin();
						}
						break;
	
					case MotionEvent.ACTION_UP :
						isBgLayZoom = false;
					
						upX = event.getX();
						// Ignores the gesture after a second finger (downX is -1) or a move under
						// 20 px; down at 300 and up at 290 gives 10 and does nothing.
						if( downX<0.0f || Math.abs(downX - upX) < 20f ){
							return true;
						}
						
						// Moving left advances, moving right goes back.
						if( upX < downX ){
							moveFlipperNext();
						}else if( upX > downX ){
							moveFlipperPrevious();
						}
						break;
					}
				}
			}
			else if (pointCnt == 2)
			{
				isMultiTouch = true;
				PointF oldPoint = new PointF(event.getX(0), event.getY(0));
				PointF newPoint = new PointF(event.getX(1), event.getY(1));

				// Masking strips the pointer index from pointer up/down actions; both arrive here
				// because the event still counts two pointers.
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					m_dragStart 	= true;
					ViewMove_oldPos = null;
					downX 			= -1;
					// Finger distance at the start of the pinch, the baseline for the scale ratio.
					ViewScale_oldPos = (float)Math.sqrt((oldPoint.x-newPoint.x)*(oldPoint.x-newPoint.x)+(oldPoint.y-newPoint.y)*(oldPoint.y-newPoint.y));
					BgLayoutX 	 	= views[currentIndex].getX();
					BgLayoutY 	 	= views[currentIndex].getY();
					if (isBgLayZoom)
		    			return true;
					isBgLayZoom = true;
					break;
					

				case MotionEvent.ACTION_POINTER_UP:
					// Commits the pinch result; a pinch ending at exactly 1 also resets the
					// position.
					ViewScale_tempScale = ViewScale_lastScale;
					
					if (ViewScale_tempScale == 1.0f) {
						initZoomScale();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					OnDataListener kData = mDataListener;
					if( kData!=null ){
						
						if (m_dragStart) {
							kData.onResultDrawViewTouchBegin();
							
							m_dragStart = false;
						}
					}
					
					if (!isBgLayZoom) {
						break;
					}
					
					// 두 손가락 거리 비율로 확대/축소 (1배 ~ 5배)
					ViewScale_newPos = (float)Math.sqrt((oldPoint.x-newPoint.x)*(oldPoint.x-newPoint.x)+(oldPoint.y-newPoint.y)*(oldPoint.y-newPoint.y));
					ViewScale_newScal = ViewScale_newPos/ViewScale_oldPos;

					// The ratio multiplies the committed scale: a distance change from 200 to 300
					// at tempScale 2 gives 1.5*2=3, and at tempScale 4 gives 6, clamped to 5.
					ViewScale_lastScale = (ViewScale_newPos/ViewScale_oldPos);
					ViewScale_lastScale = ViewScale_lastScale*ViewScale_tempScale;
					
					// The upper clamp applies only when spreading and the lower only when pinching
					// in.
					if (ViewScale_newScal > 1.0f) {
						if (ViewScale_lastScale > 5.0f) ViewScale_lastScale = 5.0f;
					}
					else if (ViewScale_newScal < 1.0f) {
						if (ViewScale_lastScale < 1.0f) ViewScale_lastScale = 1.0f;
					}
					
					views[currentIndex].setScaleX(ViewScale_lastScale);
					views[currentIndex].setScaleY(ViewScale_lastScale);
					
					float Xmaxmin = (((float)(BizCom.iDisGetWidth/2))*ViewScale_lastScale)-((float)(BizCom.iDisGetWidth/2));
		            float Ymaxmin = (((float)(BizCom.iDisGetHeight/2))*ViewScale_lastScale)-(((float)(BizCom.iDisGetHeight/2)));
		    	    
		            // Uses the position captured at pointer down and moves the view only when that
		            // position lies outside the new bounds.
		            if (BgLayoutX < -Xmaxmin) {
						views[currentIndex].setX(-Xmaxmin);			
					}
					else if (BgLayoutX > Xmaxmin) {
						views[currentIndex].setX(Xmaxmin);			
					}
		            
					if (BgLayoutY < -Ymaxmin) {
						views[currentIndex].setY(-Ymaxmin);			
					}
					else if (BgLayoutY > Ymaxmin) {
						views[currentIndex].setY(Ymaxmin);			
					}
					
					ViewScale_oldScal = ViewScale_lastScale;
					return true;

				case MotionEvent.ACTION_CANCEL:
					return true;
				}
			}
		}
				
		
		// Events are always consumed.
		return true;
	}
	
	//======================================================================================================
	// 리스너 연결
	//======================================================================================================
	public interface OnDataListener{
		/**
		 * Callbacks to the host: reported taps, the start of a move or pinch, and the new page
		 * index after a page change.
		 */
		public void onResultDoubleTap();
		public void onResultSingleTapUp();
		public void onResultLongPress();
		public void onResultDrawViewTouchBegin();
		public void onResultPageInfo(int pageno);
	}
	
	//======================================================================================================
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Single taps are not reported during a two-finger gesture or while isCloseMainMenu is
			// set.
			if( isMultiTouch ){
				return false;
			}

			if (isCloseMainMenu) {
				return false;
			}
			
            // Setting this makes onTouch swallow the rest of the gesture.
            isSingleTap = true;
			if( mDataListener != null )
				mDataListener.onResultSingleTapUp();
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are consumed without setting a flag or notifying the listener.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
	}
	//======================================================================================================
	
	
	public void moveFlipperNext()
	{
		Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
		Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out);
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);
		
		// On the last page nothing changes; otherwise the page being left is reset to 1x first, so
		// it shows unzoomed when revisited.
		if (currentIndex < countIndexes-1) {
			initZoomScale();

			flipper.showNext();			
			// Incremented after showNext so the index matches the displayed child.
			currentIndex++;
			
			if( mDataListener != null )
				mDataListener.onResultPageInfo(currentIndex);
		}
	}

	public void moveFlipperPrevious()
	{
		Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
		Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);
		
		if (currentIndex > 0) {

			// Resets the zoom of the page being left before the index changes.
			initZoomScale();

			flipper.showPrevious();
			currentIndex -= 1;
			
			if( mDataListener != null )
				mDataListener.onResultPageInfo(currentIndex);
		}
	}
	
	public void setCurChild( int num )
	{
		// Sets the page without resetting zoom or notifying the listener; num must be a valid page
		// index.
		currentIndex = num;
		flipper.setDisplayedChild(currentIndex);
	}
	
	public void setOnDataListener(OnDataListener kListener) {
		mDataListener = kListener;
	}
	
	@Override
	public void onClick(View v) {
		// Passes the clicked view to Define.viewClickedDelay.
		Define.viewClickedDelay(v);
	}
}
