/*
 * Shows a full-screen flipper whose contents are picked by the flipper type passed in the
 * launching intent, with an exit image that closes the screen. Closing uses the finish animation
 * derived from the start mode the caller passed in, so the transition mirrors the one that opened
 * it. Back presses and key events are filtered by a few state flags, and while the screen is in
 * front, the pen controller and message targets in BizCom are cleared.
 */
package com.beldator.info;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

public class InfoViewControllerActivity extends Activity implements View.OnClickListener {
	private PNFActivityManager am = PNFActivityManager.getInstance();
	
	InfoViewControllerViewFlipper flipper;
	
	OptionViewControllerActivity.flipperType mFlipperType;
	
	ImageView infoExit;
		
	// 공용 
	int showActivityMode = 0;
	boolean isStartActivity = false;
	boolean isAnimation = false;
	boolean isShowMessageBox = false;
	boolean isShowProgress = false;
	boolean isFirstActivitFocus = true;
	boolean isHasFocus = false;
	boolean isDestroy = false;

	@Override
	public void onResume() {
		super.onResume();
		
		// Clears the pen controller's and the message hub's return targets so nothing is routed to
		// a receiver while this screen is in front; the options screen registers its own handler
		// again in its onResume.
		if (BizCom.penController!=null) {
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
    	
    	// The first focus callback only clears this flag, and onBackPressed ignores back until it
    	// is cleared.
    	if (isFirstActivitFocus) { 
    		isFirstActivitFocus = false;
    	}
    }
	
	@Override
	public void onBackPressed() {
		// Each guard drops the back press: while a child activity is starting, while animating,
		// without window focus, or before the first focus callback.
		if (isStartActivity) return;
		if (isAnimation) return;
		if (!isHasFocus) return;
		if (isFirstActivitFocus) return;
		finishActivityAnim(RESULT_CANCELED, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Consumes the menu key so no options menu opens; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)	return true;		
		return super.onKeyDown(keyCode,event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its code, clears the launch flag that blocks back presses.
		isStartActivity = false;
	}
	
/// 기본 처리 부분.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// A recreation from saved state finishes at once instead of rebuilding the flipper.
		if (savedInstanceState!=null) {
			finish();
			return;
		}
        
        activityInitData();
    }

	void activityInitData() {
		am.addActivity(this);
		
		Intent intent = getIntent();
		// Defaults to 0 when absent; the value is kept only so finishActivityAnim can pick the
		// matching closing animation.
		showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);
		// Null when the extra is absent, since the cast accepts null; the flipper then receives
		// null as its type.
		mFlipperType = (OptionViewControllerActivity.flipperType) intent.getSerializableExtra("FLIPPER_TYPE");
		
		ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		flipper = new InfoViewControllerViewFlipper(this, mFlipperType);
		setContentView(flipper, fillParent);
		
		
		// Looked up after setContentView because the exit image lives inside the flipper's view
		// hierarchy.
		infoExit = (ImageView) findViewById(R.id.infoExit);
		infoExit.setOnClickListener(this);

	}

/// Button 클릭

	@Override
	public void onClick(View v) {
    	Define.viewClickedDelay(v);
    	
		switch (v.getId()) {
		case R.id.infoExit :
			finishActivityAnim(RESULT_CANCELED, null);
			break;
		}
	}
	
/// Util function
	  
	void finishActivityAnim(int resultCode, Intent intent) {

		// 종료 시 애니메이션이 시작 애니메이션과 반대로 처리해 줘야함.
		AnimActivityData data = Define.getFinishActivityAnim(showActivityMode);
		// The result is set before finish, and overridePendingTransition is called right after
		// finish so it applies to this closing transition.
		setResult(resultCode, intent);
	    finish();
		overridePendingTransition(data.enterAnim, data.exitAnim);
	}
}
