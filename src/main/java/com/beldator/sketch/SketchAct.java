package com.beldator.sketch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.draw.DrawingBackgroundView;
import com.beldator.draw.DrawingFrontView;
import com.beldator.draw.DrawingTouchView;
import com.beldator.info.InfoData;
import com.beldator.progress.LoadingProgressView;
import com.beldator.widget.BrushSizeCircleView;
import com.beldator.widget.CheckPatternView;
import com.beldator.widget.CircleView;
import com.beldator.widget.CustomMessageBox;
import java.util.Timer;

public class SketchAct extends Activity {

    //root layer
    FrameLayout mMainFrameLayout;
    MainContentLayout mainContentView;
    HoveringView hoveringView;

    //data
    Context mContext;
    DrawingTouchView mDrawLayer;
    DrawingBackgroundView mDrawBgLayer;
    DrawingFrontView mDrawFrontLayer;
    InfoData infoData;

    //post notification
    SketchAct.EditLayerReceiver layerReceiver;

    // toolbar
    LinearLayout menuTopAllLayer;
    FrameLayout  menuBottomAllLayer;

    View menuTopStubView;
    View menuBottomStubView;

    // top toolbar
    ImageButton showMenuBtn;
    Button receiverBtn;
    Button undoBtn;
    Button redoBtn;
    View penSleepView;
    ImageView unlockImgView;

    //bottom toolbar
    LinearLayout brushToolBottom;
    LinearLayout shapeToolBottom;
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
    int temperatureCnt;
    int oldb, oldg, oldr;
    int clockwise;
    int counterClockwise;
    int doubleClick;
    TextView scaleIndicatorTextView;
    FrameLayout scaleIndicatorLay;

    Timer scaleIndicatorTimer;

    //shared data
    SharedPreferences gesturePref;
    SharedPreferences.Editor gestureEdit;

    SharedPreferences optionPref;
    SharedPreferences.Editor optionEdit;


    //root path static data <<<
    private final String PNFBtDeviceSharedPre = "PNFBtDeviceData";

    SharedPreferences sOptionPref;
    SharedPreferences.Editor sOptionEdit;

    private PNFActivityManager am = PNFActivityManager.getInstance();

    /**
     * Evaluates to 2.
     */
    int countIndexes = 1 + 1;
    int circleImgWid = 0;
    int circleImgHei = 0;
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
    boolean isFlipping = false;
    /**
     * Not read in the code shown here.
     */
    int showActivityMode = 0;
    boolean isStartActivity = false;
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

    private View.OnTouchListener mBrushToolTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int pointerCount = event.getPointerCount();
            float X = event.getX();

            // Multi-touch is ignored. With one pointer, getAction() has no pointer index bits, so
            // it can be compared directly to ACTION_DOWN, UP and MOVE.
            if (pointerCount == 1) {
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        preToolBottomTouchX = X;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Swipe test: the horizontal distance from the DOWN point to the last MOVE
                        // point must reach a fifth of BizCom.iDisGetWidth, using integer division.
                        // For example, a width of 1080 needs 216 px. Shorter drags leave the
                        // flipper as it is.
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

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs. This listener sees MOVE and UP only if that handling consumes the DOWN.
            return false;
        }
    };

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
                        break;
                    case MotionEvent.ACTION_UP:
                        // Same swipe threshold as the brush toolbar: at least BizCom.iDisGetWidth
                        // / 5 between the DOWN and the last MOVE x.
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
    protected Handler penEnvHandler = new Handler() {
        public void handleMessage(Message msg) {
            onPenEnvEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    };
    protected Handler penPopupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case SLEEPVIEW_SHOWPOPUP:
                    // Each SHOWPOPUP message adds one. The sleep view appears only on the 11th
                    // message, and then the alive timer is stopped.
                    penCheckAliveCnt++;

                    if(penCheckAliveCnt > 10) {
                        if(penSleepView.getVisibility() == View.GONE)
                            penSleepView.setVisibility(View.VISIBLE);

                        setReceiveBtnImage(true);
                        stopPenAliveTimer();
                    }
                    break;
                case SLEEPVIEW_CLOSEPOPUP:
                    if(penSleepView.getVisibility() == View.VISIBLE)
                        penSleepView.setVisibility(View.GONE);

                    stopPenAliveTimer();
                    break;
                case SLEEPVIEW_STARTPOPUP:
                    if(penSleepView.getVisibility() == View.VISIBLE)
                        penSleepView.setVisibility(View.GONE);

                    setReceiveBtnImage(false);

                    // Marks that the sleep check has started. It stays true, because no branch
                    // here clears it.
                    isCheckSleepView = true;

                    // 600 matches penSleepDelay. The deadline is reset only when the alive time is
                    // not already 600. For example, GetCurrentSec() = 1000 stores 1600.
                    if(curPenAliveSec != 600) {
                        savePenSleepRemainingTime = (int) BaseCom.GetCurrentSec() + 600;
                        savePenAliveSec = curPenAliveSec = 600;
                    }
                    break;
            }
        }
    };
    boolean isCheckSleepView = false;

    final int penSleepDelay = 600;
    int curPenAliveSec;
    int penCheckAliveCnt;
    int savePenSleepRemainingTime;
    int savePenAliveSec;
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
     * Handler() binds to the looper of the thread that builds the activity, so these visibility
     * changes run on that thread.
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

    /**
     * oldidx is 4, so oldstr becomes "b_05.png": the index plus one, padded to two digits.
     */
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

    Paint freshPaint = new Paint();


    public class EditLayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only one LoadingProgressView at a time, shared through BizCom. A broadcast that
            // arrives while one is showing, or while flipping, is dropped, not queued.
            if (BizCom.progressView != null) return;
            if (isFlipping == true) return;
            // The mode is -1 when the extra is missing. It is passed unchanged to setLayerRedraw
            // and invalidateFull.
            final int receiveMode = intent.getIntExtra("mode", -1);

            BizCom.progressView = new LoadingProgressView(SketchAct.this);
            BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
                @Override
                public void onResultBackground(int result) {
                    // The layers are rebuilt before success() is reported. The redraw is only
                    // invalidated in onResultPostExecute, after the progress view is dismissed.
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

    @Override
    public void onResume() { super.onResume();
        // Pen and message callbacks are re-pointed at this activity on every resume. The pen
        // handlers are skipped when there is no penController.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // The timer is stopped and the receiver removed after the activity is marked destroyed.
        am.removeActivity(this);
        stopPenAliveTimer();

        if(layerReceiver != null) {
            // Unregistering a receiver twice throws IllegalArgumentException. Nulling the field
            // makes a repeated call skip this.
            unregisterReceiver(layerReceiver);
            layerReceiver = null;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isHasFocus = hasFocus;
        // Only the first focus change clears this flag. onBackPressed does nothing until it is
        // cleared.
        if(isFirstActivitFocus) {
            isFirstActivitFocus = false;
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored during activity starts or animations, without focus, and before the
        // first focus change.
        if (isStartActivity) return;
        if (isAnimation) return;
        if (!isHasFocus) return;
        if (isFirstActivitFocus) return;

        // Back closes only one thing at a time, in this order: sleep view, rectangle or circle sub
        // toolbar, main toolbar, zoom. Only when none of these apply does it go to the gallery.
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

        // Any zoom above 1.0 is reset first instead of leaving the screen.
        if (ViewScale_lastScale > 1.0f) {
            setOriginalScale();
            return;
        }

        onGallery();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the toolbar only when it is hidden. It resets the zoom and layers
            // first. In every other case the default key handling runs.
            if (menuTopStubView.getVisibility() == View.GONE) {
                setOriginalScale();
                invisiblelayer();
                showMainToolbar();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
