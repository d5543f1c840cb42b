/*
 * Reads the animation mode it was opened with, makes sure BizCom holds the shared pen controller,
 * and finishes at once. Both exits go through finishActivityAnim, which puts the chosen mode into
 * the result intent before finish() and then applies the closing transition chosen for that mode.
 */
package com.beldator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.nortenix.bt.lib.PNFPenController;

/**
 * First screen that BaseActivity starts: it creates the pen controller once, then hands back
 * mode 1 (go on). Back hands back mode 0 (quit).
 */
public class IntroActivity extends Activity {

	int showActivityMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActivityMode = Define.getIntExtras(getIntent(), "showAnimMode", 0);
		// The controller is made only while BizCom holds none, so a later visit reuses the same
		// one.
		if (BizCom.penController == null) {
			BizCom.penController = new PNFPenController(getApplicationContext());
		}
		finishActivityAnim(1);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(0);
	}

	void finishActivityAnim(int mode) {
		AnimActivityData an = Define.getFinishActivityAnim(showActivityMode);
		Intent intent = new Intent();
		intent.putExtra("mode", mode);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(an.enterAnim, an.exitAnim);
	}
}
