/*
 * Shows saved notes' screenshots as paged, zoomable pages and lets the user close the viewer,
 * reopen the current note, or export the current page. On creation it reads the intent (animation
 * mode, note folder name, start index), inflates the layout, then scans the sketch directory for
 * folders that contain screenshot.png and passes their paths to a PreviewViewFlipper. The
 * flipper's callbacks keep curIndex, currNoteName and the page label in step, and they also show
 * or hide the toolbar. Pen strokes and pen gesture messages reach the activity through two
 * Handlers that onResume registers with BizCom. Each export puts a LoadingProgressView into the
 * shared BizCom.progressView: its background step builds a PNG or a zipped PSD from the current
 * page, and its post-execute step dismisses the progress view and starts a send intent.
 */
package com.beldator.rock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.common.CompressionUtil;
import com.beldator.common.Define;
import com.beldator.progress.LoadingProgressView;
import com.beldator.psd.LayerLoader;
import com.beldator.redoundo.LayerItemList;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PreviewViewActivity extends Activity{
	
	
//	--------------------------------------------------------------------------------------------
//	Value 
//	--------------------------------------------------------------------------------------------
	
	private PNFActivityManager am = PNFActivityManager.getInstance();
	
	
//	--------------------------------------------------------------------------------------------
//	Component
//	--------------------------------------------------------------------------------------------
	
	GestureOverlayView gestureOverlayView;
	
	/**
	 * Its visibility is the toolbar state that back, the menu key and the flipper's tap callbacks
	 * all read and toggle.
	 */
	LinearLayout previewMainMenuLay;
	
	ImageView previewAniImgView;
	FrameLayout scrollView;
	/**
	 * Floating button that reopens the toolbar; it is only made visible while the toolbar is
	 * hidden and BizCom.isHardMenuKey is false.
	 */
	ImageButton showMenuBtn;
	TextView pageLabel;
	
	
//	--------------------------------------------------------------------------------------------
//	Const
//	--------------------------------------------------------------------------------------------
	
	private final byte REQUEST_SEND_MAIL            = 0;
    /**
     * Request codes passed to startActivityForResultAnim; onActivityResult does not tell them
     * apart and only clears isStartActivity.
     */
    private final byte REQUEST_SEND_FACEBOOK        = 1;
    private final byte REQUEST_SEND_TWITTER         = 2;
    private final byte REQUEST_SEND_OTHER           = 3;
    private final byte REQUEST_SEND_PSD             = 4;

    /**
     * Tags that select which click listener MessageBox installs on the dialog it builds.
     */
    private final byte ACTION_SHEET_EXPORT_TAG              = 0;
    private final byte ACTION_ACTIVITY_FINISH_TAG           = 1;
    private final byte ACTION_SHOW_INSTALL_FACEBOOK_TAG     = 2;
    private final byte ACTION_SHOW_INSTALL_TWITTER_TAG      = 3;
	
	
//	--------------------------------------------------------------------------------------------
//	View Components
//	--------------------------------------------------------------------------------------------
	
	private ArrayList<String> thumnailImgPath 		= null;			// 스크린샷 이미지 경로
	/**
	 * Entries are appended together with thumnailImgPath in setFlipperView; onResultPageInfo reads
	 * the folder name by the flipper's page index.
	 */
	private ArrayList<String> thumnailFolderName 	= null;			// 노트 폴더명
	
	/**
	 * Rebuilt by setFlipperView and released with dealloc in onDestroy.
	 */
	PreviewViewFlipper flipper; 		
	
	TextView previewSubTitleText;
	
	
//	--------------------------------------------------------------------------------------------
//	Activity Variable
//	--------------------------------------------------------------------------------------------
	
	int showActivityMode 	= 0;
	
	/**
	 * Number of folders that had a screenshot.png, shown as the denominator of the page label.
	 */
	int mMaxPage;
	/**
	 * Set just before a share activity is launched and cleared in onActivityResult; while true,
	 * isCheckProgressing blocks back and the top menu buttons.
	 */
	boolean isStartActivity 	= false;		// intent
	boolean isAnimation 		= false;
	boolean isShowMessageBox 	= false;
	boolean isShowProgress 		= false;
	
	/**
	 * Cleared by the first focus change, whether focus was gained or lost; back is ignored until
	 * then.
	 */
	boolean isFirstActivitFocus = true;		
	/**
	 * Gate for pen events, gesture messages, gesture functions and back; all of them do nothing
	 * while the window lacks focus.
	 */
	boolean isHasFocus 			= false;
	boolean isDestroy 			= false;
	
	
//	--------------------------------------------------------------------------------------------
//	SharedPreferences
//	--------------------------------------------------------------------------------------------
	
	SharedPreferences.Editor gestureEdit;
	/**
	 * Preferences file "gestureSelectedFuntions", which maps gesture names to the function codes
	 * that onMessageEvent passes to gestureFunctions.
	 */
	SharedPreferences        gesturePref;
	
	
//	--------------------------------------------------------------------------------------------
//	Etc
//	--------------------------------------------------------------------------------------------
	
	int curIndex;
	
	/**
	 * Starts from the intent, follows page changes, is returned as SETFOLDERNAME on unrock, and
	 * names the folder whose JSON sendPSD loads.
	 */
	String currNoteName;
	
	
//	--------------------------------------------------------------------------------------------
//	Pen event Control var.
//	--------------------------------------------------------------------------------------------
	
	@SuppressLint("HandlerLeak")
	protected Handler penHandler = new Handler() {
		// Registered with BizCom.penController in onResume; passes what, arg1, arg2 and obj
		// through unchanged.
		@Override
		public void handleMessage(Message msg) {
			onPenEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
	
	int penTipCnt = 0;
	boolean isPenTipClicked = false;		// 펜팁버튼이 클릭되었는가?
	boolean isFirstGesture = true;
	
	/**
	 * Replays pen input on the gesture overlay as synthetic MotionEvents: code 5 shows the overlay
	 * and sends DOWN, 6 sends MOVE, 4 sends UP and hides it, and 1 hides it without an UP.
	 */
	protected void onPenEvent(int nMessage, int rawX, int rawY
			, Object kindOfPen) {
		
		// Pen input is dropped whenever onWindowFocusChanged last reported that focus was lost.
		if(!isHasFocus) 
	    		return;
		
		PointF currDownPosition;
	    	// The raw pen position is mapped by penController, and the result is used as the x and
	    	// y of every synthetic event below.
	    	currDownPosition = BizCom.penController.GetCoordinatePostionXY(rawX, rawY, true);
	
	    	switch (nMessage) {
		    	case 1:
		    		gestureOverlayView.setVisibility(View.GONE);
		    		break;
		    	case 4:
		    		// UP is only delivered while the overlay is visible, so an UP with no earlier
		    		// code 5 DOWN does not reach the overlay.
		    		if (gestureOverlayView.getVisibility() == View.VISIBLE) {
					gestureOverlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, currDownPosition.x, currDownPosition.y, 0));
					gestureOverlayView.setVisibility(View.GONE);
		    		}
		    		break;
		    	case 5:
		    		// The overlay is made visible before DOWN is dispatched, so the stroke starts
		    		// on a shown view.
		    		gestureOverlayView.setVisibility(View.VISIBLE);
		    		gestureOverlayView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, currDownPosition.x, currDownPosition.y, 0));
		    		break;
		    	case 6:
		    		gestureOverlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, currDownPosition.x, currDownPosition.y, 0));
		    		break;
	    	}
		
	}
	
	
//	--------------------------------------------------------------------------------------------
//	Pen Message Control var.
//	--------------------------------------------------------------------------------------------
	
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler(){
		// Registered through BizCom.SetRetObjForMsg in onResume.
		public void handleMessage(Message msg) {
			onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};

	/**
	 * Only messages 102, 103 and 106 are handled. Each looks up the function code the user chose
	 * for that gesture, using defaults 10, 11 and 12. gestureFunctions acts only on code 2, so the
	 * defaults do nothing here; if "clockwise" is stored as 2, message 102 opens the export sheet.
	 */
	protected void onMessageEvent(int nMessage, int metaState, int colorIndex,
			Object colorObject) {
		
		if(!isHasFocus)
			return;

		// 제스처 메시지만 처리
		switch(nMessage) {
			case 102:
				gestureFunctions(gesturePref.getInt("clockwise", 10));
				break;
			case 103:
				gestureFunctions(gesturePref.getInt("counterClockwise", 11));
				break;
			case 106:
				gestureFunctions(gesturePref.getInt("doubleClick", 12));
				break;
		}
	}
	
	
//	--------------------------------------------------------------------------------------------
//	Override
//	--------------------------------------------------------------------------------------------
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Handlers are registered again on every resume so this activity receives pen and message
		// events while it is in front; the environment target is cleared. Messages are registered
		// even when no pen controller exists.
		if(BizCom.penController != null) {
			BizCom.penController.SetRetObj(penHandler);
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
		// Unregisters from the activity manager and lets the flipper release what it holds.
		super.onDestroy();
		isDestroy = true;
		am.removeActivity(this);
		
		if(flipper != null){
			flipper.dealloc();
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// Only records focus; the first call, gain or loss, ends the startup period checked by
		// onBackPressed.
		isHasFocus = hasFocus;
		
		if(isFirstActivitFocus) isFirstActivitFocus = false;
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while a share activity is pending, before the first focus change,
		// without focus, or while progress is shown.
		if(isStartActivity) return;
		if(isAnimation) return;
		if(!isHasFocus) return;
		if(isFirstActivitFocus) return;
		if(isCheckProgressing()) return;
		
		// An open toolbar takes the first back press; only a second press resets the zoom and
		// closes the viewer with mode 2.
		if(previewMainMenuLay.getVisibility() == View.VISIBLE) closeMainToolbar();
		else {
			
			setOriginalScale();
			
			Intent intent = new Intent();
			intent.putExtra("mode", 2);
			finishActivityAnim(RESULT_OK, intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is always used up here, even when the toolbar is already shown.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(previewMainMenuLay.getVisibility() == View.GONE) showMainToolbar();
			return true;
		}
		
		// Other keys, including back, follow the default path, so back still reaches
		// onBackPressed.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for any request only unblocks the UI.
		isStartActivity = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	
//	--------------------------------------------------------------------------------------------
//	Button
//	--------------------------------------------------------------------------------------------
	
	public void menuTop1BtnClicked(View view){
		Define.viewClickedDelay(view);
		
		// The view's tag must be a String holding an integer (0 close, 1 share, 2 unrock); any
		// other number falls through the switch, and a non-numeric tag makes parseInt throw.
		menuTop1BtnClicked(Integer.parseInt((String)view.getTag()));
	}
	
	/**
	 * Ignores the press while a share activity or progress view is active.
	 */
	public void menuTop1BtnClicked(int value){
		if(isCheckProgressing()) return;
		
		switch(value){
			case 0 :
				// Close
				
				// 확대된 화면이면 원상태로 
				setOriginalScale();
				
				// 닫기
				Intent intent = new Intent();
				intent.putExtra("mode", 2);
				finishActivityAnim(RESULT_OK, intent);
				
				break;
			case 1 :
				// Share
				onSendBtn();
				break;
			case 2 : 
				// UnRock
				onUnRockBtn();
				break;
		}
	}
	
	/**
	 * Resets the flipper's zoom so that close, share and unrock begin from the unzoomed page.
	 */
	void setOriginalScale(){
		flipper.initZoomScale();
	}
	
	/**
	 * True while a share activity is pending or BizCom.progressView is non-null; each export
	 * method sets that field before it starts.
	 */
	boolean isCheckProgressing(){
		boolean bRet = false;
    	if (isStartActivity || BizCom.progressView != null) {
    		bRet = true;
    	}
    	return bRet;
	}
	
	/**
	 * Seven entries; indices 0 to 5 map to the export actions in the listener that MessageBox
	 * installs, and index 6 (cancel) only dismisses the sheet.
	 */
	void onSendBtn(){
		setOriginalScale();
		
		MessageBox(null, null, new String[]{Define.getLangString(R.string.SUBMENU_EXPORT_CAMERA_ROLL), Define.getLangString(R.string.SUBMENU_EXPORT_EMAIL), Define.getLangString(R.string.SUBMENU_EXPORT_FACEBOOK), Define.getLangString(R.string.SUBMENU_EXPORT_TWITTER), Define.getLangString(R.string.SUBMENU_EXPORT_ETC), Define.getLangString(R.string.SUBMENU_EXPORT_PSD), Define.getLangString(R.string.COMMON_CANCEL)}, new int[]{Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, ACTION_SHEET_EXPORT_TAG);
	}
	
	/**
	 * Returns mode 1 with STATE "LOAD" and the current folder name to the calling activity.
	 */
	void onUnRockBtn(){
		setOriginalScale();
		
		Intent intent = new Intent();
		intent.putExtra("mode", 1);
		intent.putExtra("STATE", "LOAD");
		intent.putExtra("SETFOLDERNAME", currNoteName);
		finishActivityAnim(RESULT_OK, intent);
	}
	
	/**
	 * Plays zoom_out_alpha on the overlay image and hides the image again when the animation ends.
	 */
	void animationPopup(){
		previewAniImgView.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_out_alpha);
		previewAniImgView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) { previewAniImgView.setVisibility(View.GONE); }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		});
	}
	
	/**
	 * Rebuilds the viewer. It drops any old flipper, collects the screenshot paths newest first,
	 * creates a flipper opened at curIndex, and wires the flipper's callbacks to the toolbar and
	 * page label.
	 */
	void setFlipperView(){
		if(scrollView != null){
			scrollView.removeAllViews();
		}
		if(flipper != null){
			flipper.removeAllViews();
			flipper = null;
		}
		
		
		thumnailImgPath.clear();
		mMaxPage = 0;
		
		// Folders are sorted oldest first, and the loop walks backwards, so the most recently
		// modified folder becomes page 0.
		File[] files = sortFileList(new File(Define.getSketchPathDir()).listFiles(), COMPARETYPE_DATE);
		for(int i = files.length - 1; i >= 0; i--) {
			String path = files[i].getPath();
			String folderName = files[i].getName();
			// Folders without screenshot.png are skipped and are not counted as pages; for folders
			// A (newest), B (no screenshot) and C, A is page 1 of 2 and C is page 2.
			File screenFile = new File(path + "/screenshot.png");
			
			if(screenFile.exists()) {
				thumnailImgPath.add(screenFile.toString());
				thumnailFolderName.add(folderName);
				
				// If no folder is named currNoteName, curIndex keeps the value from the intent.
				if(folderName.equals(currNoteName)) {
					curIndex = thumnailImgPath.size() - 1;
				}
				
				mMaxPage++;
			}
		}
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
		
		// curIndex is handed to the constructor and then set again with setCurChild.
		flipper = new PreviewViewFlipper(this, thumnailImgPath, curIndex);
		flipper.setBackgroundColor(Color.WHITE);
    		flipper.setCurChild(curIndex);
    		scrollView.addView(flipper, params);
		scrollView.invalidate();
		
		SetPageInfo();
		
		// A single tap toggles the toolbar, a touch on the page closes an open toolbar, and a page
		// change updates curIndex, currNoteName and the label.
		flipper.setOnDataListener(new PreviewViewFlipper.OnDataListener(){
			public void onResultSingleTapUp() {
				if(previewMainMenuLay.getVisibility() == View.GONE){
					showMainToolbar();
				}else{
					closeMainToolbar();
				}
			}
			public void onResultLongPress() { }
			public void onResultDoubleTap() { }
			public void onResultDrawViewTouchBegin() {
				if(previewMainMenuLay.getVisibility() == View.VISIBLE){
					// Sets the flipper's isCloseMainMenu flag when the toolbar is closed by this
					// touch.
					flipper.isCloseMainMenu = true;
					closeMainToolbar();
				}
			}
			public void onResultPageInfo(int index) {
				curIndex = index;
				// The flipper's page index is used directly in thumnailFolderName, which relies on
				// that list having the same order as the paths given to the flipper.
				currNoteName = thumnailFolderName.get(curIndex); 
				SetPageInfo();
			}
		});
	}
	
    public int COMPARETYPE_NAME = 0;
    public int COMPARETYPE_DATE = 1;
    /**
     * Sorts the given array in place, ascending, by name or by lastModified converted to a decimal
     * string, and returns the same array. With any other compareType both keys stay empty and
     * compare equal, so the stable object sort leaves the order unchanged.
     */
    public File[] sortFileList(File[] files, int compareType) {
		Arrays.sort(files, new Comparator<Object>() {
    			public int compare(Object o1, Object o2) {
				String s1 = "";
				String s2 = "";

				if (compareType == COMPARETYPE_NAME) {
					s1 = ((File) o1).getName();
					s2 = ((File) o2).getName();
				}
				else if (compareType == COMPARETYPE_DATE) {
					s1 = ((File) o1).lastModified() + "";
					s2 = ((File) o2).lastModified() + "";
				}
				return s1.compareTo(s2);
    			}
		});
		return files;
    }
	
	/**
	 * One-based label; curIndex 0 with mMaxPage 5 shows "1 / 5".
	 */
	void SetPageInfo(){
		pageLabel.setText(((curIndex+1) + " / " + mMaxPage));
	}
	
	/**
	 * The floating menu button is hidden while the toolbar is shown.
	 */
	void showMainToolbar(){
		previewMainMenuLay.setVisibility(View.VISIBLE);
		showMenuBtn.setVisibility(View.GONE);
	}
	
	/**
	 * The floating button comes back only when the device has no hardware menu key, since the menu
	 * key can reopen the toolbar.
	 */
	void closeMainToolbar(){
		previewMainMenuLay.setVisibility(View.GONE);
		
		if(!BizCom.isHardMenuKey){
			showMenuBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void showHideMenuClicked(View view){
		Define.viewClickedDelay(view);
		
		showMainToolbar();
	}

	/**
	 * Builds a non-cancelable CustomMessageBox from the items and colors, picks the click listener
	 * by requestCode, and shows it. The export sheet stacks its buttons vertically. The other
	 * dialogs lay out two buttons horizontally, where index 1 confirms and 0 only dismisses; every
	 * listener dismisses the box after acting.
	 */
	void MessageBox(String title, String msg, String[] item, int[] colorValue, final int requestCode) {
    	CustomMessageBox messageBox = new CustomMessageBox(this, item, colorValue, -1);
        messageBox.setText(msg);
        messageBox.setCancelable(false);

        if (requestCode == ACTION_SHEET_EXPORT_TAG) {
        		messageBox.setButtonOrientation(LinearLayout.VERTICAL);
	    	messageBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {	
	    		public void onClick(CustomMessageBox messageBox, int which) {
	    			switch(which) {
	        			// which is the position in the item array built by onSendBtn.
	        			case 0 :               		
	        				sendCameraRoll();
	            			break;
	        			case 1 : 
	        				sendEmail();
	        				break;
	        			case 2 : 
	        				sendFacebook();
	        				break;
	        			case 3 : 
	        				sendTwitter();       			
	        				break;
	        			case 4: 
	        				sendOtherApp();
	        				break;
	        			case 5 : 
	        				sendPSD();
	        				break;
	    			}
	    			
	    			messageBox.dismiss();
	    		}	
	    	});
        }
        else if (requestCode == ACTION_ACTIVITY_FINISH_TAG) {
        		messageBox.setButtonOrientation(LinearLayout.HORIZONTAL);
	    	messageBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {	
	    		public void onClick(CustomMessageBox messageBox, int which) {
	    			switch(which) {
					case 1 : 
						(new Thread(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										Intent intent = new Intent();
										intent.putExtra("mode", 0);
						    		    	finishActivityAnim(RESULT_OK, intent);
									}
								});
							}
						})).start();
						break;
					case 0 : 
						break;
					}
					messageBox.dismiss();
	    		}
	    	});
        } else if (requestCode == ACTION_SHOW_INSTALL_FACEBOOK_TAG) {
        		messageBox.setButtonOrientation(LinearLayout.HORIZONTAL);
	    	messageBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {	
	    		public void onClick(CustomMessageBox messageBox, int which) {
	    			switch(which) {
					case 1 : 
						// Opens the app's store listing through the market scheme so the user can
						// install it.
						Intent fbAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana"));
						startActivity(fbAppIntent); 
						break;
					case 0 : 
						break;
					}
					messageBox.dismiss();
	    		}
	    	});
        } else if (requestCode == ACTION_SHOW_INSTALL_TWITTER_TAG) {
        		messageBox.setButtonOrientation(LinearLayout.HORIZONTAL);
	    	messageBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {	
	    		public void onClick(CustomMessageBox messageBox, int which) {
	    			switch(which) {
					case 1 : 
						Intent twitterAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")); 
						startActivity(twitterAppIntent); 
						break;
					case 0 : 
						break;
					}
					messageBox.dismiss();
	    		}
	    	});
        }
        // Shown only after its listener has been attached.
        messageBox.show();
    }

//	--------------------------------------------------------------------------------------------
//	기타함수
//	--------------------------------------------------------------------------------------------
	
	void sendCameraRoll() {
    		// Same pattern as the other exports: the new progress view becomes
    		// BizCom.progressView, the listener's fields carry results from the background step to
    		// the post-execute step, and execute starts it.
    		BizCom.progressView = new LoadingProgressView(this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			File captureFile = null;
    			boolean isSuccess = false;

    			public void onResultBackground(int value) {
    				captureFile = makeCapturePng();

    				// The capture is copied into DCIM/Camera under a name built from
    				// BaseCom.GetCurrentSec; mkdirs also creates missing parent folders.
    				File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    				File externalDIR = new File(externalStorage.getPath(), "Camera");
    				if (!externalDIR.exists()) {
    					externalDIR.mkdirs();
    				}
    				File file = new File(externalDIR.getPath(), "EquilSketch_" + BaseCom.GetCurrentSec() + ".png");
    				InputStream in = null;
    				OutputStream out = null;
    				// Copies in 1024-byte chunks. isSuccess becomes true only after both streams
    				// close without an exception; any exception is logged and leads to the failure
    				// toast.
    				try {
    					in = new FileInputStream(captureFile); 
    					out = new FileOutputStream(file); 
    					byte[] buffer = new byte[1024]; 
    					int read = 0; 
    					while ((read = in.read(buffer)) > 0) { 
    						out.write(buffer, 0, read); 
    					} 
    					in.close(); 
    					out.close(); 
    					isSuccess = true;
    				}catch(Exception e) {
    					Log.e("error", "sendCameraRoll Exception : " + e);
    				} finally {
    					try {
    						if(in != null) in.close();
    						if(out != null) out.close();
    					} catch(Exception e) {
    					}
    				}
	            		// success is called whether or not the copy worked; the outcome is
	            		// reported by the toast in onResultPostExecute.
	            		BizCom.progressView.success();
    			}
    			
    			public void onResultUpdate(int value) {
    				BizCom.progressView.success();
    			}
    			public void onResultPostExecute() {
    				BizCom.prograssdismiss();
    				if (isSuccess) {
    					Toast.makeText(getApplicationContext(), R.string.SuccessfullySavePhoto, Toast.LENGTH_SHORT).show();
    				} else {
    					Toast.makeText(getApplicationContext(), R.string.FailedToSavePhoto, Toast.LENGTH_SHORT).show();
    				}
    			}
    		});
    	    	BizCom.progressView.execute();
	}
	
	void sendEmail(){
		// Builds the PNG in the background, then sends it as EXTRA_STREAM through the URI from
		// Define.getProvierUrl.
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
			File captureFile = null;
			public void onResultBackground(int value) {
				captureFile = makeCapturePng();
				BizCom.progressView.success();
			}
			public void onResultUpdate(int value) {
				BizCom.progressView.success();
			}
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
                intent.setType("image/*");
                
                intent.putExtra(Intent.EXTRA_STREAM, Define.getProvierUrl(getApplication(), captureFile));

                // Targets the package that Define.getSharePackageName finds for "gmail". If that
                // lookup is empty, it targets the "mail" match and wraps the intent in a chooser.
                String strPackage = Define.getSharePackageName(getApplicationContext(), "gmail");
                if(Define.IsEmpty(strPackage)){
					intent.setPackage(Define.getSharePackageName(getApplicationContext(), "mail"));
					startActivityForResultAnim(Intent.createChooser(intent, "Equil Sketch send : "), REQUEST_SEND_MAIL);
                }else{
                		intent.setPackage(strPackage);
                		// startActivityForResultAnim sets isStartActivity, which blocks back and
                		// the menu buttons until onActivityResult runs.
                		startActivityForResultAnim(intent, REQUEST_SEND_MAIL);
                }
			}
		});
		BizCom.progressView.execute();
	}
	
	void sendFacebook(){
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
			File captureFile = null;
			public void onResultBackground(int value) {
				captureFile = makeCapturePng();
				BizCom.progressView.success();
			}
			public void onResultUpdate(int value) {
				BizCom.progressView.success();
			}
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
                intent.setType("image/*");

                intent.putExtra(Intent.EXTRA_STREAM, Define.getProvierUrl(getApplication(), captureFile));
                
                //facebook 패키지 찾기
                String strPackage = Define.getSharePackageName(getApplication(), "face");
                // With a matching package the image goes straight to it; otherwise a dialog is
                // shown whose confirm button opens the store listing.
                if(!Define.IsEmpty(strPackage)){
                		intent.setPackage(strPackage);
                		startActivityForResultAnim(intent, REQUEST_SEND_FACEBOOK);
                }else{
					final String facebook = Define.getLangString(R.string.EBEAM_IGNORE_FACEBOOK);
					final String facebookText = Define.getLangString(R.string.EBEAM_IGNORE_FACEBOOK_MSG);
					final String[] items = {Define.getLangString(R.string.APPUPDATE_MSG_3), Define.getLangString(R.string.APPUPDATE_MSG_4)};
					
					final String facebookTxt = facebook + "\n" + facebookText;
					final int[] colors = {Color.BLUE, Color.BLUE};
					MessageBox(null, facebookTxt, items, colors, ACTION_SHOW_INSTALL_FACEBOOK_TAG);
                }
			}
		});
		BizCom.progressView.execute();
	}
	
	void sendTwitter(){
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
			File captureFile = null;
			public void onResultBackground(int value) {
				captureFile = makeCapturePng();
				BizCom.progressView.success();
			}
			public void onResultUpdate(int value) {
				BizCom.progressView.success();
			}
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
                intent.setType("image/*");

                intent.putExtra(Intent.EXTRA_STREAM, Define.getProvierUrl(getApplication(), captureFile));
                
                //twit 패키지 찾기
                String strPackage = Define.getSharePackageName(getApplication(), "twi");
                // Same choice as for the other service: send directly when a package matches,
                // otherwise offer the install dialog.
                if(!Define.IsEmpty(strPackage)){
					intent.setPackage(strPackage);
					startActivityForResultAnim(intent, REQUEST_SEND_TWITTER);
                }else{
					final String twitter = Define.getLangString(R.string.EBEAM_IGNORE_TWITTER);
					final String twitterText = Define.getLangString(R.string.EBEAM_IGNORE_TWITTER_MSG);
					final String[] items = {Define.getLangString(R.string.APPUPDATE_MSG_3), Define.getLangString(R.string.APPUPDATE_MSG_4)};

					final String twitTxt = twitter + "\n" + twitterText;
					final int[] colors = {Color.BLUE, Color.BLUE};
					MessageBox(null, twitTxt, items, colors, ACTION_SHOW_INSTALL_TWITTER_TAG);
                }
			}
		});
		BizCom.progressView.execute();
	}
	
	void sendOtherApp(){
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
			File captureFile = null;
			public void onResultBackground(int value) {
				captureFile = makeCapturePng();
				BizCom.progressView.success();
			}
			public void onResultUpdate(int value) {
				BizCom.progressView.success();
			}
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch ScreenShot");
                intent.setType("image/*");

                intent.putExtra(Intent.EXTRA_STREAM, Define.getProvierUrl(getApplication(), captureFile));
				// No package is set, so the system chooser lists every app that accepts the share.
				startActivityForResultAnim(Intent.createChooser(intent, "Equil Sketch send : "), REQUEST_SEND_OTHER);
			}
		});
		BizCom.progressView.execute();
	}
	
	void sendPSD() {
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
			File psdFile = null;
			File psdZip = null;
			ArrayList<File> psdFileList = null;
			
			public void onResultBackground(int value) {
				// Collects the note's layer files from the current page's folder and its layer
				// JSON from the folder named currNoteName.
				psdFileList = makePSDCapture();
				File sketchDir = new File(Define.getSketchPathDir());
				LayerItemList jsonFileList = BizCom.loadNoteJsonData((new File(sketchDir, currNoteName)).toString());
				
				// The old output folder and zip are deleted first, so each export starts from an
				// empty folder and writes the zip again.
				File dir = new File(sketchDir, "EquilSketch_psd");
				if(dir.exists()) {
					BizCom.DeleteDir(dir.toString());
				}
				dir.mkdir();
				psdZip = new File(sketchDir, "EquilSketch_psd.zip");
				if(psdZip.exists()) {
					BizCom.DeleteDir(psdZip.toString());
				}
				psdFile = new File(dir, "EquilSketch.psd");
				// Writes every collected layer, together with its JSON data, into one PSD inside
				// the output folder.
				LayerLoader.writeLayers(psdFile, psdFileList, jsonFileList);
				
				CompressionUtil compUtil = new CompressionUtil();
				try {
					// On a zip failure psdZip is cleared, so nothing is shared below.
					compUtil.zip(dir, false);
				}
				catch (Exception e) {
					Log.e("error", "makeBook 004 IOException : " + e);
					psdZip = null;
				}
				BizCom.progressView.success();
			}
			public void onResultUpdate(int value) {
				BizCom.progressView.success();
			}
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				// A null psdZip means zipping failed; a failure toast is shown and nothing is
				// sent.
				if(psdZip == null) {
					Toast.makeText(getApplicationContext(), R.string.COMMON_FAIL, Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
                intent.setType("image/*");
                
                intent.putExtra(Intent.EXTRA_STREAM, Define.getProvierUrl(getApplication(), psdZip));

                // Uses the same mail-app choice as sendEmail, with the zip as the attachment.
                String strPackage = Define.getSharePackageName(getApplicationContext(), "gmail");
                if(Define.IsEmpty(strPackage)){
					intent.setPackage(Define.getSharePackageName(getApplicationContext(), "mail"));
					startActivityForResultAnim(Intent.createChooser(intent, "Equil Sketch send : "), REQUEST_SEND_MAIL);
                }else{
                		intent.setPackage(strPackage);
                		startActivityForResultAnim(intent, REQUEST_SEND_MAIL);
                }
			}
		});
		BizCom.progressView.execute();
	}
	
	/**
	 * Draws the current page's screenshot at the top-left of a white bitmap the size of BizCom's
	 * display and saves it through createCaptureImage_Png. The file path is fixed, so each export
	 * overwrites the previous capture.
	 */
	File makeCapturePng() {
		File sketchDir = new File(Define.getSketchPathDir());
		File saveDir = new File(sketchDir, "capture");
		if(!saveDir.exists()) {
			saveDir.mkdir();
		}
		File saveFile = new File(saveDir, "EquilSketch.png");
		
		// The bitmap is display-sized, not screenshot-sized: on a 1080x1920 display, an 800x600
		// screenshot leaves white to its right and below it, and a larger one is cropped.
		Bitmap saveBm = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		Canvas saveCanvas = new Canvas(saveBm);
		saveCanvas.drawColor(Color.WHITE);
		Bitmap tempBm = BitmapFactory.decodeFile(thumnailImgPath.get(curIndex));
		saveCanvas.drawBitmap(tempBm, 0, 0, null);
		
		BizCom.createCaptureImage_Png(saveBm, saveFile);
		return saveFile;
	}
	
	ArrayList<File> makePSDCapture() {
		ArrayList<File> list = null;
		// The note folder is the screenshot path cut at "/screenshot.png";
		// ".../NoteA/screenshot.png" gives ".../NoteA".
		File notePath 		= new File(thumnailImgPath.get(curIndex).split("/screenshot.png")[0]);
		File[] noteFiles 	= notePath.listFiles(); 
		// Sorted by path string, so "layer_10" comes before "layer_2"; only names containing
		// "layer_" are kept.
		Arrays.sort(noteFiles);
		list = new ArrayList<File>();
		for(int i = 0; i < noteFiles.length; i++) {
			String path = noteFiles[i].getPath();
			String name = noteFiles[i].getName();
			if(name.contains("layer_")) {
				File saveFile = new File(path);
				if(saveFile.exists()) {
					list.add(saveFile);
				}
			}
		}
		
		return list;
	}
	
	void AnimationShowAlpha(View v) {
	    // Fades the view in over 300 ms and keeps it at full opacity after the animation ends.
	    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
	    anim.setDuration(300);
	    anim.setFillAfter(true);
	    v.startAnimation(anim);
	}
	
	/**
	 * Ignored without focus or while a progress view exists; of all function codes, only 2 does
	 * anything, and it opens the export sheet.
	 */
	void gestureFunctions(int function) {

		if (!isHasFocus)
			return;
		else if (BizCom.progressView != null)
			return;

		switch (function) {
			case 2:
				onSendBtn();
				break;
		}
	}
	
	

//	--------------------------------------------------------------------------------------------
//	Override - Life Cycle
//	--------------------------------------------------------------------------------------------
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is closed at once without being initialized, so the viewer is only
		// built from a fresh launch intent.
		if(savedInstanceState != null) {
			finish();
			return;
		}
		activityInitData();
	}
	
	/**
	 * Must read the extras and create both lists before setFlipperView, because it uses
	 * currNoteName, curIndex and the lists. The method ends with the toolbar shown, so the first
	 * tap on the page hides it.
	 */
	void activityInitData(){
		am.addActivity(this);
		
		Intent intent = getIntent();
		// Animation mode defaults to 0 when the extra is absent; finishActivityAnim uses it to
		// choose the closing transition.
		showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);
		currNoteName = intent.getStringExtra("currNoteName");
		curIndex = intent.getIntExtra("curIndex", 0);
		
		setContentView(R.layout.preview_main);
		
		gestureOverlayView = (GestureOverlayView)findViewById(R.id.previewGestureOverlayView);
		previewMainMenuLay = (LinearLayout)findViewById(R.id.previewMainMenuLay);
		scrollView = (FrameLayout)findViewById(R.id.previewScrollLay);
		showMenuBtn = (ImageButton)findViewById(R.id.previewShowMenuBtn);
		previewAniImgView = (ImageView)findViewById(R.id.previewAniImgView);
		
		pageLabel = (TextView)findViewById(R.id.previewSubPageLabel);
		
		thumnailImgPath = new ArrayList<String>();
		thumnailFolderName = new ArrayList<String>();
		
		gestureOverlayView.setVisibility(View.GONE);
		previewMainMenuLay.setVisibility(View.GONE);
		// The floating menu button is only offered on devices without a hardware menu key.
		if(BizCom.isHardMenuKey){
			showMenuBtn.setVisibility(View.GONE);
		}else{
			showMenuBtn.setVisibility(View.VISIBLE);
		}
		
		gestureOverlayView.setVisibility(View.GONE);
		previewAniImgView.setVisibility(View.GONE);

	    gesturePref = PreviewViewActivity.this.getSharedPreferences("gestureSelectedFuntions", MODE_PRIVATE);
	    gestureEdit = gesturePref.edit();
		
		setFlipperView();
		
		animationPopup();
		
		showMainToolbar();
    }
	

	void startActivityForResultAnim(Intent intent, byte requestCode) {
		// The flag is set before the launch so input stays blocked until onActivityResult; the
		// current screen holds with R.anim.hold while the new one opens with no enter animation.
		isStartActivity = true;
		startActivityForResult(intent, requestCode);
		overridePendingTransition(0, R.anim.hold);
	}

	void finishActivityAnim(int result, Intent intent) {
		// The closing animations come from the mode given at launch; setResult runs before finish
		// so the caller receives the mode extra, and overridePendingTransition after finish
		// applies to the closing transition.
		AnimActivityData data = Define.getFinishActivityAnim(showActivityMode);
		setResult(result, intent);
		finish();
		overridePendingTransition(data.enterAnim, data.exitAnim);
	}
}
