package com.beldator.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.beldator.calibration.Calib2PointActivity;
import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.draw.DrawingTouchView;
import com.beldator.info.InfoData;
import com.beldator.progress.LoadingProgressView;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;
import com.nortenix.bt.lib.PenDataClass;
import java.util.Timer;
import java.util.TimerTask;

public class SketchAct extends Activity {
	protected Handler penPopupHandler;
	protected Handler hoveringHandler;
	
	//----------------------------------------------------------------------------------------
	// gestureSetting
	//----------------------------------------------------------------------------------------
	Context mContext;
	GestureOverlayView gestureOverlayView;
	SharedPreferences gesturePref;
	DrawingTouchView mDrawLayer;
	HoveringView hoveringView;
	CustomMessageBox tempBox;
	boolean forSetSkin;
	String currNoteName;
	
	boolean isHasFocus;
		
	/**
	 * Ignored without window focus or while a progress is running. Codes outside 1..12 do nothing.
	 */
	void gestureFunctions(int function){		
		if(isHasFocus == false) return;
		if(isCheckProgressing() == true) return;
		
		switch (function) {
		case 1:
			onDeleteDrawing();
			break;
		case 2:
			onSendBtn();
			break;
		case 3:
			onRockBtn();
			break;
		case 4:
			onCalibration(false);
			break;
		case 5:
			setOriginalScale();
			invisiblelayer();

			// Cases 5 and 6 share this flow: snapshot in the background, then restore mOldMode.
			// After that, 5 opens an image picker with request 14, while 6 calls
			// onGetGalleryImgBtn. Both first need an alive layer item.
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				@Override
				public void onResultUpdate(int Index) {
					setBrushEraserUpDown(true);
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					closeSubToolbar();
					setUndoRedoAble();
					if(BizCom.layerItemList.getAliveItem() == true){
						forSetSkin = false;
						Uri uri = Uri.parse("content://media/external/images/media");
						Intent MediaIntent = new Intent(Intent.ACTION_VIEW, uri);
						MediaIntent.setAction(Intent.ACTION_GET_CONTENT); 
						MediaIntent.setType("image/*" );
						startActivityForResultAnim(MediaIntent, 14);
					}
					else {
						// Shown instead of the picker when no layer item is alive. 5 is the box id
						// used to route the button result.
						MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT), new String[]{Define.getLangString(R.string.COMMON_LAYER_EDIT), Define.getLangString(R.string.COMMON_OK)}, new int[]{ Color.BLUE, Color.BLUE}, 5);	
					}
				}

				@Override
				public void onResultBackground(int Index) {							
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);		
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
			
			break;
		case 6:
			setOriginalScale();
			invisiblelayer();

			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				@Override
				public void onResultUpdate(int Index) {
					setBrushEraserUpDown(true);
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					closeSubToolbar();
					setUndoRedoAble();
					if(BizCom.layerItemList.getAliveItem() == true) onGetGalleryImgBtn();
					else {
						MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT), new String[]{Define.getLangString(R.string.COMMON_LAYER_EDIT), Define.getLangString(R.string.COMMON_OK)}, new int[]{ Color.BLUE, Color.BLUE}, 5);
					}
				}
				
				@Override
				public void onResultBackground(int Index) {							
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);		
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
			
			break;
		case 7:
			oncheckPattern();
			break;
		case 8:
			onLayers();
			break;
		case 9:
			onMoveLayer();
			break;
		case 10:
			onBrush();
			break;
		case 11:
			onEraser();
			break;
		case 12:
			onBrushColor();
			break;
		default:
			break;	
		}
	}
	//----------------------------------------------------------------------------------------	
	
	ViewFlipper toolBottomFlipper;
	float currToolBottomTouchX, preToolBottomTouchX;
	boolean isFlipping;
	int countIndexes, currentIndex;
	void setBottomFlipper(MotionEvent ev){
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        break;
	    case MotionEvent.ACTION_UP:
	        // A swipe to the left (current X smaller than previous) shows the next panel, and a
	        // swipe to the right shows the previous one. Equal X values do nothing. currentIndex
	        // stays within 0..countIndexes-1.
	        if(currToolBottomTouchX < preToolBottomTouchX) {      
		        BizCom.progressView = new LoadingProgressView(SketchAct.this);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
					@Override
					public void onResultUpdate(int Index) {
						BizCom.progressView.success();
					}
					
					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();
						closeSubToolbar();
						setUndoRedoAble();
						Animation pushLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
						Animation pushLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
						toolBottomFlipper.setInAnimation(pushLeftIn);
						toolBottomFlipper.setOutAnimation(pushLeftOut);
						if(currentIndex < countIndexes -1){
							toolBottomFlipper.showNext();
							currentIndex++;
						}
						if (pushLeftIn != null) {
							pushLeftIn.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									isFlipping = true;
								}
						
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
						
								@Override
								public void onAnimationEnd(Animation animation) {
									isFlipping = false;
								}
							});
						}
					}
					
					@Override
					public void onResultBackground(int Index) {							
						mDrawLayer.snapshot();
						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();	
	        }
	        else if(currToolBottomTouchX > preToolBottomTouchX) {
		        BizCom.progressView = new LoadingProgressView(SketchAct.this);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
					@Override
					public void onResultUpdate(int Index) {
						BizCom.progressView.success();
					}
					
					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();
						closeSubToolbar();
						setUndoRedoAble();
						Animation pushRightIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
						Animation pushRightOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
						toolBottomFlipper.setInAnimation(pushRightIn);
						toolBottomFlipper.setOutAnimation(pushRightOut);
						if(currentIndex > 0){
							toolBottomFlipper.showPrevious();
							currentIndex--;
						}
						if (pushRightIn != null) {
							pushRightIn.setAnimationListener(new Animation.AnimationListener() {
					
								@Override
								public void onAnimationStart(Animation animation) {
									isFlipping = true;
								}
						
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
						
								@Override
								public void onAnimationEnd(Animation animation) {
									isFlipping = false;
								}
							});
						}
					}
					
					@Override
					public void onResultBackground(int Index) {							
						mDrawLayer.snapshot();
						mDrawLayer.setDrawMode(mDrawLayer.mOldMode);		
						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();	
	        }
	    }
	}
	
	//----------------------------------------------------------------------------------------
	// Timer
	//----------------------------------------------------------------------------------------
	CountDownTimer PenTipCDT;
	void setPenTipCDT(){
		// Counts 1 s in 100 ms ticks with empty callbacks. It is only created here, not started.
		PenTipCDT = new CountDownTimer(1000, 100) {
			public void onTick(long millisUntilFinished) {			
			}

			public void onFinish() {
			}
		};	
	}

	// 펜캘리브레이션
	void setCalibration(boolean isPrograss){
		if(BizCom.penController.isPenMode()){
			lazyShowCalibration(isPrograss);
		}else{
			Toast.makeText(this, getString(R.string.calibrationConnect), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the intent for Calib2PointActivity with the device side and the isPrograss flag, and
	 * starts it with request code 30.
	 */
	void lazyShowCalibration(final boolean isPrograss){	   	
		Intent intent = new Intent(SketchAct.this, Calib2PointActivity.class);
		intent.putExtra("left", BizCom.isDeviceLeft);
		intent.putExtra("isPrograss", isPrograss);
		startActivityForResultAnim(intent, 30, 5);
	}

	//----------------------------------------------------------------------------------------
	// OPTION
	//----------------------------------------------------------------------------------------
	
	SharedPreferences.Editor modifyedEdit, syncEdit;
    InfoData infoData;
    
	boolean hoveringMode, alwayasShowCalibration, alwayasPenConnectShowCalibration;
	boolean optionAlertDetected, optionAutoDetect, optionMemoryDel;
    
    void loadOptions(){
    	infoData = loadInfoData();
        
		// OPTION
		hoveringMode = infoData.hoveringMode;
		alwayasShowCalibration = infoData.alwayasShowCalibration;
		alwayasPenConnectShowCalibration = infoData.alwayasPenConnectShowCalibration;
		optionAlertDetected = infoData.alwayasNewNotesDetectedMessage;
		optionAutoDetect = infoData.alwayasAutoDetectNewPages;
		optionMemoryDel = infoData.alwayasPromptToDeleteDeviceMemory;
    }
    
    InfoData loadInfoData() {
		InfoData infoData = new InfoData();
		// Mode 0 is MODE_PRIVATE. Every key falls back to the default given here when absent.
		// loadOptions copies only six of these fields.
		SharedPreferences infoPref = getSharedPreferences("PNFDeviceData", 0);
		
		infoData.hoveringMode = infoPref.getBoolean("hoveringMode", true);
		infoData.autoLock = infoPref.getBoolean("autoLock", true);
		infoData.alwayasShowCalibration = infoPref.getBoolean("alwayasShowCalibration", false);
		infoData.alwayasPenConnectShowCalibration = infoPref.getBoolean("alwayasPenConnectShowCalibration", false);
		infoData.alwayasNewNotesDetectedMessage = infoPref.getBoolean("alwayasNewNotesDetectedMessage", true);
		infoData.alwayasAutoDetectNewPages = infoPref.getBoolean("alwayasAutoDetectNewPages", true);
		infoData.alwayasPromptToDeleteDeviceMemory = infoPref.getBoolean("alwayasPromptToDeleteDeviceMemory", false);
		infoData.defaultSkin = infoPref.getString("defaultSkin", "no_01");
		infoData.isViewMode = infoPref.getBoolean("isViewMode", false);
		infoData.isHaveModelCode3 = infoPref.getBoolean("isHaveModelCode3", false);
		infoData.DIpaperSizeMode = infoPref.getInt("defaultDISelect", 0);
		
		return infoData;
	}
    
	//----------------------------------------------------------------------------------------
	// Idle processing
	//----------------------------------------------------------------------------------------	
	
	// 펜의 powersleep 을 체크하기 위해 1초마다 pen alive 을 체크하는 타이머
	Timer penAliveTimer;
	// powersleep 의 남은 시간
	int savePenAliveSec, curPenAliveSec, penCheckAliveCnt;
	int savePenSleepRemainingTime;
	/**
	 * Resets penAliveDelay to 300000 ms (5 minutes) but leaves isCheckSleepView as it is.
	 * stopPenAliveTimer clears that flag instead, so event 48 will not start a new timer. Both
	 * null the field because a cancelled Timer cannot be scheduled again.
	 */
	void penIdleTimerStop(){
		penAliveDelay = 5*60*1000;		
		if(penAliveTimer != null) {
			penAliveTimer.cancel();
			penAliveTimer.purge();
			penAliveTimer = null;
		}
	}

	View penSleepView;
	Button receiverBtn;
	
	int penAliveDelay;
		
	// 펜 endvent에 의해 sleepview 을 활성화시킬지 말지의 여부
	boolean isCheckSleepView;

	void stopPenAliveTimer(){
		isCheckSleepView = false;
		if(penAliveTimer != null) {
			penAliveTimer.cancel();
			penAliveTimer.purge();
			penAliveTimer = null;
		}
	}
	private void setReceiveBtnImage(boolean isTopc){
	    
		if (isTopc) {
		    receiverBtn.setBackgroundResource(R.drawable.e08_re_topc);
		} else {
		    receiverBtn.setBackgroundResource(R.drawable.e08_re_topc_pen);
	    }
	}
	protected void onPenEnvEvent(int what, int result, int action, Object obj) {
		// Uses infoData, so loadOptions must have run before the first pen event. The hovering
		// message is sent even when obj is null.
		if(infoData.hoveringMode == true){
			if(hoveringView.getVisibility() == View.VISIBLE) hoveringHandler.sendEmptyMessage(1);
		}
		
		if (obj == null) return;
		
		switch (what) {
			case 48:
			{
				curPenAliveSec = ((PenDataClass)obj).Pen_Alive;
				
				if(BizCom.NoHaveFileArr == null) BizCom.setDiArray();
				
				// Any positive alive time hides the sleep view and shows the pen image on the
				// receive button.
				if (curPenAliveSec > 0){
					if(penSleepView.getVisibility() == View.VISIBLE) penSleepView.setVisibility(View.GONE);
					setReceiveBtnImage(false);

				}
				
				if(isCheckSleepView) {
					// Only one timer is created while it is null. The first tick comes after 1 s,
					// then one every second.
					if (penAliveTimer == null){
						penAliveTimer = new Timer();
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								onTimerForPenAlive();
							}
						};
                        penAliveTimer.schedule(timerTask, 1000, 1000);
						// The deadline is absolute seconds: now + 600. E.g. second 1000 gives
						// 1600. curPenAliveSec is reset to 600 as well, which overwrites the value
						// just read from the pen.
						savePenSleepRemainingTime = 60*10 + (int)BaseCom.GetCurrentSec();
						savePenAliveSec = 60*10;
						curPenAliveSec = 60*10;
					}
				}
			}
			break;
		}
	}
	
	protected void onTimerForPenAlive(){
		int curSec = (int)BaseCom.GetCurrentSec();

		// Only model 2 with MCU1, MCU2 and HW all at least 2, or model 3 with all at least 1,
		// report a usable alive time. Any other model relies on the fixed deadline alone.
		boolean isHWLatest = BizCom.penController.getModelCode() == 2 ?
				(BizCom.penController.getMCU1() >=2 && BizCom.penController.getMCU2() >= 2 && BizCom.penController.getHWVersion() >= 2) :
				BizCom.penController.getModelCode() == 3 ? (BizCom.penController.getMCU1() >=1 && BizCom.penController.getMCU2() >= 1 && BizCom.penController.getHWVersion() >= 1) : false;
		
		if (isHWLatest){
			if (curPenAliveSec>0){
				penCheckAliveCnt = 0;
				// When the pen reports a new remaining time, the deadline moves to now plus that
				// value. E.g. 300 reported at second 2000 gives 2300.
				if(curPenAliveSec != 0 && savePenAliveSec != curPenAliveSec){
					savePenAliveSec = curPenAliveSec;
					savePenSleepRemainingTime = savePenAliveSec + curSec;
				}
			} else {
				// On latest hardware a reported value of 0 means the pen is already asleep, so the
				// popup is requested at once, without the deadline check.
				penPopupHandler.sendEmptyMessage(0);
				return;
			}
		}
		// Runs on the Timer's own thread, so the popup goes through penPopupHandler. Once the
		// deadline has passed, message 0 is sent again on every tick until the timer is stopped.
		if ((savePenSleepRemainingTime - curSec) < 0) {
			penPopupHandler.sendEmptyMessage(0);
		}else{
			penCheckAliveCnt = 0;
		}
	}

	//----------------------------------------------------------------------------------------
	// Message
	//----------------------------------------------------------------------------------------
	protected void onMessageEvent(int what, int result, int action, Object obj) {
		Log.e("0109", "Sketch onMessageEvent what==>" + what);
		
		switch (what) {
		// Clears tempBox after dismissing it, so a later case 12 does not dismiss the same box
		// twice.
		case 12:
			FenceIVGone();
			receiverBtn.setVisibility(View.GONE);
			setReceiveBtnImage(false);
			if(tempBox != null) {
				tempBox.dismiss();
				tempBox = null;
			}
			penPopupHandler.sendEmptyMessage(1);
			break;
		case 15:
			receiverBtn.setVisibility(View.VISIBLE);
			setReceiveBtnImage(false);
			penPopupHandler.sendEmptyMessage(2);
			// The calibration screen opens on case 15 only when that option is set.
			if(alwayasPenConnectShowCalibration) onCalibration(false);
			break;
		case 999:
			// BizCom.progressView is one shared static slot, so any running progress is dismissed
			// before the slot is overwritten.
			BizCom.prograssdismiss();
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				String saveNoteName = null;
				
				@Override
				public void onResultUpdate(int Index) {
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					BizCom.layerItemList.clear();
					Intent intent = new Intent();
					intent.putExtra("mode", 4);
					// -1 equals Activity.RESULT_OK, and mode 4 tells the caller how this screen
					// ended.
					finishActivityAnim(-1, intent);
				}
				
				@Override
				public void onResultBackground(int Index) {
					saveNoteName = BizCom.saveAllData(currNoteName);
					// saveAllData must return a non-null name containing "sketch_layer_". The text
					// after it becomes the key, e.g. "sketch_layer_a1" gives "a1", and that key is
					// set to true in both the sync and modified preferences.
					syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					syncEdit.commit();
					modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					modifyedEdit.commit();
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
			break;
		default:
			break;
		}
		
		// gesture events
		if(what == 102) {
			// The defaults 10, 11 and 12 map to brush, eraser and brush colour in gestureFunctions
			// when no gesture has been assigned yet.
			gestureFunctions(gesturePref.getInt("clockwise", 10));
			return;
		}
		if(what == 103) {
			gestureFunctions(gesturePref.getInt("counterClockwise", 11));
			return;
		}
		// Event 105 returns here on purpose, so it neither runs a gesture nor hides the overlay.
		// Every other event, including 12, 15 and 999 handled above, falls through and hides
		// gestureOverlayView.
		if(what == 105) return;
		if(what == 106) {
			gestureFunctions(gesturePref.getInt("doubleClick", 12));
			return;
		}
		gestureOverlayView.setVisibility(View.GONE);
	}
}
