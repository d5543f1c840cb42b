/*
 * Runs a two-tap pen calibration and turns the two taps into a four-corner mapping for the pen
 * controller. Pen messages arrive through mCoordiHandler, which forwards them to onPenEvent.
 * onPenEvent records each pen-up position and calls setCaliPoint, which animates the marker on to
 * the next target. After the last target, showAlertView widens the two taps into a rectangle with
 * the screen's aspect ratio, and the dialog's OK button sends it with setCalibrationData. The
 * target centres can only be measured after layout, so initCoordinateData waits for the first
 * window focus. The two check boxes persist display options through the same SharedPreferences
 * file.
 */
package com.beldator.calibration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.info.InfoData;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

public class Calib2PointActivity extends Activity {
	/**
	 * Registry of open activities; this one is added in activityInitData and removed in onDestroy.
	 */
	private PNFActivityManager am = PNFActivityManager.getInstance();
	/**
	 * True between a pen down or hover and the matching pen up; a pen up without it is ignored.
	 */
	boolean isPenStart = false;
	
	ImageView caliShowPopup;
	ImageView [] caliPointImgView;
	
	CalibData calibData;
	CalibUtils calibUtils;
	
	InfoData infoData = null;
	CheckBox caliAlwaysPenConnectBox,caliAlwaysCaliBox;
	
	FrameLayout mMainFrameLayout;
	
	int showActivityMode = 0;
	
	boolean isStartActivity = false;
	boolean isAnimation = false;
	boolean isShowMessageBox = false;
	boolean isShowProgress = false;
	boolean isFirstActivitFocus = true;
	/**
	 * Last window focus state; back presses are ignored while the window lacks focus.
	 */
	boolean isHasFocus = false;
	/**
	 * Set in onDestroy so a pending keep-screen-on callback stops touching the layout.
	 */
	boolean isDestroy = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Points the pen controller's coordinate output at this screen each time it comes to the
		// front, and clears its environment receiver.
		if(BizCom.penController != null) {
			BizCom.penController.SetRetObj(mCoordiHandler);
			BizCom.penController.SetRetObjForEnv(null);
		}		
		BizCom.SetRetObjForMsg(messageHandler);	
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
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Dropped so no further pen messages reach onPenEvent after destruction.
		mCoordiHandler = null;
		am.removeActivity(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isHasFocus = hasFocus;
		if(isFirstActivitFocus == true) {
			isFirstActivitFocus = false;
		} 
		
		// Views report their screen position only after layout, so the target centres are measured
		// on the first focus change rather than in onCreate.
		if(calibData.m_posDrawCoordinate == null) {
			initCoordinateData();
		}
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while a child activity is open, while the result popup animates, without
		// focus, or before the first focus has arrived.
		if(isStartActivity == true) return;
		
		if(isAnimation) return;
		
		if(isHasFocus == false) return;
		
		if(isFirstActivitFocus == true) return;

		finishActivityAnim(Activity.RESULT_CANCELED, null);
	}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { 
		
		switch (keyCode) {
		// Consumes the menu key so it has no effect here.
		case KeyEvent.KEYCODE_MENU: return true;
		}
		
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		isStartActivity = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance is closed at once instead of rebuilt, so calibration always starts
		// fresh.
		if(savedInstanceState != null) {
			finish();
			return;
		}
		activityInitData();
	}
	
	void activityInitData() {
		am.addActivity(this);
		
		Intent intent = getIntent();
		showActivityMode = Define.getIntExtras(intent, "showAnimMode",0); 
		
		setContentView(R.layout.calibration2point);
		
		mMainFrameLayout = (FrameLayout)findViewById(R.id.mMainFrameLayout);
		
		// Two targets are tapped, and four corner points are produced for the controller.
		calibData = new CalibData(2, 4);
		calibUtils = new CalibUtils();
		
		// Sized for the four result points, but only the first two slots are filled, from the
		// layout ids caliPoint1ImgView and caliPoint2ImgView.
		caliPointImgView = new ImageView[calibData.m_nCoordinateResuntPoint];
		for (int i = 0; i < calibData.m_nCoordinateDrawPoint; i++) {
			String imgName = "caliPoint"+(i+1)+"ImgView";
			caliPointImgView[i] = (ImageView)findViewById(calibUtils.ResourcesIdNameToId(getApplicationContext(), imgName));
		}
		caliShowPopup = (ImageView)findViewById(R.id.caliShowPopup);
		caliAlwaysPenConnectBox = (CheckBox)findViewById(R.id.caliAlwaysPenConnectBox);
		caliAlwaysCaliBox = (CheckBox)findViewById(R.id.caliAlwaysCaliBox);
		
		infoData = loadInfoData();
		initCheckBox();
	}
	
	public void initCoordinateData() {
		
		// Each target centre is taken from its global visible rect and later drives the marker's
		// move animation.
		calibData.m_posDrawCoordinate = new PointF[calibData.m_nCoordinateDrawPoint];
		for (int i = 0; i < calibData.m_nCoordinateDrawPoint; i++) {
			Rect pointRect = calibUtils.getGlobalVisibleRect(caliPointImgView[i]);
			calibData.m_posDrawCoordinate[i] = new PointF(pointRect.centerX(), pointRect.centerY());
		}
		
		// Screen corners in the order top-left, top-right, bottom-right, bottom-left; the result
		// points must end up in the same order.
		calibData.m_posCoordinate = new PointF[calibData.m_nCoordinateResuntPoint];
		calibData.m_posCoordinate[0] = new PointF(0, 0);
		calibData.m_posCoordinate[1] = new PointF(BizCom.iDisGetWidth, 0);
		calibData.m_posCoordinate[2] = new PointF(BizCom.iDisGetWidth, BizCom.iDisGetHeight);
		calibData.m_posCoordinate[3] = new PointF(0, BizCom.iDisGetHeight);
		
		calibData.m_posRestultPoint = new PointF[calibData.m_nCoordinateResuntPoint];
		for (int i = 0; i < calibData.m_nCoordinateResuntPoint; i++)
			calibData.m_posRestultPoint[i] = new PointF();
		
		caliShowPopup.setVisibility(View.GONE);
		reSetCalibration();
	}
	
	public void saveOption() {
		// 데이터 저장 
		saveInfoData(infoData);
	}
	
	/**
	 * The boxes are set before the listeners are attached, so loading the stored state does not
	 * trigger a toggle and a save.
	 */
	void initCheckBox() {
		
		if(infoData.alwayasPenConnectShowCalibration) {
			caliAlwaysPenConnectBox.setChecked(true);
		} else {
			caliAlwaysPenConnectBox.setChecked(false);
		}
		
		if(infoData.alwayasShowCalibration) {
			caliAlwaysCaliBox.setChecked(true);
		} else {
			caliAlwaysCaliBox.setChecked(false);
		} 
		
		caliAlwaysPenConnectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the stored flag instead of copying isChecked, which works only while flag
				// and box start out equal; it then rewrites every option.
				infoData.alwayasPenConnectShowCalibration = !infoData.alwayasPenConnectShowCalibration;
				saveOption();
			}
		});
		
		caliAlwaysCaliBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				infoData.alwayasShowCalibration = !infoData.alwayasShowCalibration;
				saveOption();
			}
		});
		
		
	}
	
	/**
	 * Restarts from the first target: only target 0 is shown and unselected, and pen-up positions
	 * are stored from index 0 again.
	 */
	public void reSetCalibration() {
		calibData.m_nCoordinateCounter = 0;
		isPenStart = false;
		for (int i = 0; i < calibData.m_nCoordinateDrawPoint; i++) {
			if (i == calibData.m_nCoordinateCounter) {
				caliPointImgView[i].setSelected(false);
				caliPointImgView[i].setVisibility(View.VISIBLE);
			} else {
				caliPointImgView[i].setVisibility(View.GONE);
			}
		}
	}
	
	public void reTryBtnClicked(View v) {
		Define.viewClickedDelay(v);
		reSetCalibration();
	}
	
	public void exitBtnClicked(View v) {
		Define.viewClickedDelay(v);
		finishActivityAnim(Activity.RESULT_CANCELED, null);
	}
	
	/**
	 * Simulates a pen down at (0,0); test2BtnClicked supplies the matching pen up.
	 */
	public void test1BtnClicked(View v) {
		Define.viewClickedDelay(v);
		// PEN_EVENT_DOWN = 1;
		onPenEvent(1, 0, 0, null);
	}
	
	public void test2BtnClicked(View v) {
		Define.viewClickedDelay(v);
		// PEN_EVENT_UP = 3;
		onPenEvent(3, 0, 0, null);
	}
	
	
	/**
	 * Called with the counter just after it is incremented, so moveIdx is 1 or 2. At 1, the first
	 * marker slides to the second target; at 2, the last marker is hidden.
	 */
	void setCaliPoint(int moveIdx) {
		if (moveIdx < calibData.m_nCoordinateDrawPoint) {
			// Moves by the difference between the two target centres, so the marker ends on the
			// next target.
			coordinateAni = new TranslateAnimation(0, calibData.m_posDrawCoordinate[moveIdx].x - calibData.m_posDrawCoordinate[moveIdx - 1].x,
					0, calibData.m_posDrawCoordinate[moveIdx].y - calibData.m_posDrawCoordinate[moveIdx - 1].y);
			coordinateAni.setDuration(300);
			// With fillAfter off the view returns to its place, so the end listener swaps
			// visibility to show the next marker instead.
			coordinateAni.setFillAfter(false); 

			caliPointImgView[moveIdx - 1].startAnimation(coordinateAni);
			coordinateAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					coordinateAni.cancel();
					caliPointImgView[moveIdx - 1].clearAnimation();
					
					caliPointImgView[moveIdx - 1].setVisibility(View.GONE);
					caliPointImgView[moveIdx].setSelected(false);
					caliPointImgView[moveIdx].setVisibility(View.VISIBLE);
				}
			});
		} else {
			caliPointImgView[moveIdx - 1].setVisibility(View.GONE);
		}
		
		// animation
		String imgName = "e09_cali_check_0" + (moveIdx);
		caliShowPopup.setVisibility(View.VISIBLE);
		caliShowPopup.setImageResource(calibUtils.ResourcesImgNameToId(getApplicationContext(), imgName));
		popupAni = AnimationUtils.loadAnimation(this, R.anim.zoom_out_alpha_fast);
		caliShowPopup.startAnimation(popupAni);
		popupAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// While the popup plays, isAnimation blocks the back key.
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
				caliShowPopup.setVisibility(View.GONE);
				
				// The confirmation step starts only after the last tap's popup has finished.
				if (moveIdx == calibData.m_nCoordinateDrawPoint) {
					showAlertView();
				}
			}
		});
	}
	
	/**
	 * Builds a rectangle from the x values of the two taps, with its top fixed at 340 and its
	 * height set by the screen aspect ratio. Tapped y values are not used.
	 */
	void showAlertView() {
		float fRWidth = calibData.m_posRestultPoint[1].x - calibData.m_posRestultPoint[0].x;
		// A span of 500 or less, or a second tap left of the first, restarts calibration instead
		// of asking to save.
		if (fRWidth <= 500) {
			reSetCalibration();
		} else {
			// Height that keeps the screen's aspect ratio. For example, with W=1080, H=1920 and a
			// span of 1000, y is about 1777.8.
			float y = ((float) BizCom.iDisGetHeight / (float) BizCom.iDisGetWidth) * fRWidth;
			
			PointF leftTopPoint = new PointF(calibData.m_posRestultPoint[0].x, 340);	
			PointF rightTopPoint = new PointF(calibData.m_posRestultPoint[0].x, 340);	
			PointF rightBottomPoint = new PointF(calibData.m_posRestultPoint[1].x, 340 + y);
			PointF leftBottomPoint = new PointF(calibData.m_posRestultPoint[1].x, 340 + y);

			// After this, slots 0 and 3 hold (x0,340) and slots 1 and 2 hold (x1,340+y); the OK
			// handler then rebuilds slots 1 and 3 into the true corners.
			calibData.m_posRestultPoint[0] = leftTopPoint;
			calibData.m_posRestultPoint[1] = rightBottomPoint;
			calibData.m_posRestultPoint[2] = leftBottomPoint;
			calibData.m_posRestultPoint[3] = rightTopPoint;
			
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View dialogLayout = inflater.inflate(R.layout.calib_info_save_alertdialog, null); 
			
			Button okBtn = (Button)dialogLayout.findViewById(R.id.popupCalibBtn1);
			Button reBtn = (Button)dialogLayout.findViewById(R.id.popupCalibBtn2);
			Button cancelBtn = (Button)dialogLayout.findViewById(R.id.popupCalibBtn3);
			
			okBtn.setOnClickListener(alertDialogBtn);
			reBtn.setOnClickListener(alertDialogBtn);
			cancelBtn.setOnClickListener(alertDialogBtn);
			
			mAlertDialogBuilder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled; instead, any key down dismisses it and closes the
			// activity as cancelled.
			mAlertDialogBuilder.setCancelable(false);
			mAlertDialogBuilder.setTitle(getResources().getString(R.string.PNF_POPUP_CALIBRATION_TITLE));
			mAlertDialogBuilder.setView(dialogLayout);
			mAlertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						dialog.dismiss();
						finishActivityAnim(Activity.RESULT_CANCELED, null);
					}
					return false;
				}
			});
			mAlertDialog = mAlertDialogBuilder.create();			
			mAlertDialog.show();
		}
	}
	
	void saveInfoData(InfoData infoData) {
		// Writes all six options, not just the toggled one, so the values loaded at start are
		// saved back unchanged; commit writes synchronously.
		SharedPreferences pref = getSharedPreferences("PNFDeviceData", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean("hoveringMode", infoData.hoveringMode);
		editor.putBoolean("autoLock", infoData.autoLock);
		editor.putBoolean("alwayasShowCalibration", infoData.alwayasShowCalibration);
		editor.putBoolean("alwayasPenConnectShowCalibration", infoData.alwayasPenConnectShowCalibration);
		editor.putString("defaultSkin", infoData.defaultSkin);
		editor.putBoolean("isViewMode", infoData.isViewMode);
		
		editor.commit();
	}
	
	InfoData loadInfoData() {
		InfoData infoData = new InfoData();
		SharedPreferences pref = getSharedPreferences("PNFDeviceData", MODE_PRIVATE);
		
		// Defaults used when a key is absent: hovering and auto lock on, both calibration prompts
		// off, skin "no_01".
		infoData.hoveringMode = pref.getBoolean("hoveringMode", true);
		infoData.autoLock = pref.getBoolean("autoLock", true);
		infoData.alwayasShowCalibration = pref.getBoolean("alwayasShowCalibration", false);
		infoData.alwayasPenConnectShowCalibration = pref.getBoolean("alwayasPenConnectShowCalibration", false);
		infoData.defaultSkin = pref.getString("defaultSkin", "no_01");
		infoData.isViewMode = pref.getBoolean("isViewMode", false);
		
		return infoData;
	}
	
	public void onPenEvent(final int penStatus, final int x, final int y, Object penPreValue) {
		// Once both targets are recorded, pen input is ignored until reSetCalibration.
		if (calibData.m_nCoordinateCounter >= calibData.m_nCoordinateDrawPoint) return;
		
		switch (penStatus) {
		case 1: // PEN_EVENT_DOWN
		case 2: // PEN_EVENT_HOVER
			isPenStart = true;
			if (calibData.m_nCoordinateCounter < calibData.m_nCoordinateDrawPoint) {
				// Hover also selects the target and arms isPenStart, so a pen up after hover alone
				// still records a point.
				if (caliPointImgView[calibData.m_nCoordinateCounter].isSelected() == false)
					caliPointImgView[calibData.m_nCoordinateCounter].setSelected(true);
			} 
			
			// Only a real pen down keeps the screen awake.
			if (penStatus == 1) keepScreenOn();
			
			break;
		case 3: // PEN_EVENT_UP
			if(isPenStart == false) return;
			isPenStart = false;
			if (calibData.m_nCoordinateCounter < calibData.m_nCoordinateDrawPoint) {
				caliPointImgView[calibData.m_nCoordinateCounter].setSelected(false);
				// The pen-up position is stored as the raw reading for the current target before
				// the counter moves on.
				calibData.m_posRestultPoint[calibData.m_nCoordinateCounter] = new PointF(x, y);
				
				calibData.m_nCoordinateCounter++;
				setCaliPoint(calibData.m_nCoordinateCounter);
			}
			
			break;
		}
	}
	

	protected void onMessageEvent(int msgMode, int intParam1, int intParam2, Object objParam) {
		switch(msgMode) {
			// Messages 46, 47 and 12 all close the screen with a cancelled result.
			case 46:
			case 47: 
				finishActivityAnim(Activity.RESULT_CANCELED, null);
				break;

			case 12:	
				finishActivityAnim(Activity.RESULT_CANCELED, null);
				break;
				
		}
	}
	
	protected Handler mCoordiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Unpacks a pen message: what is the pen status, and arg1 and arg2 are the
			// coordinates.
			onPenEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
	
	protected Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
	
    /*
    화면 켜짐 유지.
     */
    private void keepScreenOn() {
        // Keeps the screen on for 10 seconds at a time. When the window ends, it re-arms only if
        // the pen is still down, so repeated downs do not stack timers.
        if (!mMainFrameLayout.getKeepScreenOn()) {
            mMainFrameLayout.setKeepScreenOn(true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isDestroy) return;
                	
                    mMainFrameLayout.setKeepScreenOn(false);
                    if (isPenStart) {
                        keepScreenOn();
                    }
                }
            }, 10000);
        }
    }
	
	
	Animation coordinateAni = null;
	Animation popupAni = null;
    //------------------------------------------------
    // AlertDialog Area
    //------------------------------------------------
    // Create an alert builder Property
    AlertDialog.Builder mAlertDialogBuilder = null;
    AlertDialog mAlertDialog = null;
    
    /**
     * Shared by the dialog's three buttons: save, retry and cancel.
     */
    View.OnClickListener alertDialogBtn= new View.OnClickListener() {
		public void onClick(View v) {
			Define.viewClickedDelay(v);
			
			switch (v.getId()) {
			case R.id.popupCalibBtn1:
				if (mAlertDialog != null && mAlertDialog.isShowing() == true) {
					mAlertDialog.dismiss();
				}
				// Turns the stored points into the corners top-left (x0,340), top-right (x1,340),
				// bottom-right (x1,340+y) and bottom-left (x0,340+y), matching the m_posCoordinate
				// order.
				calibData.m_posRestultPoint[1] = new PointF(calibData.m_posRestultPoint[2].x, calibData.m_posRestultPoint[0].y);	
				calibData.m_posRestultPoint[3] = new PointF(calibData.m_posRestultPoint[0].x, calibData.m_posRestultPoint[2].y);	
				BizCom.penController.setCalibrationData(calibData.m_posCoordinate, 0, calibData.m_posRestultPoint);
				finishActivityAnim(Activity.RESULT_OK, null);
				break;
			case R.id.popupCalibBtn2:
				if (mAlertDialog != null && mAlertDialog.isShowing() == true) {
					mAlertDialog.dismiss();
				}
				reSetCalibration();
				break;
			case R.id.popupCalibBtn3:
				if (mAlertDialog != null && mAlertDialog.isShowing() == true) {
					mAlertDialog.dismiss();
				}
				finishActivityAnim(Activity.RESULT_CANCELED, null);
				break;
			default:
				break;
			}
		}
	};

	void finishActivityAnim(int resultCode, Intent data) {
		// The exit transition depends on the animation mode passed in the launching intent.
		AnimActivityData animData = Define.getFinishActivityAnim(showActivityMode);
		setResult(resultCode, data);	
		finish();
		// Called right after finish so the closing transition uses the chosen animations.
		overridePendingTransition(animData.enterAnim, animData.exitAnim);
	}
	
}
