/*
 * Lets the user drag, pinch-scale or twist-rotate the current layer bitmap on screen, then save,
 * reset or leave through a tapped message box. setEditBitmap puts the bitmap from
 * BizCom.layerItemList into an ImageView inside mRelativeLay, and the touch listener changes only
 * that layout's position, scale and rotation. With two fingers, startCheckTimer opens a 200 ms
 * window that decides between scaling and rotating. Saving redraws the bitmap through a matrix
 * built from the layout's final transform, stores it back in the layer list and passes the old
 * bitmap to the undo history.
 */
package com.beldator.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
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
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;

import java.util.Timer;
import java.util.TimerTask;

public class EditLayoutGestureActivity extends Activity {
	private PNFActivityManager am = PNFActivityManager.getInstance();
	
	RelativeLayout mRelativeLay;
	ImageView mImageView;

	/**
	 * Layout position minus the active finger's position, so adding it to a later finger point
	 * keeps the layer under the finger without a jump.
	 */
	PointF TouchOffSetPoint = new PointF();
	PointF m_ptMouseDown = new PointF();
	PointF m_ptMouseMove = new PointF();
	
	boolean	isTouchDrag = false;
	boolean	isTouchScal = false;
	
	/**
	 * Volatile because the timer thread clears it while the UI thread reads it during two-finger
	 * moves.
	 */
	volatile boolean isCheckTimer = false;
	Timer checkTimer = null;
	
	FrameLayout	editMainLayout;
	
	int showActivityMode = 0;

	boolean	isStartActivity = false;
	boolean	isAnimation = false;
	boolean isShowMessageBox = false;
	boolean isShowProgress = false;
	boolean	isFirstActivitFocus = true;
	boolean isHasFocus = false;
	boolean isDestroy = false;
	boolean isMultiTouch = false;
	boolean isSingleTap = false;
	
	int checkCnt = 0;

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the return objects on the shared pen controller and message handler while this
		// screen is in front.
		if (BizCom.penController != null) {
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
	protected void onStart() {
		super.onStart();
	}

	@Override  
	public void onDestroy() {  
	    super.onDestroy(); 
	    
	    isDestroy = true;
	    am.removeActivity(EditLayoutGestureActivity.this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	isHasFocus = hasFocus;
    	
    	if (isFirstActivitFocus) {
    		isFirstActivitFocus = false;
    	}
    }

	@Override
	public void onBackPressed() {
		// Back is ignored until the window has gained focus at least once and while it lacks
		// focus.
		if (isStartActivity) {
			return;
		} else if (isAnimation) {
			return;
		} else if (!isHasFocus) {
			return;
		} else if (isFirstActivitFocus) {
			return;
		}
		
		finishActivityAnim(RESULT_CANCELED, null);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Consumes the menu key so no options menu opens here.
    	if(keyCode == KeyEvent.KEYCODE_MENU) {
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isStartActivity = false;
	}

	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);  
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// 저장된 상태에서 재생성된 경우 종료
			this.finish();
			return;
		}

		///////////////////////////////////////////////////////////////////////////
		
		activityInitData();
	}

	///////////////////////////////////////////////////////////////////////////
	//	onCreate 추가 
	void activityInitData()
	{
		am.addActivity(EditLayoutGestureActivity.this);
		
		showActivityMode = Define.getIntExtras(this.getIntent(), "showAnimMode", 0);
		
		setContentView(R.layout.editlayergesture);
		editMainLayout = (FrameLayout) findViewById(R.id.editMainLayout);
		mRelativeLay = (RelativeLayout) findViewById(R.id.editImageRelativeLay);
		mTapGesture = new GestureDetector(new GestureListener());
		editMainLayout.setOnTouchListener(mTouchListener);
		
		setEditBitmap();
	}
	
	/**
	 * Any running timer is cancelled first, so only one 200 ms check window is open at a time. A
	 * task whose timer a newer one replaced leaves the newer one alone.
	 */
	synchronized void startCheckTimer() {
        stopCheckTimer();

        isCheckTimer = true;
        final Timer timer = checkTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (EditLayoutGestureActivity.this) {
                    if (checkTimer == timer) {
                        stopCheckTimer();
                    }
                }
            }
        };

        checkTimer.schedule(task, 200);
    }

	/**
	 * Cancelling and purging drops any pending 200 ms task, and the flag is cleared even when no
	 * timer exists.
	 */
	synchronized void stopCheckTimer() {
		
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer.purge();
	        checkTimer = null;
		}
        isCheckTimer = false;
    }	
    
	/**
	 * Fed only single-pointer events, so onSingleTapUp fires for one-finger taps.
	 */
	private GestureDetector mTapGesture;
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			PointF t_ptDrawPos = new PointF();
			
			int action = event.getAction();
			int pointerCount = event.getPointerCount();
			
			t_ptDrawPos.x= event.getX(0);
			t_ptDrawPos.y= event.getY(0);
			
			// With one pointer the tap detector runs first. On a tap's ACTION_UP it sets
			// isSingleTap and the branch below clears it and returns before the switch.
			if (pointerCount == 1) {
				mTapGesture.onTouchEvent(event);
				
				if (isSingleTap) {
					if (action == MotionEvent.ACTION_UP) {
						isSingleTap = false;
					}
					return true;
				}

				switch (action) {

				case MotionEvent.ACTION_DOWN: 
					{
						isMultiTouch = false;
						
						m_ptMouseDown = new PointF(t_ptDrawPos.x, t_ptDrawPos.y);
						TouchOffSetPoint = new PointF(mRelativeLay.getX() - m_ptMouseDown.x, mRelativeLay.getY() - m_ptMouseDown.y);
						isTouchDrag = false;
						isTouchScal = false;
					}

					break;

				case MotionEvent.ACTION_UP:
					break;

				case MotionEvent.ACTION_MOVE:
					////////////////////////////////////////////////////////////////
					// 레이어 이동
					{
						m_ptMouseMove = new PointF(t_ptDrawPos.x, t_ptDrawPos.y);
						
						// Position is clamped so the layer stays within 100 px past the right and
						// bottom display edges, and within its own size plus 100 px past the left
						// and top.
						float pt_x = m_ptMouseMove.x + TouchOffSetPoint.x;
						float pt_y = m_ptMouseMove.y + TouchOffSetPoint.y;
						
						if (pt_x > BizCom.iDisGetWidth + 100 ) {
							pt_x = BizCom.iDisGetWidth + 100;
						} else if (pt_x < -(mRelativeLay.getWidth() + 100) ) {
							pt_x = -(mRelativeLay.getWidth() + 100);
						}
						
						if (pt_y > BizCom.iDisGetHeight + 100 ) {
							pt_y = BizCom.iDisGetHeight + 100;
						} else if (pt_y < -(mRelativeLay.getHeight() + 100) ) {
							pt_y = -(mRelativeLay.getHeight() + 100);
						}
						
						// Dragging begins only after the finger has moved more than 6 px in x plus
						// y from the down point, e.g. down (100,100) to (103,102) is 5 and is
						// ignored, (104,103) is 7 and moves; after that isTouchDrag keeps it
						// moving.
						if ((isTouchDrag) || (Math.abs(m_ptMouseDown.x-m_ptMouseMove.x)+Math.abs(m_ptMouseDown.y-m_ptMouseMove.y)) > 6) {
							mRelativeLay.setX(pt_x);
							mRelativeLay.setY(pt_y);
							
							isTouchDrag = true;
						}
					}
					break;

				default:
					break;
				}
			} else if (pointerCount == 2) {
				isMultiTouch = true;
				PointF t_ptDrawPos2 = new PointF(event.getX(1), event.getY(1));

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				
				case MotionEvent.ACTION_POINTER_DOWN:
					
					float dx1 = t_ptDrawPos.x - t_ptDrawPos2.x;
					float dy1 = t_ptDrawPos.y - t_ptDrawPos2.y;
					// Starting finger distance; scale factors are taken relative to it.
					old_Pos = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);	
					// Start angle plus the current rotation, so a new twist continues from where
					// the last one left the layer.
					tempRotateAngle = lastRotateAngle + (int)Math.toDegrees( Math.atan2(-(t_ptDrawPos2.y - t_ptDrawPos.y), t_ptDrawPos2.x - t_ptDrawPos.x));
					checkCnt = 0;
					isTouchScal = false;
					startCheckTimer();
					break;
					
				case MotionEvent.ACTION_POINTER_UP:
					
					// Makes the next pinch multiply onto the scale just reached.
					tempScale = lastScale;
					
		            // Rebases the offset on the finger that stays down so the one-finger drag that
		            // follows does not jump; if pointer 0 lifts, pointer 1 remains.
		            if(event.getActionIndex()==0){
	    	        	
		            	TouchOffSetPoint = new PointF(mRelativeLay.getX() - t_ptDrawPos2.x, mRelativeLay.getY() - t_ptDrawPos2.y);
		            	
	            	} else {

	            		TouchOffSetPoint = new PointF(mRelativeLay.getX() - t_ptDrawPos.x, mRelativeLay.getY() - t_ptDrawPos.y);
	            	}
		            
					break;
				
				case MotionEvent.ACTION_MOVE:
					
					float dx2 = t_ptDrawPos.x - t_ptDrawPos2.x;
					float dy2 = t_ptDrawPos.y - t_ptDrawPos2.y;
					new_Pos = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
					
					// Within the 200 ms window a change in finger distance over 10 dp chooses
					// scaling and closes the window; if the window runs out first, the gesture
					// rotates instead.
					if (isCheckTimer) {
						if (Math.abs(new_Pos - old_Pos) > Define.DpToPixel(10)) {
							isTouchScal = true;
							stopCheckTimer();
						} else {
							isTouchScal = false;
						}
					}

					// Moves are ignored while the window is still open.
					if (isCheckTimer) {
						return false;
					}

					if (isTouchScal){
					
						// Example: tempScale 1, start distance 200 px, now 300 px gives 1.5; at
						// 500 px it is 2.5 and is clamped to 2. The clamp applies only in the
						// pinch direction that breaks the limit.
						new_Scal = new_Pos / old_Pos;
						lastScale = new_Pos / old_Pos;
						lastScale = lastScale*tempScale;
						
			            if (new_Scal > 1 && lastScale > max_Scal) {
			            	lastScale = max_Scal;
			            } else if (new_Scal < 1 && lastScale < min_Scal) {
			            	lastScale = min_Scal;
			            }
			            
						mRelativeLay.setScaleX(lastScale);
						mRelativeLay.setScaleY(lastScale);
						old_Scal = lastScale;
					
					} else {
						
						// Y is negated because screen y grows downward. Example: start angle 0 and
						// current angle -45 normalised to 315 give (0 - 315) % 360 = -315, which
						// shows the same as 45 degrees clockwise. Java's % keeps the sign of the
						// left side.
						lastRotateAngle = (int)Math.toDegrees( Math.atan2( -(t_ptDrawPos2.y - t_ptDrawPos.y), t_ptDrawPos2.x - t_ptDrawPos.x));
						if(lastRotateAngle < 0) {
							lastRotateAngle = lastRotateAngle + 360;
						}						
						lastRotateAngle = (tempRotateAngle - lastRotateAngle) % 360;
						
						mRelativeLay.setRotation(lastRotateAngle);
					}
					break;

				case MotionEvent.ACTION_DOWN:
						break;
				}
			}
			return true;
		}
	};
    	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
        	// A tap is ignored if a second finger joined since the last single-finger down.
        	if (isMultiTouch) return false;
        	
        	MessageBox(null, Define.getLangString(R.string.SUBMENU_EDIT_MSG_INPUT),
        			new String[] {
					Define.getLangString(R.string.COMMON_SAVE),
					Define.getLangString(R.string.SUBMENU_EDIT_MSG_RESETTING),
					Define.getLangString(R.string.SUBMENU_EDIT_MSG_EXIT),
					},
					new int[] {
					Color.BLUE, Color.BLUE, Color.BLUE
					},
					0);
        	isSingleTap = true;
        	isTouchDrag = false;
        	isTouchScal = false;
        	
            return true;
        }
    }
       
	float old_Pos = 0;
	float new_Pos = 0;
	float old_Scal = 0;
	float new_Scal = 0;
	float max_Scal = 0;
	float min_Scal = 0;

	float lastScale;
	float lastRotateAngle;
	float tempRotateAngle;
	float tempScale;
	
	/**
	 * Resets the transform, shows the layer bitmap over a translucent black background and sets
	 * the scale limits to 0.4 and 2.
	 */
	public void setEditBitmap() {
		lastScale = 1;
		tempScale = 1;
		
		mRelativeLay.setRotation(0);
		mRelativeLay.setScaleX(lastScale);
		mRelativeLay.setScaleY(lastScale);
		
        mImageView = new ImageView(getApplicationContext());
        mImageView.setMaxWidth(BizCom.iDisGetWidth);
        mImageView.setMaxHeight(BizCom.iDisGetHeight);
        
        mImageView.setBackgroundColor(0x50000000);
        mImageView.setImageBitmap(BizCom.layerItemList.getBitmapItem());
        
        mRelativeLay.setX(0);
        mRelativeLay.setY(0);
        mRelativeLay.addView(mImageView);
        
        max_Scal = 2f;
        min_Scal = 0.4f;
	}

	///////////////////////////////////////////////////////////////////////////
	//	MessageBox 표시 Function
	void MessageBox(String title, String text, String buttonText[], int[] buttonTextColor, int orientation)
	{
		CustomMessageBox dlg = new CustomMessageBox(this, buttonText, buttonTextColor, 0);
		dlg.setText(text);
		// Not cancelable, so one of the buttons must be chosen; button index 0 saves, 1 resets and
		// 2 leaves.
		dlg.setCancelable(false);
		dlg.setButtonOrientation(LinearLayout.VERTICAL);

		dlg.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
			@Override
			public void onClick(CustomMessageBox dialog, int button) {
				switch (button) {
				case 0:
					{
						// The output has the display size, so any part of the layer moved or
						// turned outside it is cut off.
						Bitmap editBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
						Canvas editCanvas = new Canvas(editBitmap);
						
						Matrix matirx = new Matrix();
						Matrix rotMatrix = new Matrix();
						Matrix tempMatrix = new Matrix();
						Matrix move = new Matrix();
						
						int mWidth = BizCom.iDisGetWidth;
						int mHeight = BizCom.iDisGetHeight;

						float scalX = mRelativeLay.getScaleX();
						float rotAngle = mRelativeLay.getRotation();
						
						float sfWid = scalX * mWidth;
						float sfHei = scalX * mHeight;
						
						// Moves the scaled image so it shrinks or grows about the centre, e.g.
						// width 1080 at scale 0.5 gives 540 and shifts x by 270 past the layout
						// position.
						float movX = mRelativeLay.getX() + (mWidth-sfWid)/2;
						float movY = mRelativeLay.getY() + (mHeight-sfHei)/2;
						
						rotMatrix.setRotate(rotAngle, mWidth/2, mHeight/2);
						matirx.setScale(scalX,scalX);
						move.setTranslate(movX, movY);
						
						// Applied in order: rotate about the display centre, scale about the
						// origin, then translate.
						tempMatrix.postConcat(rotMatrix);
						tempMatrix.postConcat(matirx);
						tempMatrix.postConcat(move);
						
						// The previous bitmap is read before it is replaced, so the undo entry
						// receives the image as it was before the edit.
						Bitmap tempBitmap = BizCom.layerItemList.getBitmapItem();
						editCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), tempMatrix, null);
						BizCom.layerItemList.setBitmapItem(editBitmap);
						BizCom.SetUndoRedo(Define.AttributeType.Draw, tempBitmap);
						
						finishActivityAnim(RESULT_OK, null);	
					}
					break;
				case 1:
					// Reset puts the layer back as the screen opened it: in place, unscaled and
					// unturned.
					lastScale = 1;
					tempScale = 1;
					lastRotateAngle = 0;
					mRelativeLay.setRotation(0);
					mRelativeLay.setScaleX(lastScale);
					mRelativeLay.setScaleY(lastScale);
					mRelativeLay.setX(0);
					mRelativeLay.setY(0);
					break;
				case 2:
					finishActivityAnim(RESULT_CANCELED, null);
					break;
				}

				dialog.dismiss();
			}
		});

		dlg.show();
	}
	
	//	Activity 종료 Animaton Function
	void finishActivityAnim(int resultcode, Intent intent)
	{
		// Chooses the closing transition from the mode passed in the showAnimMode extra.
		AnimActivityData animActData = Define.getFinishActivityAnim(showActivityMode);

		// The result is set before finish so the caller receives it, and the transition is applied
		// right after finish.
		setResult(resultcode, intent);
		finish();
		overridePendingTransition(animActData.enterAnim, animActData.exitAnim);
	}

///////////////////////////////////////////////////////////////////////////

}
