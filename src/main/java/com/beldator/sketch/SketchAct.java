/*
 * Runs the sketch drawing screen: three stacked views show the layers below the current one, the
 * current layer and the layers above it, and all three are drawn from the shared layer list in
 * BizCom. Finger input comes through the views' listeners. Pen input arrives through handlers that
 * onResume registers with BizCom.penController, and a per-second pen-alive timer raises a sleep
 * popup. Most toolbar actions follow one order. They refuse to start while isCheckProgressing() is
 * true, reset the zoom and hide the gesture overlay. Then a LoadingProgressView runs:
 * onResultBackground snapshots the drawing, onResultUpdate adjusts widgets, and
 * onResultPostExecute dismisses the progress and opens the next screen or dialog. Child screens
 * report back through onActivityResult by request code, and leaving the screen saves the note with
 * BizCom.saveAllData and finishes with a "mode" extra for the caller.
 */
package com.beldator.sketch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.beldator.ColorPickerActivity;
import com.beldator.brush.BrushActivity;
import com.beldator.calibration.Calib2PointActivity;
import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.common.CompressionUtil;
import com.beldator.common.Define;
import com.beldator.crop.CropImageActivity;
import com.beldator.draw.DrawingBackgroundView;
import com.beldator.draw.DrawingFrontView;
import com.beldator.draw.DrawingTouchView;
import com.beldator.edit.EditImageGestureActivity;
import com.beldator.edit.EditLayoutGestureActivity;
import com.beldator.info.InfoData;
import com.beldator.layeredit.EditLayerViewActivity;
import com.beldator.progress.LoadingProgressView;
import com.beldator.psd.LayerLoader;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketchpro.R;
import com.beldator.widget.BrushSizeCircleView;
import com.beldator.widget.CheckPatternView;
import com.beldator.widget.CircleView;
import com.beldator.widget.CustomMessageBox;
import com.nortenix.bt.lib.PenDataClass;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared activity state lives in plain flags rather than locks. BizCom.progressView is non-null
 * while a progress task runs. isStartActivity stays true from startActivityForResultAnim until
 * onActivityResult. isFlipping is true while the bottom toolbar animates. isCheckProgressing() ORs
 * these three together, and nearly every action checks it first so that two tasks never share the
 * drawing views.
 */
public class SketchAct extends Activity {

    //root layer
    FrameLayout mMainFrameLayout;
    /**
     * The container that double-tap zooming scales and moves. setOriginalScale and initZoomScale
     * put its scale back to 1 and its position back to (0, 0).
     */
    MainContentLayout mainContentView;
    HoveringView hoveringView;

    //data
    Context mContext;
    /**
     * Holds the current layer. ReFreshCurrentLayer draws into its mCanvas, its mMode holds the
     * active tool mode, and most actions call its snapshot() before they change anything.
     */
    DrawingTouchView mDrawLayer;
    /**
     * Receives the composite of every visible layer whose index is greater than layerOffset;
     * ReFreshAllLayer and ReFreshBackgroundLayer draw into its mCanvas.
     */
    DrawingBackgroundView mDrawBgLayer;
    /**
     * Receives the composite of every visible layer whose index is less than layerOffset, drawn by
     * ReFreshAllLayer and ReFreshFrontLayer.
     */
    DrawingFrontView mDrawFrontLayer;
    /**
     * Filled by loadOptions. onPenEnvEvent and onPenEvent read infoData.hoveringMode directly,
     * while other code reads the copy kept in the hoveringMode field; both take the same value at
     * each loadOptions call.
     */
    InfoData infoData;

    //post notification
    SketchAct.EditLayerReceiver layerReceiver;

    // toolbar
    LinearLayout menuTopAllLayer;
    FrameLayout  menuBottomAllLayer;

    /**
     * The visibility of this inflated stub is the toolbar-open flag. onBackPressed, onKeyDown, the
     * single-tap callback and showHideMenuClicked all test it.
     */
    View menuTopStubView;
    View menuBottomStubView;

    // top toolbar
    ImageButton showMenuBtn;
    Button receiverBtn;
    Button undoBtn;
    Button redoBtn;
    /**
     * The pen sleep popup. penPopupHandler shows and hides it; onPenEnvEvent and onBackPressed can
     * hide it directly.
     */
    View penSleepView;
    ImageView unlockImgView;

    //bottom toolbar
    LinearLayout brushToolBottom;
    LinearLayout shapeToolBottom;
    /**
     * Holds two pages, the brush tools and the shape tools. currentIndex mirrors the page shown
     * and is bounded by countIndexes.
     */
    ViewFlipper toolBottomFlipper;
    SeekBar brushOpacitySeekBar;

    Button brushDownBtn;
    Button brushUpBtn;
    Button eraserDownBtn;
    Button eraserUpBtn;
    ImageButton brushColorBtn;
    BrushSizeCircleView brushSizeCircleView;

    SeekBar brushThickSeekBar;
    ImageButton drawLineBtn;
    LinearLayout drawRectLayout;
    View drawRectStubView;
    LinearLayout drawCircleLayout;
    View drawCircleStubView;

    //custom
    CheckPatternView checkPatternView;
    ImageButton drawRectBtn;
    CircleView brushColorView;
    ImageView brushColorBgView;
    ImageButton drawSpuitBtn;
    ImageButton drawCircleBtn;

    GestureOverlayView gestureOverlayView;

    CountDownTimer PenTipCDT;
    /**
     * Counts consecutive pen samples with pressure of 10 or less. onPenEvent shows
     * PEN_TEMP_ERROR_MSG when the count reaches 1000, then restarts it; any harder sample resets
     * it to 0.
     */
    int temperatureCnt;
    /**
     * The user's brush colour, saved by makeTemporaryPenData before imported pages are drawn in
     * black and restored after the last page.
     */
    int oldb, oldg, oldr;
    /**
     * Gesture function numbers read from the "gestureSelectedFuntions" preferences with defaults
     * 10, 11 and 12. In gestureFunctions these defaults map to onBrush, onEraser and onBrushColor.
     */
    int clockwise;
    int counterClockwise;
    int doubleClick;
    TextView scaleIndicatorTextView;
    FrameLayout scaleIndicatorLay;

    /**
     * Null whenever no hide is pending. stopScaleIndicatorTimer cancels it and clears it, and
     * startScaleIndicatorTimer replaces it.
     */
    Timer scaleIndicatorTimer;

    //shared data
    SharedPreferences gesturePref;
    SharedPreferences.Editor gestureEdit;

    SharedPreferences optionPref;
    SharedPreferences.Editor optionEdit;


    //root path static data <<<
    private final String PNFBtDeviceSharedPre = "PNFBtDeviceData";

    /**
     * Opens the same "options" preference file as optionPref, so both editors write to one file.
     */
    SharedPreferences sOptionPref;
    SharedPreferences.Editor sOptionEdit;

    /**
     * Tracks open activities. activityInitData adds this one, onDestroy removes it, and the
     * REQUEST_USB_COORDINATE result removes whatever is on top.
     */
    private PNFActivityManager am = PNFActivityManager.getInstance();

	// Page index of the bottom tool flipper and its page count
    int countIndexes = 1 + 1;
    /**
     * Zero until circleViewUiUpdate measures the colour-circle background once; a non-zero pair
     * skips that work on later resumes.
     */
    int circleImgWid = 0;
    int circleImgHei = 0;
    /**
     * Kept within 0 .. countIndexes - 1 by the bound checks that come before every showNext and
     * showPrevious call.
     */
    int currentIndex = 0;

    //alert
    boolean alwayasShowCalibration = true;
    boolean alwayasPenConnectShowCalibration = true;
    boolean optionAlertDetected = false;
    boolean optionAutoDetect = false;
    boolean optionMemoryDel = false;

    //hovering mode
    boolean hoveringMode = false; // hovering mode setting

    //<< view tag
    private final int ACTION_SHEET_CAMERA_TAG = 0;
    private final int ACTION_SHEET_EXPORT_TAG = 1;
    private final int ALERTVIEW_CHANGE_CALIBRATION_TAG = 2;
    private final int ACTION_RECEIVER_TAG = 3;
    private final int ACTION_ACTIVITY_FINISH_TAG = 4;
    private final int ACTION_LAYER_DON_EDIT_TAG = 5;

    private final int ACTION_SAVE_NOTES_GOGALLERY_TAG = 7;
    private final int ACTION_SAVE_NOTES_EXIT = 8;
    private final int ALERTVIEW_TEMPFILE = 9;

    private final int ACTION_SHOW_INSTALL_FACEBOOK_TAG = 40;
    private final int ACTION_SHOW_INSTALL_TWITTER_TAG = 41;
    //>> end view tag


    // menu, bottom request code
    private final int REQUEST_BRUSH = 10;
    private final int REQUEST_BRUSH_COLOR = 11;
    private final int REQUEST_GALLERY_IMAGE = 12;
    final int REQUEST_PICTURE_CAMERA = 13;
    final int REQUEST_PICTURE_ALBUM = 14;
    final int REQUEST_ACT_CROP = 15;
    final int REQUEST_ROCK = 16;
    private final int REQUEST_EDITIMAGEVIEW = 21;

    private final int REQUEST_USB_COORDINATE = 30;
    private final int REQUEST_SPUIT_COLOR = 31;

    private final int REQUEST_SEND_MAIL = 32;
    private final int REQUEST_SEND_FACEBOOK = 33;
    private final int REQUEST_SEND_TWITTER = 34;
    /**
     * Declared as byte but widened to int when passed as a request code, so the value reaches
     * startActivityForResult unchanged.
     */
    private final byte REQUEST_SEND_OTHER = 35;
    private final byte REQUEST_SEND_PSD = 36;

    private final int REQUEST_ENABLE_BT = 900;
    final int REQUEST_BT_COORDINATE = 901;
    final int REQUEST_CONNECT_DEVICE = 902;

    private final int REQUEST_EDIT_MENU_LAYER = 50;
    private final int REQUEST_EDIT_LAYER = 51;

    // Timer
    int penAliveDelay = 5000;



    // Pen Sleep Status
    final byte SLEEPVIEW_SHOWPOPUP = 0;
    final byte SLEEPVIEW_CLOSEPOPUP = 1;
    final byte SLEEPVIEW_STARTPOPUP = 2;

    // FLIPPER
    float currToolBottomTouchX = 0;
    float currToolBottomTouchY = 0;
    float preToolBottomTouchX = 0 ;
    float preToolBottomTouchY = 0 ;
    /**
     * Set true by the flip-in animation's start callback and false by its end callback. While
     * true, isCheckProgressing blocks actions and EditLayerReceiver ignores broadcasts.
     */
    boolean isFlipping = false;
    /**
     * Set from the launching intent but not read.
     */
    int showActivityMode = 0;
    boolean isStartActivity = false;
    /**
     * isHasFocus and isFirstActivitFocus gate onBackPressed and gestureFunctions. isDestroy lets
     * delayed runnables quit once onDestroy has run.
     */
    boolean isAnimation = false;
    boolean isShowMessageBox = false;
    boolean isShowProgress = false;
    boolean isFirstActivitFocus = true;
    boolean isHasFocus = false;
    boolean isDestroy = false;

    //for zoom
    float ViewScale_oldScal =  0.0f;
    float ViewScale_newScal = 0.0f;
    float ViewScale_lastScale = 1.0f;
    float ViewScale_tempScale = 1.0f;

    //fence
    ImageView topFenceIV, bottomFenceIV, leftFenceIV, rightFenceIV;

    // temporary Box
    CustomMessageBox tempBox;

    /**
     * Detects a horizontal swipe on the brush page. For example, with BizCom.iDisGetWidth 1080 the
     * threshold is 1080 / 5 = 216 px. A touch going down at x 800 whose last move reached x 500
     * gives |800 - 500| = 300 ≥ 216, so setBottomFlipper runs. The listener returns false so the
     * touched button still receives its click.
     */
    private View.OnTouchListener mBrushToolTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int pointerCount = event.getPointerCount();
            float X = event.getX();

            if (pointerCount == 1) {
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        preToolBottomTouchX = X;
                        currToolBottomTouchX = X;
                        break;
                    case MotionEvent.ACTION_UP:
                        // currToolBottomTouchX holds the last MOVE position, not the UP position,
                        // so a touch with no move events gives a distance of 0 and never flips.
                        if (Math.abs(preToolBottomTouchX - currToolBottomTouchX) >= BizCom.iDisGetWidth / 5) {
                            //체킹해서 플리핑
                            setBottomFlipper(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currToolBottomTouchX = X;
                        break;
                }
            }

            return false;
        }
    };

    /**
     * Same swipe detection for the shape page. It writes the same tracking fields, which is
     * possible because only one touch sequence is handled at a time.
     */
    private View.OnTouchListener mShapeToolTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int pointerCount = event.getPointerCount();
            float X = event.getX();

            if (pointerCount == 1) {
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        preToolBottomTouchX = X;
                        currToolBottomTouchX = X;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(preToolBottomTouchX - currToolBottomTouchX) >= BizCom.iDisGetWidth / 5) {
                            //체킹해서 플리핑
                            setBottomFlipper(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currToolBottomTouchX = X;
                        break;
                }
            }

            return false;
        }
    };

    //KUSB
    boolean isShoePenConnectMsg = false;
    boolean isPenDisConnectMsgShow = false;

    //for pen sensor
    protected Handler penHandler = new Handler() {
        public void handleMessage(Message msg) {
            onPenEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    };
    /**
     * Receives pen environment events and forwards them to onPenEnvEvent; onResume registers it
     * again as well.
     */
    protected Handler penEnvHandler = new Handler() {
        public void handleMessage(Message msg) {
            onPenEnvEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    };
    /**
     * Runs sleep-popup changes on the UI thread, because onTimerForPenAlive sends its messages
     * from the Timer thread.
     */
    protected Handler penPopupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case SLEEPVIEW_SHOWPOPUP:
                    // onTimerForPenAlive zeroes this counter on every tick that is not overdue.
                    // The popup therefore appears only on the 11th show message received with no
                    // reset in between; that is also when the timer is stopped.
                    penCheckAliveCnt++;

                    if(penCheckAliveCnt > 10) {
                        if(penSleepView.getVisibility() == View.GONE)
                            penSleepView.setVisibility(View.VISIBLE);

                        setReceiveBtnImage(true);
                        // Stopping the timer also clears isCheckSleepView, so no new timer starts
                        // until a STARTPOPUP message arms it again.
                        stopPenAliveTimer();
                    }
                    break;
                case SLEEPVIEW_CLOSEPOPUP:
                    if(penSleepView.getVisibility() == View.VISIBLE)
                        penSleepView.setVisibility(View.GONE);

                    stopPenAliveTimer();
                    break;
                case SLEEPVIEW_STARTPOPUP:
                    // Re-arms sleep checking. The popup is hidden, the receiver button shows the
                    // pen image, and isCheckSleepView lets the next alive event from onPenEnvEvent
                    // start a timer.
                    if(penSleepView.getVisibility() == View.VISIBLE)
                        penSleepView.setVisibility(View.GONE);

                    setReceiveBtnImage(false);

                    isCheckSleepView = true;

                    // penSleepDelay is 600. The deadline is reset only when the alive time is
                    // not already 600. For example, GetCurrentSec() = 1000 stores 1600.
                    if(curPenAliveSec != penSleepDelay) {
                        savePenSleepRemainingTime = (int) BaseCom.GetCurrentSec() + penSleepDelay;
                        savePenAliveSec = curPenAliveSec = penSleepDelay;
                    }
                    break;
            }
        }
    };
	// 펜 endvent에 의해 sleepview 을 활성화시킬지 말지의 여부
    boolean isCheckSleepView = false;

    /**
     * Added to BaseCom.GetCurrentSec() to form the sleep deadline, so it is in the same unit as
     * that value.
     */
    final int penSleepDelay = 600;
	// powersleep 의 남은 시간
    int curPenAliveSec;
    int penCheckAliveCnt;
    /**
     * savePenSleepRemainingTime is the deadline in GetCurrentSec units. savePenAliveSec is the
     * alive value that deadline was computed from, so a changed value moves the deadline.
     */
    int savePenSleepRemainingTime;
    int savePenAliveSec;
	// 펜의 powersleep 을 체크하기 위해 1초마다 pen alive 을 체크하는 타이머
    Timer penAliveTimer = null;
    // Handler
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    };
    int PenPreState = 0;
    int penEventWhat = -1;

    // for hovering
    PointF HoverDownPt = new PointF();

    final byte HOVERVIEW_SHOW = 0;
    final byte HOVERVIEW_CLOSE = 1;
    /**
     * Changes the hover cursor's visibility through the UI thread's message queue instead of
     * directly from the pen callback.
     */
    protected Handler hoveringHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case HOVERVIEW_SHOW :
                    hoveringView.setVisibility(View.VISIBLE);
                    break;
                case HOVERVIEW_CLOSE :
                    hoveringView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    //foresetskin
    String cameraImagePath = null;
    String getGalleryImagePath = null;
    boolean forSetSkin = false;
    //for Menu "Save"
    float oldbrushSize = 0.0f;
    int oldopacity= 255;
    int oldPenMode = 0;

    int oldidx = 5 - 1;
    String oldstr = String.format("b_%02d.png", oldidx + 1);
    String currNoteName = "none";
    boolean isCreateDrawBitmap =false;


    //Save Data
    //-----
    SharedPreferences layerSelectedPref;
    SharedPreferences.Editor layerSelectedEdit;
    SharedPreferences modifyedPref;
    SharedPreferences.Editor modifyedEdit;

    SharedPreferences revisionPref;
    SharedPreferences.Editor revisionEdit;

    SharedPreferences syncPref;
    SharedPreferences.Editor syncEdit;

    /**
     * Reused by the ReFresh methods. Its alpha is set only before a translucent draw, and opaque
     * layers are drawn with a null paint, so a stale alpha left from an earlier layer is never
     * applied.
     */
    Paint freshPaint = new Paint();


    /**
     * Active only while the layer screen is open. Each broadcast carries a "mode" extra that is
     * used as the index for both setLayerRedraw and invalidateFull (0 means all layers). The
     * default of -1 matches no case, so nothing is redrawn.
     */
    public class EditLayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while another progress task runs or the toolbar is flipping, so a broadcast
            // never starts a second task over the shared views.
            if (BizCom.progressView != null) return;
            if (isFlipping == true) return;
            final int receiveMode = intent.getIntExtra("mode", -1);

            BizCom.progressView = new LoadingProgressView(SketchAct.this);
            BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
                @Override
                public void onResultBackground(int result) {
                    setLayerRedraw(receiveMode);
                    BizCom.progressView.success();
                }

                @Override
                public void onResultUpdate(int result) {
                    BizCom.progressView.success();
                }

                @Override
                public void onResultPostExecute() {
                    BizCom.prograssdismiss();
                    invalidateFull(receiveMode);
                }
            });
            BizCom.progressView.execute();
        }
    }

    /**
     * Registers the pen and message handlers again on every resume, since a child screen may have
     * taken them. circleViewUiUpdate does its measuring only on the first call.
     */
    @Override
    public void onResume() { super.onResume();
        if (BizCom.penController != null){
            BizCom.penController.SetRetObj(penHandler);
            BizCom.penController.SetRetObjForEnv(penEnvHandler);
        }
        BizCom.SetRetObjForMsg(messageHandler);
        circleViewUiUpdate();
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

    /**
     * isDestroy is set first so that delayed runnables posted by keepScreenOn and the REQUEST_ROCK
     * result return instead of touching views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        am.removeActivity(this);
        stopPenAliveTimer();

        if(layerReceiver != null) {
            unregisterReceiver(layerReceiver);
            layerReceiver = null;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * isFirstActivitFocus is cleared on the first focus change, and onBackPressed ignores the key
     * until that has happened.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isHasFocus = hasFocus;
        if(isFirstActivitFocus) {
            isFirstActivitFocus = false;
        }
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while a child screen is starting, an animation runs, the window lacks
        // focus, or it has not yet had focus.
        if (isStartActivity) return;
        if (isAnimation) return;
        if (!isHasFocus) return;
        if (isFirstActivitFocus) return;

        // Each open layer of UI is closed before anything deeper: the sleep popup, then the
        // rectangle or circle popup, then the toolbars, then the zoom. Only when none is open does
        // back reach onGallery, which saves and leaves the screen.
        if(penSleepView.getVisibility()==View.VISIBLE){
            penSleepBtnClicked(1);
            return;
        }

        if (drawRectStubView.getVisibility() == View.VISIBLE) {
            closeSubToolbar();
            return;
        }

        if (drawCircleStubView.getVisibility() == View.VISIBLE) {
            closeSubToolbar();
            return;
        }

        if (menuTopStubView.getVisibility() == View.VISIBLE) {
            closeMainToolbar();
            closeSubToolbar();
            return;
        }

        if (ViewScale_lastScale > 1.0f) {
            setOriginalScale();
            return;
        }

        onGallery();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the toolbar only when it is closed; when it is already open the key
        // goes on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            if (menuTopStubView.getVisibility() == View.GONE) {
                setOriginalScale();
                invisiblelayer();
                showMainToolbar();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		
		// Cleared first so that isCheckProgressing no longer blocks the actions that a result
		// starts, such as the crop screen after a picture is taken.
		isStartActivity = false;
		invisiblelayer();
		
		switch (requestCode){

		case REQUEST_EDIT_LAYER: // layer edit finished
			// The progress steps choose the work: step 0 redraws every layer in the background and
			// invalidates the drawing view; any other step snapshots it. Setting isModify
			// afterwards makes leaving the screen save the note.
			if(resultCode == RESULT_OK){
				BizCom.progressView = new LoadingProgressView(SketchAct.this, 2);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
					
					@Override
					public void onResultUpdate(int mode) {
						if(mode == 0){
							mDrawLayer.invalidateFull();
						}
						BizCom.progressView.success();
					}
					
					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();
						
						BizCom.layerItemList.isModify = true;
						
						invalidateFull(0);
					}
					
					@Override
					public void onResultBackground(int mode) {
						if(mode == 0){
							setLayerRedraw(0);
						}else{
							mDrawLayer.snapshot();
						}
						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();
			}
			else if(resultCode == RESULT_CANCELED){
				mDrawLayer.invalidateFull();
			}
			break;
		
			
		case REQUEST_EDITIMAGEVIEW: // edited image to be drawn onto the current layer
			if(resultCode == RESULT_OK){
			 // isStartActivity is already false, so this guard only stops the paste while a
			 // progress task or a flip is running. Returning here also skips the setUndoRedoAble
			 // at the end.
			 if(isCheckProgressing())
				 return;
			 // The editor reports the pasted image's position; only the left and top values, x and
			 // y, are used to place the bitmap on the canvas.
			 final int y = data.getIntExtra("edit_top", 0);
			 final int x = data.getIntExtra("edit_left", 0);
			 final int w = data.getIntExtra("edit_right", 0);
			 final int h = data.getIntExtra("edit_bottom", 0);
			 final String ImagePath = data.getExtras().getString("ImagePath");
			 BizCom.progressView = new LoadingProgressView(SketchAct.this, 2);
			 BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				// Captured when the listener is created, before any step runs, so it holds the
				// current layer as it was before the paste. The non-zero step hands it to
				// SetUndoRedo so that undo can restore it.
				Bitmap tempbmp = BizCom.layerItemList.getBitmapItem();
				
				@Override
				public void onResultUpdate(int mode) {
					if(mode == 0){
						mDrawLayer.invalidateFull();
					}
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					mDrawLayer.invalidateFull();
				}
				
				@Override
				public void onResultBackground(int mode) {
					if(mode == 0){
						Bitmap tempreplaybmp;
						tempreplaybmp = BitmapFactory.decodeFile(ImagePath);
						
						// The decoded image is drawn at (x, y) onto the drawing view's canvas. The
						// non-zero step then copies mBitmap back into the layer list.
						mDrawLayer.mCanvas.drawBitmap(tempreplaybmp, x, y, null);
					}else{
						BizCom.layerItemList.setBitmapItem(mDrawLayer.mBitmap);
						mDrawLayer.snapshot();
						BizCom.SetUndoRedo(Define.AttributeType.Draw, tempbmp);
					}
					BizCom.progressView.success();
				}
			});
			 BizCom.progressView.execute();
			 // Runs right after execute() returns, which can be before the background steps
			 // finish.
			 BizCom.layerItemList.isModify = true;
			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
				mDrawLayer.invalidateFull();
			}
			 
			break;
			
		case REQUEST_BT_COORDINATE:
			// The Bluetooth calibration screen may have changed the stored options, so they are
			// read again.
			loadOptions();
			break;
		
		case REQUEST_USB_COORDINATE: // preferences closed
			// Removes the calibration activity from the tracker before acting on pending alerts.
			// isRequestTempMsg is checked first and, unlike isRequestImportMsg, is not cleared
			// here.
			am.removeActivity(am.getTopActivity());
			loadOptions();
			if (Define.isRequestTempMsg) {
				BizCom.penController.sendAlertTempMsg();
			}
			else if (Define.isRequestImportMsg) {
				Define.isRequestImportMsg = false;
				BizCom.penController.sendAlertMsg();
			}

			break;
		
		case REQUEST_ROCK: // note load / save
			// "LOAD" switches to the chosen note and "ADD" starts an unnamed one ("none"). In
			// either case the unlock image shows for 1500 ms, and the delayed hide is skipped if
			// the activity has been destroyed.
			if(resultCode == RESULT_OK){
				String returnStr = data.getExtras().getString("STATE");
				if(returnStr.equals("LOAD")){
					currNoteName = data.getExtras().getString("SETFOLDERNAME");
					setloadDraw(currNoteName);
				}
				else if(returnStr.equals("ADD")){
					currNoteName = "none";
				}
				
				unlockImgView.setVisibility(View.VISIBLE);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(isDestroy)
							return;
						
						unlockImgView.setVisibility(View.GONE);	
					}
				}, 1500);
			}

			break;

		case REQUEST_EDIT_MENU_LAYER: // layer UI closed
			// Unregistered when the layer screen closes so that later broadcasts with the same
			// action do nothing here.
			if(layerReceiver != null){
				unregisterReceiver(layerReceiver);
				layerReceiver = null;
			}
			
			break;
			
		case REQUEST_BRUSH_COLOR: // brush color
			
			// The picked colour's alpha is not applied, because brush opacity comes from
			// brushData. The preview alpha is the opacity progress times 2.5; for example,
			// progress 40 gives (int) 100.0 = 100.
			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				int color = bundle.getInt("color");

				int alpha = Color.alpha(color);
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
			
				setBrushColor(red, green, blue);
			
				brushColorView.setColorPaint(red, green, blue);
				brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress() * 2.5F));
				brushColorView.invalidate();
			
				setHoveringCursor();
				
			}
			
			break;
			
		case REQUEST_SPUIT_COLOR: // color picked with the spuit
			
			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				int color = bundle.getInt("color");

				int alpha = Color.alpha(color);
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
				
				// a fully transparent black pick becomes opaque white
				if(alpha == 0 && red == 0 && green == 0 && blue == 0){
					blue = 255;
					alpha = 255;
					red = 255;
					green = 255;
				}
				
				// The picked alpha becomes the brush opacity before the colour is set, so the
				// preview alpha below already reflects it.
				mDrawLayer.brushData.setSpuitColorToOpacity(alpha);
				setBrushColor(red, green, blue);
			
				brushColorView.setColorPaint(red, green, blue);
				brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress() * 2.5F));
				brushColorView.invalidate();
			
				setHoveringCursor();
				
			}
			
			break;
			
		// Returning from a share target needs no handling here.
		case REQUEST_SEND_MAIL:
		case REQUEST_SEND_FACEBOOK:
		case REQUEST_SEND_TWITTER:
		case REQUEST_SEND_OTHER:
		case REQUEST_SEND_PSD:
			break;
			
		case REQUEST_BRUSH: // brush type
			
			if(resultCode == RESULT_OK){
				// The brush index is 0-based and the image number 1-based with two digits: index 4
				// gives "b_05.png". After the index changes, the sliders, preview, button image
				// and brush bitmap are all refreshed from brushData.
				int brushIndex = data.getIntExtra("brush_idx", 0);
				String brushImg = String.format("b_%02d.png", Integer.valueOf(brushIndex + 1));
				
				mDrawLayer.brushData.brushIndex = brushIndex;
				mDrawLayer.brushData.brushImg = brushImg;

				brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getBrushOpacityToProgress());
				brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress() * 2.5F));
				brushColorView.invalidate();
			
				setSizeProgress();
				
				setBrushImage(brushIndex);
				
				mDrawLayer.setBrushType();
				mDrawLayer.setBrushBm();
			}
			
			// The hover cursor is switched to pen mode whether or not a brush was picked.
			hoveringView.setPenMode(true);
			hoveringView.invalidate();
			setHoveringCursor();
			
			break;
			
		case REQUEST_GALLERY_IMAGE: // gallery picture
			
			if(resultCode == RESULT_OK){
			 // The gallery path goes to the crop screen with isPhoto false, because the crop
			 // screen reads files and camera pictures the same way and needs this flag to tell
			 // them apart.
			 getGalleryImagePath = data.getExtras().getString("ImagePath");
					 	
			 Intent in = new Intent(SketchAct.this, CropImageActivity.class);
			 // 파일인지 카메라인지 읽는 것은 같아서 그 차이를 알려주입니다.
			 in.putExtra("isPhoto", false);
			 in.putExtra("path", getGalleryImagePath);
			 in.putExtra("hovering", hoveringMode);
			 startActivityForResultAnim(in, REQUEST_ACT_CROP, Define.ACTIVITY_SHOW_TYPE_FADE);
			 
			}
			 
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
			}
			
			break;
			
		case REQUEST_PICTURE_CAMERA: // camera picture
			if(resultCode == RESULT_OK){
				 
				 Intent in = new Intent(SketchAct.this, CropImageActivity.class);
				 // 파일인지 카메라인지 읽는 것은 같아서 그 차이를 알려주입니다.
				 in.putExtra("isPhoto", true);
				 // Sends the path prepared when the camera option was chosen in MessageBox, since
				 // the camera wrote its picture there.
				 in.putExtra("path", cameraImagePath);
				 in.putExtra("hovering", hoveringMode);
				 startActivityForResultAnim(in, REQUEST_ACT_CROP, Define.ACTIVITY_SHOW_TYPE_FADE);
	
			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
			}
		
			break;
			
		case REQUEST_PICTURE_ALBUM: // album picture
			if(resultCode == RESULT_OK){
				
				  try {
					// An album pick is passed as a content URI under "uri" instead of a file path.
					// An exception while starting the crop is logged, and no screen opens.
					Intent in = new Intent(SketchAct.this, CropImageActivity.class);
					in.putExtra("isPhoto", true);
					in.putExtra("uri", data.getData());
					in.putExtra("hovering", hoveringMode);
					startActivityForResultAnim(in, REQUEST_ACT_CROP, Define.ACTIVITY_SHOW_TYPE_FADE);

				  } catch (Exception e) {
				   Log.e("error", "REQUEST_PICTURE_ALBUM Exception : " + e);
				  }
			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
			}
			
		break;
			
		case REQUEST_ACT_CROP: // image crop
			
			if(resultCode == RESULT_OK){

				// A cropped image goes on to the image editor, whose result arrives as
				// REQUEST_EDITIMAGEVIEW; only the image path is forwarded to it.
				ImageEditViewCreate(data.getStringExtra("ImagePath"), data.getExtras().getBoolean("isFull"));

			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
				BizCom.deleteCaptureImage_Png();
			}
			
			// The camera's temporary file is deleted after any crop result, so a cancelled crop
			// does not leave it behind.
			if(cameraImagePath != null){
				File removeFile = new File(cameraImagePath);
				if(removeFile.exists())  removeFile.delete();
				cameraImagePath = null;
			}
		
			break;
			
		}
		
		// Every result ends here, so the undo and redo buttons match the history after any child
		// screen.
		setUndoRedoAble();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance finishes at once instead of rebuilding, so the screen only ever runs
		// from a fresh launch and its intent extras.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		activityInitData();
	}

    
    void activityInitData(){
        // Views come first, then listeners, preferences, brush setup and options. setIntentExtras
        // runs last because its "ADD" path reads alwayasShowCalibration, which loadOptions sets.
        // BizCom.penController must already exist, since setCalibration is called on it.
        mContext = getApplicationContext();
        am.addActivity(this);

        setContentView(R.layout.sketch_main);

        mMainFrameLayout =  (FrameLayout) findViewById(R.id.mMainFrameLayout);
        mainContentView = (MainContentLayout) findViewById(R.id.mainContentView);
        checkPatternView = (CheckPatternView) findViewById(R.id.checkPatternView);
        mDrawBgLayer = (DrawingBackgroundView)findViewById(R.id.drawingBackgroundView);
        mDrawLayer = (DrawingTouchView)findViewById(R.id.drawingTouchView);
        mDrawFrontLayer = (DrawingFrontView)findViewById(R.id.drawingFrontView);
        hoveringView =  (HoveringView)findViewById(R.id.hoveringView);
       
        // ViewStub.inflate() replaces the stub and can run only once, so the returned view is kept
        // and its children are found through it.
        menuTopStubView = ((ViewStub) findViewById( R.id.menuTopStubView) ).inflate();
        menuTopAllLayer = (LinearLayout) menuTopStubView.findViewById(R.id.menuTopAllLayer);
        undoBtn = (Button) menuTopStubView.findViewById(R.id.undoBtn);
        receiverBtn = (Button) menuTopStubView.findViewById(R.id.receiverBtn);
        redoBtn = (Button) menuTopStubView.findViewById(R.id.redoBtn);
        
        menuBottomStubView = ((ViewStub) findViewById( R.id.menuBottomStubView) ).inflate();
        menuBottomAllLayer = (FrameLayout) menuBottomStubView.findViewById(R.id.menuBottomAllLayer);
        toolBottomFlipper = (ViewFlipper)menuBottomStubView.findViewById(R.id.toolBottomFlipper);
        brushToolBottom = (LinearLayout) menuBottomStubView.findViewById(R.id.brushToolBottomLay);
        brushUpBtn = (Button) menuBottomStubView.findViewById(R.id.brushUpBtn);
        brushDownBtn = (Button) menuBottomStubView.findViewById(R.id.brushDownBtn);
        eraserUpBtn = (Button) menuBottomStubView.findViewById(R.id.eraserUpBtn);
        eraserDownBtn = (Button) menuBottomStubView.findViewById(R.id.eraserDownBtn);
        brushThickSeekBar = (SeekBar) menuBottomStubView.findViewById(R.id.brushThickSeekBar);
        brushOpacitySeekBar = (SeekBar) menuBottomStubView.findViewById(R.id.brushOpacitySeekBar);
        brushColorBgView = (ImageView) menuBottomStubView.findViewById(R.id.brushColorBgView);
        brushColorView = (CircleView) menuBottomStubView.findViewById(R.id.brushColorView);
        brushColorBtn = (ImageButton) menuBottomStubView.findViewById(R.id.brushColorBtn);
        shapeToolBottom = (LinearLayout) menuBottomStubView.findViewById(R.id.shapeToolBottomLay);
        drawSpuitBtn = (ImageButton) menuBottomStubView.findViewById(R.id.drawSpuitBtn);
        drawRectBtn = (ImageButton) menuBottomStubView.findViewById(R.id.drawRectBtn);
        drawCircleBtn = (ImageButton) menuBottomStubView.findViewById(R.id.drawCircleBtn);
        drawLineBtn = (ImageButton) menuBottomStubView.findViewById(R.id.drawLineBtn);
        
        drawCircleStubView = ((ViewStub) findViewById( R.id.drawCircleStubView) ).inflate();
        drawCircleLayout = (LinearLayout) drawCircleStubView.findViewById(R.id.drawCircleLayout);
        drawRectStubView = ((ViewStub) findViewById( R.id.drawRectStubView) ).inflate();
        drawRectLayout = (LinearLayout) drawRectStubView.findViewById(R.id.drawRectLayout);
        
        brushSizeCircleView =  (BrushSizeCircleView)findViewById(R.id.brushSizeCircleView);
        showMenuBtn = (ImageButton) findViewById(R.id.showMenuBtn);
        
        penSleepView = ((ViewStub) findViewById( R.id.penSleepStub) ).inflate();
        gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestureOverlayView);
        unlockImgView = (ImageView)findViewById(R.id.unlockImgView);
        
        scaleIndicatorLay = (FrameLayout) findViewById(R.id.scaleIndicatorLay);
        scaleIndicatorTextView = (TextView) findViewById(R.id.scaleIndicatorTextView);
       
        leftFenceIV = (ImageView) findViewById(R.id.leftFenceIV);
        rightFenceIV = (ImageView) findViewById(R.id.rightFenceIV);
        topFenceIV = (ImageView) findViewById(R.id.topFenceIV);
        bottomFenceIV = (ImageView) findViewById(R.id.bottomFenceIV);
        
        // Each button gets the swipe listener as well as the layout, so a swipe that starts on a
        // button still flips the page.
        brushToolBottom.setOnTouchListener(mBrushToolTouchListener);
        brushUpBtn.setOnTouchListener(mBrushToolTouchListener);
        brushDownBtn.setOnTouchListener(mBrushToolTouchListener);
        eraserUpBtn.setOnTouchListener(mBrushToolTouchListener);
        eraserDownBtn.setOnTouchListener(mBrushToolTouchListener);       
        brushColorBtn.setOnTouchListener(mBrushToolTouchListener);

        shapeToolBottom.setOnTouchListener(mShapeToolTouchListener);
        drawSpuitBtn.setOnTouchListener(mShapeToolTouchListener);
        drawRectBtn.setOnTouchListener(mShapeToolTouchListener);
        drawCircleBtn.setOnTouchListener(mShapeToolTouchListener);
        drawLineBtn.setOnTouchListener(mShapeToolTouchListener);

        penSleepView.setVisibility(View.GONE);

        gesturePref = getSharedPreferences("gestureSelectedFuntions", Context.MODE_PRIVATE);
        gestureEdit = gesturePref.edit();

        syncPref = getSharedPreferences("sync",Context.MODE_PRIVATE);
        syncEdit = syncPref.edit();

        revisionPref = getSharedPreferences("revision",Context.MODE_PRIVATE);
        revisionEdit = revisionPref.edit();

        modifyedPref = getSharedPreferences("modifyed",Context.MODE_PRIVATE);
        modifyedEdit = modifyedPref.edit();

        layerSelectedPref = getSharedPreferences("layerselected",Context.MODE_PRIVATE);
        layerSelectedEdit = layerSelectedPref.edit();
        
        // Read once here; onMessageEvent reads the preferences again on each gesture, so later
        // changes to the stored values take effect.
        clockwise = gesturePref.getInt("clockwise",10);
        counterClockwise = gesturePref.getInt("counterClockwise",11);
        doubleClick = gesturePref.getInt("doubleClick",12);

        optionPref = getSharedPreferences("options", Context.MODE_PRIVATE);
        optionEdit = optionPref.edit();

        sOptionPref = getSharedPreferences("options", Context.MODE_PRIVATE);
        sOptionEdit = sOptionPref.edit();



        BizCom.penController.setCalibration(getApplicationContext());
        
        // Everything starts hidden. showMainToolbar near the end of this method opens the toolbars
        // again, so the first screen shows the canvas with its toolbars.
        closeMainToolbar();
        closeSubToolbar();
    	closeFenceView();
        checkPatternView.setVisibility(View.GONE);

        // The receiver button is shown only when the pen controller reports pen mode.
        if( BizCom.penController.isPenMode() ) {
        	receiverBtn.setVisibility(View.VISIBLE);
        }
        else {
        	receiverBtn.setVisibility(View.GONE);
        }
        
        hoveringView.setVisibility(View.GONE);
        brushSizeCircleView.setVisibility(View.GONE);
        gestureOverlayView.setVisibility(View.GONE);
        unlockImgView.setVisibility(View.GONE);
        scaleIndicatorLay.setVisibility(View.GONE);
        showMenuBtn.setVisibility(View.GONE);
        
        // Brush type and bitmap are prepared before progressUiUpdata, which reads brushData to set
        // the sliders.
        mDrawLayer.setBrushType();
        mDrawLayer.setBrushBm();
        
        loadOptions();

        progressUiUpdata();
        setDataListener();
       	showMainToolbar();

        setIntentExtras();

        // Clears the temp folder under the sketch directory each time the screen is built.
        File SpuitFolder = new File(Define.getSketchPathDir()+"/temp");
        if(SpuitFolder.isDirectory())
        	BizCom.DeleteDir(SpuitFolder.getPath());
    }

    // index: 0 all layers, 1 background, 2 front, 3 background + drawing, 4 front + drawing, 5 drawing
    void invalidateFull(int index){
    	// Only invalidates views and does not redraw their canvases; setLayerRedraw with the same
    	// index fills the canvases. Any index outside 0-5, such as the receiver's -1 default, does
    	// nothing.
    	switch(index){
	    	case 0:
	    		mDrawBgLayer.invalidateFull();
	    		mDrawFrontLayer.invalidateFull();
	    		mDrawLayer.invalidateFull();
	    		break;
	    	case 1:
	    		mDrawBgLayer.invalidateFull();
	    		break;
	    	case 2:
	    		mDrawFrontLayer.invalidateFull();
	    		break;
	    	case 3:
	    		mDrawBgLayer.invalidateFull();
	    		mDrawLayer.invalidateFull();
	    		break;
	    	case 4:
	    		mDrawFrontLayer.invalidateFull();
	    		mDrawLayer.invalidateFull();
	    		break;
	    	case 5:
	    		mDrawLayer.invalidateFull();
	    		break;
    	}
    }

    // Same index meaning as invalidateFull(int)
    void setLayerRedraw(int index) {
    	// Every target canvas is erased before its ReFresh call because ReFresh only draws on top
    	// of what is already there. This runs inside progress background steps, and invalidateFull
    	// with the same index then shows the result.
    	switch(index) {
    	case 0:
    		mDrawLayer.eraserAll();
    		mDrawBgLayer.eraserAll();
    		mDrawFrontLayer.eraserAll();
    		
    		ReFreshAllLayer();
    		break;
    		
    	case 1:
    		mDrawBgLayer.eraserAll();
    		ReFreshBackgroundLayer();
    		break;
    		
    	case 2:
    		mDrawFrontLayer.eraserAll();
    		ReFreshFrontLayer();
    		break;
    		
    	case 3:
    		mDrawBgLayer.eraserAll();
    		mDrawLayer.eraserAll();
    		ReFreshBackgroundLayer();
    		ReFreshCurrentLayer();
    		break;
    		
    	case 4:
    		mDrawFrontLayer.eraserAll();
    		mDrawLayer.eraserAll();
    		ReFreshFrontLayer();
    		ReFreshCurrentLayer();
    		break;
    		
    	case 5:
    		mDrawLayer.eraserAll();
    		ReFreshCurrentLayer();
    		break;
    	}
    }


	void circleViewUiUpdate()	{
		// Measuring with UNSPECIFIED specs gives the background image its natural size. The colour
		// circle is sized to match and centred over it, then painted with the current brush colour
		// and with opacity progress × 2.5 as its alpha.
		if( circleImgWid == 0 || circleImgHei == 0 ) {
			FrameLayout.LayoutParams params;
			brushColorBgView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			circleImgWid = brushColorBgView.getMeasuredWidth();
			circleImgHei = brushColorBgView.getMeasuredHeight();
        	
        	params = new FrameLayout.LayoutParams(circleImgWid,circleImgHei);
        	params.gravity = Gravity.CENTER;
        	brushColorView.setLayoutParams(params);
    		brushColorView.setWidth(circleImgWid,circleImgHei);
    		
    		int brushColor = mDrawLayer.brushData.getBrushColor();
    		int rr = Color.red(brushColor);
    		int gg = Color.green(brushColor);
    		int bb = Color.blue(brushColor);
    		brushColorView.setColorPaint(rr, gg, bb);
    		brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress()*2.5f));
    		brushColorView.invalidate();
		}
	}

    void animationPopup() {
        // Shows the unlock image, plays the zoom-out animation on it and hides it again when the
        // animation ends.
        unlockImgView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_out_alpha);
        unlockImgView.startAnimation(anim);
        anim.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                unlockImgView.setVisibility(View.GONE);
            }
        });
    }

    boolean isCheckProgressing() {
        return isStartActivity || BizCom.progressView != null || isFlipping;
    }

    public void menuTop1BtnClicked(View view) {
        // Each button's tag must be a numeric string; parseInt turns it into the index for the
        // overload below, and a non-numeric tag throws NumberFormatException.
        Define.viewClickedDelay(view);
        menuTop1BtnClicked( Integer.parseInt((String) view.getTag()) );
    }
    
    public void menuTop1BtnClicked(int index) {
        switch(index) {
        	case 0: onGallery(); break;
        	case 1: onPageAdd(); break;
        	case 2: onDeleteDrawing(); break;
        	case 3: onSendBtn(); break;
        	case 4: onRockBtn(); break;
        }
    }
    
    public void menuTop2BtnClicked(View view) {
        Define.viewClickedDelay(view);
        menuTop2BtnClicked( Integer.parseInt((String) view.getTag()) );
    }

    public void menuTop2BtnClicked(int index) {
        switch(index) {
        	case 0: onPhoto(); break;
        	case 1: oncheckPattern(); break;
        	case 2: onLayers(); break;
        	case 3: onMoveLayer(); break;
        	case 4: onCalibration(false); break;
        }
    }
    
    public void menuTop3BtnClicked(View view) {
        Define.viewClickedDelay(view);
        menuTop3BtnClicked( Integer.parseInt((String) view.getTag()) );
    }

    public void menuTop3BtnClicked(int index) {
        // Only tags 0 and 2 act here; other tags do nothing.
        switch(index) {
			case 0: onUndo(); break;
			case 2: onRedo(); break;
        }
    }

    public void menuBottomBrushBtnClicked(View view) {
        Define.viewClickedDelay(view);
        menuBottomBrushBtnClicked( Integer.parseInt((String) view.getTag()) );
    }

    public void menuBottomBrushBtnClicked(int index) {
        switch(index) {
	        case 0: onBrush(); break;
	        case 1: onEraser(); break;
	        case 2: onBrushColor(); break;
	        case 3: {
	            // Snapshot the drawing, then flip the bottom toolbar to the next page
	            if( isCheckProgressing() ) return;
	
	            setOriginalScale();
	            invisiblelayer();
	        	
	            BizCom.progressView = new LoadingProgressView(this);
	            BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
	                @Override
	                public void onResultBackground(int result) {
	            		mDrawLayer.snapshot();
	                	BizCom.progressView.success();
	                }
	
	                @Override
	                public void onResultUpdate(int result) {
	                	BizCom.progressView.success();
	                }
	
	                @Override
	                public void onResultPostExecute() {
	                    BizCom.prograssdismiss();
	
	                    closeSubToolbar();
	                    setUndoRedoAble();
	
	                    Animation showNextAnim = AnimationUtils.loadAnimation(mContext,R.anim.push_left_in);
	                    Animation hideNextAnim = AnimationUtils.loadAnimation(mContext,R.anim.push_left_out);
	                    toolBottomFlipper.setInAnimation(showNextAnim);
	                    toolBottomFlipper.setOutAnimation(hideNextAnim);
	
	                    if(currentIndex < countIndexes - 1){
	                        toolBottomFlipper.showNext();
	                        currentIndex++;
	                    }
	                }
	            });
	            BizCom.progressView.execute();
	        	break;}
        }
    }

    public void menuBottomShapeBtnClicked(View view) {
        Define.viewClickedDelay(view);
        menuBottomShapeBtnClicked( Integer.parseInt((String) view.getTag()) );
    }

    public void menuBottomShapeBtnClicked(int index) {
        switch(index) {
	        case 0: {
	            // Snapshot the drawing, then flip the bottom toolbar back to the previous page
	            if( isCheckProgressing() ) return;
	
	            setOriginalScale();
	            invisiblelayer();
	        	
	            BizCom.progressView = new LoadingProgressView(this);
	            BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
	                @Override
	                public void onResultBackground(int result) {
	            		mDrawLayer.snapshot();
	                	BizCom.progressView.success();
	                }
	
	                @Override
	                public void onResultUpdate(int result) {
	                	BizCom.progressView.success();
	                }
	
	                @Override
	                public void onResultPostExecute() {
	                    BizCom.prograssdismiss();
	
	                    closeSubToolbar();
	                    setUndoRedoAble();
	
	                    Animation showNextAnim = AnimationUtils.loadAnimation(mContext,R.anim.push_right_in);
	                    Animation hideNextAnim = AnimationUtils.loadAnimation(mContext,R.anim.push_right_out);
	                    toolBottomFlipper.setInAnimation(showNextAnim);
	                    toolBottomFlipper.setOutAnimation(hideNextAnim);
	
	                    // Moves back only while currentIndex > 0, so on the first page the tap
	                    // only takes the snapshot.
	                    if(currentIndex > 0 ){
	                        toolBottomFlipper.showPrevious();
	                        currentIndex--;
	                    }
	                }
	            });
	            BizCom.progressView.execute();
	        	break;}
	        case 1: {
	        	// Capture the canvas to a PNG and open the color picker on it
	        	if( isCheckProgressing() ) return;
	
	        	setOriginalScale();
	            invisiblelayer();
	            
	            BizCom.progressView = new LoadingProgressView(this);
	            BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
	
	            	// Written in the background step and read in the post step, which runs after
	            	// it.
	            	File captureFile=null;
	            	
	            	@Override
	                public void onResultBackground(int result) {
	            		mDrawLayer.snapshot();
	            		// Returns to the mode saved before a shape tool was chosen, so the picker
	            		// opens over a normal drawing state.
	            		mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
	            		captureFile = makeCaptureSpuitPng();
	                	BizCom.progressView.success();
	                }
	
	                @Override
	                public void onResultUpdate(int result) {
	                	setBrushEraserUpDown( true );
	                	BizCom.progressView.success();
	                }
	
	                @Override
	                public void onResultPostExecute() {
	                	BizCom.prograssdismiss();
	
	                	closeMainToolbar();
	                	closeSubToolbar();
	                	setUndoRedoAble();
	
	                    mDrawLayer.invalidateFull();
	            		
	                    Intent intent = new Intent( SketchAct.this, SpuitViewActivity.class);
	                    intent.putExtra("ImagePath", captureFile.toString());
			            startActivityForResultAnim(intent,REQUEST_SPUIT_COLOR,Define.ACTIVITY_SHOW_TYPE_FADE);
	                }
	            });
	            BizCom.progressView.execute();
	            
	        	break;}
	        case 2: onDrawRectBtn(); break;
	        case 3: onDrawCircleBtn(); break;
	        case 4: onDrawLineBtn(); break;
        }
    }

	public void menuBottomRectBtnClicked(View v) {
		Define.viewClickedDelay(v);
		int res = Integer.parseInt((String) v.getTag());
		menuBottomRectBtnClicked(res);
	}

	public void menuBottomRectBtnClicked(int res) {
		// Tag 0 draws outlined rectangles and tag 1 filled ones, passed as isFill.
		switch (res) {
		case 0:
			onDrawRectBtn(false);
			break;
		case 1:
			onDrawRectBtn(true);
			break;
		}

	}

	public void menuBottomCircleBtnClicked(View v) {
		Define.viewClickedDelay(v);
		int res = Integer.parseInt((String) v.getTag());
		menuBottomCircleBtnClicked(res);

	}

	public void menuBottomCircleBtnClicked(int res) {
		// Tag 0 draws outlined circles and tag 1 filled ones.
		switch (res) {
		case 0:
			onDrawCircleBtn(false);
			break;
		case 1:
			onDrawCircleBtn(true);
			break;
		}

	}

	void setDataListener() {
		mDrawLayer.setOnDataListener(new DrawingTouchView.OnDataListener() {
			// Called when the drawing view's snapshot timer fires. The snapshot runs in the
			// callback, and the undo/redo button update is posted to the UI thread because it
			// changes views.
			public void onResultstartTakeSnapShopTimer() {
				mDrawLayer.snapshot();
				runOnUiThread(new Runnable() {
					public void run() {

						try {
							setUndoRedoAble();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}

			public void onResultSingleTap() {

				if (isCheckProgressing()) {
					return;
				}


				if (menuTopStubView.getVisibility() == View.GONE) {
					showMainToolbar();
				} else {
					closeMainToolbar();
					closeSubToolbar();
				}
			}

			public void onResultDrawViewTouchBegin() {

				// Records whether this touch was the one that closed the toolbar, so the drawing
				// view can tell that touch apart from a stroke.
				mDrawLayer.isCloseMainMenu = closeMainToolbar();
				closeSubToolbar();

			}

		});

		mainContentView.setOnDataListener(new MainContentLayout.OnDataListener() {
			// Single-tap callbacks turn panning on at touch down and off at touch up, and a move
			// closes the toolbars.
			@Override
			public void onResultSingleTap() {
				if (isCheckProgressing()) {
					return;
				}
				
				mDrawLayer.setViewMove(true);
			}

			@Override
			public void onResultSingleMoveTap() {
				if (isCheckProgressing()) {
					return;
				}
				mDrawLayer.isCloseMainMenu = closeMainToolbar();
				closeSubToolbar();
			}

			@Override
			public void onResultSingleUpTap() {
				if (isCheckProgressing()) {
					return;
				}
				mDrawLayer.setViewMove(false);
			}

			@Override
			public void onResultDoubleTap() {
				if (isCheckProgressing()) {
					return;
				}
				closeMainToolbar();
				closeSubToolbar();

				// A double tap starts zoom mode and cancels any pending hide of the scale
				// indicator.
				mDrawLayer.setViewScale(true);
				stopScaleIndicatorTimer();
			}

			@Override
			public void onResultDoubleMoveTap() {
				if (isCheckProgressing()) {
					return;
				}
				// The indicator shows the percentage truncated to an integer: a scale of 1.5 shows
				// "150%" and 1.255 shows "125%".
				ViewScale_lastScale = mainContentView.getViewScale_lastScale();

				// The indicator is made visible only while ViewScale_tempScale differs from
				// ViewScale_oldScal.
				if (ViewScale_tempScale != ViewScale_oldScal)
					scaleIndicatorLay.setVisibility(View.VISIBLE);
				scaleIndicatorTextView
						.setText((int) ((100) * ViewScale_lastScale) + "%");
			}

			@Override
			public void onResultDoubleUpTap() {
				if (isCheckProgressing()) {
					return;
				}
				ViewScale_tempScale = mainContentView.getViewScale_tempScale();

				// Releasing at exactly 1× also resets the position and move state through
				// setOriginalScale; in every case the indicator hides one second later.
				if (ViewScale_tempScale == 1f) {
					setOriginalScale();
				}
				startScaleIndicatorTimer();

			}

		});

		brushThickSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The thickness slider applies its value only when the drag ends. Pen mode
						// sets the brush size and eraser mode the eraser size; in any shape mode
						// neither changes and only the cursor is refreshed.
						if (isCheckProgressing()) {
							return;
						}
						float value;
						brushSizeCircleView.setVisibility(View.GONE);
						// mode 1: brush, mode 12: eraser
						if (mDrawLayer.mMode == Define.MODE_PEN_MODE) {
							value = mDrawLayer.brushData
									.getProgressToBrushThick(seekBar
											.getProgress());
							mDrawLayer.brushData.setBrushSize(value);
							mDrawLayer.setBrushBm();
						} else if (mDrawLayer.mMode == Define.MODE_ERASER_MODE) {
							value = mDrawLayer.brushData
									.getProgressToEraserThick(seekBar
											.getProgress());
							mDrawLayer.brushData.setEraserSize(value);
							mDrawLayer.setEraserPaint();
						}
						setHoveringCursor();
					}

					@Override
					public void onStartTrackingTouch(SeekBar circle) {
						if (isCheckProgressing()) {
							return;
						}

						brushSizeCircleView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgressChanged(SeekBar circle, int progress,
							boolean fromUser) {
						if (isCheckProgressing()) {
							return;
						}
						// The preview circle uses progress / 6 + 2 with integer division: progress
						// 0 gives 2 and progress 60 gives 12, the same radius formula
						// setHoveringCursor uses.
						if (mDrawLayer.mMode == Define.MODE_PEN_MODE) {
							brushSizeCircleView.setColor(255,
									mDrawLayer.brushData.brR,
									mDrawLayer.brushData.brG,
									mDrawLayer.brushData.brB);
							brushSizeCircleView.setBushSizeView(progress / 6
									+ 2);
							brushSizeCircleView.invalidate();
						}
						setHoveringCursor();
					}
				});

		brushOpacitySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (isCheckProgressing()) {
							return;
						}
						int opacity;
						// On release in pen mode, both the brush opacity and the shape opacity are
						// set; the shape opacity is progress × 2.5, so progress 100 gives 250.
						if (mDrawLayer.mMode == Define.MODE_PEN_MODE) {
							opacity = mDrawLayer.brushData
									.getProgressToBrushOpacity(seekBar
											.getProgress());
							mDrawLayer.brushData.setBrushOpacity(opacity);
							mDrawLayer.brushData
									.setShapeOpacity((int) (seekBar
											.getProgress() * 2.5f));
							mDrawLayer.setBrushPaint();
						} else if (mDrawLayer.mMode == Define.MODE_ERASER_MODE) {
							opacity = mDrawLayer.brushData
									.getProgressToEraserOpacity(seekBar
											.getProgress());
							mDrawLayer.brushData.setEraserOpacity(opacity);
							mDrawLayer.setEraserPaint();
						}

						setHoveringCursor();

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// While dragging, pen mode refreshes the brush paint and the colour
						// preview's alpha (progress × 2.5). Other modes change only the hover
						// cursor.
						if (isCheckProgressing()) {
							return;
						}
						int opacity;
						if (mDrawLayer.mMode == Define.MODE_PEN_MODE) {
							opacity = mDrawLayer.brushData
									.getProgressToBrushOpacity(progress);
							mDrawLayer.setBrushPaint();
							brushColorView.setAlphaPaint((int) (progress * 2.5f));
							brushColorView.invalidate();
						} else if (mDrawLayer.mMode == Define.MODE_ERASER_MODE) {
							opacity = mDrawLayer.brushData.getBrushOpacity();
						} else {
							opacity = mDrawLayer.brushData.getBrushOpacity();
						}
						setHoveringCursor();
					}
				});
	}


	/**
	 * The cursor's alpha is the brush opacity but at least 100, so a faint brush still shows:
	 * opacity 40 gives 100 and 200 gives 200. Its radius follows the thickness slider as progress
	 * / 6 + 2.
	 */
	void setHoveringCursor() {
		int hoveringColor, hoveringSize;
		
		int hoveringAlpha=mDrawLayer.brushData.getBrushOpacity()>100?mDrawLayer.brushData.getBrushOpacity():100;

		hoveringColor = Color.argb(hoveringAlpha,
				mDrawLayer.brushData.brR, mDrawLayer.brushData.brG,
				mDrawLayer.brushData.brB);
		hoveringSize = brushThickSeekBar.getProgress() / 6 + 2;
		hoveringView.setCirleRadius(hoveringSize);
		hoveringView.setHoveringColor(hoveringColor);
		hoveringView.invalidate();
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is nulled and
	 * startScaleIndicatorTimer creates a fresh one. This is also called when the timer's task
	 * fires, on the UI thread it posts to.
	 */
	void stopScaleIndicatorTimer() {
		// Safe to call with no timer pending; the null field then skips the cancel.
		if (scaleIndicatorTimer != null) {
			scaleIndicatorTimer.cancel();
			scaleIndicatorTimer.purge();
			scaleIndicatorTimer = null;
		}
	}

	/**
	 * Cancelling first means a new drag end replaces any pending hide, so the indicator disappears
	 * 1000 ms after the last release.
	 */
	void startScaleIndicatorTimer() {
		stopScaleIndicatorTimer();
		scaleIndicatorTimer = new Timer();
		TimerTask mScaleIndicatorTimerTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread, so the timer field and the view change are left
				// to the UI thread, where the gesture handlers set them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopScaleIndicatorTimer();
						scaleIndicatorLay.setVisibility(View.GONE);
					}
				});
			}
		};
		scaleIndicatorTimer.schedule(mScaleIndicatorTimerTask, 1000);
	}

	
	public boolean isMainToolbar() {
		boolean state;
		// True when the top toolbar is visible.
		if (menuTopStubView.getVisibility() == View.VISIBLE)
			state = true;
		else
			state = false;
		return state;

	}

	void showMainToolbar() {

		// The visibility checks make repeated calls harmless. The floating menu button is hidden
		// while the toolbars are open.
		if (menuTopStubView.getVisibility() == View.GONE) {
			menuTopStubView.setVisibility(View.VISIBLE);
		}
		if (menuBottomStubView.getVisibility() == View.GONE) {
			menuBottomStubView.setVisibility(View.VISIBLE);
		}

		if (showMenuBtn.getVisibility() == View.VISIBLE) {
			showMenuBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns true only if this call closed an open toolbar. The floating menu button is shown
	 * only when BizCom.isHardMenuKey is false; with a hardware menu key that key reopens the
	 * toolbar through onKeyDown.
	 */
	boolean closeMainToolbar() {
		boolean isClose = false;
		if (menuTopStubView.getVisibility() == View.VISIBLE) {
			isClose = true;
			menuTopStubView.setVisibility(View.GONE);
			menuBottomStubView.setVisibility(View.GONE);
		}

		if (!BizCom.isHardMenuKey)
			showMenuBtn.setVisibility(View.VISIBLE);
		else
			showMenuBtn.setVisibility(View.GONE);

		return isClose;

	}

	void showLayerMenuToolbar() {
		// Hides the bottom tool pages.
		toolBottomFlipper.setVisibility(View.GONE);
	}

	void closeSubToolbar() {
		// Hides both shape sub-popups, the rectangle popup and the circle popup.
		drawRectStubView.setVisibility(View.GONE);
		drawCircleStubView.setVisibility(View.GONE);
	}

	void closeFenceView() {
		leftFenceIV.setVisibility(View.GONE);
		rightFenceIV.setVisibility(View.GONE);
		topFenceIV.setVisibility(View.GONE);
		bottomFenceIV.setVisibility(View.GONE);

	}

	void closeAllToolbar() {
		closeMainToolbar();
		closeSubToolbar();
		closeFenceView();

	}

	
	void onDrawRectBtn() {
		// Opens the rectangle style popup above its button. The popup is centred horizontally on
		// the button, and its bottom overlaps the button top by 8 px. For example, a button with
		// centerX 300 and top 1700 and a 200 × 120 popup give X = 200 and Y = 1700 - 120 + 8 =
		// 1588.
		if (isCheckProgressing()) {
			return;
		}
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						mDrawLayer.snapshot();
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						closeSubToolbar();
						setUndoRedoAble();

						drawRectStubView.setVisibility(View.VISIBLE);
						Rect leftRect = Define
								.getGlobalVisibleRect(drawRectBtn);

						// position the popup above the button only once
						if (drawRectStubView.getX() == 0
								&& drawRectStubView.getY() == 0) {

							drawRectStubView.measure(
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED));

							drawRectStubView
									.setX(leftRect.centerX()
											- drawRectStubView
													.getMeasuredWidth() / 2);
							drawRectStubView
									.setY(leftRect.top
											- drawRectStubView
													.getMeasuredHeight() + 8);
						}

					}

				});
		BizCom.progressView.execute();

	}

	void onDrawRectBtn(boolean isFill) {
		// Switches to rectangle drawing. The outline or fill style comes from isFill, and both
		// toolbars close so the whole canvas is free for drawing.
		if (isCheckProgressing()) {
			return;
		}

		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						mDrawLayer.snapshot();

						// mode 6: rectangle shape
						if (mDrawLayer.mMode != Define.MODE_RECT_MODE)
							mDrawLayer.setOldDrawMode();
						mDrawLayer.setDrawMode(Define.MODE_RECT_MODE);

						mDrawLayer.setShapePaint(isFill);
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();
						closeMainToolbar();
						closeSubToolbar();
						setUndoRedoAble();

					}

				});
		BizCom.progressView.execute();

	}

	void onDrawLineBtn() {
		// Switches to line drawing. Lines are always set up with an unfilled shape paint.
		if (isCheckProgressing()) {
			return;
		}
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						mDrawLayer.snapshot();

						// mode 4: line shape
						if (mDrawLayer.mMode != Define.MODE_LINE_MODE)
							mDrawLayer.setOldDrawMode();
						mDrawLayer.setDrawMode(Define.MODE_LINE_MODE);

						mDrawLayer.setShapePaint(false);
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {

						BizCom.prograssdismiss();
						closeMainToolbar();
						closeSubToolbar();
						setUndoRedoAble();

					}

				});
		BizCom.progressView.execute();

	}

	

	void onDrawCircleBtn(boolean isFill) {

		if (isCheckProgressing()) {
			return;
		}

		setOriginalScale();
		invisiblelayer();


		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

			@Override
			public void onResultUpdate(int state) {
				setBrushEraserUpDown(true);
				BizCom.progressView.success();

			}

			@Override
			public void onResultBackground(int state) {
				mDrawLayer.snapshot();

				// mode 5: circle shape
				if (mDrawLayer.mMode != Define.MODE_CIRCLE_MODE)
					mDrawLayer.setOldDrawMode();
				mDrawLayer.setDrawMode(Define.MODE_CIRCLE_MODE);

				mDrawLayer.setShapePaint(isFill);


				BizCom.progressView.success();

			}

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				closeMainToolbar();
				closeSubToolbar();
				setUndoRedoAble();

			}

		});
		BizCom.progressView.execute();

	}

	
	void onDrawCircleBtn() {
		// Opens the circle style popup with the same one-time placement rule as the rectangle
		// popup.
		if (isCheckProgressing()) {
			return;
		}
		setOriginalScale();
		invisiblelayer();
		

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						mDrawLayer.snapshot();
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						closeSubToolbar();
						setUndoRedoAble();

						drawCircleStubView.setVisibility(View.VISIBLE);
						Rect leftRect = Define
								.getGlobalVisibleRect(drawCircleBtn);

						// position the popup above the button only once
						if (drawCircleStubView.getX() == 0
								&& drawCircleStubView.getY() == 0) {

							drawCircleStubView.measure(
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED));

							drawCircleStubView
									.setX(leftRect.centerX()
											- drawCircleStubView
													.getMeasuredWidth() / 2);
							drawCircleStubView
									.setY(leftRect.top
											- drawCircleStubView
													.getMeasuredHeight() + 8);
						}

					}

				});
		BizCom.progressView.execute();

	}
	
	//----------------------------------------------------------------------------------------
	// gestureSetting
	//----------------------------------------------------------------------------------------
		
	void gestureFunctions(int function){		
		// Maps a stored gesture number to an action. It needs window focus and no running task,
		// and numbers with no case, including 0, do nothing.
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
		// Cases 5 and 6 import an image, from the system picker or from the in-app gallery
		// respectively. They run only when the current layer's alive flag is set; otherwise the
		// user is offered the layer screen.
		case 5:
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
					if(BizCom.layerItemList.getAliveItem() == true){
						forSetSkin = false;
						Uri uri = Uri.parse("content://media/external/images/media");
						Intent MediaIntent = new Intent(Intent.ACTION_VIEW, uri);
						MediaIntent.setAction(Intent.ACTION_GET_CONTENT); 
						MediaIntent.setType("image/*" );
						startActivityForResultAnim(MediaIntent, REQUEST_PICTURE_ALBUM);
					}
					else {
						MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT), new String[]{Define.getLangString(R.string.COMMON_LAYER_EDIT), Define.getLangString(R.string.COMMON_OK)}, new int[]{ Color.BLUE, Color.BLUE}, ACTION_LAYER_DON_EDIT_TAG);	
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
						MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT), new String[]{Define.getLangString(R.string.COMMON_LAYER_EDIT), Define.getLangString(R.string.COMMON_OK)}, new int[]{ Color.BLUE, Color.BLUE}, ACTION_LAYER_DON_EDIT_TAG);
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
	
	void setBottomFlipper(MotionEvent ev){
	    // Called only from the touch listeners' ACTION_UP branch once the swipe distance passes
	    // the threshold. A leftward swipe shows the next page and a rightward one the previous
	    // page; equal positions do nothing.
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        break;
	    case MotionEvent.ACTION_UP:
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
						// isFlipping is driven by this animation's start and end callbacks, so
						// isCheckProgressing blocks other actions while the page slides in.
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
						// Only a rightward flip restores the saved draw mode; a leftward flip
						// keeps the current mode.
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
	void setPenTipCDT(){
		// Creates a one-second countdown with 100 ms ticks whose callbacks are empty; this method
		// does not start it.
		PenTipCDT = new CountDownTimer(1000, 100) {
			public void onTick(long millisUntilFinished) {			
			}

			public void onFinish() {
			}
		};	
	}

	// 펜캘리브레이션
	void setCalibration(boolean isPrograss){
		// Opens calibration only when the pen controller is in pen mode; otherwise a toast asks
		// for the pen to be connected.
		if(BizCom.penController.isPenMode()){
			lazyShowCalibration(isPrograss);
		}else{
			Toast.makeText(this, getString(R.string.calibrationConnect), Toast.LENGTH_SHORT).show();
		}
	}
	
	void lazyShowCalibration(final boolean isPrograss){	   	
		// The device side and progress flag go to the calibration screen, whose result comes back
		// as REQUEST_USB_COORDINATE.
		Intent intent = new Intent(SketchAct.this, Calib2PointActivity.class);
		intent.putExtra("left", BizCom.isDeviceLeft);
		intent.putExtra("isPrograss", isPrograss);
		startActivityForResultAnim(intent, REQUEST_USB_COORDINATE, Define.ACTIVITY_SHOW_TYPE_FADE);
	}

	//----------------------------------------------------------------------------------------
	// OPTION
	//----------------------------------------------------------------------------------------
	
    
    void loadOptions(){
    	// Keeps the full InfoData for direct reads and copies six flags into fields.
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
		// Every key falls back to the default given here when absent.
		// loadOptions copies only six of these fields.
		SharedPreferences infoPref = getSharedPreferences("PNFDeviceData", Context.MODE_PRIVATE);
		
		// These keys come from "PNFDeviceData", a different file from the "options" file opened in
		// activityInitData.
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
	
	void penIdleTimerStop(){
		// Unlike stopPenAliveTimer, this leaves isCheckSleepView as it is.
		penAliveDelay = 5*60*1000;		
		if(penAliveTimer != null) {
			penAliveTimer.cancel();
			penAliveTimer.purge();
			penAliveTimer = null;
		}
	}

	void stopPenAliveTimer(){
		// A cancelled Timer cannot be scheduled again, so the field is cleared and onPenEnvEvent
		// creates a new one when checking is next armed.
		isCheckSleepView = false;
		if(penAliveTimer != null) {
			penAliveTimer.cancel();
			penAliveTimer.purge();
			penAliveTimer = null;
		}
	}
	private void setReceiveBtnImage(boolean isTopc){
	    
		// True selects the e08_re_topc image, which goes with a shown sleep popup; false selects
		// e08_re_topc_pen.
		if (isTopc) {
		    receiverBtn.setBackgroundResource(R.drawable.e08_re_topc);
		} else {
		    receiverBtn.setBackgroundResource(R.drawable.e08_re_topc_pen);
	    }
	}
	protected void onPenEnvEvent(int what, int result, int action, Object obj) {
		// With hovering enabled in the stored options, any environment event closes the hover
		// cursor, even when obj is null and the event is otherwise ignored.
		if(infoData.hoveringMode == true){
			if(hoveringView.getVisibility() == View.VISIBLE) hoveringHandler.sendEmptyMessage(HOVERVIEW_CLOSE);
		}
		
		if (obj == null) return;
		
		switch (what) {
			case 48:
			{
				// Event 48 carries the pen's alive value. A positive value hides the sleep popup
				// and restores the pen image on the receiver button.
				curPenAliveSec = ((PenDataClass)obj).Pen_Alive;
				
				if(BizCom.NoHaveFileArr == null) BizCom.setDiArray();
				
				if (curPenAliveSec > 0){
					if(penSleepView.getVisibility() == View.VISIBLE) penSleepView.setVisibility(View.GONE);
					setReceiveBtnImage(false);

				}
				
				// A timer starts only when checking is armed and none is running. Its deadline is
				// now + 600; for GetCurrentSec() = 1000 that is 1600. It first fires after 1000 ms
				// and then every 1000 ms on the Timer thread, which is why onTimerForPenAlive
				// reaches the UI only through penPopupHandler.
				if(isCheckSleepView) {
					if (penAliveTimer == null){
						penAliveTimer = new Timer();
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								onTimerForPenAlive();
							}
						};
                        penAliveTimer.schedule(timerTask, 1000, 1000);
						savePenSleepRemainingTime = penSleepDelay + (int)BaseCom.GetCurrentSec();
						savePenAliveSec = penSleepDelay;
						curPenAliveSec = penSleepDelay;
					}
				}
			}
			break;
		}
	}
	
	protected void onTimerForPenAlive(){
		int curSec = (int)BaseCom.GetCurrentSec();

		// Model 2 needs MCU1, MCU2 and HW version all at least 2; model 3 needs all at least 1;
		// any other model code gives false.
		boolean isHWLatest = BizCom.penController.getModelCode() == 2 ?
				(BizCom.penController.getMCU1() >=2 && BizCom.penController.getMCU2() >= 2 && BizCom.penController.getHWVersion() >= 2) :
				BizCom.penController.getModelCode() == 3 ? (BizCom.penController.getMCU1() >=1 && BizCom.penController.getMCU2() >= 1 && BizCom.penController.getHWVersion() >= 1) : false;
		
		if (isHWLatest){
			// On these models a positive alive value resets the miss count and moves the deadline
			// when the value changes. For example, alive 300 at curSec 2000, after a saved 600,
			// gives savePenAliveSec 300 and deadline 2300. A value of 0 or less counts as a miss
			// at once.
			if (curPenAliveSec>0){
				penCheckAliveCnt = 0;
				if(curPenAliveSec != 0 && savePenAliveSec != curPenAliveSec){
					savePenAliveSec = curPenAliveSec;
					savePenSleepRemainingTime = savePenAliveSec + curSec;
				}
			} else {
				penPopupHandler.sendEmptyMessage(SLEEPVIEW_SHOWPOPUP);
				return;
			}
		}
		// For every model a passed deadline counts as a miss: with a deadline of 1600, curSec 1601
		// gives -1 < 0. A tick before the deadline resets the count.
		if ((savePenSleepRemainingTime - curSec) < 0) {
			penPopupHandler.sendEmptyMessage(SLEEPVIEW_SHOWPOPUP);
		}else{
			penCheckAliveCnt = 0;
		}
	}

	//----------------------------------------------------------------------------------------
	// Message
	//----------------------------------------------------------------------------------------
	protected void onMessageEvent(int what, int result, int action, Object obj) {
		// The switch handles the app messages, then the gesture checks below run for every
		// message. Any message other than 102, 103, 105 and 106, including 12, 15 and 999, ends by
		// hiding the gesture overlay; 105 leaves the overlay as it is.
		Log.e("0109", "Sketch onMessageEvent what==>" + what);
		
		switch (what) {
		// Message 12 hides the edge markers and the receiver button, dismisses any pending import
		// dialog and closes the sleep popup, which also stops the alive timer.
		case 12:
			FenceIVGone();
			receiverBtn.setVisibility(View.GONE);
			setReceiveBtnImage(false);
			if(tempBox != null) {
				tempBox.dismiss();
				tempBox = null;
			}
			penPopupHandler.sendEmptyMessage(SLEEPVIEW_CLOSEPOPUP);
			break;
		// Message 15 shows the receiver button and arms sleep checking, then opens calibration
		// when the pen-connect option is set.
		case 15:
			receiverBtn.setVisibility(View.VISIBLE);
			setReceiveBtnImage(false);
			penPopupHandler.sendEmptyMessage(SLEEPVIEW_STARTPOPUP);
			if(alwayasPenConnectShowCalibration) onCalibration(false);
			break;
		case 999:
			// Any running progress is dismissed first, so this save task replaces it.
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
					// Mode 4 tells the caller how this screen ended.
					finishActivityAnim(Activity.RESULT_OK, intent);
				}
				
				@Override
				public void onResultBackground(int Index) {
					// The returned name must contain "sketch_layer_", and the text after it is the
					// preference key: a name ending in "sketch_layer_7" gives key "7". Without the
					// marker, split returns one element and index 1 throws.
					saveNoteName = BizCom.saveAllData(currNoteName);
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
			// The gesture number is read fresh from the preferences on each event, so a changed
			// setting takes effect without reloading the fields.
			gestureFunctions(gesturePref.getInt("clockwise", 10));
			return;
		}
		if(what == 103) {
			gestureFunctions(gesturePref.getInt("counterClockwise", 11));
			return;
		}
		if(what == 105) return;
		if(what == 106) {
			gestureFunctions(gesturePref.getInt("doubleClick", 12));
			return;
		}
		gestureOverlayView.setVisibility(View.GONE);
	}

	/*
	 * Hovering
	 */

	protected void onPenEvent(int penStatus, int rawX, int rawY, Object data) {
		// Every pen sample re-arms sleep checking and hides the popup, so the sleep timer only
		// counts time with no samples arriving.
		penPopupHandler.sendEmptyMessage(SLEEPVIEW_STARTPOPUP);

		if (receiverBtn.getVisibility() == View.GONE)
			receiverBtn.setVisibility(View.VISIBLE);

		if (mDrawLayer == null)
			return;
		// In edit mode samples are not drawn; only the edge markers are cleared.
		if (mDrawLayer.mMode == Define.MODE_EDIT_MODE) {
			FenceIVGone();
			return;
		}
		// Raw pen coordinates are mapped to screen pixels with the current calibration before they
		// are used.
		PointF retPt = BizCom.penController.GetCoordinatePostionXY(rawX, rawY, true);

		int pressure = ((PenDataClass) data).Pen_Pressure;
		if (pressure <= 10) {
			temperatureCnt++;
			if (temperatureCnt >= 1000) {
				temperatureCnt = 0;
				Toast.makeText(this, Define.getLangString(R.string.PEN_TEMP_ERROR_MSG), Toast.LENGTH_SHORT).show();
			}
		} else
			temperatureCnt = 0;

		MotionEvent me;
		// 1: down, 2: move, 3: up, 4: hover, 5: hover down, 6: hover move
		switch (penStatus) {
			case 1:
				mDrawLayer.touchStart(retPt.x, retPt.y, pressure);

				if(infoData.hoveringMode && hoveringView.getVisibility() == View.VISIBLE)
					hoveringHandler.sendEmptyMessage(HOVERVIEW_CLOSE);

				gestureOverlayView.setVisibility(View.GONE);
				// keepScreenOn keeps the display awake while pen strokes continue.
				keepScreenOn();

				break;
			case 2:
				mDrawLayer.touchMove(retPt.x, retPt.y, pressure);

				// The bounds are inclusive on both ends. A point outside them shows one marker per
				// side crossed, so x = -5 with y = -3 shows both the left and top markers.
				if (retPt.x >= 0 && retPt.x <= BizCom.iDisGetWidth &&
						retPt.y >= 0 && retPt.y <= BizCom.iDisGetHeight) {
					FenceIVGone();
				} else {
					if (retPt.x < 0) leftFenceIV.setVisibility(View.VISIBLE);
					if (retPt.x > BizCom.iDisGetWidth) rightFenceIV.setVisibility(View.VISIBLE);
					if (retPt.y < 0) topFenceIV.setVisibility(View.VISIBLE);
					if (retPt.y > BizCom.iDisGetHeight) bottomFenceIV.setVisibility(View.VISIBLE);
				}

				break;

			case 3:
				mDrawLayer.touchUp(retPt.x, retPt.y, pressure);
				FenceIVGone();
				break;

			case 4:
				if (hoveringMode) {

					if (hoveringView.getVisibility() == View.GONE || hoveringView.getVisibility() == View.INVISIBLE) {
						setHoveringCursor();
						hoveringView.setVisibility(View.VISIBLE);
					}

					// With the hovering-mode field set, any gesture in progress is ended with an
					// UP at the pen point. The overlay is then hidden, so the anchored UP below
					// does not also run.
					if(gestureOverlayView.getVisibility() == View.VISIBLE){
						me = MotionEvent.obtain(0,0,MotionEvent.ACTION_UP, retPt.x, retPt.y, 0);
						gestureOverlayView.dispatchTouchEvent(me);
						gestureOverlayView.setVisibility(View.GONE);
					}
					hoveringView.setX(retPt.x - hoveringView.getWidth()/2);
					hoveringView.setY(retPt.y - hoveringView.getHeight()/2);
				}

				if(gestureOverlayView.getVisibility() == View.VISIBLE){
					// Otherwise the UP is sent at the anchor plus the hover offset, the same frame
					// used by hover-down and hover-move.
					float moveX = retPt.x - HoverDownPt.x,
							moveY = retPt.y - HoverDownPt.y;
					me = MotionEvent.obtain(0,0,MotionEvent.ACTION_UP, BizCom.iDisGetWidth/2 + moveX, BizCom.iDisGetHeight/3 + moveY, 0);
					gestureOverlayView.dispatchTouchEvent(me);
					gestureOverlayView.setVisibility(View.GONE);
				}

				if(infoData.hoveringMode){
					setHoveringCursor();
					hoveringView.setX(retPt.x - hoveringView.getWidth()/2);
					hoveringView.setY(retPt.y - hoveringView.getHeight()/2);
				}
				break;
			case 5:
				if(infoData.hoveringMode && hoveringView.getVisibility() == View.GONE)
					hoveringHandler.sendEmptyMessage(HOVERVIEW_SHOW);

				gestureOverlayView.setVisibility(View.VISIBLE);
				HoverDownPt = new PointF(retPt.x, retPt.y);
				// Gestures are drawn on the overlay around a fixed anchor at (width / 2, height /
				// 3). For a 1080 × 1920 display that is (540, 640), whatever the pen's actual
				// position.
				me = MotionEvent.obtain(0,0,MotionEvent.ACTION_DOWN, BizCom.iDisGetWidth/2, BizCom.iDisGetHeight/3, 0);
				gestureOverlayView.dispatchTouchEvent(me);

				break;
			case 6:

				// Hover-move replays the pen's motion relative to the hover-down point around the
				// anchor. A pen moving from (100, 100) to (130, 90) with anchor (540, 640) sends a
				// move at (570, 630).
				float moveX = retPt.x - HoverDownPt.x,
						moveY = retPt.y - HoverDownPt.y;
				me = MotionEvent.obtain(0,0,MotionEvent.ACTION_MOVE, BizCom.iDisGetWidth/2 + moveX, BizCom.iDisGetHeight/3 + moveY, 0);
				gestureOverlayView.dispatchTouchEvent(me);

				break;
		}
	}

	void FenceIVGone () {
		// Same effect as closeFenceView.
		leftFenceIV.setVisibility(View.GONE);
		rightFenceIV.setVisibility(View.GONE);
		topFenceIV.setVisibility(View.GONE);
		bottomFenceIV.setVisibility(View.GONE);
	}

	private void keepScreenOn(){
		// Keeps the screen awake for 10000 ms after pen activity. When the time is up the flag is
		// cleared and set again if a stroke is still in progress (m_dragStart). The flag check
		// means repeated samples do not post extra runnables.
		if(!mMainFrameLayout.getKeepScreenOn()){
			mMainFrameLayout.setKeepScreenOn(true);
			new Handler().postDelayed( new Runnable() {
				public void run() {
					if ( isDestroy ) return;
					mMainFrameLayout.setKeepScreenOn(false);
					if (mDrawLayer.m_dragStart)
						keepScreenOn();
				}
			}, 10000 );
		}
	}

	public void showHideMenuClicked(View v) {
		Define.viewClickedDelay(v);

		// Opens the toolbars only when they are closed, and first resets the zoom so the tools act
		// on an unscaled view.
		if (menuTopStubView.getVisibility() == View.GONE) {
			setOriginalScale();
			invisiblelayer();
			showMainToolbar();
		}
	}

	public void penSleepBtnClicked(View v) {
		Define.viewClickedDelay(v);
		penSleepBtnClicked(Integer.parseInt(v.getTag().toString()));
	}

	public void penSleepBtnClicked(int mode) {
		// Tag 1 closes the sleep popup and stops the alive timer; other tags do nothing.
		switch (mode) {
			case 1:
				penPopupHandler.sendEmptyMessage(SLEEPVIEW_CLOSEPOPUP);
				break;
		}

	}

	void onPhoto() {
		if (isCheckProgressing())
			return;

		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();

				closeSubToolbar();
				setUndoRedoAble();

				// The photo source sheet opens only when the current layer is alive; otherwise the
				// layer screen is offered.
				if (BizCom.layerItemList.getAliveItem()) {
					MessageBox(null, Define.getLangString(R.string.SUBMENU_PHOTO),
							new String[]{Define.getLangString(R.string.SUBMENU_PHOTO_TAKE_PHOTO),
									Define.getLangString(R.string.SUBMENU_PHOTO_SELECT_PHOTO),
									Define.getLangString(R.string.SUBMENU_PHOTO_SELECT_GALLERY),
									Define.getLangString(R.string.COMMON_CANCEL)},
							new int[]{Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, ACTION_SHEET_CAMERA_TAG);
				} else {
					MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT),
							new String[]{Define.getLangString(R.string.COMMON_LAYER_EDIT),
									Define.getLangString(R.string.COMMON_OK)},
							new int[]{Color.BLUE, Color.BLUE},
							ACTION_LAYER_DON_EDIT_TAG);
				}
			}

			@Override
			public void onResultBackground(int num) {
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				BizCom.progressView.success();
			}

			@Override
			public void onResultUpdate(int num) {
				setBrushEraserUpDown(true);
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
	}

	void initZoomScale() {
		// Resets only mainContentView's own zoom and position. The ViewScale_ fields here are left
		// as they are, unlike setOriginalScale, which resets both.
		mainContentView.ViewScale_lastScale = 1.0f;
		mainContentView.setX(0);
		mainContentView.setY(0);
		mainContentView.setScaleX(mainContentView.ViewScale_lastScale);
		mainContentView.setScaleY(mainContentView.ViewScale_lastScale);
	}

	void makeTemporaryPenData(final boolean isMakedata) {
		// Draws imported pen pages one at a time. The current call draws page 0; its post step
		// removes that page and calls this method again with true. With no pages left, the import
		// state is cleared and the controller's DI state is set to 18.
		if (BizCom.penDataArray == null || BizCom.penDataArray.size() == 0) {

			BizCom.penDataArray = null;
			Define.isImportPause = false;
			BizCom.NoHaveFileArr = null;
			BizCom.penController.setDIState(18);

		} else {
			final ArrayList penPage = BizCom.penDataArray.get(0); // page 순서대로 가져옴

			// Decided before the page is removed: true when this call draws the final page, and
			// then the saved brush is restored after the recursive call has cleaned up.
			final boolean isLast = BizCom.penDataArray.size() == 1;

			// later pages come back here with the import brush set, so only the first keeps the user's
			if (!isMakedata) {
				// Only the first call, made from the import dialog with false, saves the user's
				// brush; later calls come back with the import brush already set.
				oldbrushSize = mDrawLayer.brushData.getBrushSize();
				oldopacity = mDrawLayer.brushData.getBrushOpacity();
				oldPenMode = mDrawLayer.mMode;

				oldr = mDrawLayer.brushData.brR;
				oldg = mDrawLayer.brushData.brG;
				oldb = mDrawLayer.brushData.brB;
				oldidx = mDrawLayer.brushData.brushIndex;
				oldstr = mDrawLayer.brushData.brushImg;
			}

			// draw the imported strokes with a thin, opaque black default brush
			mDrawLayer.brushData.brushIndex = 0;
			mDrawLayer.brushData.brushImg = String.format("b_%02d.png", 1);
			mDrawLayer.brushData.setBrushSize(0.05f);
			mDrawLayer.brushData.setBrushOpacity(255);
			mDrawLayer.setBrushType();
			mDrawLayer.setBrushBm();

			setBrushImage(mDrawLayer.brushData.brushIndex);
			setBrushColor(0, 0, 0);
			mDrawLayer.setBrushPaint();
			mDrawLayer.setDrawMode(Define.MODE_PEN_MODE);
			setBrushEraserUpDown(true);

			if (isMakedata) {

				// Each later page first saves the current note (step 0), starts a new unnamed note
				// and redraws the cleared canvases. Step 3 replays the strokes and step 4 takes
				// the temporary snapshot. The first page (the else branch) is drawn onto the note
				// that is already open.
				BizCom.progressView = new LoadingProgressView(this, 5);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
					String saveNoteName = null;

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						BizCom.penDataArray.remove(0);
						makeTemporaryPenData(true);

						if (isLast) {
							mDrawLayer.brushData.brushIndex = oldidx;
							mDrawLayer.brushData.brushImg = oldstr;
							setBrushImage(mDrawLayer.brushData.brushIndex);
							mDrawLayer.setBrushType();
							mDrawLayer.setBrushBm();

							mDrawLayer.setDrawMode(oldPenMode);
							setBrushColor(oldr, oldg, oldb);

							mDrawLayer.brushData.setBrushSize(oldbrushSize);
							mDrawLayer.brushData.setBrushOpacity(oldopacity);
							mDrawLayer.setBrushPaint();

							setUndoRedoAble();
						}
					}

					@Override
					public void onResultBackground(int num) {

						if (num == 0) {
							mDrawLayer.Tempsnapshot();
							saveNoteName = BizCom.saveAllData(currNoteName);
							// the note key is the part after "sketch_layer_"
							syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
							syncEdit.commit();
							modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
							modifyedEdit.commit();
							currNoteName = "none";
							BizCom.layerItemList.initData();
							mDrawLayer.eraserAll();
							mDrawBgLayer.eraserAll();
							mDrawFrontLayer.eraserAll();
							ReFreshAllLayer();
						}
						else if (num == 3) {
							boolean isStart = false;
							PenDataClass pen;
							// Status 1 starts a stroke, or ends an open one without starting
							// another at that point. Status 2 starts a stroke if none is open and
							// then continues it. Status 3 ends an open stroke. For example,
							// statuses 2, 2, 3 give down, move, move and up; statuses 1, 2 give
							// down, move and a closing up at the last point.
							for (int i = 0; i < penPage.size(); i++) {
								pen = (PenDataClass) penPage.get(i);

								PointF retPt = BizCom.penController.GetCoordinatePostionXY(pen.Pen_RawX,
										pen.Pen_RawY, true);
								int pressure = pen.Pen_Pressure;

								switch (pen.PenStatus) {

									case 1:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											continue;
										}
										mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
										isStart = true;
										break;
									case 2:
										if (!isStart) {
											mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
											isStart = true;
										}
										mDrawLayer.TempbrushTouchMove(retPt.x, retPt.y, pressure);
										break;

									case 3:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											continue;
										}
										break;
								}
								// close a stroke left open at the last point
								if (i + 1 >= penPage.size()) {
									if (isStart)
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
								}
							}

							BizCom.progressView.success();
							return;
						}
						else if (num == 4) {
							mDrawLayer.Tempsnapshot();
						}

						BizCom.progressView.success();

					}

					@Override
					public void onResultUpdate(int num) {

						if ( num == 0 ) {
							mDrawLayer.invalidateFull();
							mDrawBgLayer.invalidateFull();
							mDrawFrontLayer.invalidateFull();
						}
						else if ( num == 2 ) {
							setUndoRedoAble();
						}
						else if ( num == 3 ) {
							mDrawLayer.invalidateFull();
						}

						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();

			} else {
				BizCom.progressView = new LoadingProgressView(this, 2);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						BizCom.penDataArray.remove(0);
						makeTemporaryPenData(true);

						if (isLast) {
							mDrawLayer.brushData.brushIndex = oldidx;
							mDrawLayer.brushData.brushImg = oldstr;
							setBrushImage(mDrawLayer.brushData.brushIndex);
							mDrawLayer.setBrushType();
							mDrawLayer.setBrushBm();

							mDrawLayer.setDrawMode(oldPenMode);
							setBrushColor(oldr, oldg, oldb);

							mDrawLayer.brushData.setBrushSize(oldbrushSize);
							mDrawLayer.brushData.setBrushOpacity(oldopacity);
							mDrawLayer.setBrushPaint();

							setUndoRedoAble();
						}
					}

					@Override
					public void onResultBackground(int num) {

						// The same stroke replay as the later-page path, drawn in step 0. Step 1
						// takes the temporary snapshot only when this is the final page.
						boolean isStart = false;
						PenDataClass pen;

						if ( num == 0 ){
							for (int i = 0; i < penPage.size(); i++) {
								pen = (PenDataClass) penPage.get(i);

								PointF retPt = BizCom.penController.GetCoordinatePostionXY(pen.Pen_RawX, pen.Pen_RawY, true);
								int pressure = pen.Pen_Pressure;

								switch (pen.PenStatus) {

									case 1:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											continue;
										}
										mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
										isStart = true;
										break;
									case 2:
										if (!isStart) {
											mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
											isStart = true;
										}
										mDrawLayer.TempbrushTouchMove(retPt.x, retPt.y, pressure);
										break;

									case 3:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											continue;
										}
										break;
								}
								// close a stroke left open at the last point
								if (i + 1 >= penPage.size()) {
									if (isStart)
										mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);

								}
							}
						}

						else if(num == 1 && isLast){
							mDrawLayer.Tempsnapshot();
						}

						BizCom.progressView.success();
					}

					@Override
					public void onResultUpdate(int num) {
						if ( num == 0 )
							mDrawLayer.invalidateFull();

						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();
			}
		}
	}

	/**
	 * Composites every layer in index order, so a higher index lands on top, and the alive flag is
	 * not checked. There is no background fill, so untouched pixels stay fully transparent; the
	 * spuit result turns such a pick into white.
	 */
	File makeCaptureSpuitPng() {
		File file = null;
		String strPath = Define.getSketchPathDir();
		File EquilSketchFolder = new File(strPath);
		File captureFolder = new File(EquilSketchFolder, "capture");
		if (!captureFolder.exists())
			captureFolder.mkdir();
		// A fixed name, so each capture overwrites the last.
		file = new File(captureFolder, "EquilSketch.png");

		Bitmap savedImg = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(savedImg);
		for (int i = 0; i < BizCom.layerItemList.getLayerCnt(); i++) {
			if (BizCom.layerItemList.getAlphaItem(i) < 255) {
				Paint paint = new Paint();
				paint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, paint);
			} else {
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
			}
		}
		BizCom.createCaptureImage_Png(savedImg, file);
		return file;
	}

	File makeCapturePng() {
		File file = null;

		String strPath = Define.getSketchPathDir();
		File EquilSketchFolder = new File(strPath);
		File captureFolder = new File(EquilSketchFolder, "capture");
		if (!captureFolder.exists())
			captureFolder.mkdir();
		file = new File(captureFolder, "EquilSketch.png");

		Bitmap savedImg = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(savedImg);
		// The white fill gives exported images an opaque background.
		canvas.drawColor(Color.WHITE);
		// Draws from the last index down to 0, so layer 0 ends up on top. This is the reverse of
		// makeCaptureSpuitPng and makePSDCapture. Hidden layers are left out, as on the canvas.
		for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
			if (!BizCom.layerItemList.getAliveItem(i)) {
				continue;
			}
			if (BizCom.layerItemList.getAlphaItem(i) < 255) {
				Paint paint = new Paint();
				paint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, paint);
			} else {
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
			}
		}
		BizCom.createCaptureImage_Png(savedImg, file);
		return file;
	}

	ArrayList<File> makePSDCapture() {
		File file = null;

		String strPath = Define.getSketchPathDir();
		File EquilSketchFolder = new File(strPath);
		File captureFolder = new File(EquilSketchFolder, "capture");

		// The capture folder is deleted and recreated, so no layer file from an earlier export
		// with more layers is left behind.
		if (captureFolder.exists())
			BizCom.DeleteDir(captureFolder.toString());

		captureFolder.mkdir();

		ArrayList<File> pathList = new ArrayList<File>();
		for (int i = 0; i < BizCom.layerItemList.getLayerCnt(); i++) {
			// One file per layer, named "layer_" plus its index, in index order, which is the
			// order LayerLoader receives them in.
			file = new File(captureFolder, "layer_" + i + ".png");
			Bitmap savedImg = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(savedImg);
			// The raw layer: LayerLoader gives the PSD layer its alpha as a separate value.
			canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
			BizCom.createCaptureImage_Png(savedImg, file);
			pathList.add(file);
		}
		return pathList;
	}

	// 앨범에 저장하기
	void sendCameraRoll() {
		// Writes the composite PNG, then copies it into DCIM/Camera under a name built from
		// BaseCom.GetCurrentSec(). isSuccess becomes true only after the whole copy finishes, so
		// any exception ends in the failure toast.
		if (isCheckProgressing())
			return;
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			boolean isSuccess = false;

			@Override
			public void onResultBackground(int result) {
				captureFile = makeCapturePng();
				File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File cameraDir = new File(dcimDir.getPath(), "Camera");
				if (!cameraDir.exists()) {
					cameraDir.mkdirs();
				}
				File savedFile = new File(cameraDir.getPath(), "EquilSketch_" + BaseCom.GetCurrentSec() + ".png");

				try (InputStream in = new FileInputStream(captureFile);
						OutputStream out = new FileOutputStream(savedFile)) {
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					isSuccess = true;
				} catch (FileNotFoundException e) {
					Log.e("error", "sendCameraRoll Exception : " + e);
				} catch (IOException e) {
					Log.e("error", "sendCameraRoll Exception : " + e);
				} catch (Exception e) {
					Log.e("error", "sendCameraRoll Exception : " + e);
				}
				BizCom.progressView.success();
			}

			@Override
			public void onResultUpdate(int result) {
				BizCom.progressView.success();
			}

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				if (isSuccess)
					Toast.makeText(getApplicationContext(), R.string.SuccessfullySavePhoto, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), R.string.FailedToSavePhoto, Toast.LENGTH_SHORT).show();

			}

		});
		BizCom.progressView.execute();

	}

	// 이메일로 보내기
	void sendEmail() {
		// A package matching "gmail" receives the image directly. Otherwise a package matching
		// "mail" is set, and the intent goes through a chooser.
		if (isCheckProgressing())
			return;
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;

			@Override
			public void onResultBackground(int result) {
				captureFile = makeCapturePng();
				BizCom.progressView.success();
			}

			@Override
			public void onResultUpdate(int result) {
				BizCom.progressView.success();
			}

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Define.getProvierUrl(getApplication(), captureFile));
				String packageName = Define.getSharePackageName(getApplicationContext(), "gmail");
				if (Define.IsEmpty(packageName)) {
					packageName = Define.getSharePackageName(getApplicationContext(), "mail");
					shareIntent.setPackage(packageName);
					startActivityForResultAnim(Intent.createChooser(shareIntent, "Equil Sketch send : "), REQUEST_SEND_MAIL);
				} else {
					shareIntent.setPackage(packageName);
					startActivityForResultAnim(shareIntent, REQUEST_SEND_MAIL);
				}

			}

		});
		BizCom.progressView.execute();
	}

	void MessageBox(String title, String message, String[] items, int[] resID, int type) {
		// Refused while a task runs, so no dialog opens over a running progress view. The tag
		// decides which click handler is attached.
		if (isCheckProgressing())
			return;

		if (type == ALERTVIEW_TEMPFILE) {
			tempBox = Define.MessagePopupBox(SketchAct.this, title, items, resID, 0);
			tempBox.setButtonOrientation(LinearLayout.HORIZONTAL);
			tempBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

				@Override
				public void onClick(CustomMessageBox p, int pos) {
					// Button 0 drops the pending pen pages. Button 1 resets the zoom and starts
					// drawing them with makeTemporaryPenData(false).
					switch (pos) {
					case 0:
						BizCom.penDataArray = null;
						Define.isImportPause = false;
						break;
					case 1:
						initZoomScale();
						makeTemporaryPenData(false);
						break;
					}
					p.dismiss();
				}
			});
			tempBox.show();
		} else {
			CustomMessageBox p = new CustomMessageBox(SketchAct.this, items, resID, 0);
			p.setText(message);
			// These dialogs cannot be dismissed with back; one of their buttons has to be pressed.
			p.setCancelable(false);

			if (type == ACTION_SHEET_CAMERA_TAG) {// 이미지 가져오기
				p.setButtonOrientation(LinearLayout.VERTICAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						// Button 0 starts the camera writing to a fresh path kept in
						// cameraImagePath, button 1 the system image picker and button 2 the
						// in-app gallery. The last button only dismisses the dialog.
						switch (pos) {
						case 0:// 카메라
							closeMainToolbar();
							closeSubToolbar();
							showMenuBtn.setVisibility(View.GONE);
							forSetSkin = false;
							cameraImagePath = Define.createCameraUrlPath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);						
					        intent.putExtra(MediaStore.EXTRA_OUTPUT, Define.getProvierUrl(getApplication(), new File(cameraImagePath)));
					        intent.putExtra("return-data", true);
							startActivityForResultAnim(intent, REQUEST_PICTURE_CAMERA);
							break;
						case 1:// 앨범
							closeMainToolbar();
							closeSubToolbar();
							showMenuBtn.setVisibility(View.GONE);
							forSetSkin = false;
							Uri uri = Uri.parse("content://media/external/images/media");
							Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
							intent2.setAction(Intent.ACTION_GET_CONTENT);
							intent2.setType("image/*");
							startActivityForResultAnim(intent2, REQUEST_PICTURE_ALBUM);
							break;
						case 2:
							onGetGalleryImgBtn();
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == ACTION_SHEET_EXPORT_TAG) {// 보내기
				p.setButtonOrientation(LinearLayout.VERTICAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						// Positions follow the labels built in onSendBtn; position 6 is the cancel
						// label and only dismisses.
						switch (pos) {
						case 0:
							sendCameraRoll();
							break;
						case 1:
							sendEmail();
							break;
						case 2:
							sendFacebook();
							break;
						case 3:
							sendTwitter();
							break;
						case 4:
							sendOtherApp();
							break;
						case 5:
							sendPSD();
							break;
						default:
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 3) {
				p.setButtonOrientation(LinearLayout.HORIZONTAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						// Sets a calibration that maps four fixed raw corners to the display
						// corners in order: top-left, top-right, bottom-right, bottom-left.
						case 0:
							PointF[] pointSrc = new PointF[4];
							PointF[] pointDst = new PointF[4];
							for (int i = 0; i < pointSrc.length; i++) {
								pointSrc[i] = new PointF();
								pointDst[i] = new PointF();
							}
							pointSrc[0].x = 1811000f;
							pointSrc[0].y = 300000f;
							pointSrc[1].x = 5394000f;
							pointSrc[1].y = 300000f;
							pointSrc[2].x = 5394000f;
							pointSrc[2].y = 5432800f;
							pointSrc[3].x = 1811000f;
							pointSrc[3].y = 5432800f;
							pointDst[0].x = 0;
							pointDst[0].y = 0;
							// The int size is turned into a string and parsed back, which yields
							// the same value as a float.
							pointDst[1].x = Float.parseFloat(BizCom.iDisGetWidth + "");
							pointDst[1].y = 0;
							pointDst[2].x = Float.parseFloat(BizCom.iDisGetWidth + "");
							pointDst[2].y = Float.parseFloat(BizCom.iDisGetHeight + "");
							pointDst[3].x = 0;
							pointDst[3].y = Float.parseFloat(BizCom.iDisGetHeight + "");

							BizCom.penController.setCalibrationData(pointDst, 0, pointSrc);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == ACTION_ACTIVITY_FINISH_TAG) {
				p.setButtonOrientation(LinearLayout.HORIZONTAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						// Only button 1 leaves the screen. The new thread at once posts its work
						// back to the UI thread, and a save runs first only if the layer list is
						// marked modified; the caller receives mode 0.
						case 1:
							new Thread(new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (BizCom.layerItemList.isModify) {
												BizCom.progressView = new LoadingProgressView(SketchAct.this);
												BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
													String saveNoteName = null;

													@Override
													public void onResultBackground(int result) {
														mDrawLayer.snapshot();
														saveNoteName = BizCom.saveAllData(currNoteName);
														syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
														syncEdit.commit();
														modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
														modifyedEdit.commit();
														BizCom.progressView.success();
													}

													@Override
													public void onResultUpdate(int result) {
														BizCom.progressView.success();
													}

													@Override
													public void onResultPostExecute() {
														BizCom.prograssdismiss();
														mDrawLayer.invalidateFull();
														setUndoRedoAble();
														Intent intent = new Intent();
														intent.putExtra("mode", 0);
														finishActivityAnim(Activity.RESULT_OK, intent);
													}
												});
												BizCom.progressView.execute();
											} else {
												Intent intent = new Intent();
												intent.putExtra("mode", 0);
												finishActivityAnim(Activity.RESULT_OK, intent);
											}
										}
									});
								}
							}).start();
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == ACTION_LAYER_DON_EDIT_TAG) {
				p.setButtonOrientation(LinearLayout.HORIZONTAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						// Button 0 opens the layer screen (index 2 of the second top menu), where
						// the user can change the layer.
						case 0:
							menuTop2BtnClicked(2);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == ACTION_SAVE_NOTES_GOGALLERY_TAG) {
				p.setButtonOrientation(LinearLayout.VERTICAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						// Button 0 saves, clears the layer list and leaves with mode 1. Button 1
						// clears the list and leaves with mode 1 without saving.
						switch (pos) {
						case 0:
							BizCom.progressView = new LoadingProgressView(SketchAct.this);
							BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

								@Override
								public void onResultBackground(int result) {

									String saveNoteName = BizCom.saveAllData(currNoteName);
									syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									syncEdit.commit();
									modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									modifyedEdit.commit();
									BizCom.layerItemList.clear();
									BizCom.progressView.success();
								}

								@Override
								public void onResultUpdate(int result) {
									BizCom.progressView.success();
								}

								@Override
								public void onResultPostExecute() {
									BizCom.prograssdismiss();
									Intent intent = new Intent();
									intent.putExtra("mode", 1);
									finishActivityAnim(Activity.RESULT_OK, intent);
								}
							});
							BizCom.progressView.execute();
							break;
						case 1:
							BizCom.layerItemList.clear();
							Intent intent = new Intent();
							intent.putExtra("mode", 1);
							finishActivityAnim(Activity.RESULT_OK, intent);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == ACTION_SAVE_NOTES_EXIT) {
				p.setButtonOrientation(LinearLayout.VERTICAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						// Button 0 snapshots, saves and leaves with mode 0; button 1 leaves with
						// mode 0 without saving.
						switch (pos) {
						case 0:
							BizCom.progressView = new LoadingProgressView(SketchAct.this);
							BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
								String saveNoteName = null;

								@Override
								public void onResultBackground(int result) {
									mDrawLayer.snapshot();
									saveNoteName = BizCom.saveAllData(currNoteName);
									syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									syncEdit.commit();
									modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									modifyedEdit.commit();
									BizCom.progressView.success();
								}

								@Override
								public void onResultUpdate(int result) {
									BizCom.progressView.success();
								}

								@Override
								public void onResultPostExecute() {
									BizCom.prograssdismiss();
									setUndoRedoAble();
									Intent intent = new Intent();
									intent.putExtra("mode", 0);
									finishActivityAnim(Activity.RESULT_OK, intent);
								}
							});
							BizCom.progressView.execute();
							break;
						case 1:
							Intent intent = new Intent();
							intent.putExtra("mode", 0);
							finishActivityAnim(Activity.RESULT_OK, intent);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == ACTION_SHOW_INSTALL_FACEBOOK_TAG) {
				p.setButtonOrientation(LinearLayout.HORIZONTAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					public void onClick(CustomMessageBox p, int pos) {
						// Button 1 opens the store page for the app; other buttons only dismiss.
						switch (pos) {
						case 1:
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.facebook.katana"));
							startActivity(viewIntent);
							break;
						default:
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == ACTION_SHOW_INSTALL_TWITTER_TAG) {
				p.setButtonOrientation(LinearLayout.HORIZONTAL);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 1:
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.twitter.android"));
							startActivity(viewIntent);
							break;
						default:
							break;
						}
						p.dismiss();
					}
				});
			}

			p.show();
		}
	}

    void setBrushEraserUpDown(boolean _up){
    	// True marks the brush as the selected tool and false the eraser. Each pair has exactly
    	// one visible button afterwards: true shows brushUpBtn and eraserDownBtn, false shows
    	// brushDownBtn and eraserUpBtn.
    	if(_up){
        	brushUpBtn.setVisibility(View.VISIBLE);
        	brushDownBtn.setVisibility(View.GONE);
        	eraserUpBtn.setVisibility(View.GONE);
        	eraserDownBtn.setVisibility(View.VISIBLE);
    	}else{
        	brushUpBtn.setVisibility(View.GONE);
        	brushDownBtn.setVisibility(View.VISIBLE);
        	eraserUpBtn.setVisibility(View.VISIBLE);
        	eraserDownBtn.setVisibility(View.GONE);    		
    	}
    }
    void onPageAdd(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
    	setBrushEraserUpDown(true);
    	closeSubToolbar();
    	
    	// Both branches save the note before starting a new page. A modified note is reset and
    	// redrawn in the background step; an unmodified one is reset in the update step.
    	// Afterwards calibration opens if that option is set and the pen is in pen mode.
    	if(BizCom.layerItemList.isModify){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				String saveNoteName = null;
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					invalidateFull(0);
					
					if(alwayasShowCalibration && BizCom.penController.isPenMode()){
		        		onCalibration(false);
		        	}
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					syncEdit.commit();
					
					modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					modifyedEdit.commit();

					currNoteName = "none";
					
					// The name goes back to "none" before the reset, so the next save creates a
					// new note instead of overwriting the saved one.
					BizCom.layerItemList.reset();
					setLayerRedraw(0);
					
					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setUndoRedoAble();
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}else{
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				String saveNoteName = null;
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					invalidateFull(0);
								        	
		        	if(alwayasShowCalibration && BizCom.penController.isPenMode()){
		        		onCalibration(false);
		        	}
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					syncEdit.commit();
					
					modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					modifyedEdit.commit();

					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setUndoRedoAble();
					
					//클래스변수 초기화
					currNoteName = "none";
					BizCom.layerItemList.reset();
					setLayerRedraw(0);
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}
    }
    
    void onGallery(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	// A modified note is saved before the screen finishes with mode 1; an unmodified one is
    	// only cleared, with no save.
    	if(BizCom.layerItemList.isModify){
    		BizCom.prograssdismiss();
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				String saveNoteName = null;
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					BizCom.layerItemList.clear();
					closeSubToolbar();
					setUndoRedoAble();
					
					Intent intent = new Intent();
					intent.putExtra("mode", 1);
					finishActivityAnim(RESULT_OK, intent);
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					syncEdit.commit();
					
					modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					modifyedEdit.commit();

					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}else{
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					
					Intent intent = new Intent();
					intent.putExtra("mode", 1);
					finishActivityAnim(RESULT_OK, intent);
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					BizCom.layerItemList.clear();
					
					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}
    }
    
    void onLayers(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeMainToolbar();
				closeSubToolbar();
				
				setUndoRedoAble();
				
				IntentFilter filter = new IntentFilter("com.beldator.sketch.EditLayerReceiver");
		        // The receiver is registered before the layer screen opens, so broadcasts sent
		        // while that screen is showing reach it.
		        layerReceiver = new EditLayerReceiver();
		        registerReceiver(	layerReceiver,
		        							filter);

				Intent intent = new Intent(SketchAct.this, EditLayerViewActivity.class);
				startActivityForResultAnim(intent, REQUEST_EDIT_MENU_LAYER, Define.ACTIVITY_SHOW_TYPE_FADE);
			}
			
			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				setBrushEraserUpDown(true);
				
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
		
		// Runs as soon as execute() returns, marking the note modified whatever the layer screen
		// ends up doing.
		BizCom.layerItemList.isModify = true;
    }
    
    void onBrush(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	// Read before the task starts. If the pen was already selected, the brush picker opens;
    	// otherwise the tap only switches to pen mode and refreshes the size slider.
    	boolean isDrawPenMode = (mDrawLayer.mMode == Define.MODE_PEN_MODE ? true : false);
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
				
				if(isDrawPenMode){
					Intent intent = new Intent(SketchAct.this, BrushActivity.class);
					startActivityForResultAnim(intent, REQUEST_BRUSH, Define.ACTIVITY_SHOW_TYPE_FADE);
				}
			}
			
			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
						
				if(isDrawPenMode){
				    mDrawLayer.setDrawMode(Define.MODE_PEN_MODE);
					
				    BizCom.progressView.success();
				}else{
					mDrawLayer.setDrawMode(Define.MODE_PEN_MODE);
					mDrawLayer.setBrushBm();
					hoveringView.setPenMode(true);
					
					BizCom.progressView.success();
				}
			}
			
			public void onResultUpdate(int resultCode) {
				if(isDrawPenMode){
			    	setBrushEraserUpDown(true);
					
				    BizCom.progressView.success();
				}else{
					setBrushEraserUpDown(true);
					setSizeProgress();
					hoveringView.invalidate();
					
					BizCom.progressView.success();
				}
			}
		});
		BizCom.progressView.execute();
    }
    
    void onEraser(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
			}

			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
				// The mode changes before the eraser paint is set up, and the sliders are then
				// reloaded with the eraser's size and opacity.
				mDrawLayer.setDrawMode(Define.MODE_ERASER_MODE);
				mDrawLayer.setEraserPaint();
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				setBrushEraserUpDown(false);
				
				progressUiUpdata();
				hoveringView.setPenMode(false);
				hoveringView.invalidate();
				
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
		
    }
    
    void oncheckPattern(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
			}

			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				// The pattern starts GONE, so the first toggle shows it; after that it alternates
				// between VISIBLE and INVISIBLE.
				if(checkPatternView.getVisibility() == View.VISIBLE)
					checkPatternView.setVisibility(View.INVISIBLE);
				else
					checkPatternView.setVisibility(View.VISIBLE);
				
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendPSD(){
    	if(isCheckProgressing() == true	) return;
    	
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File psdFile = null;
			File psdZip = null;
			ArrayList<File> psdFileList = null;
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				if (psdZip == null) {
					Toast.makeText(getApplicationContext(), R.string.COMMON_FAIL, Toast.LENGTH_SHORT).show();
					return;
				}
				 
				 //Contents : PSD_zip
		    	 Intent intent = new Intent(Intent.ACTION_SEND);
				 intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				 intent.setType("image/*");
				 intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), psdZip));
				 
				 String pakage = Define.getSharePackageName(getApplicationContext(), "gmail");
				 if(Define.IsEmpty(pakage)){
					pakage = Define.getSharePackageName(getApplicationContext(), "mail");
					intent.setPackage(pakage);
					Intent chooser = Intent.createChooser(intent, "Equil Sketch send : ");
					
					startActivityForResultAnim(chooser, REQUEST_SEND_MAIL);
				 }else{
					intent.setPackage(pakage);
					startActivityForResultAnim(intent, REQUEST_SEND_MAIL);
				 }
			}

			public void onResultBackground(int resultCode) {
				// Layer PNGs go into a PSD file inside a freshly cleared folder, and that folder
				// is then zipped. Any old zip file is deleted first. If zipping throws, psdZip is
				// set to null and the post step shows the failure toast instead of sharing.
				psdFileList = makePSDCapture();
				File file = new File(Define.getSketchPathDir());
				
				File psdDir = new File(file, "EquilSketch_psd");
				if(psdDir.exists()){
					BizCom.DeleteDir(psdDir.toString());
				}
				psdDir.mkdir();
				
				psdZip = new File(file, "EquilSketch_psd.zip");
				if(psdZip.exists()){
					BizCom.DeleteDir(psdZip.toString());
				}

				psdFile = new File(psdDir, "EquilSketch" + BaseCom.GetCurrentSec() + ".psd");
				LayerLoader.writeLayers(psdFile, psdFileList, BizCom.layerItemList);
				
				CompressionUtil ziputil = new CompressionUtil();
				// A failed zip is logged and leaves psdZip null, so nothing is shared.
				try {
					ziputil.zip(psdDir, false);
				} catch (Exception e) {
					Log.e("error", "makeBook 004 IOException : "+e);
					psdZip = null;
				}
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendOtherApp(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
		    	intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch ScreenShot");
		    	intent.setType("image/*");
		    	intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), captureFile));
		    	
		    	Intent chooser = Intent.createChooser(intent, "Equil Sketch send : ");
		    	
		    	// Always goes through a chooser, so the user picks the target app.
		    	startActivityForResultAnim(chooser, REQUEST_SEND_OTHER);
			}

			public void onResultBackground(int resultCode) {
		    	captureFile = makeCapturePng();
		    	
		    	BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
		    	BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendTwitter(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), captureFile));
		    	
				// Without a package matching "twi", the user is offered the store page through
				// ACTION_SHOW_INSTALL_TWITTER_TAG.
				String pakage = Define.getSharePackageName(getApplication(), "twi");
				if(Define.IsEmpty(pakage)){
					MessageBox(null,Define.getLangString(R.string.EBEAM_IGNORE_TWITTER) + "\n" + Define.getLangString(R.string.EBEAM_IGNORE_TWITTER_MSG), 
									new String[]{	Define.getLangString(R.string.APPUPDATE_MSG_3), 
										Define.getLangString(R.string.APPUPDATE_MSG_4)}, 
									new int[]{	Color.BLUE,
										Color.BLUE}
					, ACTION_SHOW_INSTALL_TWITTER_TAG);
				}else{
			    	intent.setPackage(pakage);
				
					startActivityForResultAnim(intent, REQUEST_SEND_TWITTER);
				}
			}

			public void onResultBackground(int resultCode) {
		    	captureFile = makeCapturePng();
		    	BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendFacebook(){
    	if(isCheckProgressing() == true	) return;
    	
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), captureFile));
		    	
				// Without a package matching "face", the user is offered the store page through
				// ACTION_SHOW_INSTALL_FACEBOOK_TAG.
				String pakage = Define.getSharePackageName(getApplication(), "face");
				if(Define.IsEmpty(pakage)){
					MessageBox(null,Define.getLangString(R.string.EBEAM_IGNORE_FACEBOOK) + "\n" + Define.getLangString(R.string.EBEAM_IGNORE_FACEBOOK_MSG), 
									new String[]{	Define.getLangString(R.string.APPUPDATE_MSG_3), 
										Define.getLangString(R.string.APPUPDATE_MSG_4)}, 
									new int[]{	Color.BLUE,
										Color.BLUE}
					, ACTION_SHOW_INSTALL_FACEBOOK_TAG);
				}else{
			    	intent.setPackage(pakage);
				
					startActivityForResultAnim(intent, REQUEST_SEND_FACEBOOK);
					
				}
			}

			public void onResultBackground(int resultCode) {
		    	captureFile = makeCapturePng();
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void invisiblelayer(){
		// INVISIBLE rather than GONE. onPenEvent only dispatches gestures while the overlay is
		// VISIBLE, so either state stops gesture input.
		gestureOverlayView.setVisibility(View.INVISIBLE);
	}
	
	void onMoveLayer() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		// Opens the layout editor for the current layer, whose result arrives as
		// REQUEST_EDIT_LAYER, but only when that layer is alive. Otherwise the toolbars close at
		// once, with no progress task, and the layer screen is offered.
		if(BizCom.layerItemList.getAliveItem()){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultUpdate(int s) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					closeMainToolbar();
					closeSubToolbar();
					
					Intent intent=new Intent(SketchAct.this, EditLayoutGestureActivity.class);
					startActivityForResultAnim(intent,REQUEST_EDIT_LAYER,Define.ACTIVITY_SHOW_TYPE_FADE);
				}
			});
			BizCom.progressView.execute();
			
			showMenuBtn.setVisibility(View.GONE);
			
		}else{
			closeMainToolbar();
			closeSubToolbar();
			mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
			setBrushEraserUpDown(true);
			MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT),
					new String[] { Define.getLangString(R.string.COMMON_LAYER_EDIT),
					Define.getLangString(R.string.COMMON_OK)},
					new int[] { Color.BLUE, Color.BLUE ,}, ACTION_LAYER_DON_EDIT_TAG);
		}
	}
	
	void onDeleteDrawing() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		if(BizCom.layerItemList.getAliveItem()){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					// The old bitmap is taken before it is replaced with a blank display-sized
					// ARGB_4444 bitmap, then pushed to the undo history so the deletion can be
					// undone. Index 5 redraws only the drawing view.
					Bitmap oldLayerBit = BizCom.layerItemList.getBitmapItem();
					
					BizCom.layerItemList.setBitmapItem(Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight,Bitmap.Config.ARGB_4444));
					setLayerRedraw(5);
					
					BizCom.layerItemList.isModify = true;
					
					BizCom.SetUndoRedo(Define.AttributeType.Draw, oldLayerBit);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultUpdate(int s) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					invalidateFull(5);
				}
			});
			BizCom.progressView.execute();
		}else{
			
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultUpdate(int s) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					mDrawLayer.invalidateFull();
					
					MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT),
							new String[] { Define.getLangString(R.string.COMMON_LAYER_EDIT),
							Define.getLangString(R.string.COMMON_OK)},
							new int[] { Color.BLUE, Color.BLUE ,}, ACTION_LAYER_DON_EDIT_TAG);
				}
			});
			BizCom.progressView.execute();
		}
	}
	
	void onCalibration(final boolean bPrograss) {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();

		// With the flag set, the REQUEST_USB_COORDINATE result sends the import alert after the
		// calibration screen closes.
		if(bPrograss){
			Define.isRequestImportMsg = true;
		}
		
		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			@Override
			public void onResultBackground(int s) {
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultUpdate(int s) {
				setBrushEraserUpDown(true);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
			
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
				
				setCalibration(bPrograss);
			}
		});
		BizCom.progressView.execute();
	}
	
	void onUndo() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();

		// a snapshot is still pending: take it first, then retry
		if(mDrawLayer.takeSnapshotTimer != null){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					// The retry from the post step passes the isCheckProgressing guard only if
					// prograssdismiss has cleared BizCom.progressView.
					onUndo();
				}
			});
			
			BizCom.progressView.execute();
		}else{
			// Nothing happens with an empty undo side. An undo can touch any layer, so every
			// canvas is rebuilt with index 0.
			if (!BizCom.redoUndoMgr.canUndo()) return;
			
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.undo();
					
					setLayerRedraw(0);
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					invalidateFull(0);
				}
			});
			
			BizCom.progressView.execute();
		}
	}
	
	void onRedo() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		// a snapshot is still pending: take it first, then retry
		if(mDrawLayer.takeSnapshotTimer != null){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					onRedo();
				}
			});
			
			BizCom.progressView.execute();
		}else{
			// Nothing happens with an empty redo side; otherwise every canvas is rebuilt, as in
			// onUndo.
			if (!BizCom.redoUndoMgr.canRedo()) return;
			
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.redo();
					
					setLayerRedraw(0);
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					invalidateFull(0);
				}
			});
			
			BizCom.progressView.execute();
		}
	}
	
	void setBrushColor(int r,int g,int b) {
		// Refreshes the paint so the new colour applies to the next stroke.
		mDrawLayer.brushData.setBrushColor(r,g,b);
		mDrawLayer.setBrushPaint();
	}
	
	void onBrushColor() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			@Override
			public void onResultBackground(int s) {
				mDrawLayer.snapshot();
				// Switches to pen mode before the picker opens, so the chosen colour goes on a
				// brush that is already active.
				mDrawLayer.setDrawMode(Define.MODE_PEN_MODE);
				
				mDrawLayer.setBrushBm();
				
				hoveringView.setPenMode(true);

				BizCom.progressView.success();
			}
			
			@Override
			public void onResultUpdate(int s) {
				setBrushEraserUpDown(true);
				setSizeProgress();
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();

				closeSubToolbar();
				setUndoRedoAble();
				
				Intent intent = new Intent(SketchAct.this, ColorPickerActivity.class);
				startActivityForResultAnim(intent,REQUEST_BRUSH_COLOR,Define.ACTIVITY_SHOW_TYPE_FADE);
			}
		});
		
		BizCom.progressView.execute();
	}

	
	void onGetGalleryImgBtn() {
		// Has no progress guard of its own; its callers, gestureFunctions and the photo sheet,
		// have already passed one.
		closeMainToolbar();
		
		closeSubToolbar();
		
		
		showMenuBtn.setVisibility(View.GONE);
		
		invisiblelayer();
		
		Intent intent = new Intent(SketchAct.this, GalleryImageGridViewActivity.class);
		startActivityForResultAnim(intent,REQUEST_GALLERY_IMAGE,Define.ACTIVITY_SHOW_TYPE_FADE);
	}
	
	void onSendBtn() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			@Override
			public void onResultBackground(int s) {
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultUpdate(int s) {
				setBrushEraserUpDown(true);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
			
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
				
				// The seven labels and seven colours must match in count; the export handler uses
				// the positions of the first six.
				MessageBox(null, null,
						new String[] { Define.getLangString(R.string.SUBMENU_EXPORT_CAMERA_ROLL),
						Define.getLangString(R.string.SUBMENU_EXPORT_EMAIL),
						Define.getLangString(R.string.SUBMENU_EXPORT_FACEBOOK),
						Define.getLangString(R.string.SUBMENU_EXPORT_TWITTER),
						Define.getLangString(R.string.SUBMENU_EXPORT_ETC),
						Define.getLangString(R.string.SUBMENU_EXPORT_PSD),
						Define.getLangString(R.string.COMMON_CANCEL) },
						new int[] { Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE }, ACTION_SHEET_EXPORT_TAG);
			}
		});
		
		BizCom.progressView.execute();
	}

	
	void onRockBtn() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		// A modified note is saved, with only its sync key updated, and the screen finishes with
		// mode 3 and the saved name. An unmodified note is looked for in the sketch folder by any
		// file name containing currNoteName, and a miss shows a toast instead.
		if(BizCom.layerItemList.isModify){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				String saveNoteName = null;
				
				@Override
				public void onResultBackground(int id) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					 syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
                     syncEdit.commit();
					
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultUpdate(int id) {
					setBrushEraserUpDown(true);
					
					invisiblelayer();
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					BizCom.layerItemList.clear();
					
					closeSubToolbar();
					setUndoRedoAble();
					
					Intent intent1 = new Intent();
					intent1.putExtra("mode", 3);
					intent1.putExtra("currNoteName", saveNoteName);
					finishActivityAnim(Activity.RESULT_OK, intent1);
				}
			});
			
			BizCom.progressView.execute();
		}else{
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				boolean isExistNote = false;
				
				@Override
				public void onResultBackground(int id) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					File f = new File(Define.getSketchPathDir());
					File[] fArray = f.listFiles();
					
					Arrays.sort(fArray);
					for (int i = fArray.length - 1; i >= 0; i--) {
						fArray[i].getPath();
						if (fArray[i].getName().contains(currNoteName)) {
							isExistNote = true;
						}
					}
					
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultUpdate(int id) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					
					if(isExistNote){
						BizCom.layerItemList.clear();
						
						Intent intent1 = new Intent();
						intent1.putExtra("mode", 3);
						intent1.putExtra("currNoteName", currNoteName);
						finishActivityAnim(Activity.RESULT_OK, intent1);
					}else{
						Toast.makeText(SketchAct.this, Define.getLangString(R.string.COMMON_SKETCH_NO_PREVIEW), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			BizCom.progressView.execute();
		}
	}//end Rock
	
	void setBrushImage(int i) {
		String baseName="selector_e02b_bt%02d";
		// The 0-based index becomes a two-digit, 1-based resource name: index 0 gives
		// "selector_e02b_bt01", which is then looked up by name.
		baseName = String.format(baseName, (i+1) );
		
		brushUpBtn.setBackgroundResource(Define.ResourcesImgNameToId(mContext,baseName));
		brushDownBtn.setBackgroundResource(Define.ResourcesImgNameToId(mContext,baseName));
	}

	void progressUiUpdata() {
		setSizeProgress();
		setOpacityProgress();
	}
	
	void setSizeProgress(){
		// Only pen and eraser modes move the thickness slider; shape modes leave it where it is.
		if (mDrawLayer.mMode == Define.MODE_PEN_MODE) {
			brushThickSeekBar.setProgress( mDrawLayer.brushData.getBrushThickToProgress() );
		}else if(mDrawLayer.mMode == Define.MODE_ERASER_MODE){
			brushThickSeekBar.setProgress( mDrawLayer.brushData.getEraserThickToProgress() );
		}
	}
	
	void setOpacityProgress(){
		// Any mode other than eraser shows the brush opacity.
		if(mDrawLayer.mMode == Define.MODE_PEN_MODE){
			brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getBrushOpacityToProgress());
		}else if(mDrawLayer.mMode == Define.MODE_ERASER_MODE){
			brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getEraserOpacityToProgress());
		}else{
			brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getBrushOpacityToProgress());
		}
	}
	
	
	
	void ImageEditViewCreate(String path, boolean bitmap) {
		// Only the image path goes to the editor.
		Intent intent=new Intent(SketchAct.this, EditImageGestureActivity.class);
		intent.putExtra("ImagePath",path);
		startActivityForResultAnim(intent,REQUEST_EDITIMAGEVIEW,Define.ACTIVITY_SHOW_TYPE_FADE);
	}
	
	public void setIntentExtras(){
		// "LOAD" loads the stored note, or resets the layer list if loading fails. It then starts
		// a fresh undo manager and redraws every canvas. "ADD" starts a blank unnamed note and may
		// open calibration. Any other value does nothing.
		Intent intent = getIntent();
		showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);
		
        String mode = intent.getStringExtra("STATE");
        if (mode.equals("LOAD")) {
        	currNoteName = intent.getStringExtra("SETFOLDERNAME");
        	
        	BizCom.progressView = new LoadingProgressView(SketchAct.this);
        	BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
    			
    			@Override
    			public void onResultBackground(int s) {
    				if(!BizCom.loadCurrentNoteJsonData(currNoteName)) BizCom.layerItemList.reset();
    				
    				BizCom.InitredoUndoMgr();
    				setLayerRedraw(0);
    				
    				BizCom.progressView.success();
    			}
    			@Override
    			public void onResultUpdate(int s) {
    				BizCom.progressView.success();
    			}
    			@Override
    			public void onResultPostExecute() {
    				BizCom.prograssdismiss();
    				
    				invalidateFull(0);
    				animationPopup();
    			}
    		});
    		
    		BizCom.progressView.execute();
        	
        }else if (mode.equals("ADD")) {
			currNoteName = "none";
			BizCom.layerItemList.initData();
			
			animationPopup();
			
			if(alwayasShowCalibration && BizCom.penController.isPenMode()){
				onCalibration(false);
			}
		}
	}
	
	public void setUndoRedoAble(){
		// Both buttons start disabled on an empty history. Each is then disabled if its own side
		// cannot act, so a button stays enabled only when the history is non-empty and its side
		// can act.
		if(BizCom.redoUndoMgr.history.size() == 0){
			undoBtn.setBackgroundResource(R.drawable.selector_e02p_bt12_dis);
			redoBtn.setBackgroundResource(R.drawable.selector_e02p_bt13_dis);
		}else{
			undoBtn.setBackgroundResource(R.drawable.selector_e02p_bt12);
			redoBtn.setBackgroundResource(R.drawable.selector_e02p_bt13);
		}
		
		if(!BizCom.redoUndoMgr.canRedo()) redoBtn.setBackgroundResource(R.drawable.selector_e02p_bt13_dis);
		if(!BizCom.redoUndoMgr.canUndo()) undoBtn.setBackgroundResource(R.drawable.selector_e02p_bt12_dis);
	}

    /**
     * 画布重绘
     */
     void ReFreshAllLayer(){
        // Walks from the highest index down. Layers above layerOffset go to the background canvas
        // and those below it to the front canvas, and later draws land on top, so a lower index
        // covers a higher one. For example, with 4 layers and offset 1, the background gets 3 then
        // 2, the front gets 0, and the current view gets 1.
        for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
            if(i>BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            } else if(i<BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            }

        }

        ReFreshCurrentLayer();
	}

    /**
     * 刷新背景图层
     */
    void ReFreshBackgroundLayer(){
        /*重绘 下层*/
        for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
            // Draws only the layers above layerOffset, from high index to low, onto a canvas the
            // caller has already erased.
            if(i>BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            }

        }
    }

    /**
     * 刷新前景图层
     */
    void ReFreshFrontLayer(){
        for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
            // Draws only the layers below layerOffset, from high index to low.
            if(i<BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            }

        }
    }

    void ReFreshCurrentLayer(){
        // The layer's alpha goes to the view's layer paint, not to this draw, so mCanvas keeps
        // full-strength pixels and the alpha is applied when the view is shown. A hidden current
        // layer leaves the canvas as the caller erased it.
        if (BizCom.layerItemList.getAliveItem(BizCom.layerItemList.layerOffset)) {
            if (BizCom.layerItemList.getAlphaItem() < 255) {
                mDrawLayer.setLayerPaint(BizCom.layerItemList.getAlphaItem());
                mDrawLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), 0, 0, null);
            } else {
                mDrawLayer.setLayerPaint(255);
                mDrawLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), 0, 0, null);
            }
        }
    }

	void setOriginalScale() {
		// The scale is reset only when it is not 1, but the position and the move and zoom modes
		// are reset on every call.
		if (ViewScale_lastScale != 1.0f) {
			ViewScale_lastScale = 1.0f;
			ViewScale_tempScale = ViewScale_lastScale;
			mainContentView.ViewScale_lastScale = ViewScale_lastScale;
			mainContentView.ViewScale_tempScale = ViewScale_lastScale;
			mainContentView.isViewScale = false;
			mainContentView.isViewMove = false;
			mainContentView.setScaleX(ViewScale_lastScale);
			mainContentView.setScaleY(ViewScale_lastScale);
		}
			mainContentView.setX(0.0f);
			mainContentView.setY(0.0f);
			mDrawLayer.setViewMove(false);
			mDrawLayer.setViewScale(false);
	}

    //打开一个新的activity
    void startActivityAnim(Intent intent) {
        // Starts without a result; the hold animation keeps this screen in place underneath.
        startActivity(intent);
        this.overridePendingTransition(0, R.anim.hold); //other activity only hold
    }

    void startActivityForResultAnim(Intent intent, int requestCode) {
        // Sets the flag that isCheckProgressing and onBackPressed read; it stays set until
        // onActivityResult clears it.
        isStartActivity = true;
        this.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(0, R.anim.hold); //other activity only hold
    }

    void startActivityForResultAnim(Intent intent, int requestCode, int showAnimMode) {
        isStartActivity = true;
        // The mode decides the enter and exit animations and is also passed as the "showAnimMode"
        // extra for the started screen.
        final AnimActivityData data = Define.getStartActivityAnim(showAnimMode);
        intent.putExtra("showAnimMode", showAnimMode);
        this.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(data.enterAnim, data.exitAnim);
    }

    public void finishActivityAnim(int resultCode, Intent data) {
        // The result is set before finish() so the caller receives it. The zero transition
        // finishes without an animation.
        this.setResult(resultCode, data);
        finish();
        this.overridePendingTransition(0, 0);  //other activity

    }

    void setloadDraw(String string){
	}
}
