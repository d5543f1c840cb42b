package com.beldator.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.view.Gravity;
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
import android.widget.ViewFlipper;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.draw.DrawingBackgroundView;
import com.beldator.draw.DrawingFrontView;
import com.beldator.draw.DrawingTouchView;
import com.beldator.progress.LoadingProgressView;
import com.beldator.sketchpro.R;
import com.beldator.widget.BrushSizeCircleView;
import com.beldator.widget.CheckPatternView;
import com.beldator.widget.CircleView;

import java.io.File;

/**
 * Hosts the layered drawing views, the top menu and the flipping bottom toolbar, and routes menu
 * button taps by tag index.
 */
public class SketchAct extends Activity {
	
	Context mContext;

	private PNFActivityManager am=PNFActivityManager.getInstance();
	
	FrameLayout mMainFrameLayout;
	MainContentLayout mainContentView;
	
	CheckPatternView checkPatternView;
	DrawingBackgroundView mDrawBgLayer;
	DrawingTouchView mDrawLayer;
	DrawingFrontView mDrawFrontLayer;
	HoveringView hoveringView;
	BrushSizeCircleView brushSizeCircleView;
	
	View menuTopStubView;
	LinearLayout menuTopAllLayer;
	Button undoBtn;
	Button receiverBtn;
	Button redoBtn;
	ImageButton showMenuBtn;
	
	View menuBottomStubView;
	FrameLayout menuBottomAllLayer;
	ViewFlipper toolBottomFlipper;
	
	LinearLayout brushToolBottom;
	Button brushUpBtn;
	Button brushDownBtn;
	Button eraserUpBtn;
	Button eraserDownBtn;
	SeekBar brushThickSeekBar;
	SeekBar brushOpacitySeekBar;
	ImageView brushColorBgView;
	CircleView brushColorView;
	ImageButton brushColorBtn;
	
	LinearLayout shapeToolBottom;
	ImageButton drawSpuitBtn;
	ImageButton drawRectBtn;
	ImageButton drawCircleBtn;
	ImageButton drawLineBtn;
	
	View drawRectStubView;
	LinearLayout drawRectLayout;
	
	View drawCircleStubView;
	LinearLayout drawCircleLayout;


	boolean isStartActivity;
	boolean isFlipping;

	View penSleepView;

	GestureOverlayView gestureOverlayView;
	ImageView unlockImgView;

	FrameLayout scaleIndicatorLay;
	TextView scaleIndicatorTextView;
	
	ImageView leftFenceIV;
	ImageView rightFenceIV;
	ImageView topFenceIV;
	ImageView bottomFenceIV;


	SharedPreferences gesturePref;
	SharedPreferences.Editor gestureEdit;
	int clockwise;
	int counterClockwise;
	int doubleClick;

	SharedPreferences syncPref;
	SharedPreferences.Editor syncEdit;

	SharedPreferences revisionPref;
	SharedPreferences.Editor revisionEdit;

	SharedPreferences modifyedPref;
	SharedPreferences.Editor modifyedEdit;

	SharedPreferences layerSelectedPref;
	SharedPreferences.Editor layerSelectedEdit;

	SharedPreferences optionPref;
	SharedPreferences.Editor optionEdit;

	SharedPreferences sOptionPref;
	SharedPreferences.Editor sOptionEdit;
	
	int circleImgWid;
	int circleImgHei;

	// Page index of the bottom tool flipper and its page count
	int countIndexes;
	/**
	 * Changed only by the flip handlers, together with showNext/showPrevious, so it tracks the
	 * flipper's shown child.
	 */
	int currentIndex;


    private View.OnTouchListener mBrushToolTouchListener;

    private View.OnTouchListener mShapeToolTouchListener;

    
    void activityInitData(){
        // The application context is kept so that animations can be loaded later from the progress
        // callbacks.
        mContext = getApplicationContext();
        // Registers this activity with the shared activity manager.
        am.addActivity(this);

        setContentView(R.layout.sketch_main);

        mMainFrameLayout =  (FrameLayout) findViewById(R.id.mMainFrameLayout);
        mainContentView = (MainContentLayout) findViewById(R.id.mainContentView);
        checkPatternView = (CheckPatternView) findViewById(R.id.checkPatternView);
        mDrawBgLayer = (DrawingBackgroundView)findViewById(R.id.drawingBackgroundView);
        mDrawLayer = (DrawingTouchView)findViewById(R.id.drawingTouchView);
        mDrawFrontLayer = (DrawingFrontView)findViewById(R.id.drawingFrontView);
        hoveringView =  (HoveringView)findViewById(R.id.hoveringView);
       
        // A ViewStub can be inflated only once, so this method must run once per activity
        // instance. setContentView must come first or these lookups find nothing.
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
        
        // The listener fields are read at this point. A listener assigned to those fields later
        // does not reach these views.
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
        
        // 10, 11 and 12 are used only when no value has been saved under these keys.
        clockwise = gesturePref.getInt("clockwise",10);
        counterClockwise = gesturePref.getInt("counterClockwise",11);
        doubleClick = gesturePref.getInt("doubleClick",12);

        // Both this preference and sOptionPref open the same "options" file, so writes through
        // either editor land in that one file.
        optionPref = getSharedPreferences("options", Context.MODE_PRIVATE);
        optionEdit = optionPref.edit();

        sOptionPref = getSharedPreferences("options", Context.MODE_PRIVATE);
        sOptionEdit = sOptionPref.edit();



        BizCom.penController.setCalibration(getApplicationContext());
        
        // Toolbars, overlays and fences start hidden. showMainToolbar near the end then leaves
        // only the main toolbar showing.
        closeMainToolbar();
        closeSubToolbar();
    	closeFenceView();
        checkPatternView.setVisibility(View.GONE);

        // The receiver button is shown only in pen mode.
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
        
        mDrawLayer.setBrushType();
        mDrawLayer.setBrushBm();
        
        loadOptions();

        progressUiUpdata();
        setDataListener();
       	showMainToolbar();

        setIntentExtras();

        // Files left in the temp folder by an earlier run are removed. Nothing happens if the
        // folder does not exist.
        File SpuitFolder = new File(Define.getSketchPathDir()+"/temp");
        if(SpuitFolder.isDirectory())
        	BizCom.DeleteDir(SpuitFolder.getPath());
    }

    // index: 0 all layers, 1 background, 2 front, 3 background + drawing, 4 front + drawing, 5 drawing
    void invalidateFull(int index){
    	// Indexes outside 0-5 do nothing.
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
    	// Each affected layer is cleared before its refresh call. Indexes outside 0-5 do nothing.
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
		// The block runs only while a cached size is zero, so the color and alpha below are
		// applied on the first call only. If measuring yields 0, it is retried on the next call.
		if( circleImgWid == 0 || circleImgHei == 0 ) {
			FrameLayout.LayoutParams params;
			// UNSPECIFIED specs give the image's natural size, which works even before layout has
			// run.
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
    		// Opacity progress is scaled by 2.5 into an alpha value. For example, progress 100
    		// gives alpha 250 and progress 40 gives alpha 100.
    		brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress()*2.5f));
    		brushColorView.invalidate();
		}
	}

    void animationPopup() {
        unlockImgView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_out_alpha);
        unlockImgView.startAnimation(anim);
        // The image is hidden again when the animation ends. The listener is attached just after
        // startAnimation on the same thread, before any frame runs.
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

    /**
     * True while the activity is starting, a progress view exists, or the toolbar is flipping.
     * Long-running actions check it and return without doing anything.
     */
    boolean isCheckProgressing() {
        return isStartActivity || BizCom.progressView != null || isFlipping;
    }

    /**
     * The view's tag must be a String holding an integer. A null or non-numeric tag makes parseInt
     * throw, and a non-String tag fails the cast.
     */
    public void menuTop1BtnClicked(View view) {
        Define.viewClickedDelay(view);
        menuTop1BtnClicked( Integer.parseInt((String) view.getTag()) );
    }
    
    /**
     * Indexes outside 0-4 do nothing.
     */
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

    /**
     * Only 0 and 2 are handled. Any other index, including 1, does nothing.
     */
    public void menuTop3BtnClicked(int index) {
        switch(index) {
			case 0: onUndo(); break;
			case 2: onRedo(); break;
        }
    }

    public void menuBottomBrushBtnClicked(View view) {
        Define.viewClickedDelay(view);
        menuBottomBrushBtnClicked( Integer.parseInt((String) view.getTag()) );
    }

    /**
     * Indexes outside 0-3 do nothing.
     */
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
	        	
	            // Assigning this before execute makes isCheckProgressing return true, so further
	            // taps on these buttons are rejected until the run ends.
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
	                    // The progress view is dismissed first, before the toolbar is changed.
	                    BizCom.prograssdismiss();
	
	                    closeSubToolbar();
	                    setUndoRedoAble();
	
	                    Animation showNextAnim = AnimationUtils.loadAnimation(mContext,R.anim.push_left_in);
	                    Animation hideNextAnim = AnimationUtils.loadAnimation(mContext,R.anim.push_left_out);
	                    toolBottomFlipper.setInAnimation(showNextAnim);
	                    toolBottomFlipper.setOutAnimation(hideNextAnim);
	
	                    // currentIndex stays within 0..countIndexes-1. On the last page no flip
	                    // happens, but the snapshot is still taken.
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

    /**
     * Indexes outside 0-4 do nothing.
     */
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
	
	                    // On the first page no flip happens, but the snapshot is still taken.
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
	
	            	// Written in onResultBackground and read in onResultPostExecute, so it must be
	            	// non-null by then, or captureFile.toString() below throws.
	            	File captureFile=null;
	            	
	            	@Override
	                public void onResultBackground(int result) {
	            		mDrawLayer.snapshot();
	            		// The previous draw mode is restored before the canvas is captured for the
	            		// color picker.
	            		mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
	            		captureFile = makeCaptureSpuitPng();
	                	BizCom.progressView.success();
	                }
	
	                @Override
	                public void onResultUpdate(int result) {
	                	// The brush and eraser buttons are updated before the toolbars close in
	                	// onResultPostExecute.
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
			            // Request code 31 identifies this picker's result when it returns to the
			            // activity.
			            startActivityForResultAnim(intent,31,5);
	                }
	            });
	            BizCom.progressView.execute();
	            
	        	break;}
	        case 2: onDrawRectBtn(); break;
	        case 3: onDrawCircleBtn(); break;
	        case 4: onDrawLineBtn(); break;
        }
    }
}
