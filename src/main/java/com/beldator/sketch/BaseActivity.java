/*
 * Acts as the root screen that moves the user between the intro, tutorial, gallery, sketch and
 * preview screens. Each child is launched through startActivityForResultAnim with a request code.
 * onActivityResult then reads the "mode" extra from the result to choose the next screen, or to
 * end the app. onCreate fills shared display state in BizCom, takes a wake lock and registers two
 * receivers; onDestroy unregisters them. Pen events reach messageHandler and are forwarded through
 * BizCom.sendActivityMessage. When the activity is recreated from saved state, it instead
 * schedules a relaunch and kills its own process.
 */
package com.beldator.sketch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.beldator.IntroActivity;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.gallery.GalleryActivity;
import com.beldator.info.InfoData;
import com.beldator.rock.PreviewViewActivity;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketchpro.R;
import com.beldator.wakelock.AlarmWakeLock;
import com.beldator.widget.CustomMessageBox;

public class BaseActivity extends Activity {
	/**
	 * Shared manager used to close the other screens before exiting or before starting an import.
	 */
	private PNFActivityManager am = PNFActivityManager.getInstance();
	
	/**
	 * These values tell the child results apart in onActivityResult, so they must stay distinct.
	 */
	private final byte REQUEST_INTRO = 0;		//requestCode 변수    start
	private final byte REQUEST_GALLERY = 1;
	private final byte REQUEST_MAIN = 2;
	private final byte REQUEST_PREVIEW = 3;
	private final byte REQUEST_TUTORIAL = 4;
	
	/**
	 * The extra key and values carried by ACTION_CLOSE_SYSTEM_DIALOGS that tell a home-key press
	 * from a recent-apps press.
	 */
	final private String SYSTEM_DIALOG_REASON_KEY = "reason";
    final private String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final private String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    
 // Wake Lock
 	AlarmWakeLock alarmWakeLock = null;
    
    /**
     * Both recognised reasons lead to the same steps: the pen controller is told the app went to
     * the background, and any open msgBox is dismissed. A null reason, or any other reason, is
     * ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The filter in onCreate registers only this action, so getAction is not null
                    // here.
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                        if (reason != null) {
                            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            	if(BizCom.penController != null) {
                            		BizCom.penController.appBackground();
                            	}
                            	
                            	runOnUiThread(new Runnable() {
         							@Override
         							public void run() {
         								if(msgBox != null) {
         									msgBox.dismiss();
         								}
         							}
         						});
                            } else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                       		 	if(BizCom.penController != null) {
                       		 		BizCom.penController.appBackground();
	                       		 }
	                       		 	
	                       		 runOnUiThread(new Runnable() {
	         							@Override
		         						public void run() {
		         							if(msgBox != null) {
		         									msgBox.dismiss();
		         							}
		         						}
		         				});
                       	   }
                        }
                    }
                }
     };
     
     
	/**
	 * Screen-on is received but does nothing. Screen-off repeats the home-key handling: it
	 * backgrounds the pen controller and dismisses msgBox.
	 */
	private BroadcastReceiver keyGuardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strIntentAction = intent.getAction();
			if (strIntentAction.equals(Intent.ACTION_SCREEN_ON)) {
			} else if (strIntentAction.equals(Intent.ACTION_SCREEN_OFF)) {	//아예 잠을 잘때
				if(BizCom.penController != null) {
            		BizCom.penController.appBackground();
            	}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(msgBox != null) {
							msgBox.dismiss();
						}
					}
				});
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("BaseActivity", "onDestroy~");
		
		// These calls pair with the two registerReceiver calls on the normal onCreate path.
		unregisterReceiver(homeKeyReceiver);
		unregisterReceiver(keyGuardReceiver);
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e("BaseActivity", "onUserLeaveHint~");
	}
	
	/**
	 * super is not called, so the back key never finishes this root screen.
	 */
	@Override
	public void onBackPressed() {
		Log.e("BaseActivity", "onBackPressed~");
	}
	
	// 메뉴 키 입력은 소비한다
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The menu key is swallowed by returning true; every other key gets the default handling.
		 if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		 }

		 return super.onKeyDown(keyCode, event);
	 }
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_INTRO) { // Intro Activity 거친 이후의 callback
			if(resultCode == RESULT_OK) {
				int resultMode = data.getExtras().getInt("mode");
				switch(resultMode) {
				case 0: { // 앱 종료
					// For mode 0, finishAllActivity runs on a worker thread. System.exit is then
					// posted back to the UI thread, so the exit happens only after
					// finishAllActivity has returned.
					new Thread(new Runnable() {
						@Override
						public void run() {
							am.finishAllActivity();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//quit the app
									System.exit(0);
								}
							});
						}
					}).start();
					break;
				}
				case 1: {	// Tutorial or Gallery
					// The stored flag reads true until saveInstructionsData writes false, so the
					// tutorial appears only on the first run. The flag is cleared before the
					// tutorial starts.
					if(loadInstructionsData()) {
						saveInstructionsData();
						startActivityForResultAnim(new Intent(this, FirstAppTutorialViewActivity.class), REQUEST_TUTORIAL, Define.ACTIVITY_SHOW_TYPE_FADE);
					}
					else {
						startActivityForResultAnim(new Intent(this, GalleryActivity.class), REQUEST_GALLERY, Define.ACTIVITY_SHOW_TYPE_FADE);
						// Points the pen controller's messages at this screen's handler before the
						// gallery takes over. The tutorial branch repeats this once the tutorial
						// returns.
						BizCom.penController.SetRetObjForMsg(messageHandler);	//Set the default handler for Message Handler
						BizCom.penController.SetCheckBTPause(false);
					}
					
					break;
				}
				}
			}
		}
		else if(requestCode == REQUEST_TUTORIAL) {	
			//"처음실행" tutorial 수행 후 GalleryActivity로 진입
			startActivityForResultAnim(new Intent(this, GalleryActivity.class), REQUEST_GALLERY, Define.ACTIVITY_SHOW_TYPE_FADE);
			BizCom.penController.SetRetObjForMsg(messageHandler);
			BizCom.penController.SetCheckBTPause(false);
		}
		else if(requestCode == REQUEST_GALLERY) { // Gallery Activity 거친 이후의 callback
			if(resultCode == RESULT_OK) {
				int resultMode = data.getExtras().getInt("mode");
				switch(resultMode) {
				case 0: { // 앱 종료
					new Thread(new Runnable() {
						@Override
						public void run() {
							am.finishAllActivity();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//quit the app
									System.exit(0);
								}
							});
						}
					}).start();
					break;
				}				
				case 1: {
					// true routes the result to REQUEST_MAIN and false to REQUEST_PREVIEW. That is
					// why preview results come back through the REQUEST_PREVIEW branch.
					startMainActivityForResult(true, new Intent(this, SketchAct.class), false);
					break;
				}
				case 2: {// preview
					Intent outIntent = new Intent(this, PreviewViewActivity.class);
					outIntent.putExtra("currNoteName", data.getExtras().getString("currNoteName"));
					startMainActivityForResult(false, outIntent, false);
					break;
				}
				case 3: {
					Intent outIntent = new Intent(this, SketchAct.class);
					outIntent.putExtra("STATE", "LOAD");
					outIntent.putExtra("SETFOLDERNAME", data.getExtras().getString("SETFOLDERNAME"));
					startMainActivityForResult(true, outIntent, false);
					break;
				}				
				case 4: {
					Intent outIntent = new Intent(this, SketchAct.class);
					outIntent.putExtra("STATE", "ADD");
					startMainActivityForResult(true, outIntent, false);
					break;
				}
				}
			}
		}
		else if(requestCode == REQUEST_MAIN) {
			if(resultCode == RESULT_OK) {
				int resultMode = data.getExtras().getInt("mode");
				switch(resultMode) {
				case 0: { // 앱 종료
					new Thread(new Runnable() {
						@Override
						public void run() {
							am.finishAllActivity();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//quit the app
									System.exit(0);
								}
							});
						}
					}).start();
					break;
				}				
				case 1: {
					Intent outIntent = new Intent(this, GalleryActivity.class);
					outIntent.putExtra("isRockView", false);
					startActivityForResultAnim(outIntent, REQUEST_GALLERY, Define.ACTIVITY_SHOW_TYPE_UP);
					break;
				}
				case 2: {
					Intent outIntent = new Intent(this, PreviewViewActivity.class);
					outIntent.putExtra("savenote", data.getExtras().getString("savenote"));
					startMainActivityForResult(false, outIntent, false);
					break;
				}
				case 3: {// preview
					Intent outIntent = new Intent(this, PreviewViewActivity.class);
					outIntent.putExtra("currNoteName", data.getExtras().getString("currNoteName"));
					startMainActivityForResult(false, outIntent, false);
					break;
				}
				case 4: { // Gallery(Drawing)
					Intent outIntent = new Intent(this, GalleryActivity.class);
					outIntent.putExtra("isRockView", false);
					outIntent.putExtra("isImportStart", true);
					startActivityForResultAnim(outIntent, REQUEST_GALLERY, Define.ACTIVITY_SHOW_TYPE_UP);
					break;
				}
				}
			}
		}
		else if(requestCode == REQUEST_PREVIEW) {
			if(resultCode == RESULT_OK) {
				int resultMode = data.getExtras().getInt("mode");
				switch(resultMode) {
				case 0: { // 앱 종료
					new Thread(new Runnable() {
						@Override
						public void run() {
							am.finishAllActivity();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//quit the app
									System.exit(0);
								}
							});
						}
					}).start();
					break;
				}				
				case 1: {		// sketch
					Intent outIntent = new Intent(this, SketchAct.class);
					outIntent.putExtra("STATE", "LOAD");
					outIntent.putExtra("SETFOLDERNAME", data.getExtras().getString("SETFOLDERNAME"));
					startMainActivityForResult(true, outIntent, false);
					break;
				}
				case 2: { // Gallery(Rock)
					Intent outIntent = new Intent(this, GalleryActivity.class);
					outIntent.putExtra("isRockView", true);
					startActivityForResultAnim(outIntent, REQUEST_GALLERY, Define.ACTIVITY_SHOW_TYPE_UP);
					break;
				}
				}
			}
		}
	 }
	 
	/**
	 * commit writes synchronously, so the flag is stored before the tutorial screen starts.
	 */
	private void saveInstructionsData() {
		SharedPreferences prefs = getSharedPreferences("PNFFirstTuto", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean("isInstructions", false);
		editor.commit();
	}
	
	private boolean loadInstructionsData() {
		SharedPreferences prefs = getSharedPreferences("PNFFirstTuto", Context.MODE_PRIVATE);
		// The default of true covers a fresh install, where the key has never been written.
		return prefs.getBoolean("isInstructions", true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isCrash = false;
		
		// Any saved state, such as after the process was killed and the activity restored, is
		// treated as a crash.
		if (savedInstanceState != null) {
			isCrash = true;
		}
		
		if (isCrash) {
			// 상태 복원으로 다시 생성된 경우 잠시 후 재시작하고 프로세스를 종료한다
			Intent intent = new Intent(getIntent());
			
			// Relaunches a copy of the original intent about 2000 ms from now. The RTC alarm type
			// does not wake a sleeping device.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
	
			moveTaskToBack(true);
			finish();
			// Killing the process ends it, so none of the setup in the else branch runs on this
			// path.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else {
			Crashlytics.start(this);
			setContentView(R.layout.base_layout);
			
			Define.setContext(getApplicationContext());
			// True only when the locale's country code is exactly "KR".
			BizCom.isLanguge_KR = getApplicationContext().getResources().getConfiguration().locale.getCountry().equals("KR");			

			//Wake Lock 처리
			alarmWakeLock = new AlarmWakeLock();
			alarmWakeLock.wakeLock(getApplicationContext());
			
			Intent itt = getIntent();
			int displayType = 0;
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        // Maps density to a display type: low 0, medium 1, tv 2, high 3, xhigh 4. Any other
	        // value, for example 480 dpi, falls to the default of 6.
	        int density = dm.densityDpi;
	        switch(density) {
		        case DisplayMetrics.DENSITY_LOW:
		            displayType = 0;
		            break;
		        case DisplayMetrics.DENSITY_MEDIUM:
		            displayType = 1;
		            break;
		        case DisplayMetrics.DENSITY_TV:
		            displayType = 2;
		            break;
		        case DisplayMetrics.DENSITY_HIGH:
		            displayType = 3;
		            break;
		        case DisplayMetrics.DENSITY_XHIGH:
		            displayType = 4;
		            break;
		        default:
		            displayType =  6;
		            break;

	        }
	        
	        boolean hasMenu = ViewConfiguration.get(this).hasPermanentMenuKey();
	        Point p = new Point();
	    	((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
	    	
	    	// Passes the screen size in pixels, the display type, whether there is a hardware menu
	    	// key and the density scale factor.
	    	BizCom.setInitLCDSize(p, displayType, hasMenu, getApplicationContext().getResources().getDisplayMetrics().density);
	    	
	    	//Register the BroadcastReceiver for receiver the system broadcast message
	    	IntentFilter iFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    	registerReceiver(homeKeyReceiver, iFilter);
	    	
	    	iFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			iFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(keyGuardReceiver, iFilter);
	
			// Both branches start IntroActivity with a fade, whether or not a launch intent is
			// present.
			if(itt == null) {
				startActivityForResultAnim(new Intent(this, IntroActivity.class), REQUEST_INTRO, Define.ACTIVITY_SHOW_TYPE_FADE);
			}
			else {
				startActivityForResultAnim(new Intent(this, IntroActivity.class), REQUEST_INTRO, Define.ACTIVITY_SHOW_TYPE_FADE);
			}
		}
	}
	
	/**
	 * With isSketchMain true the result comes back as REQUEST_MAIN; otherwise it comes back as
	 * REQUEST_PREVIEW.
	 */
	void startMainActivityForResult(boolean isSketchMain, Intent outIntent, boolean isPreviewToGallery){
		if(isSketchMain)
			startActivityForResultAnim(outIntent, REQUEST_MAIN, Define.ACTIVITY_SHOW_TYPE_FADE);
		else 
			startActivityForResultAnim(outIntent, REQUEST_PREVIEW, Define.ACTIVITY_SHOW_TYPE_FADE);
		
		// This second transition call follows the one in startActivityForResultAnim. With
		// isPreviewToGallery false both values stay 0, meaning no animation; true uses hold and
		// push_down_out.
		int enterAnim = 0;
		int exitAnim = 0;
		if(isPreviewToGallery) {
			enterAnim = R.anim.hold;
			exitAnim = R.anim.push_down_out;
		}
		overridePendingTransition(enterAnim, exitAnim);
	}
	
	InfoData loadDeviceInfomation() {
		InfoData infoData = new InfoData();
		SharedPreferences prefs = getSharedPreferences("PNFDeviceData", Context.MODE_PRIVATE);
		
		// Defaults to true when nothing is stored under "PNFDeviceData".
		infoData.alwayasNewNotesDetectedMessage = prefs.getBoolean("alwayasNewNotesDetectedMessage", true);
		return infoData;
	}
	
	void showConnectPopup() {
		// Shows only the connect image as a centred toast with a short duration; the disconnect
		// toast below uses a long one.
		Toast sysBT = new Toast(getBaseContext());
		ImageView ivSbt = new ImageView(getBaseContext());
		ivSbt.setImageResource(R.drawable.e08_connect);
		sysBT.setView(ivSbt);
		sysBT.setDuration(Toast.LENGTH_SHORT);
		sysBT.setGravity(Gravity.CENTER, 0, 0);
		sysBT.show();
	}
	
	void showDisConnectPopup() {
		Toast sysBT = new Toast(getBaseContext());
		ImageView ivSbt = new ImageView(getBaseContext());
		ivSbt.setImageResource(R.drawable.e08_disconnect);
		sysBT.setView(ivSbt);
		sysBT.setDuration(Toast.LENGTH_LONG);
		sysBT.setGravity(Gravity.CENTER, 0, 0);
		sysBT.show();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. It
	 * unpacks what, arg1, arg2 and obj into onMessageEvent.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
	
	/**
	 * Listed codes are forwarded only when BizCom.messageHandler is a different handler from this
	 * one, so this handler never forwards to itself. Codes not listed are ignored.
	 */
	protected void onMessageEvent(final int messageCode, final int arg1, final int arg2, final Object obj) {
		Log.e("0109", "BaseActivity onMessageEvent what==>"+messageCode);
		Log.e("0109", "BaseActivity onMessageEvent BizCom.NoHaveFileArr==>"+BizCom.NoHaveFileArr);
		if(BizCom.NoHaveFileArr != null) {
			Log.e("0109", "BaseActivity BizCom.NoHaveFileArr.size()==>"+BizCom.NoHaveFileArr.size());
		}
		
		// 현재 메시지 핸들러가 아니면 활성 Activity로 메시지를 전달한다
		switch(messageCode) {
			case 11: {
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
			// On disconnect, the pending file list and pen data are dropped, so nothing from the
			// old connection remains for parsing.
			case 12: {	// 연결 해제
				showDisConnectPopup();
				
				//parsing 하지 않은 file 모두 제거한다
				if(BizCom.NoHaveFileArr != null) {
					BizCom.NoHaveFileArr.clear();
					BizCom.NoHaveFileArr = null;
				}
				if(BizCom.penDataArray != null) {
					BizCom.penDataArray = null;
				}
				
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				// msgBox is set to null after dismissal, so the receivers will not dismiss it
				// again.
				if(msgBox != null){
					msgBox.dismiss();
					msgBox = null;
				}
				break;
			}
			case 15: {  // 연결
				showConnectPopup();
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
			case 16: {
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
			case 17: {
				// For a model code of 3 or more, the flag is set and also persisted. A lower code,
				// for example 2, only clears the in-memory flag and leaves any stored true in
				// place. With no pen controller, the flag is left unchanged.
				Define.isFirstConnect = true;
				
				if(BizCom.penController != null ) {
					if (BizCom.penController.getModelCode() >= 3) {
						BizCom.isHaveModelCode3 = true;
						/** 기기정보를 저장한다. */
						SharedPreferences prefs = getSharedPreferences("PNFDeviceData", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("isHaveModelCode3", BizCom.isHaveModelCode3);
						editor.commit();
					} else {
						BizCom.isHaveModelCode3 = false;
					}
				}
				
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
			case 32: {
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
			case 46: {
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
			case 47: {
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
			case 49: {
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(49);
				
				break;
			}
			case 102:
			case 103:
			case 105:
			case 106: {
				if(messageHandler != BizCom.messageHandler)
					BizCom.sendActivityMessage(messageCode);
				
				break;
			}
		}
	}
	
	/**
	 * Read by the import button in MessageBox to choose where the import runs; each flag is
	 * cleared once it is used.
	 */
	boolean bMainActivity		= false;
	boolean bGalleryActivity 	= false;
	boolean bCalib2PointActivity= false;
	void ShowNewNoteMsg(Activity act) {
		// Define.isImportMsg is consumed here, so each time it is set it yields at most one popup.
		if (Define.isImportMsg == false) {
			return;
		} else {
			Define.isImportMsg = false;
		}
		
		MessageBox(act);
	}
	
	CustomMessageBox msgBox = null;
	boolean bFirstMessage = true;
	void MessageBox(Activity act) {
		// This request flag is cleared even when no box ends up being shown.
		Define.isRequestImportMsg = false;
		
		// The popup appears only when there are files still to import. A null or empty list shows
		// nothing.
		if (BizCom.NoHaveFileArr != null && BizCom.NoHaveFileArr.size() != 0) {
			msgBox = Define.MessagePopupBox(act, Define.getLangString(R.string.DI_STR_00),
					new String[] { 
							Define.getLangString(R.string.COMMON_CLOSE), 
							Define.getLangString(R.string.DI_STR_02) },
					new int[] { Color.BLUE, Color.BLUE }, 0);
			msgBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
				@Override
				public void onClick(CustomMessageBox dialog, int which) {
					// Button 1 starts the import. Any other button just closes the box.
					switch (which) {
					case 1:
						// If a progress view is already shown, the click returns early and leaves
						// the box open.
						if (BizCom.progressView != null) return;
						
						// Checked in order: the main screen, then the gallery. Otherwise all
						// tracked screens are removed and a fresh rock-view gallery is opened with
						// import started.
						if(bMainActivity) {
							bMainActivity = false;
							
							am.removeOtherActivity();
							BizCom.sendActivityMessage(999);
						}
						else if(bGalleryActivity){
							BizCom.isStartImport = true;
							
							bGalleryActivity = false;
							
							am.removeOtherActivity();
							BizCom.sendActivityMessage(999);
						}
						else {
							am.removeAll();
							
							Intent outIntent = new Intent(BaseActivity.this, GalleryActivity.class);
							outIntent.putExtra("isRockView", true);
							outIntent.putExtra("isImportStart", true);
							startActivityForResultAnim(outIntent, REQUEST_GALLERY, Define.ACTIVITY_SHOW_TYPE_FADE);
						}
						break;
					default:
						break;
					}
					// Clearing msgBox stops the receivers from dismissing a box that is already
					// closed.
					dialog.dismiss();
					msgBox = null;
				}
			});
			msgBox.show();

			return;
		}
	}
	
	void startActivityForResultAnim(Intent intent, int requestCode, int showAnimMode) {
        // The mode is also put into the intent as "showAnimMode" so the child can read it. The
        // looked-up enter and exit pair is applied right after the start call.
        AnimActivityData animData = Define.getStartActivityAnim(showAnimMode);
        intent.putExtra("showAnimMode", showAnimMode);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(animData.enterAnim, animData.exitAnim);
	}
}
