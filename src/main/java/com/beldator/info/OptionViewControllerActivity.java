/*
 * Settings screen that loads an InfoData from the "PNFDeviceData" preferences and mirrors six of
 * its flags into check boxes. Each toggle copies its state into that InfoData and swaps the switch
 * drawable. The settings are written back only when the screen closes through the close button or
 * back. Other rows launch the tutorial flipper, the two pen tutorials, the gesture screen or a
 * browser. isStartActivity is set on each launch and cleared in onActivityResult, and it blocks
 * taps, toggles and back in between. Messages posted through BizCom arrive on messageHandler and
 * are passed to onMessageEvent.
 */
package com.beldator.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.gesture.GestureActivity;
import com.beldator.option.Pen2TutorialViewActivity;
import com.beldator.option.PenTutorialViewActivity;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;

@SuppressLint("CommitPrefEdits")
public class OptionViewControllerActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private PNFActivityManager am = PNFActivityManager.getInstance();
	
	private final byte REQUEST_WEBSITE = 20;
	/**
	 * Tag that makes MessageBox lay its buttons out horizontally and attach a listener that only
	 * dismisses the box.
	 */
	private final byte ACTION_DROPBOX_DISCONNECT_TAG = 1;
	
	// 설정 처리.
	Button btn_setting_close;
	RelativeLayout btn_dropbox_sign;
	FrameLayout howToUseTheApp, howToUseThePen, infoHomepage, showGesture;
	FrameLayout howToUseThePen2;
	
	CheckBox hoveringFlagSwitch;	// 호버링 정책설정
	CheckBox alwayasShowCalibrationSwitch; // 캘리브레이션
	CheckBox alwayasPenConnectShowCalibrationSwitch; // 캘리브레이션
	CheckBox optionAlertDetectedBtn; // 신규 페이지 경고
	CheckBox optionAutoDetectBtn; 	// 신규 페이지 자동인식
	CheckBox optionMemoryDelBtn;	// 펜 메모리 삭제 경고
	TextView infoVersion;
	
	
	// 페이지 가져오기 옵션.
	LinearLayout optionImportLayout;
	
    /**
     * Sent as the serializable "FLIPPER_TYPE" extra so the launched screen knows which flipper
     * contents to show.
     */
    public enum flipperType {
    	tutorial,
    	penTutorial,
    }
    
    public interface OnOptionListener {
    	void onScreenOn(boolean isOn);
    }
    
    SharedPreferences optionPref;
	SharedPreferences.Editor optionEdit;
	PackageInfo mPackageInfo;
	
	// 공용 
	int showActivityMode = 0;
	boolean isStartActivity = false;
	boolean isAnimation = false;
	boolean isShowMessageBox = false;
	boolean isShowProgress = false;
	boolean isFirstActivitFocus = true;
	/**
	 * Read from the launching intent; here it only selects the sign button's background.
	 */
	boolean isDropboxLinked = false;
	boolean isHasFocus = false;
	boolean isDestroy = false;
	
	InfoData infoData;
	
	/**
	 * Created during field initialization, so it is bound to the thread that builds the activity;
	 * each Message's what, arg1, arg2 and obj are passed unchanged to onMessageEvent.
	 */
	protected Handler messageHandler = new Handler() 
	   {  
	       @Override  
	       public void handleMessage(Message msg) 
	       {
	           onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
	       }
	   };

	@Override
	public void onResume() {
		super.onResume();
		
		if (BizCom.penController!=null) {
			BizCom.penController.SetRetObj(null);
			BizCom.penController.SetRetObjForEnv(null);
		}
		// Registers the handler on every resume, because InfoViewControllerActivity clears this
		// target while it is in front.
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
		am.removeActivity(this);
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
		if (isStartActivity) return;
		if (isAnimation) return;
		if (!isHasFocus) return;
		if (isFirstActivitFocus) return;
		// Saving before finishing makes back keep the toggled settings, the same as the close
		// button.
		saveInfoData(infoData);
		finishActivityAnim(RESULT_CANCELED, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)	return true;
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isStartActivity = false;
	}
	
/// 기본 처리 부분.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// A recreation from saved state finishes at once instead of reloading the settings.
		if (savedInstanceState!=null) {
			finish();
			return;
		}
        
        activityInitData();
    }

	void activityInitData() {
		am.addActivity(this);
		
		Intent intent = getIntent();
		showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);
		// Defaults to false when the caller did not pass the extra.
		isDropboxLinked = intent.getBooleanExtra("isDropboxLinked", false);
		
		setContentView(R.layout.optionview);
		
		/// 설정 부분
		btn_setting_close = (Button) findViewById(R.id.btn_setting_close);
		
		btn_dropbox_sign = (RelativeLayout) findViewById(R.id.btn_dropbox_sign);

		howToUseTheApp = (FrameLayout) findViewById(R.id.howToUseTheApp);
		howToUseThePen = (FrameLayout) findViewById(R.id.howToUseThePen);
		howToUseThePen2= (FrameLayout) findViewById(R.id.howToUseThePen2);
		
		infoVersion = (TextView) findViewById(R.id.infoVersion);
		infoHomepage = (FrameLayout) findViewById(R.id.infoHomepage);

		hoveringFlagSwitch = (CheckBox) findViewById(R.id.hoveringFlagSwitch);
		alwayasShowCalibrationSwitch = (CheckBox) findViewById(R.id.alwayasShowCalibrationSwitch);
		alwayasPenConnectShowCalibrationSwitch = (CheckBox) findViewById(R.id.alwayasPenConnectShowCalibrationSwitch);
		optionAlertDetectedBtn = (CheckBox) findViewById(R.id.optionAlertDetectedBtn);
		optionAutoDetectBtn = (CheckBox) findViewById(R.id.optionAutoDetectBtn);
		optionMemoryDelBtn = (CheckBox) findViewById(R.id.optionMemoryDelBtn);
		optionImportLayout = (LinearLayout) findViewById(R.id.optionImportLayout);
		showGesture = (FrameLayout) findViewById(R.id.showGesture);
				
		// A separate preferences file from "PNFDeviceData", where loadInfoData and saveInfoData
		// keep the settings.
		optionPref = getSharedPreferences("options", MODE_PRIVATE);
		optionEdit = optionPref.edit();
		
		// Any failure here is only logged.
		try {
			mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (Exception e) {
			Log.e("error", "onCreate Exception : "+e);
		}
				
		// Loaded before setOptionBox so the check boxes start from the stored values.
		infoData = loadInfoData();
		
		if (isDropboxLinked) {
			btn_dropbox_sign.setBackgroundResource(R.drawable.e16_bt01_e);
		} else {
			btn_dropbox_sign.setBackgroundResource(R.drawable.e16_bt02_e);
		}
		
		infoVersion.setText(mPackageInfo.versionName);
		
		// Ignores taps while a child activity is starting; otherwise it only applies the click
		// delay.
		btn_dropbox_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isStartActivity) return;
				Define.viewClickedDelay(v);
			}
		});
		
		// Saves the current settings, then finishes with a RESULT_CANCELED result.
		btn_setting_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isStartActivity) return;
				Define.viewClickedDelay(v);
				
				saveInfoData(infoData);
				finishActivityAnim(RESULT_CANCELED, null);
			}
		});
		
		howToUseTheApp.setOnClickListener(this);
		howToUseThePen.setOnClickListener(this);
		howToUseThePen2.setOnClickListener(this);

		infoHomepage.setOnClickListener(this);
		
		// setOptionBox runs after these listeners are attached, so a box whose state changes there
		// fires onCheckedChanged and gets its on or off drawable. A box already in the loaded
		// state gets no callback, because setChecked does not notify when the state is unchanged.
		hoveringFlagSwitch.setOnCheckedChangeListener(this);
		alwayasShowCalibrationSwitch.setOnCheckedChangeListener(this); // 캘리브레이션
		alwayasPenConnectShowCalibrationSwitch.setOnCheckedChangeListener(this); // 캘리브레이션
		optionAlertDetectedBtn.setOnCheckedChangeListener(this);
		optionAutoDetectBtn.setOnCheckedChangeListener(this);
		optionMemoryDelBtn.setOnCheckedChangeListener(this);
		
		showGesture.setOnClickListener(this);
		
		setOptionBox();
	}

	
	/**
	 * Pushes the six loaded flags into their boxes and then hides the import options.
	 */
	void setOptionBox() {
		hoveringFlagSwitch.setChecked(infoData.hoveringMode);
		alwayasShowCalibrationSwitch.setChecked(infoData.alwayasShowCalibration);
		alwayasPenConnectShowCalibrationSwitch.setChecked(infoData.alwayasPenConnectShowCalibration);
		optionAlertDetectedBtn.setChecked(infoData.alwayasNewNotesDetectedMessage);
		optionAutoDetectBtn.setChecked(infoData.alwayasAutoDetectNewPages);
		optionMemoryDelBtn.setChecked(infoData.alwayasPromptToDeleteDeviceMemory);
		
		Log.e("0109", "infoData.alwayasNewNotesDetectedMessage==>"+infoData.alwayasNewNotesDetectedMessage);
		Log.e("0109", "infoData.alwayasAutoDetectNewPages==>"+infoData.alwayasAutoDetectNewPages);
		Log.e("0109", "infoData.alwayasPromptToDeleteDeviceMemory==>"+infoData.alwayasPromptToDeleteDeviceMemory);
		
		setImportOption();
	}

	
	// 페이지 가져오기 옵션은 숨긴다.
	void setImportOption() {
		if (optionImportLayout.getVisibility()==View.VISIBLE) optionImportLayout.setVisibility(View.GONE);
	}
/// Button 클릭

	@Override
	public void onClick(View v) {
		// Blocks a second launch while one child activity is still starting; the click delay is
		// applied only to taps that pass this guard.
		if (isStartActivity) return;
		Define.viewClickedDelay(v);
		
    	// 설정 부분
		switch (v.getId()) {
		case R.id.howToUseTheApp :
			// Opens the info screen with the tutorial flipper; the three-argument launcher stores
			// the fade mode as "showAnimMode", which that screen reads to reverse its animation on
			// close.
			Intent intent = new Intent(this, InfoViewControllerActivity.class);
			intent.putExtra("FLIPPER_TYPE", flipperType.tutorial);
			startActivityForResultAnim(intent, 1, Define.ACTIVITY_SHOW_TYPE_FADE);
			break;
		case R.id.howToUseThePen :
			startActivityForResultAnim(new Intent(this, PenTutorialViewActivity.class), 1, Define.ACTIVITY_SHOW_TYPE_FADE);
			break;
		case R.id.howToUseThePen2 :
			startActivityForResultAnim(new Intent(this, Pen2TutorialViewActivity.class), 1, Define.ACTIVITY_SHOW_TYPE_FADE);
			break;
		case R.id.infoHomepage :
			// The browser launch uses the two-argument launcher, so no "showAnimMode" extra is
			// added; isStartActivity is cleared when the result comes back.
			Intent goHome = new Intent(Intent.ACTION_VIEW);
	        Uri homepageUri = Uri.parse("http://www.vendor-homepage.example/");
	        goHome.setData(homepageUri);
	        startActivityForResultAnim(goHome, REQUEST_WEBSITE);
	        break;
		case R.id.showGesture :
			 Intent gestureact = new Intent(this, GestureActivity.class);
			 // The gesture screen gets the same tutorial flipper extra, with request code 4.
			 gestureact.putExtra("FLIPPER_TYPE", flipperType.tutorial);
			 startActivityForResultAnim(gestureact, 4, Define.ACTIVITY_SHOW_TYPE_FADE);
			break;
		}
		
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// While a child activity is starting, a toggle is not copied into infoData and its
		// drawable is not changed.
		if (isStartActivity) return;

		switch (buttonView.getId()) {
		case R.id.hoveringFlagSwitch :
			switchChanged(buttonView);
			break;
		case R.id.alwayasShowCalibrationSwitch:
	        alwayasShowCalibrationSwitchChange(buttonView);
			break;
		case R.id.alwayasPenConnectShowCalibrationSwitch:
			alwayasPenConnectShowCalibration(buttonView);
			break;
		case R.id.optionAlertDetectedBtn:
			optionAlertDetected(buttonView);
			break;
		case R.id.optionAutoDetectBtn:
			optionAutoDetect(buttonView);
			break;
		case R.id.optionMemoryDelBtn:
			optionMemoryDel(buttonView);
			break;
		}
	}
	
	/**
	 * Each toggle handler follows the same two steps: copy the box state into its infoData field,
	 * then choose the on or off switch drawable from that field.
	 */
	private void switchChanged(CompoundButton buttonView) {
		infoData.hoveringMode = buttonView.isChecked();
		
		if (infoData.hoveringMode) hoveringFlagSwitch.setButtonDrawable(R.drawable.selector_e24_switch_on);
		else hoveringFlagSwitch.setButtonDrawable(R.drawable.selector_e24_switch_off);
    }
	
	private void alwayasShowCalibrationSwitchChange(CompoundButton buttonView) {
		infoData.alwayasShowCalibration = buttonView.isChecked();
		if (infoData.alwayasShowCalibration) alwayasShowCalibrationSwitch.setButtonDrawable(R.drawable.selector_e24_switch_on);
		else alwayasShowCalibrationSwitch.setButtonDrawable(R.drawable.selector_e24_switch_off);
    }
	
	private void alwayasPenConnectShowCalibration(CompoundButton buttonView) {
		infoData.alwayasPenConnectShowCalibration = buttonView.isChecked();
		if (infoData.alwayasPenConnectShowCalibration) alwayasPenConnectShowCalibrationSwitch.setButtonDrawable(R.drawable.selector_e24_switch_on);
		else alwayasPenConnectShowCalibrationSwitch.setButtonDrawable(R.drawable.selector_e24_switch_off);
	}
	
private void optionAlertDetected(CompoundButton buttonView) {
		infoData.alwayasNewNotesDetectedMessage = buttonView.isChecked();
		if (infoData.alwayasNewNotesDetectedMessage) optionAlertDetectedBtn.setButtonDrawable(R.drawable.selector_e24_switch_on);
		else optionAlertDetectedBtn.setButtonDrawable(R.drawable.selector_e24_switch_off);
	}	

private void optionAutoDetect(CompoundButton buttonView) {
		infoData.alwayasAutoDetectNewPages = buttonView.isChecked();
		if (infoData.alwayasAutoDetectNewPages) optionAutoDetectBtn.setButtonDrawable(R.drawable.selector_e24_switch_on);
		else optionAutoDetectBtn.setButtonDrawable(R.drawable.selector_e24_switch_off);
	}
	
private void optionMemoryDel(CompoundButton buttonView) {
		infoData.alwayasPromptToDeleteDeviceMemory = buttonView.isChecked();
		if (infoData.alwayasPromptToDeleteDeviceMemory) optionMemoryDelBtn.setButtonDrawable(R.drawable.selector_e24_switch_on);
		else optionMemoryDelBtn.setButtonDrawable(R.drawable.selector_e24_switch_off);
	}
	
/// Util function
	void saveInfoData(InfoData info) {
		// Writes to the same "PNFDeviceData" keys that loadInfoData reads. After the commit, a
		// true new-notes flag sets Define.isImportMsg to true, and a false flag leaves
		// Define.isImportMsg unchanged.
		SharedPreferences savePref = getSharedPreferences("PNFDeviceData", MODE_PRIVATE);
		SharedPreferences.Editor editor = savePref.edit();
		
		editor.putBoolean("hoveringMode", info.hoveringMode);
		editor.putBoolean("autoLock", info.autoLock);
		editor.putBoolean("alwayasShowCalibration", info.alwayasShowCalibration);
		editor.putBoolean("alwayasPenConnectShowCalibration", info.alwayasPenConnectShowCalibration);
		editor.putBoolean("alwayasNewNotesDetectedMessage", info.alwayasNewNotesDetectedMessage);
		editor.putBoolean("alwayasAutoDetectNewPages", info.alwayasAutoDetectNewPages);
		editor.putBoolean("alwayasPromptToDeleteDeviceMemory", info.alwayasPromptToDeleteDeviceMemory);
		
		// DIpaperSizeMode is stored under the key "defaultDISelect", not under its field name.
		editor.putInt("defaultDISelect", info.DIpaperSizeMode);
		editor.putString("defaultSkin", info.defaultSkin);
		editor.putBoolean("isViewMode", info.isViewMode);
		
		// commit writes synchronously and returns only after the write, so the data is stored
		// before the activity finishes.
		editor.commit();
		
		// 페이지 가져오기 처리.
		if (info.alwayasNewNotesDetectedMessage) Define.isImportMsg = true;
    }
	
	/**
	 * Starts from a new InfoData and reads each key with a default equal to that field's
	 * initializer, so an empty preferences file gives the same values as a fresh InfoData.
	 * paperSizeMode, isDeviceLeft, eraseModeForStroke, defaultAdvertisement and calPenPoint keep
	 * their constructor values.
	 */
	InfoData loadInfoData() {
		InfoData info = new InfoData();
		
		SharedPreferences savePref = getSharedPreferences("PNFDeviceData", MODE_PRIVATE);
		
		info.hoveringMode = savePref.getBoolean("hoveringMode", true);
		info.autoLock = savePref.getBoolean("autoLock", true);
		info.alwayasShowCalibration = savePref.getBoolean("alwayasShowCalibration", false);
		info.alwayasPenConnectShowCalibration = savePref.getBoolean("alwayasPenConnectShowCalibration", false);
		info.alwayasNewNotesDetectedMessage = savePref.getBoolean("alwayasNewNotesDetectedMessage", true);
		info.alwayasAutoDetectNewPages = savePref.getBoolean("alwayasAutoDetectNewPages", true);
		info.alwayasPromptToDeleteDeviceMemory = savePref.getBoolean("alwayasPromptToDeleteDeviceMemory", false);
		
		info.defaultSkin = savePref.getString("defaultSkin", "no_01");
		info.isViewMode = savePref.getBoolean("isViewMode", false);
		info.isHaveModelCode3 = savePref.getBoolean("isHaveModelCode3",false);

		info.DIpaperSizeMode = savePref.getInt("defaultDISelect", 0);

		return info;
	}
	

	/**
	 * Shows a non-cancelable Cancel and OK box under the disconnect tag; either button only
	 * dismisses it.
	 */
	private void dropBoxUnLinkPopUp() {
		MessageBox(null, Define.getLangString(R.string.DROPBOX_DISCONNECT_MSG), 
				new String[] { Define.getLangString(R.string.COMMON_CANCEL), Define.getLangString(R.string.COMMON_OK) },
				new int[] { Color.BLUE, Color.BLUE }, ACTION_DROPBOX_DISCONNECT_TAG);
	}
	
	/**
	 * setCancelable(false) means the box closes only through a button listener. That listener is
	 * attached only for the disconnect tag, and any other tag gets none here.
	 */
	void MessageBox(String title, String text, String[] buttonText, int[] buttonColor, final int actionTag) {
		CustomMessageBox mb = new CustomMessageBox(this, buttonText, buttonColor, 0);
		mb.setText(text);
		mb.setCancelable(false);

		// 수평 버튼 배치
		if(actionTag == ACTION_DROPBOX_DISCONNECT_TAG){
			mb.setButtonOrientation(LinearLayout.HORIZONTAL);
			mb.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
				@Override
				public void onClick(CustomMessageBox cmb, int whichButton) {
					cmb.dismiss();
				}
			});
		}
		mb.show();
		
	}
	
   /**
    * Only opCode 15 is handled, by hiding the import options again; every other code is only
    * logged.
    */
   protected void onMessageEvent(int opCode, int retCode, int arg0, Object obj){  
       Log.e("0109", "Gallery onMessageEvent what==>"+opCode);
       switch(opCode) {  
           // 페이지 가져오기 알림
           case 15: {
        	   setImportOption();
        	   break;
           }
       };  
       

   }  
	
   /**
    * Sets isStartActivity before launching. The enter animation is 0 and the exit animation is
    * R.anim.hold, and no animation mode is passed to the child.
    */
   void startActivityForResultAnim(Intent intent, int requestCode) {
		isStartActivity = true;
	
		startActivityForResult(intent, requestCode);
		overridePendingTransition(0, R.anim.hold);
	}
	/**
	 * Puts the mode into the "showAnimMode" extra before launching, so the child can choose the
	 * reverse animation when it closes.
	 */
	void startActivityForResultAnim(Intent intent, int requestCode, int mode) {
		isStartActivity = true;

		AnimActivityData data = Define.getStartActivityAnim(mode);
		intent.putExtra("showAnimMode", mode);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(data.enterAnim, data.exitAnim);
	}
	  
	/**
	 * Finishes with transitions 0 and 0, so this screen closes without the mode-based reverse
	 * animation InfoViewControllerActivity uses.
	 */
	public void finishActivityAnim(int resultCode, Intent intent) {
		setResult(resultCode, intent);
	    finish();
		overridePendingTransition(0, 0);
	}
}
