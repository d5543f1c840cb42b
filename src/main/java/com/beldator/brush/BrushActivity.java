/*
 * Shows a brush picker screen and hands the chosen brush back to the screen that started it.
 * onCreate registers the activity with the shared PNFActivityManager and inflates brush_layout,
 * and onDestroy unregisters it. A pen button returns its tag as the "brush_idx" extra with
 * RESULT_OK. The close button or the back key returns RESULT_CANCELED. Both paths go through
 * finishActivityAnim, which plays the exit transition chosen from the "showAnimMode" launch extra.
 */
package com.beldator.brush;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

public class BrushActivity extends Activity  {	
	
	int showActivityMode = 0;
	boolean isStartActivity = false; // activity 내부에서 다른 activity를 띠우는 중인지
	boolean isAnimation = false;
	boolean isShowMessageBox = false;
	boolean isShowProgress = false;
	boolean isFirstActivitFocus = true;
	boolean isHasFocus = false;
	boolean isDestroy = false;
	private PNFActivityManager am = PNFActivityManager.getInstance();

	/**
	 * Clears any return targets set on the shared pen controller (when one exists) and on BizCom
	 * messages, so none are set while this screen is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (BizCom.penController != null) {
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
	public void onDestroy() {
		// isDestroy is set after the superclass call, and the activity is dropped from the shared
		// manager it joined in activityInitData.
		super.onDestroy();
		isDestroy = true;
		am.removeActivity(this);
	}

	@Override
	protected void onUserLeaveHint(){
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean isHasFocus) {
		this.isHasFocus = isHasFocus;
		if (isFirstActivitFocus) {
			isFirstActivitFocus = false; // 포커스를 받으면 무조건 false
		}
	}

	@Override
	public void onBackPressed() {
		if (isStartActivity == true) return; 
		if (isAnimation) return;
		if (!isHasFocus) return; 
		if (isFirstActivitFocus) return;

		finishActivityAnim(RESULT_CANCELED, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// The menu key is consumed by returning true, so the default menu handling never runs.
		case KeyEvent.KEYCODE_MENU:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the flag that blocks back presses once a child activity returns, whatever its
		// result.
		isStartActivity = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);   		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance closes itself instead of restoring, so activityInitData and
		// addActivity run only for fresh launches.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		activityInitData();
	}

	void activityInitData() {
		am.addActivity(this);

		showActivityMode = Define.getIntExtras(getIntent(), "showAnimMode", 0);
		setContentView(R.layout.brush_layout);
	}

	public void brushCloseBtnClicked(View v) {
		Define.viewClickedDelay(v);
		finishActivityAnim(RESULT_CANCELED, null);
	}

	public void brushPenBtnClicked(View v)	{
		Define.viewClickedDelay(v);
		// The tag must be a String holding an integer, for example "3", which returns brush_idx 3;
		// any other tag throws here.
		String tg = (String) v.getTag();
		brushPenBtnClicked(Integer.parseInt(tg));
	}

	public void brushPenBtnClicked(int penIndex)    {
		Intent intent = new Intent();
		intent.putExtra("brush_idx", penIndex);
		finishActivityAnim(RESULT_OK, intent);
	}

	void finishActivityAnim(int resultCode, Intent intent) {
		AnimActivityData an = Define.getFinishActivityAnim(showActivityMode);
		// The result is set before finish so the caller receives it, and the transition is
		// overridden after finish so it applies to this closing.
		setResult(resultCode, intent);
		finish();
		overridePendingTransition(an.enterAnim, an.exitAnim);		
	}

}
