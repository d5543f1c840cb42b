/*
 * Shows one decoded image on a movable layout over the screen. One finger drags it, and two
 * fingers either scale or rotate it, decided by a 200 ms timer window. A single tap opens a
 * three-button box. Save renders the bitmap at the current scale and angle as a PNG on a progress
 * view, works out its on-screen rectangle, and returns both in the result intent. Reset restores
 * the opening placement, and cancel closes the screen. The gesture fields carry state from one
 * touch event to the next, and setEditBitmap must run after setContentView because it fills
 * mRelativeLay.
 */
package com.beldator.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.progress.LoadingProgressView;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditImageGestureActivity extends Activity {
	FrameLayout editMainLayout;
	RelativeLayout mRelativeLay;
	
	private PNFActivityManager am = PNFActivityManager.getInstance();

	
	/**
	 * Offset from the finger to the layout's top-left corner. Layout position is finger plus
	 * offset: with the layout at (100,200) and a touch at (150,260) the offset is (-50,-60), so a
	 * move to (170,280) places it at (120,220).
	 */
	PointF TouchOffSetPoint = new PointF();
	
	ArrayList<Point> sizeList = new ArrayList<Point>();
	
	ArrayList<Point> pointList = new ArrayList<Point>();
	
	ArrayList<Rect> selectList = new ArrayList<Rect>();
	
	private GestureDetector mDoubleTapGesture;
	
	

	PointF m_ptMouseDown = new PointF();
	PointF m_ptMouseMove = new PointF();

	boolean isTouchDrag 		= false;
	boolean isTouchScal 		= false;

	/**
	 * Volatile because the Timer thread clears it while the UI thread reads it. While it is true,
	 * two-finger moves are measured but not applied.
	 */
	volatile boolean isCheckTimer	= false;
	Timer   checkTimer 			= null;
	
	

	/**
	 * Read from the "showAnimMode" extra, default 0. finishActivityAnim uses it to choose the
	 * closing animation.
	 */
	int showActivityMode		= 0;

	boolean isStartActivity		= false;
	boolean isAnimation			= false;
	boolean isShowMessageBox 	= false;
	boolean isShowProgress 		= false;
	/**
	 * Cleared on the first window focus change, so back presses are ignored until the window has
	 * been focused once.
	 */
	boolean isFirstActivitFocus	= true;
	boolean isHasFocus			= false;
	
	boolean isDestroy			= false;
	
	boolean isMultiTouch		= false;

	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(BizCom.penController != null){
			BizCom.penController.SetRetObj(null);		
			BizCom.penController.SetRetObjForEnv(null);
		}
		BizCom.SetRetObjForMsg(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Unregisters from the manager that activityInitData registered with.
		am.removeActivity(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isHasFocus = hasFocus;
		if(isFirstActivitFocus){
			isFirstActivitFocus = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a started activity is out, while animating, while unfocused or
		// before the first focus. Otherwise it closes with RESULT_CANCELED.
		if(isStartActivity)
			return;
		
		if(isAnimation)
			return;
		
		if(isHasFocus==false)
			return;
		
		if(isFirstActivitFocus)
			return;
       
		this.finishActivityAnim(RESULT_CANCELED,null);
        return;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the menu key
		if(keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    isStartActivity = false;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance closes at once. The image path and gesture state live only in
		// fields and are not saved.
		if(savedInstanceState != null){
			finish();
			return;
		}
		
		activityInitData();
	 
	}

	
	void activityInitData(){
		am.addActivity(this);
		Intent passedIntent = getIntent();
	
		
		showActivityMode = Define.getIntExtras(passedIntent,"showAnimMode",0);
		String ImagePath  = passedIntent.getStringExtra("ImagePath");
		
		
        setContentView(R.layout.editimage);

        
		editMainLayout = (FrameLayout) findViewById(R.id.editMainLayout);
		mRelativeLay = (RelativeLayout) findViewById(R.id.editImageRelativeLay);
        // The detector is fed only single-pointer events, so its taps never come from a two-finger
        // touch.
        mDoubleTapGesture = new GestureDetector(new GestureListener());
		editMainLayout.setOnTouchListener(mTouchListener);	
		        
		// Must follow setContentView and the findViewById calls, since it positions and fills
		// mRelativeLay.
		setEditBitmap(ImagePath);

	}
	
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int nEventAction;
		    nEventAction = event.getAction();
		    int pointCnt = event.getPointerCount();
		    PointF pt = new PointF(event.getX(0), event.getY(0));
		  if(pointCnt == 1){		    
		    // Once a tap is flagged, the remaining events of that touch move nothing, and the
		    // flags clear on ACTION_UP.
		    mDoubleTapGesture.onTouchEvent(event);
		    if(isSingleTap || isDoubleTap){
		    	if(nEventAction  == MotionEvent.ACTION_UP){
		    		isSingleTap 	= false;
		    		isDoubleTap		= false;
		    	}		    	
		    }else{
				switch( nEventAction ){
					case MotionEvent.ACTION_DOWN:
						isMultiTouch = false;
						m_ptMouseDown = new PointF(pt.x, pt.y);
						
						PointF touchPoint = new PointF(mRelativeLay.getX(),mRelativeLay.getY());
						TouchOffSetPoint = new PointF(touchPoint.x - m_ptMouseDown.x,touchPoint.y - m_ptMouseDown.y);
						isTouchDrag = false;
						isTouchScal = false;
						break;
						
					case MotionEvent.ACTION_MOVE:
						
							m_ptMouseMove = new PointF(pt.x, pt.y);	   
							float checkWidth  = m_ptMouseMove.x + TouchOffSetPoint.x;
							float checkHeight = m_ptMouseMove.y + TouchOffSetPoint.y;
						
					
							// Clamps the layout to at most 100 px past the screen's right or
							// bottom edge, or 100 px beyond its own size to the left or top. On a
							// 1080 px wide screen with a 500 px wide layout, x stays within -600
							// to 1180.
							if(checkWidth > (BizCom.iDisGetWidth + 100))
								checkWidth = BizCom.iDisGetWidth + 100;
							else if(checkWidth < -(mRelativeLay.getWidth() + 100))
								checkWidth = -(mRelativeLay.getWidth() + 100);
							
							if(checkHeight > (BizCom.iDisGetHeight + 100))
								checkHeight = BizCom.iDisGetHeight + 100;
							else if(checkHeight < -(mRelativeLay.getHeight() + 100))
								checkHeight = -(mRelativeLay.getHeight() + 100);
							
							//TouchMove
							if(!isTouchDrag){
								// A drag starts only after the finger has moved more than 6 px in
								// summed x and y distance, so a tap does not nudge the image.
								if(Math.abs(m_ptMouseDown.x - m_ptMouseMove.x) + Math.abs(m_ptMouseDown.y - m_ptMouseMove.y) > 6){
									mRelativeLay.setX(checkWidth);
									mRelativeLay.setY(checkHeight);
									isTouchDrag = true;
								}						
							}else{
								mRelativeLay.setX(checkWidth);
								mRelativeLay.setY(checkHeight);
							}
						
						break;
					case MotionEvent.ACTION_UP:
						break;
				
				default:
					break;
				}
			}
		  }else if(pointCnt == 2){
			  // Makes onSingleTapUp ignore taps until the next single-finger ACTION_DOWN resets
			  // the flag.
			  isMultiTouch = true;  
			  PointF ptTwo = new PointF(event.getX(1), event.getY(1));
			  // The mask strips the pointer index from POINTER_DOWN and POINTER_UP actions so the
			  // cases match.
			  final int maskedAction =  (nEventAction&MotionEvent.ACTION_MASK);
			  switch(maskedAction)
			  {
				case MotionEvent.ACTION_POINTER_DOWN:

				  float xScal = pt.x - ptTwo.x;
				  float yScal = pt.y - ptTwo.y;
				  // Finger distance when the second finger lands. Later scales are measured as
				  // ratios to it.
				  old_Pos = (float) Math.sqrt(xScal*xScal + yScal*yScal);	
				  
				  // The y difference is negated so angles grow counter-clockwise on screen. With a
				  // previous angle of 30 and fingers at 45 degrees, the stored angle is 75; if the
				  // fingers turn to 15, the move case sets a rotation of 60, turning the image 30
				  // degrees further clockwise.
				  tempRotateAngle = lastRotateAngle + (int) Math.toDegrees( Math.atan2(-(ptTwo.y-pt.y), (ptTwo.x-pt.x) ) );	 
			      
				  checkCnt = 0;
				  isTouchScal = false;
				  // Short window to decide between scaling and rotating
				  startCheckTimer();
				  break;
			
			  case MotionEvent.ACTION_POINTER_UP:   
			  
				  // Later pinches multiply from the scale reached so far. The offset is rebuilt
				  // from the finger that stays down, so a following one-finger drag does not jump.
				  // Action index 0 means the first pointer lifted, leaving ptTwo.
				  tempScale = lastScale;
				  if(event.getActionIndex() == 0){
					  TouchOffSetPoint = new PointF(mRelativeLay.getX() - ptTwo.x, mRelativeLay.getY() - ptTwo.y);
				  }else{
					  TouchOffSetPoint = new PointF(mRelativeLay.getX() - pt.x, mRelativeLay.getY() - pt.y);
				  }
				  break;
			  
			  case MotionEvent.ACTION_MOVE:
			      float xPos = pt.x - ptTwo.x;
			      float yPos = pt.y - ptTwo.y;
			      new_Pos = (float) Math.sqrt(xPos*xPos + yPos*yPos);	
			      
			      // If the distance changes by more than 10 dp inside the window, the gesture
			      // becomes a scale and the timer stops. If the window expires first, isTouchScal
			      // stays false and the gesture rotates.
			      if( isCheckTimer ){
				      if(Math.abs(new_Pos - old_Pos) > Define.DpToPixel(10)){
				    	  isTouchScal = true;
				    	  stopCheckTimer();
				      }else{
				    	  isTouchScal = false;
				      }
			      }
			      
			      if( isCheckTimer )
			    	  return false;

			      if(isTouchScal){
				      // With tempScale 1.5, start distance 200 and current distance 300, lastScale
				      // is 2.25. It is clamped only in the direction the fingers move: to max_Scal
				      // when spreading, to min_Scal when pinching.
				      new_Scal = new_Pos / old_Pos;		
				      lastScale = new_Pos / old_Pos;		      
				      lastScale *= tempScale;
				    
				      //Change ScaleRatio
				      if(new_Scal > 1){
				    	  if(lastScale > max_Scal)
				    		  lastScale = max_Scal;
				      }else if(new_Scal < 1){
				    	  if(lastScale < min_Scal)
				    		  lastScale = min_Scal;
				      }

				      mRelativeLay.setScaleX(lastScale);
				      mRelativeLay.setScaleY(lastScale);
				      
				      old_Scal = lastScale;                                                                                                                                                                                                                                                                                 
				      

			      }else{

				      lastRotateAngle = (int) ( Math.toDegrees(Math.atan2 (-(ptTwo.y-pt.y), ptTwo.x-pt.x )));
				      if(lastRotateAngle < 0)
				    	  lastRotateAngle += 360;
				      // The modulo keeps the angle between -360 and 360.
				      lastRotateAngle = ( tempRotateAngle - lastRotateAngle ) % 360 ;
				      mRelativeLay.setRotation(lastRotateAngle);
			      }

			    break;
			  }
		  }
		    // Returning true keeps the touch sequence coming to this listener.
		    return true;
		}
	};
	
	float old_Pos = 0;
	float new_Pos = 0;

	float old_Scal = 0;
	float new_Scal = 0;
	float max_Scal = 0;
	float min_Scal = 0;
	
	/**
	 * lastScale is the scale on screen now, and tempScale is the scale when the current pinch
	 * began.
	 */
	float lastScale				= 0;
	float tempScale				= 0;
	float lastRotateAngle		= 0;
	float tempRotateAngle		= 0;
	
	Bitmap resizeBitmap = null;
	
	
	boolean isSingleTap = false;
	boolean isDoubleTap = false;
	class GestureListener extends GestureDetector.SimpleOnGestureListener{
	                    
	        @Override
	        public boolean onSingleTapUp(MotionEvent e) {
	        	
	        	// A tap that ends a two-finger touch does not open the box.
	        	if(isMultiTouch)
	        		return false;
	        	
	    		// Buttons are 0 save, 1 reset, 2 cancel.
	    		MessageBox(null,Define.getLangString(R.string.SUBMENU_EDIT_MSG_INPUT),new String[]{Define.getLangString(R.string.COMMON_SAVE),Define.getLangString(R.string.SUBMENU_EDIT_MSG_RESETTING),Define.getLangString(R.string.COMMON_CANCEL)},new int[]{Color.BLUE,Color.BLUE,Color.BLUE});
	        	isSingleTap 	= true;
	        	isTouchDrag		= false;
	        	isTouchScal		= false;
	        	return true;
	        }
	        
			@Override
	        public boolean onDoubleTap(MotionEvent e) {
	        	return true;
	        }

	}
	
	
	/**
	 * Any earlier timer is cancelled first. The task runs on the Timer's own thread and clears
	 * isCheckTimer there, unless a newer timer has replaced its own.
	 */
	synchronized void startCheckTimer(){
		stopCheckTimer();
		isCheckTimer = true;
		// The task keeps its own timer in a local, so a task from a replaced timer sees the
		// mismatch and leaves the new window alone.
		final Timer timer = checkTimer = new Timer();
		TimerTask task = new TimerTask() {
	 		@Override
	 		public void run() {
	 			synchronized(EditImageGestureActivity.this){
	 				if(checkTimer == timer)
	 					stopCheckTimer( );
	 			}
			}
		};
		// Length of the scale-or-rotate window in milliseconds.
		checkTimer.schedule(task, 200);
	}
	
	
	/**
	 * Runs on both the UI thread and the Timer thread, hence the lock on the activity. A null
	 * timer only resets the flag.
	 */
	synchronized void stopCheckTimer(){
		if (checkTimer != null){
			checkTimer.cancel();
			checkTimer.purge();
			checkTimer = null;
		}
		isCheckTimer = false;
	}
	
	int checkCnt = 0;

	
	public void setEditBitmap(String ImagePath){


		// A file that does not decode closes the screen with RESULT_CANCELED.
		resizeBitmap = BitmapFactory.decodeFile(ImagePath);
		lastScale = 1;
		tempScale = 1;
		if(resizeBitmap == null){
			finishActivityAnim(RESULT_CANCELED,null);
			return;
		}
		
		// Centres the bitmap on the screen using integer division. On 1080x1920 with a 600x800
		// bitmap, left is 240 and top is 560.
		RectF imageRect = new RectF((BizCom.iDisGetWidth - resizeBitmap.getWidth()) / 2,
									(BizCom.iDisGetHeight - resizeBitmap.getHeight()) / 2,
									(BizCom.iDisGetWidth - resizeBitmap.getWidth()) / 2 + resizeBitmap.getWidth(),				
									(BizCom.iDisGetHeight - resizeBitmap.getHeight()) / 2 + resizeBitmap.getHeight());

		
								

		mRelativeLay.setRotation(0);
		mRelativeLay.setScaleX(lastScale);
		mRelativeLay.setScaleY(lastScale);

		ImageView editIVImage = new ImageView(getApplicationContext());	



		
		editIVImage.setMaxWidth(resizeBitmap.getWidth());
		editIVImage.setMaxHeight(resizeBitmap.getHeight());
		editIVImage.setBackgroundColor(0x50000000);
		editIVImage.setImageBitmap(resizeBitmap);
		

		mRelativeLay.setX(imageRect.left);
		mRelativeLay.setY(imageRect.top);
		mRelativeLay.addView(editIVImage);

		// The 2 is always replaced below by the smaller screen-to-bitmap ratio, floored at 1. For
		// 600x800 on 1080x1920, the ratios are 1.8 and 2.4, so max_Scal becomes 1.8.
		max_Scal = 2;
		min_Scal = 0.4f;

		float max_Scal_Width = BizCom.iDisGetWidth / (float)resizeBitmap.getWidth();
		float max_Scal_Height = BizCom.iDisGetHeight / (float)resizeBitmap.getHeight();
		if(max_Scal_Width < max_Scal_Height){
			if(max_Scal_Width < 1)
				max_Scal = 1;
			else
				max_Scal = max_Scal_Width;
		}else{
			if(max_Scal_Height < 1)
				max_Scal = 1;
			else
				max_Scal = max_Scal_Height;
		}
		
		
		// Asks BizCom to delete its capture PNG once the editor is built.
		BizCom.deleteCaptureImage_Png();
	}
	
	 
	
	

	float 	tempSetX 		= 0,tempSetY = 0;
	float	tempMoveWidth 	= 0,tempMoveHeight = 0;


	
	

	
	
	void MessageBox(String Title, String Message, String[] Bstring, int[] Bcolor)
	{
		CustomMessageBox msg = new CustomMessageBox(this, Bstring, Bcolor, -1);
		
		msg.setText(Message);
		// Not cancelable, so the box closes only through one of its three buttons.
		msg.setCancelable(false);
		msg.setButtonOrientation(LinearLayout.VERTICAL);
		msg.setButtonOnClickListener(new CustomMessageBox.OnClickListener()
		{
			@Override
			public void onClick(CustomMessageBox dialog, int which)
			{	
				switch (which) 
				{
					case 0:
						
						BizCom.progressView = new LoadingProgressView(EditImageGestureActivity.this);
						
						BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
							
							String ImagePath = "";
							RectF rect = new RectF();
	
							@Override
							public void onResultBackground(int Reason_Result) {
								// Scales first, then rotates in a second pass, so the saved bitmap
								// takes the rotated bounds.
								Matrix matrix = new Matrix();
								matrix.setScale(lastScale,lastScale);
								Bitmap scaleBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);

								Matrix matrix2 = new Matrix();
								matrix2.setRotate(lastRotateAngle);

								Bitmap resultBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight(), matrix2, false);
								// With scale 1 and no rotation both calls hand back resizeBitmap itself,
								// which the screen still shows; the write recycles what it is given.
								if(resultBitmap == resizeBitmap)
									resultBitmap = resizeBitmap.copy(resizeBitmap.getConfig(), false);

								ImagePath = BizCom.createCaptureImage_Png(resultBitmap);
								
								// The pivot is the layout's centre, matching where the view's
								// scale and rotation are applied. For a layout at (240,560)
								// measuring 600x800 at scale 1.5, the pivot is (540,960) and
								// startPos is (90,360).
								PointF pivotPos = new PointF(mRelativeLay.getX() + mRelativeLay.getMeasuredWidth()/2, mRelativeLay.getY() + mRelativeLay.getMeasuredHeight()/2);
								
								PointF startPos = new PointF( pivotPos.x - (mRelativeLay.getMeasuredWidth() * lastScale / 2),pivotPos.y - (mRelativeLay.getMeasuredHeight() * lastScale / 2));
								
								rect = Define.getRealGlobalVisibleRect(mRelativeLay.getChildAt(0), startPos, pivotPos, lastScale, lastRotateAngle);
								
								// The scaled intermediate is freed unless it is the bitmap still
								// on screen.
								if(scaleBitmap != null && scaleBitmap != resizeBitmap){
									scaleBitmap.recycle();
								}
								
								BizCom.progressView.success();
							}
							
							
							@Override
							public void onResultPostExecute() {
								BizCom.prograssdismiss();
								
								Intent intent = new Intent();
								// The rectangle is passed as truncated ints beside the saved file
								// path.
								intent.putExtra("edit_left"		, (int)rect.left);
								intent.putExtra("edit_top"		, (int)rect.top);
								intent.putExtra("edit_right"	, (int)rect.right);
								intent.putExtra("edit_bottom"	, (int)rect.bottom);
								intent.putExtra("ImagePath"		, ImagePath);

								finishActivityAnim(RESULT_OK,intent);
								return;
							}
							
							@Override
							public void onResultUpdate(int value) {
								BizCom.progressView.success();

							}
	
						});
						
						BizCom.progressView.execute();
		            	break;
					case 1:
						// Reset puts the picture back as the screen opened it: centred, unscaled and
						// unturned.
						lastScale = 1;
						tempScale = 1;
						lastRotateAngle = 0;
						mRelativeLay.setRotation(0);
						mRelativeLay.setScaleX(lastScale);
						mRelativeLay.setScaleY(lastScale);
						// Same centring arithmetic as setEditBitmap.
						mRelativeLay.setX((BizCom.iDisGetWidth - resizeBitmap.getWidth()) / 2);
						mRelativeLay.setY((BizCom.iDisGetHeight - resizeBitmap.getHeight()) / 2);
						break;
					case 2:
						
						finishActivityAnim(RESULT_CANCELED,null);

						break;
				}

				// Closes the box after any button.
				dialog.dismiss();
			}	
		});
		msg.show();
	}	

	
	
	void finishActivityAnim(int resultCode,Intent intent){  
		// The transition is applied right after finish, using the animation chosen by
		// showActivityMode.
		AnimActivityData animData = Define.getFinishActivityAnim(showActivityMode);
		
		setResult(resultCode,intent);
		this.finish();

		this.overridePendingTransition(animData.enterAnim, animData.exitAnim);	
		
	}


	

}
