/*
 * Pans and pinch-zooms itself by watching touches in onInterceptTouchEvent and calling setX/setY
 * and setScaleX/setScaleY on itself. Each gesture stage is reported to an OnDataListener, which
 * must be set before any touch arrives because every callback is made without a null check. One
 * finger drags only while the scale is above 1, and the offset is clamped so the scaled content's
 * edges stay outside the screen. Two fingers set the scale from the change in finger spacing times
 * the scale kept at the last pointer-up, limited to 1..5.
 */
package com.beldator.sketch;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.beldator.common.BizCom;

public class MainContentLayout extends FrameLayout {
	Context			mContext;
	
	/**
	 * Raw screen points at the start of a drag and at the current move; BgLayoutX/Y hold this
	 * view's position when the gesture began.
	 */
	PointF			ViewMove_oldPos		= new PointF();
	PointF			ViewMove_newPos		= new PointF();
	boolean			m_dragStart = false;
	float			BgLayoutX			= 0.f;		// bgLayout 이전 x좌표...
	float			BgLayoutY			= 0.f;		// bgLayout 이전 y좌표...	
	
	float			ViewScale_oldPos	= 0.f;
	float			ViewScale_newPos	= 0.f;
	float			ViewScale_oldScal	= 0.f;
	float			ViewScale_newScal	= 0.f;
	
	/**
	 * lastScale is the scale currently applied; tempScale is the scale saved when the previous
	 * pinch ended, and it is multiplied into each new pinch ratio.
	 */
	float			ViewScale_lastScale = 1.0f;		// 이전 스케일 값을 갖는다...
	float			ViewScale_tempScale = 1.0f;		// 임시로 사용되는 스케일값...
	
	boolean			isViewScale			= false;			// Scale 효과를 사용할 것인가? 드래그를 막기위함...
	boolean			isViewMove			= false;			// Move 효과를 사용할 것인가?
	
	private OnDataListener onDataListener = null;

    public MainContentLayout(Context context, AttributeSet attrs) {		// xml로 선언할 때 이걸 이용하는 거임..
        super(context, attrs);
        OnInit(context);
    }

    public MainContentLayout(Context context) {
        super(context);
        OnInit(context);
    }
    
	private void OnInit(Context context) {
		mContext = context;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		PointF 		pointF1 	= new PointF(ev.getX(0), ev.getY(0));
		PointF 		pointF2;
		float		oldnewDist	= 0.f;
		
		if (ev.getPointerCount() == 1) {
			switch (ev.getAction()) {
		        case MotionEvent.ACTION_DOWN:/* single */ {
		        	// Raw coordinates are used because this view moves under the finger, so
		        	// view-relative coordinates would shift while dragging.
		        	if (ViewScale_lastScale > 1.0f) {
		        		isViewMove		= true;
		        		isViewScale		= false;
		        		ViewMove_oldPos = new PointF(ev.getRawX(), ev.getRawY());
		        		BgLayoutX		= getX();
			  			BgLayoutY		= getY();
		        		onDataListener.onResultSingleTap();
			  			m_dragStart = true;
		        	}
		        	else {
		        		isViewMove		= false;
		        		isViewScale		= false;
		        	}
		        }
		        break;
		        case MotionEvent.ACTION_UP:/* single */ {
		 			// Flags are reset only if the view actually moved since the down event; at
		 			// scale 1 the view snaps back to the origin.
		 			if (BgLayoutX != getX() || BgLayoutY != getY()) {
			 			if (isViewScale || isViewMove) {
			 				isViewScale		= false;
			 				isViewMove		= false;
			 				if (ViewScale_lastScale == 1.0f) {
				 				setX(0.f);
				 				setY(0.f);
			 				}
			 			}
		 			}
		 			onDataListener.onResultSingleUpTap();
		        }
		        break;
		        case MotionEvent.ACTION_MOVE:/* single */ {
		            // Returning true here steals the move from the children while a pinch is in
		            // progress.
		            if (isViewScale)	return true;		// 스케일 중에는 터치 이벤트를 가로챈다..
		            if (isViewMove) {
		            	// m_dragStart makes onResultSingleMoveTap fire only on the first move of
		            	// each drag.
		            	if (m_dragStart) {
			    			onDataListener.onResultSingleMoveTap();
		            		m_dragStart = false;
		            	}	
			            ViewMove_newPos = new PointF(ev.getRawX(), ev.getRawY());
	          			float		oldnewDistX	= 0.f;
	        			float		destX		= 0.f;
	          			float		oldnewDistY	= 0.f;
	        			float		destY		= 0.f;
			            
	          			// Allowed horizontal offset is half the width times (scale - 1). With
	          			// width 1080 at scale 2: 540*2 - 540 = 540, so X stays within -540..540.
	          			oldnewDistX	= ((BizCom.iDisGetWidth/2) * ViewScale_lastScale) - (BizCom.iDisGetWidth/2);
	        			destX		= (BgLayoutX + ((ViewMove_newPos.x - ViewMove_oldPos.x)));
			 			if (destX < -oldnewDistX)																			setX(-oldnewDistX);
			 			else if (destX > oldnewDistX) 																		setX(oldnewDistX);
			 			else																								setX(BgLayoutX + ((ViewMove_newPos.x - ViewMove_oldPos.x)));
			 			
	          			// Same bound vertically. At height 1920 and scale 1.5: 960*1.5 - 960 =
	          			// 480.
	          			oldnewDistY	= ((BizCom.iDisGetHeight/2) * ViewScale_lastScale) - (BizCom.iDisGetHeight/2);
	        			destY		= (BgLayoutY + ((ViewMove_newPos.y - ViewMove_oldPos.y)));
			 			if (destY < -oldnewDistY)																			setY(-oldnewDistY);
			 			else if (destY > oldnewDistY)																		setY(oldnewDistY);
			 			else																								setY(BgLayoutY + ((ViewMove_newPos.y - ViewMove_oldPos.y)));
			 			
		            }
		        }
		        break;
			}
		}
		else if (ev.getPointerCount() == 2) {
			pointF2 = new PointF(ev.getX(1), ev.getY(1));

			// The mask is needed because pointer actions carry the pointer index in their upper
			// bits.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			    case MotionEvent.ACTION_POINTER_UP:/* double */ {
			    	// Saving the scale here lets the next pinch continue from the current zoom
			    	// instead of restarting at 1.
			    	ViewScale_tempScale = ViewScale_lastScale;
			    	onDataListener.onResultDoubleUpTap();
			    }
			    break;
			    case MotionEvent.ACTION_POINTER_DOWN:/* double */ {
		            // Finger distance times the current scale is the reference for this pinch. At
		            // a distance of 200 and scale 1 this gives oldPos = 200.
		            oldnewDist	= (float) Math.sqrt((pointF1.x - pointF2.x) * (pointF1.x - pointF2.x) + (pointF1.y - pointF2.y) * (pointF1.y - pointF2.y));
					ViewScale_oldPos = oldnewDist*ViewScale_lastScale;
		  			BgLayoutX			= getX();
		  			BgLayoutY			= getY();
		  			isViewMove			= false;
		  			isViewScale			= true;
	    			onDataListener.onResultDoubleTap();
			    }
			    break;
			    case MotionEvent.ACTION_MOVE:/* double */ {
		            oldnewDist	= (float) Math.sqrt((pointF1.x - pointF2.x) * (pointF1.x - pointF2.x) + (pointF1.y - pointF2.y) * (pointF1.y - pointF2.y));
					// Continuing the example: at a distance of 300, newPos = 300*1 and the ratio
					// is 1.5, so lastScale = 1.5*tempScale. Later moves multiply by the lastScale
					// already updated on the previous move.
					ViewScale_newPos = oldnewDist*ViewScale_lastScale;
					ViewScale_newScal	= ViewScale_newPos/ViewScale_oldPos;
					ViewScale_lastScale	= ViewScale_newScal;
					ViewScale_lastScale *= ViewScale_tempScale;		// 이전 배율과 새로운 배율을 곱해서 배율을 곱해주자~~~ (이전 애니메이션에서 확대한 상태에서 다시 핀치줌을 할 때를 위해)
					// The cap at 5 is applied only while growing, and the floor of 1 only while
					// shrinking. Reaching the floor also recentres the view at 0,0.
					if (ViewScale_newScal > 1.0f && ViewScale_lastScale > 5.0f) {
						ViewScale_lastScale	= 5.0f;
					}
					else if (ViewScale_newScal < 1.0f && ViewScale_lastScale < 1.0f) {
						ViewScale_lastScale = 1.0f;		// viewscale 효과에 의해 원래 같았다가 확대 했다가 다시 축소시키면 배율이 디폴트 값일 때는 x, y좌표를 초기화..
						setX(0.f);
						setY(0.f);
					}
	 				setScaleX(ViewScale_lastScale);
					setScaleY(ViewScale_lastScale);
					ViewScale_oldScal = ViewScale_lastScale;
					// 2 pointer로 터치 상태 일 때 해야할 처리... 지울 것 지우고 넣을 것 넣고... 
	    			onDataListener.onResultDoubleMoveTap();
			    }
			    break;
			}
		}
		// Apart from the pinch-move case above, children still receive every event, because the
		// base result is returned.
		return super.onInterceptTouchEvent(ev);
	}
	
	public float getViewScale_lastScale() {
		return ViewScale_lastScale;
	}
	
	public float getViewScale_tempScale() {
		return ViewScale_tempScale;
	}
	
	public void setOnDataListener(OnDataListener onDataListener){
		this.onDataListener = onDataListener;
	}

	/**
	 * Callbacks for down, up and first move of a one-finger drag, and for pointer-down, pointer-up
	 * and move during a two-finger pinch.
	 */
	public static interface OnDataListener {
		public abstract void onResultSingleTap();
		public abstract void onResultSingleUpTap();
		public abstract void onResultSingleMoveTap();
		public abstract void onResultDoubleTap();
		public abstract void onResultDoubleUpTap();
		public abstract void onResultDoubleMoveTap();
	}
	
}
