/*
 * Lets the user cut one region out of an image and hand it back as a saved file. The intent names
 * an image by path or URI, which is decoded into orgBitmap, scaled into the screen-sized
 * cropBitmap and shown centred, with cropImgRect holding its on-screen bounds. The user either
 * drags a rectangle, whose eight handles and body feed mTouchListener, the DoMouse* dispatchers
 * and the handlePanGesture* methods, or draws a lasso in CropDrawView. A drag changes only the
 * view layout through setImgRectView, and on release the laid-out geometry is read back into
 * rectViewRect, which the next drag and rectCapture start from. Done writes a JPEG for a rectangle
 * or a transparent PNG for a lasso and returns its path as the ImagePath result.
 */
package com.beldator.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.HoveringView;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

public class CropImageActivity extends Activity{
	/**
	 * Shared activity registry; this activity adds itself in activityInitData and removes itself
	 * in onDestroy.
	 */
	PNFActivityManager am = PNFActivityManager.getInstance();
	
	FrameLayout mLayout;
	
	/**
	 * The what codes for hoveringHandler; as initialised final fields they are compile-time
	 * constants, so they can serve as switch labels after widening to int.
	 */
	final byte HOVERVIEW_SHOW = 0;
	final byte HOVERVIEW_CLOSE = 1;
	/**
	 * Read from the "hovering" extra; while it is false, pen environment events never change
	 * hoveringView.
	 */
	boolean hoveringMode;
	
	FrameLayout cropDrawLayout;
	FrameLayout cropRectLayout;
	FrameLayout bottomMenuLay;
	ImageView imgBGView; 
	CropDrawView cropDrawView;
	HoveringView hoveringView;
	
	/**
	 * Source for every cropBitmap rebuild in fit mode, fill mode and rotation; rotation replaces
	 * it with the rotated copy, so later rebuilds start from the rotated image.
	 */
	Bitmap orgBitmap = null;
	/**
	 * The copy shown in imgBGView; a pixel at (x, y) in it sits on screen at cropImgRect's origin
	 * plus (x, y), which both capture methods rely on when they turn screen rectangles into bitmap
	 * offsets.
	 */
	Bitmap cropBitmap = null;
	RectF displayRect; // 출력 화면 크기
	RectF cropImgRect; // 배경에 출력된 image rect
	RectF rectViewRect; // image rect view
	
	/**
	 * Smallest width and height a handle drag may leave the rectangle; it stays 0 until onResume
	 * measures a handle, so the clamps in the handlePanGesture methods do nothing before then.
	 */
	int imgRectMinSize = 0;
	/**
	 * false means cropBitmap fits the whole image inside the display; true means it fills the
	 * display and keeps only the top-left display-sized part.
	 */
	boolean isBgScale = false;//for BackGroud contorller
	/**
	 * true while the lasso layer is the active crop mode; the Done button decides by which layer
	 * is visible, not by this flag.
	 */
	boolean isCropLasso = false;
	/**
	 * Degrees added per rotate press; a positive angle in an Android Matrix turns the image
	 * clockwise on screen.
	 */
	final int ROTATE_VALUE = 90;
	
	FrameLayout cropRectTopLayout;
	FrameLayout cropRectLeftLayout;
	FrameLayout cropRectRightLayout;
	FrameLayout cropRectBottomLayout;
	RelativeLayout cropRectCenterLayout;
	ImageView imgRectView;
	/**
	 * Handle buttons crop_rect_1Btn to crop_rect_8Btn; index i is the handle that touch tag i+1
	 * drives, from top-left at 0 to bottom-right at 7, and only its selected state changes while
	 * it is dragged.
	 */
	ImageButton[] rectBtns = new ImageButton[8];
	FrameLayout flCropImageHandle;
	
	/**
	 * Sub-menu buttons cropSubMenu1Btn to cropSubMenu4Btn; index 0 shows the fit or fill icon and
	 * index 1 the rectangle or lasso icon.
	 */
	ImageView[] cropSubMenuBtn = new ImageView[4];
	
	boolean forSkin = false;
	boolean isPhoto = false;
	
	int showActivityMode = 0;
	boolean isStartActivity = false; //액티비티 시작 실행 여부 - 다른 액티비티 시작 시 버튼 연속 클릭 방지
	boolean isAnimation = false; // 액티비티 종료 애니메이션 구동 제어
	boolean isShowMessageBox = false; //메세지박스 실행 여부
	boolean isShowProgress = false; //Progress 실행 여부
	/**
	 * Stays true until the first onWindowFocusChanged, so Back and every menu button do nothing
	 * until the window has been focused once.
	 */
	boolean isFirstActivitFocus = true;
	boolean isHasFocus = false;
	
	boolean isDestroy = false;
	
	/**
	 * Built only after a successful decode; mTouchListener feeds it every single-pointer event so
	 * that taps can hide and show the bottom menu.
	 */
	GestureDetector mDoubleTapGesture;
	
	
	/**
	 * Handed to BizCom.penController in onResume; the no-argument Handler binds to the thread that
	 * builds this activity, so onPenEnvEvent runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler penEnvHandler = new Handler() {
		public void handleMessage(Message msg) {
			onPenEnvEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
	/**
	 * Handed to BizCom.SetRetObjForMsg in onResume; each message's fields go to onMessageEvent on
	 * the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
	
	/**
	 * Visibility changes posted here run in a later pass of the main loop rather than inside the
	 * pen callback that asked for them; other what values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hoveringHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch( msg.what ){
			case HOVERVIEW_SHOW:
				hoveringView.setVisibility(View.VISIBLE);
				break;
			case HOVERVIEW_CLOSE:
				hoveringView.setVisibility(View.GONE);
				break;
			}
			
		}
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if( BizCom.penController != null ) {
			BizCom.penController.SetRetObj(null);
			BizCom.penController.SetRetObjForEnv(penEnvHandler);
		}
		BizCom.SetRetObjForMsg(messageHandler);
		
		
		
		// Three handle widths, capped by the shorter side of the shown image; for example a 60 px
		// handle gives 180, and a 1080 x 810 image keeps 180, while a 150 px tall image would cap
		// it at 150.
		if( imgRectMinSize == 0) {
			// An UNSPECIFIED spec lets the button report its natural size even before layout has
			// run.
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			rectBtns[1].measure(measureSpec, measureSpec);
			imgRectMinSize = rectBtns[1].getMeasuredWidth() * 3;
			if( imgRectMinSize == 0 )
				imgRectMinSize = 300;
			float tmpCropWh = Math.min(cropImgRect.width(), cropImgRect.height());
			if( imgRectMinSize > tmpCropWh )
				imgRectMinSize = (int)tmpCropWh;
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		
		isDestroy = true;
		
		super.onDestroy();
		am.removeActivity(CropImageActivity.this);	
		
		if (cropDrawView != null) cropDrawView.dealloc();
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
		if (isStartActivity) return;
		if (isAnimation) return;
		if (!isHasFocus) return;
		if (isFirstActivitFocus) return;
		
		finishActivityAnim(Activity.RESULT_CANCELED, null);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (bottomMenuLay.getVisibility() == View.GONE) bottomMenuLay.setVisibility(View.VISIBLE);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		activityInitData();
	}

	/**
	 * Reads the intent, binds views, decodes the image and builds the first display state; on a
	 * failed decode it shows a toast and cancels, leaving the touch and menu state unbuilt.
	 */
	void activityInitData() {
		
		am.addActivity(CropImageActivity.this);
	
		Intent intent = getIntent();
		// Missing extras fall back to defaults: animation mode 0, empty path, no URI and false for
		// the three flags; a non-empty path wins over the URI.
		showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);		
		String path = Define.getStringExtras(intent, "path", "");
		Uri imgUri =  Define.getParcelableExtra(intent, "uri");
		isPhoto = Define.getBooleanExtras(intent, "isPhoto", false);
		hoveringMode = Define.getBooleanExtras(intent, "hovering", false);
		forSkin =  Define.getBooleanExtras(intent, "forSkin", false);
		
		setContentView(R.layout.cropview);
		
		mLayout = (FrameLayout)findViewById(R.id.crop_mMainLayout);
		cropDrawLayout = (FrameLayout)findViewById(R.id.cropDrawLayout);
		cropRectLayout = (FrameLayout)findViewById(R.id.cropRectLayout);
		bottomMenuLay = (FrameLayout)findViewById(R.id.crop_BottomMenuLayout);
		imgBGView = (ImageView)findViewById(R.id.cropImageBGView); // 1.배경 Image View
		cropDrawView = (CropDrawView)findViewById(R.id.cropDrawView);
		hoveringView = (HoveringView)findViewById(R.id.cropHoveringView);
		
		// rect view
		cropRectTopLayout = (FrameLayout)findViewById(R.id.cropRectTopLayout);
		cropRectLeftLayout = (FrameLayout)findViewById(R.id.cropRectLeftLayout);
		cropRectRightLayout = (FrameLayout)findViewById(R.id.cropRectRightLayout);
		cropRectBottomLayout = (FrameLayout)findViewById(R.id.cropRectBottomLayout);
		cropRectCenterLayout = (RelativeLayout)findViewById(R.id.cropRectCenterLayout);
		imgRectView = (ImageView)findViewById(R.id.crop_rectImgView); // 2. Rect ImageView
		flCropImageHandle = (FrameLayout) findViewById(R.id.fl_crop_image_handle);
		// Rect Control Button
		for(int i=0; i<rectBtns.length; i++) {
			// Button ids are looked up by resource name, so the layout must name the handles
			// crop_rect_1Btn to crop_rect_8Btn in this order.
			String ctrlRectBtnName = "crop_rect_" + (i+1) + "Btn";
			int ctrlRectBtnId = Define.ResourcesIdNameToId(getApplicationContext(), ctrlRectBtnName);
			rectBtns[i] = (ImageButton)findViewById(ctrlRectBtnId);
			rectBtns[i].setSelected(false);
		}
		
		for(int i=0; i<cropSubMenuBtn.length; i++) {
			String SubMenuBtnName = "cropSubMenu" + (i+1) + "Btn";
			int SubMenuBtnId = Define.ResourcesIdNameToId(getApplicationContext(), SubMenuBtnName);
			cropSubMenuBtn[i] = (ImageView)findViewById(SubMenuBtnId);
		}
		
		// Every view given mTouchListener must carry a tag that parses as an integer, since the
		// listener runs Integer.parseInt on it at ACTION_DOWN; the tag picks the handle or body
		// gesture.
		cropRectTopLayout.setOnTouchListener(mTouchListener);
		cropRectLeftLayout.setOnTouchListener(mTouchListener);
		cropRectRightLayout.setOnTouchListener(mTouchListener);
		cropRectBottomLayout.setOnTouchListener(mTouchListener);
		imgRectView.setOnTouchListener(mTouchListener);
		for(int i=0; i<rectBtns.length; i++) {
			rectBtns[i].setOnTouchListener(mTouchListener);
		}
		
		// The main layout shares the listener, so touches outside the rectangle also reach the
		// gesture detector and can toggle the bottom menu.
		mLayout.setOnTouchListener(mTouchListener); // touch event control
		
		// Get Original Image : file path
		
		BitmapFactory.Options bmpopts = new BitmapFactory.Options();
		// Decodes at a quarter of each side; a 4000 x 3000 file comes in at about 1000 x 750.
		bmpopts.inSampleSize = 4;
		bmpopts.inDither = true;
		boolean bIsBitmap = false;
		if( !Define.IsEmpty(path) ) {
			Bitmap originalBm = null;
			try{ 
				originalBm = Define.getMediastoreImage(path, bmpopts);
				
				Matrix matrix = new Matrix();
				// Scaling by 4 restores roughly the file's pixel size, so 1000 x 750 becomes 4000
				// x 3000 with the detail of the sampled decode.
				matrix.setScale(4.0f, 4.0f);
				orgBitmap = Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth(), originalBm.getHeight(), matrix, false);
				if( orgBitmap != null && orgBitmap.getWidth() > 0 && orgBitmap.getHeight() > 0 ) {
					bIsBitmap = true;
				}else{
					bIsBitmap = false;					
				}
				
			}catch(Exception e){
				Log.e("error", "CropImageActivity 001 onCreate Exception : " + e);
			}finally{
				// A scaled createBitmap is always a new bitmap, so recycling the sampled source
				// leaves orgBitmap intact.
				if( originalBm != null ) try{ originalBm.recycle(); originalBm=null; }catch(Exception e2){}
			}
		}else{
			try{
				orgBitmap = Define.getMediastoreImage(getApplicationContext(), imgUri);
				if( orgBitmap == null ) {
					// Fallback decode through a file descriptor at the same quarter sampling, with
					// no scale-up, so this bitmap stays at the sampled size.
					AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(imgUri, "r");
					orgBitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), new Rect(0,0,0,0), bmpopts);
					afd.close();
				}
				if( orgBitmap != null && orgBitmap.getWidth() > 0 && orgBitmap.getHeight() > 0 ) {
					bIsBitmap = true;
				}else{
					bIsBitmap = false;
				}
			}catch (Exception e2) {
				Log.e("error", "CropImageActivity 000 onCreate Exception : " + e2);
			}
		}
		
		if( bIsBitmap ) {
			// Non-photo images are put over white once here, so the fit and fill copies and the
			// rotations made later from orgBitmap keep transparent pixels white in the crop.
			if( !isPhoto ) {
				Bitmap whiteBitmap = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(whiteBitmap);
				c.drawColor(Color.WHITE);
				c.drawBitmap(orgBitmap, 0, 0, null);
				orgBitmap = whiteBitmap;
			}
			// Fit ratio per axis; on a 1080 x 1920 display a 4000 x 3000 image gives 0.27 and
			// 0.64, and the smaller, 0.27, yields a 1080 x 810 cropBitmap.
			float scaledrate_w = (float)BizCom.iDisGetWidth / orgBitmap.getWidth();
			float scaledrate_h = (float)BizCom.iDisGetHeight / orgBitmap.getHeight();
			if( scaledrate_w < 1.0f || scaledrate_h < 1.0f ) {
				// 화면 사이즈 조정
				Matrix matrix = new Matrix();
				if( scaledrate_w < scaledrate_h ) matrix.setScale(scaledrate_w, scaledrate_w);
				else  matrix.setScale(scaledrate_h, scaledrate_h);
				if( isPhoto ) cropBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, false);
				else {
					// Non-photo images are drawn onto a fresh white canvas of the scaled size
					// instead of being scaled directly.
					float scaledrate = scaledrate_w < scaledrate_h ? scaledrate_w : scaledrate_h;
					cropBitmap = Bitmap.createBitmap((int)(orgBitmap.getWidth() * scaledrate), (int)(orgBitmap.getHeight() * scaledrate), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(cropBitmap);
					c.drawColor(Color.WHITE);
					c.drawBitmap(orgBitmap, matrix, null);
				}
			} else {
				// The image already fits the display on both axes, so it is shown at full size.
				if( isPhoto )
					cropBitmap = Bitmap.createBitmap(orgBitmap);
				else {
					cropBitmap = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(cropBitmap);
					c.drawColor(Color.WHITE);
					c.drawBitmap(orgBitmap, 0, 0, null);
				}
			}
			
			// 출력 화면 크기
			displayRect = new RectF(0, 0, (float)BizCom.iDisGetWidth, (float)BizCom.iDisGetHeight);
			
			// Rebuilds cropBitmap straight from orgBitmap when orgBitmap is larger than the
			// display, replacing the copy made just above; when it already fits, the copy above
			// stays.
			changeBgCropImage(true); // 배경 이미지 설정
			// Centres the bitmap on the display with integer halves; 1080 x 810 on 1080 x 1920
			// gives left 0, top 960 - 405 = 555, right 1080, bottom 1365.
			cropImgRect = new RectF(BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2, BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2,
					BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2 + cropBitmap.getWidth(), BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2 + cropBitmap.getHeight());
			
			imgBGView.setImageBitmap(cropBitmap);
			// Needs cropImgRect and displayRect in place, since it sizes the rectangle to the
			// whole visible image.
			showRectView();
			bottomMenuLay.setVisibility(View.VISIBLE);
			
			hoveringView.setHoveringColor(Color.WHITE);
			hoveringView.setVisibility(View.GONE);
			
			mDoubleTapGesture = new GestureDetector(new GestureListener());
			mDoubleTapGesture.setIsLongpressEnabled(false);
			// Touching the lasso layer hides the bottom menu and a single tap brings it back;
			// double taps do nothing.
			cropDrawView.setOnDataListener(new CropDrawView.OnDataListener() {
				@Override
				public void onResultDrawViewTouchBegin() {
					if (bottomMenuLay.getVisibility() == View.VISIBLE) bottomMenuLay.setVisibility(View.GONE);
				}
				
				@Override
				public void onResultSingleTap() {
					if (bottomMenuLay.getVisibility() == View.GONE) bottomMenuLay.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onResultDoubleTap() {
					
				}
			});
		} else {
			// Any decode failure or empty bitmap ends here: a toast, then the activity closes with
			// RESULT_CANCELED.
			Toast.makeText(this, Define.getLangString(R.string.COMMON_FAIL), Toast.LENGTH_SHORT).show();
			finishActivityAnim(Activity.RESULT_CANCELED, null);
		}
	}
	
	void onPenEnvEvent(int what, int arg1, int arg2, Object obj)
	{
		if( hoveringMode && hoveringView.getVisibility() == View.VISIBLE ) {
			hoveringHandler.sendEmptyMessage(HOVERVIEW_CLOSE);
		}
		
	}
	
	void onMessageEvent(int msg, int param1, int param2, Object obj)
	{
		if( msg == 12 ) 
		{
			cropDrawView.isPenStart = false;
		} else 
		if( msg == 15 )
		{
			cropDrawView.isPenStart = false;
		} 
	}
	
	// Bg Change
	void btnBGImageChangeInit() {
		isBgScale = false;
		cropSubMenuBtn[0].setImageResource(R.drawable.selector_e06_pc_bt01);
	}
	
	public void menuBtnClicked(View view)
	{
		Define.viewClickedDelay(view);
		
		
		String strTag = view.getTag().toString();
		int intTag = Integer.parseInt(strTag);
		menuBtnClicked(intTag);
	}
	
	public void menuBtnClicked(int nClicked)
	{
		if(isNotActivate()) return;
		
		int btn_id;
		
		// menu list button
		btn_id = getResInt(R.integer.CROP_MENU_BUTTON_ID_CLOSE);
		if( nClicked == btn_id ) {
			finishActivityAnim(Activity.RESULT_CANCELED, null);
			return;
		}
		btn_id = getResInt(R.integer.CROP_MENU_BUTTON_ID_BACKGROUND_CHANGE);
		if( nClicked == btn_id ) {
			// Fill to fit: when changeBgCropImage returns false because the image already fits the
			// display, the method returns with only the flag and icon switched and the shown image
			// unchanged.
			if (isBgScale) {isBgScale = false;
				cropSubMenuBtn[0].setImageResource(R.drawable.selector_e06_pc_bt01);
				boolean bChange = changeBgCropImage(true);
				if( !bChange )
					return;
				
				imgBGView.setImageBitmap(cropBitmap);
				cropImgRect = new RectF(BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2, BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2,
						BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2 + cropBitmap.getWidth(), BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2 + cropBitmap.getHeight());
			}
			else {isBgScale = true;
				cropSubMenuBtn[0].setImageResource(R.drawable.selector_e06_pc_bt01r);
				boolean bChange = changeBgCropImage(false);
				if( !bChange )
					return;
				
				imgBGView.setImageBitmap(cropBitmap);
				cropImgRect = new RectF(BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2, BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2,
						BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2 + cropBitmap.getWidth(), BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2 + cropBitmap.getHeight());
			}
		}
		btn_id = getResInt(R.integer.CROP_MENU_BUTTON_ID_CROP_MODE);
		if( nClicked == btn_id ) {
			// Leaving lasso mode rebuilds the rectangle over the whole visible image; entering it
			// resets the draw view.
			if (isCropLasso) {
				isCropLasso = false;
				cropSubMenuBtn[1].setImageResource(R.drawable.selector_e06_pc_bt02r);
				showRectView();
				hoveringView.setVisibility(View.GONE);
			}
			else {
				isCropLasso = true;
				cropSubMenuBtn[1].setImageResource(R.drawable.selector_e06_pc_bt02);
				showBezierView();
			}
		}
		btn_id = getResInt(R.integer.CROP_MENU_BUTTON_ID_SELECT_ALL);
		if( nClicked == btn_id ) {
			// Select-all also leaves lasso mode, then sizes the rectangle to the part of the image
			// inside the display.
			if (cropDrawLayout.getVisibility() == View.VISIBLE) {
				cropDrawLayout.setVisibility(View.GONE);
				cropRectLayout.setVisibility(View.VISIBLE);
				isCropLasso = false;
				cropSubMenuBtn[1].setImageResource(R.drawable.selector_e06_pc_bt02r);
				hoveringView.setVisibility(View.GONE);
			}
			setImgRectView(cropImgRect);
			rectViewRect = new RectF(cropImgRect);
			rectViewRect.intersect(displayRect);
			bottomMenuLay.setVisibility(View.VISIBLE);
		}
		btn_id = getResInt(R.integer.CROP_MENU_BUTTON_ID_ROTATE);
		// Rotates orgBitmap, rebuilds the fit copy, re-centres cropImgRect and resets the
		// background toggle to fit; the selection rectangle is left as it was.
		if( nClicked == btn_id ) {
			getImageRotate(ROTATE_VALUE);
			changeBgCropImage(true); // 배경 이미지 설정
			cropImgRect = new RectF(BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2, BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2,
							BizCom.iDisGetWidth/2 - cropBitmap.getWidth()/2 + cropBitmap.getWidth(), BizCom.iDisGetHeight/2 - cropBitmap.getHeight()/2 + cropBitmap.getHeight());
					
			imgBGView.setImageBitmap(cropBitmap);
			btnBGImageChangeInit(); // 배경 컨트롤 버튼 초기화 - 배경이 원상태로 돌아간 상태를 반영
				
		}
		btn_id = getResInt(R.integer.CROP_MENU_BUTTON_ID_DONE);
		// The visible layer chooses the capture; on success the path goes back as ImagePath with
		// isFull false, and on failure a toast appears and the activity stays open.
		if( nClicked == btn_id ) {
			String strImgUrl;
			Intent intent = new Intent();
			if (cropDrawLayout.getVisibility()== View.VISIBLE) {
				strImgUrl = bezierCapture();
				if (strImgUrl != null && !strImgUrl.isEmpty()) {
					intent.putExtra("ImagePath", strImgUrl);
					intent.putExtra("isFull", false);
					finishActivityAnim(Activity.RESULT_OK, intent);
				} else {
					Toast.makeText(getApplicationContext(), Define.getLangString(R.string.SUBMENU_GALLERY_MSG_TRY_AGAIN), Toast.LENGTH_SHORT).show();
				}
			} else {
				strImgUrl = rectCapture();
				if (strImgUrl != null && !strImgUrl.isEmpty()) {
					intent.putExtra("ImagePath", strImgUrl);
					intent.putExtra("isFull", false);
					finishActivityAnim(Activity.RESULT_OK, intent);
				} else {
					Toast.makeText(getApplicationContext(), Define.getLangString(R.string.SUBMENU_GALLERY_MSG_TRY_AGAIN), Toast.LENGTH_SHORT).show();
				}
			}
			return;
		}
	}
	
	// 리소스 파일에서 int 값을 얻는다
	int getResInt(int resource_id)
	{
		return Define.getResInteger(getApplicationContext(), resource_id);
	}
	
	// 이미지 회전
	void getImageRotate(int degree) {
		Matrix matrix = new Matrix(); 
		matrix.postRotate(degree);
		orgBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, true);
		// setting crop bmp : 회전한 이미지를 화면 크기에서 출력할 수 있도록 설정
		float scaledrate_w = (float)BizCom.iDisGetWidth / orgBitmap.getWidth();
		float scaledrate_h = (float)BizCom.iDisGetHeight / orgBitmap.getHeight();
		if( scaledrate_w < 1.0f || scaledrate_h < 1.0f ) {
			// 화면 사이즈 조정
			matrix = new Matrix();
			if( scaledrate_w < scaledrate_h ) matrix.setScale(scaledrate_w, scaledrate_w);
			else  matrix.setScale(scaledrate_h, scaledrate_h);
			cropBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, false);				
		} else {
			cropBitmap = Bitmap.createBitmap(orgBitmap);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
	// Dispatches single-pointer drags by the tag captured at ACTION_DOWN to the handle or body
	// gestures; a second finger ends the current drag.
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int nEventAction = event.getAction();
		if (event.getPointerCount() == 1) {
			// The tag is read only on ACTION_DOWN, so the whole gesture keeps driving the same
			// handle even if the finger leaves its view.
			if (nEventAction == MotionEvent.ACTION_DOWN) touchTagIdx = Integer.parseInt((String) view.getTag());
			mDoubleTapGesture.onTouchEvent(event);
			// While either tap flag is set, events are consumed without moving the rectangle, and
			// ACTION_UP clears both.
			if (isSingleTap || isDoubleTap) {
				if (nEventAction == MotionEvent.ACTION_UP) {
					isSingleTap = false;
					isDoubleTap = false;
				}
				return true;
			}
			
			// Raw screen coordinates keep the drag delta correct while the touched handle view
			// itself is being moved by the layout changes.
			ptRaw = new PointF(event.getRawX(), event.getRawY());

			// A new ACTION_DOWN is the only thing that clears isMultiTouch, so after a second
			// finger every single-pointer event is ignored until the next fresh touch.
			if ( nEventAction == MotionEvent.ACTION_DOWN) isMultiTouch = false; // action in touched
			if (isMultiTouch) return false;
			
			switch(nEventAction)
			{
				case MotionEvent.ACTION_OUTSIDE: break;
				case MotionEvent.ACTION_DOWN:
				{
					if( touchTagIdx > 0 ) DoMouseDown( touchTagIdx, ptRaw );
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					if( touchTagIdx > 0 ) DoMouseDragged( touchTagIdx, ptRaw );
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// Resetting the tag to 0 stops later stray events from reaching the gesture
					// methods.
					if( touchTagIdx > 0 ) {
						DoMouseUp( touchTagIdx, ptRaw );
						touchTagIdx = 0;
					}					
					break;
				}
			    case MotionEvent.ACTION_CANCEL:
			    default:
			}
		} else {
			// Ends the active drag with the last known raw point so that rectViewRect picks up the
			// geometry laid out so far.
			isMultiTouch = true;
			if (touchTagIdx > 0) {
				DoMouseUp(touchTagIdx, ptRaw);
				touchTagIdx = 0;
			}
		}
		return true;
	}};

	void DoMouseDown(int tagIdx, PointF touchPoint)
	{
		if( tagIdx == 1 ) {
			handlePanGestureTopLeft(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 2 ) {
			handlePanGestureTopCenter(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 3 ) {	
			handlePanGestureTopRight(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 4 ) {		
			handlePanGestureCenterLeft(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 5 ) {		
			handlePanGestureCenterRight(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 6 ) {			
			handlePanGestureBottomLeft(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 7 ) {
			handlePanGestureBottomCenter(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 8 ) {
			handlePanGestureBottomRight(MotionEvent.ACTION_DOWN, touchPoint);
		}else
		if( tagIdx == 9 ) {
			handlePanGestureMove(MotionEvent.ACTION_DOWN, touchPoint);
		}
	}

	void DoMouseDragged(int tagIdx, PointF touchPoint)
	{
		if( tagIdx == 1 ) {
			handlePanGestureTopLeft(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 2 ) {
			handlePanGestureTopCenter(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 3 ) {	
			handlePanGestureTopRight(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 4 ) {		
			handlePanGestureCenterLeft(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 5 ) {		
			handlePanGestureCenterRight(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 6 ) {			
			handlePanGestureBottomLeft(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 7 ) {
			handlePanGestureBottomCenter(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 8 ) {
			handlePanGestureBottomRight(MotionEvent.ACTION_MOVE, touchPoint);
		}else
		if( tagIdx == 9 ) {
			handlePanGestureMove(MotionEvent.ACTION_MOVE, touchPoint);
		}
	}

	void DoMouseUp(int tagIdx, PointF touchPoint)
	{
		if( tagIdx == 1 ) {
			handlePanGestureTopLeft(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 2 ) {
			handlePanGestureTopCenter(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 3 ) {	
			handlePanGestureTopRight(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 4 ) {		
			handlePanGestureCenterLeft(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 5 ) {		
			handlePanGestureCenterRight(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 6 ) {			
			handlePanGestureBottomLeft(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 7 ) {
			handlePanGestureBottomCenter(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 8 ) {
			handlePanGestureBottomRight(MotionEvent.ACTION_UP, touchPoint);
		}else
		if( tagIdx == 9 ) {
			handlePanGestureMove(MotionEvent.ACTION_UP, touchPoint);
		}
	}

	/**
	 * Clips the rectangle to the display, then sizes the top band to its top edge, the left band
	 * to its left edge and the image view to its size, and grows the handle frame by the handle
	 * offset on every side.
	 */
	void setImgRectView(RectF cropRect){
		RectF nRect = new RectF(cropRect);
		nRect.intersect(displayRect);
		
		// Top, Bottom Rect Change
		LinearLayout.LayoutParams TopLP = (LinearLayout.LayoutParams)cropRectTopLayout.getLayoutParams();
		TopLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
		TopLP.height = (int)nRect.top;
		cropRectTopLayout.setLayoutParams(TopLP);
		
		LinearLayout.LayoutParams LeftLP = (LinearLayout.LayoutParams)cropRectLeftLayout.getLayoutParams();
		LeftLP.width = (int)nRect.left;
		LeftLP.height = LinearLayout.LayoutParams.MATCH_PARENT;
		cropRectLeftLayout.setLayoutParams(LeftLP);
		
		// Center
		FrameLayout.LayoutParams imgRectViewLp = (FrameLayout.LayoutParams)imgRectView.getLayoutParams();
		imgRectViewLp.width = (int)nRect.width();
		imgRectViewLp.height = (int)nRect.height();
		imgRectView.setLayoutParams(imgRectViewLp);
		
		FrameLayout.LayoutParams cropImageHandleLp = (FrameLayout.LayoutParams) flCropImageHandle.getLayoutParams();
		// The offset lets the handles hang outside the rectangle; with a 20 px offset, a 400 x 300
		// rectangle at 100, 600 gets a 440 x 340 frame at 80, 580.
		int crop_image_handle_offset = (int) getResources().getDimension(R.dimen.crop_image_handle_offset);
		cropImageHandleLp.width = (int) nRect.width() + (crop_image_handle_offset * 2);
		cropImageHandleLp.height = (int) nRect.height() + (crop_image_handle_offset * 2);
		cropImageHandleLp.leftMargin = (int) nRect.left - crop_image_handle_offset;
		cropImageHandleLp.topMargin = (int) nRect.top - crop_image_handle_offset;
		flCropImageHandle.setLayoutParams(cropImageHandleLp);
	}

	/**
	 * Moves the whole rectangle by the drag delta while keeping its size, pushing it back inside
	 * the display.
	 */
	void handlePanGestureMove(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			// Reads back the laid-out band and image sizes, so rectViewRect records the clipped
			// and clamped geometry that was drawn rather than the raw drag position.
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			// Each move offsets the rectangle committed at the last release by the total delta
			// since ACTION_DOWN, so no error builds up across move events.
			float left = rectViewRect.left + (touchPoint.x - m_ptMouseDown.x);
			float top = rectViewRect.top + (touchPoint.y - m_ptMouseDown.y);
			float right = rectViewRect.right + (touchPoint.x - m_ptMouseDown.x);
			float bottom = rectViewRect.bottom + (touchPoint.y - m_ptMouseDown.y);
			RectF tmpRect = new RectF(left, top, right, bottom);			
			
			// 화면 밖 영역은 setImgRectView() 에서 잘려 나간다
			if (tmpRect.left < 0) {
				// Pinned to the left edge: a 400 wide rectangle dragged to left -50 gets right
				// 400, and the clip in setImgRectView turns it into 0 to 400, keeping its width.
				tmpRect.right = tmpRect.width();
			}
			else if (tmpRect.right > BizCom.iDisGetWidth) {
				// Pinned to the right edge: on a 1080 wide display, left 750 and right 1150 give
				// left 680, and the clip leaves 680 to 1080.
				tmpRect.left = BizCom.iDisGetWidth - tmpRect.width();
			}
			if (tmpRect.top < 0) {
				tmpRect.bottom = tmpRect.height();
			}
			if (tmpRect.bottom > BizCom.iDisGetHeight) {
				tmpRect.top = BizCom.iDisGetHeight - tmpRect.height();
			}
			setImgRectView(tmpRect);
		}
	}

	void handlePanGestureTopLeft(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[0].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[0].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			float left = rectViewRect.left + (touchPoint.x - m_ptMouseDown.x);
			float top = rectViewRect.top + (touchPoint.y - m_ptMouseDown.y);
			RectF tmpRect = new RectF(left, top ,rectViewRect.right, rectViewRect.bottom);
			
			if (tmpRect.width() < imgRectMinSize)
				tmpRect.left = tmpRect.right - imgRectMinSize;
			
			if (tmpRect.height() < imgRectMinSize)
				tmpRect.top = tmpRect.bottom - imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}
	
	void handlePanGestureTopCenter(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[1].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[1].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			float top = rectViewRect.top + (touchPoint.y - m_ptMouseDown.y);
			RectF tmpRect = new RectF(rectViewRect.left, top ,rectViewRect.right, rectViewRect.bottom);
			
			if (tmpRect.height() < imgRectMinSize)
				tmpRect.top = tmpRect.bottom - imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}

	void handlePanGestureTopRight(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[2].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[2].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			float top = rectViewRect.top + (touchPoint.y - m_ptMouseDown.y);
			float right = rectViewRect.right + (touchPoint.x - m_ptMouseDown.x);
			RectF tmpRect = new RectF(rectViewRect.left, top ,right, rectViewRect.bottom);
			
			if (tmpRect.width() < imgRectMinSize)
				tmpRect.right = tmpRect.left + imgRectMinSize;
			if (tmpRect.height() < imgRectMinSize)
				tmpRect.top = tmpRect.bottom - imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}
	
	void handlePanGestureCenterLeft(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[3].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[3].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			int left = (int)(touchPoint.x - m_ptMouseDown.x);
			
			RectF tmpRect = new RectF(rectViewRect.left + left, rectViewRect.top ,rectViewRect.right, rectViewRect.bottom);
			
			if (tmpRect.width() < imgRectMinSize)
				tmpRect.left = tmpRect.right - imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}
	
	void handlePanGestureCenterRight(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[4].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[4].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			int right = (int)(touchPoint.x - m_ptMouseDown.x);
			
			RectF tmpRect = new RectF(rectViewRect.left, rectViewRect.top ,rectViewRect.right + right, rectViewRect.bottom);
			
			if (tmpRect.width() < imgRectMinSize)
				tmpRect.right = tmpRect.left + imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}
	
	void handlePanGestureBottomLeft(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[5].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[5].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			int left = (int)(touchPoint.x - m_ptMouseDown.x);
			int bottom = (int)(touchPoint.y - m_ptMouseDown.y);
			RectF tmpRect = new RectF(rectViewRect.left + left, rectViewRect.top ,rectViewRect.right, rectViewRect.bottom + bottom);			
			
			if (tmpRect.width() < imgRectMinSize)
				tmpRect.left = tmpRect.right - imgRectMinSize;
			if (tmpRect.height() < imgRectMinSize)
				tmpRect.bottom = tmpRect.top + imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}
	
	void handlePanGestureBottomCenter(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[6].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[6].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			int bottom = (int)(touchPoint.y - m_ptMouseDown.y);
			RectF tmpRect = new RectF(rectViewRect.left, rectViewRect.top ,rectViewRect.right, rectViewRect.bottom + bottom);
			
			if (tmpRect.height() < imgRectMinSize)
				tmpRect.bottom = tmpRect.top + imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}
	
	void handlePanGestureBottomRight(int type, PointF touchPoint)
	{
		if( type == MotionEvent.ACTION_DOWN ) {
			rectBtns[7].setSelected(true);
			m_ptMouseDown = new PointF(touchPoint.x, touchPoint.y);
		}else
		if( type == MotionEvent.ACTION_UP ) {
			rectBtns[7].setSelected(false);
			rectViewRect = new RectF(cropRectLeftLayout.getWidth(), cropRectTopLayout.getHeight(), 
					cropRectLeftLayout.getWidth() + imgRectView.getWidth(),
					cropRectTopLayout.getHeight() + imgRectView.getHeight());
		}else
		if( type == MotionEvent.ACTION_MOVE ){
			int right = (int)(touchPoint.x - m_ptMouseDown.x);
			int bottom = (int)(touchPoint.y - m_ptMouseDown.y);
			RectF tmpRect = new RectF(rectViewRect.left, rectViewRect.top ,rectViewRect.right + right, rectViewRect.bottom + bottom);			
			
			if (tmpRect.width() < imgRectMinSize)
				tmpRect.right = tmpRect.left + imgRectMinSize;
			if (tmpRect.height() < imgRectMinSize)
				tmpRect.bottom = tmpRect.top + imgRectMinSize;
			
			setImgRectView(tmpRect);
		}
	}
	
	/**
	 * Rebuilds cropBitmap only when orgBitmap exceeds the display on some axis and returns whether
	 * it did; fit uses the smaller axis ratio, fill the larger one.
	 */
	boolean changeBgCropImage(boolean bFit) {
		boolean bChange = false;
		if (orgBitmap.getWidth() > BizCom.iDisGetWidth || orgBitmap.getHeight() > BizCom.iDisGetHeight) {
			bChange = true;
			if (bFit) {
				// 화면 사이즈 조정
				float scaledrate_w = (float)BizCom.iDisGetWidth / orgBitmap.getWidth();
				float scaledrate_h = (float)BizCom.iDisGetHeight / orgBitmap.getHeight();
				Matrix matrix = new Matrix();
				if( scaledrate_w < scaledrate_h ) matrix.setScale(scaledrate_w, scaledrate_w);
				else  matrix.setScale(scaledrate_h, scaledrate_h);
				cropBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, false);
			} else {
				float scaledrate_w = (float)BizCom.iDisGetWidth / orgBitmap.getWidth();
				float scaledrate_h = (float)BizCom.iDisGetHeight / orgBitmap.getHeight();
				Matrix matrix = new Matrix();
				// With the larger ratio the image covers the whole display; 4000 x 3000 on 1080 x
				// 1920 uses 0.64 and becomes 2560 x 1920.
				if( scaledrate_w > scaledrate_h ) matrix.setScale(scaledrate_w, scaledrate_w);
				else  matrix.setScale(scaledrate_h, scaledrate_h);
				Bitmap MCropScaledBit = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, false);
				// Only the top-left display-sized part is kept, so the 2560 x 1920 case keeps 0 to
				// 1080 across and the full height.
				if (MCropScaledBit.getWidth() > BizCom.iDisGetWidth || MCropScaledBit.getHeight() > BizCom.iDisGetHeight) {
					int width = MCropScaledBit.getWidth() > BizCom.iDisGetWidth ? BizCom.iDisGetWidth : MCropScaledBit.getWidth();
					int height = MCropScaledBit.getHeight() > BizCom.iDisGetHeight ? BizCom.iDisGetHeight : MCropScaledBit.getHeight();
					cropBitmap = Bitmap.createBitmap(MCropScaledBit, 0, 0, width, height);
				} else {
					cropBitmap = Bitmap.createBitmap(MCropScaledBit);
				}
			}
		}
		return bChange;
		
	}
	
	void showRectView() {
		// Switches to the rectangle layer, clears every handle selection and sets the selection to
		// the visible part of the image.
		cropDrawLayout.setVisibility(View.GONE);
		cropRectLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < rectBtns.length; i++)
			rectBtns[i].setSelected(false);
		setImgRectView(cropImgRect);
		rectViewRect = new RectF(cropImgRect);
		rectViewRect.intersect(displayRect);
	}
	
	void showBezierView() {
		// Shows the lasso layer and resets the draw view through setViewInit.
		cropDrawLayout.setVisibility(View.VISIBLE);
		cropRectLayout.setVisibility(View.GONE);
		cropDrawView.setViewInit();
	}
	/**
	 * Turns the screen selection into cropBitmap pixels and saves that part as a JPEG, returning
	 * its path, or null when the selection is empty or any step throws.
	 */
	String rectCapture() {
		String resultUrl = null;
		if (rectViewRect == null || rectViewRect.width() == 0 || rectViewRect.height() == 0) return null;
		
		try {
			RectF cropRect = new RectF(rectViewRect);
			// Only the part of the selection over the image is captured; when the two do not meet,
			// intersect leaves cropRect unchanged and a createBitmap failure is caught as null.
			cropRect.intersect(cropImgRect);
			int left = 0;
			int top = 0;
			// Screen offsets become bitmap offsets; with the image at 0, 555 and a selection at
			// 100, 600, 500, 900, the crop starts at 100, 45 and is 400 x 300.
			if (cropImgRect.left > 0)
				left = (int) (cropRect.left - cropImgRect.left);
			else left = (int)cropRect.left;
			if (cropImgRect.top > 0)
				top = (int) (cropRect.top - cropImgRect.top);
			else top = (int)cropRect.top;
			
			Bitmap cropedBitmap = Bitmap.createBitmap(cropBitmap, left, top, (int)cropRect.width(), (int)cropRect.height());
			// The whole of an immutable cropBitmap comes back as cropBitmap itself, which the
			// screen still shows; the write below recycles what it is given.
			if (cropedBitmap == cropBitmap)
				cropedBitmap = cropBitmap.copy(cropBitmap.getConfig(), false);
			
			if (cropedBitmap == null || cropedBitmap.getWidth() == 0 || cropedBitmap.getHeight() == 0) return null;
			
			// JPEG keeps no transparency, which is fine here since the rectangle holds only image
			// pixels.
			resultUrl = BizCom.createCaptureImage_Jpeg(cropedBitmap);
			
			return resultUrl;
		}catch(Exception e){
			Log.e("error", "rectCapture Exception : " + e);
		}
		return null;
	}
	
	/**
	 * Cuts the lasso shape out of the image as a PNG with transparency; the path's coordinates are
	 * treated as screen coordinates, the same space as cropImgRect.
	 */
	String bezierCapture() {
		String resultUrl = null;
		
		try {
			RectF boundsValue = new RectF(); 
			cropDrawView.mPath.computeBounds(boundsValue, true);
			RectF cropRect = new RectF(boundsValue);
			cropRect.intersect(cropImgRect);
			
			// An empty path or a path that misses the image returns null, which Done reports with
			// a toast.
			if (cropRect.width() == 0 || cropRect.height() == 0 || boundsValue.width() == 0 || boundsValue.height() == 0)
				return null;
			
			// Draw Path Image to Bitmap Canvas
			Bitmap bitmap = Bitmap.createBitmap((int)cropRect.width(), (int)cropRect.height(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap); // Bitmap 채움
			// Translating by the bounds' origin places the screen-space path at the mask's own 0,
			// 0.
			canvas.translate(-cropRect.left, -cropRect.top);
			canvas.drawColor(Color.BLACK);
			canvas.drawPath(cropDrawView.mPath, cropDrawView.EraserPaint);
			
			// 배경 이미지와 path 이미지 합성
			Paint eraserPaint = new Paint();
			eraserPaint.setFilterBitmap(false);
			// DST_OUT clears the image wherever the mask is opaque, so the black fill removes
			// everything the path's drawing leaves opaque.
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			
			Bitmap resBitmap = Bitmap.createBitmap((int)cropRect.width(), (int)cropRect.height(), Bitmap.Config.ARGB_4444);
			Canvas recanvas = new Canvas(resBitmap);
			float drawLeft = 0, drawTop = 0;
			// Places cropBitmap so that the screen point at the bounds' top-left lands at 0, 0,
			// matching the mask's translation.
			if (cropImgRect.left > 0)
				drawLeft = cropImgRect.left - cropRect.left;
			else drawLeft = - cropRect.left;
			if (cropImgRect.top > 0)
				drawTop = cropImgRect.top - cropRect.top;
			else drawTop = - cropRect.top;
			
			recanvas.drawBitmap(cropBitmap, drawLeft, drawTop, null);
			recanvas.drawBitmap(bitmap, 0, 0, eraserPaint);
			
			if (resBitmap == null || resBitmap.getWidth() == 0 || resBitmap.getHeight() == 0) return null;
			
			// PNG keeps the cleared pixels transparent.
			resultUrl = BizCom.createCaptureImage_Png(resBitmap);
			
			return resultUrl;
		}catch(Exception e){
			Log.e("error", "bezierCapture Exception : " + e);
		}
		return null;
	}
	
	/**
	 * Raw point of the last ACTION_DOWN; every move delta is measured from it.
	 */
	PointF m_ptMouseDown = new PointF();
	/**
	 * Last raw touch point, also used to end a drag when a second finger lands.
	 */
	PointF ptRaw = new PointF();
	/**
	 * Tag of the view touched at ACTION_DOWN; 0 means no handle or body drag is active.
	 */
	int touchTagIdx = 0;
	
	float old_Pos = 0, new_Pos = 0;   // 이전, 이후 포지션 값 저장 위한 변수
	float old_Scal = 0, new_Scal = 0; // 이전, 이후 스케일 값 저장 위한 변수
	float lastScale = 0;     // 처음 확대 위치 저장 위한 변수
	float tempScale = 0;     // 두번째 확대 위치 저장 위한 변수
	float max_Scal = 2.0f, min_Scal = 0.4f;
	
	boolean isMultiTouch = false;
	
	//////////////////////////////////////////////////////////////////////
	boolean isNotActivate() {
		// 다른 액티비티 실행 중
		if( isStartActivity ) return true;
		
		// 경과 애니메이션 구동 중
		if( isAnimation ) return true;
		
		// 메세지 박스 실행 중
		if( isShowMessageBox ) return true;
		
		// Progress 실행 중
		if( isShowProgress ) return true;
		
		// 첫 포커스 전
		if( isFirstActivitFocus ) return true;
		
		// Reaching here means no child activity, closing animation, message box or progress is up
		// and the window has had focus once.
		return false;
	}
	
	// 액티비티 종료 애니메이션 실행
	void finishActivityAnim(int result, Intent intent) {
		
		// The result is set before finish so it reaches the caller, and the pending transition
		// comes right after finish so the exit animation picked by showActivityMode applies.
		AnimActivityData animData = Define.getFinishActivityAnim(showActivityMode);
		setResult(result, intent);
		finish();
		overridePendingTransition(animData.enterAnim, animData.exitAnim);
	}
	
	/**
	 * Toggles the bottom menu on plain taps: onDown hides a visible menu and remembers that it
	 * did, and the following tap-up shows the menu only when that touch did not just hide it.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * true only between an onDown that hid the menu and the next tap-up or scroll.
		 */
		private boolean bBottomMenuHide = false;

		@Override
		public boolean onDown(MotionEvent e) {
			if (bottomMenuLay.getVisibility() != View.GONE) {
	    		// Hide
				bottomMenuLay.setVisibility(View.GONE);
				bBottomMenuHide = true;
	    	}
			return super.onDown(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// A scroll forgets the hide, so a drag leaves the menu hidden and the next plain tap
			// shows it again.
			bBottomMenuHide = false;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps during a multi-touch gesture leave the menu alone.
			if (isMultiTouch)
				return false;
			if (bBottomMenuHide)
				bBottomMenuHide = false;
			else 
				bottomMenuLay.setVisibility(View.VISIBLE);
			return true;
		}
	    
		@Override
	    public boolean onDoubleTap(MotionEvent e) {
	        return true;
	    }
    }
	
	/**
	 * When either flag is true, mTouchListener consumes events without moving the rectangle until
	 * ACTION_UP clears both.
	 */
	boolean isSingleTap = false;
	boolean isDoubleTap = false;
}
