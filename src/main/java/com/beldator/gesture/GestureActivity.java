/*
 * Loads each gesture's function code from private preferences, with DEFAULTS used for any missing
 * key, and shows the name of each code. A tap on a row opens a single-choice dialog, and the pick
 * changes only the in-memory array and the row's label. Back and the close button both go through
 * finishActivityAnim, which commits all three codes together. The activity-manager registration
 * made in onCreate is undone in onDestroy.
 */
package com.beldator.gesture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

/**
 * Gesture settings screen. Each of the pen's three gestures shows the function it runs; a tap on
 * its row picks another of the codes 1..12 that SketchAct.gestureFunctions runs. The choices are
 * saved to "gestureSelectedFuntions" when the screen is left, and it returns RESULT_OK.
 */
public class GestureActivity extends Activity {
	// Names of the gestureFunctions codes 1..12, in code order.
	static final String[] FUNCTION_NAMES = { "Delete", "Send", "Preview", "Calibration", "Image picker", "Gallery image",
			"Check pattern", "Layers", "Move layer", "Brush", "Eraser", "Brush colour" };
	// Row tag 0..2 indexes these: the keys and defaults the readers use.
	static final String[] KEYS = { "clockwise", "counterClockwise", "doubleClick" };
	/**
	 * When a key is missing, codes 10, 11 and 12 give Brush, Eraser and Brush colour.
	 */
	static final int[] DEFAULTS = { 10, 11, 12 };

	int showActivityMode = 0;
	/**
	 * Holds 1-based codes indexed like KEYS. The name lookup subtracts one, so every stored value
	 * must lie in 1..12.
	 */
	int[] functions = new int[3];
	TextView[] functionViews = new TextView[3];
	SharedPreferences gesturePref;
	private PNFActivityManager am = PNFActivityManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		am.addActivity(this);

		showActivityMode = Define.getIntExtras(getIntent(), "showAnimMode", 0);
		setContentView(R.layout.gestureview);

		functionViews[0] = (TextView) findViewById(R.id.gestureClockwiseText);
		functionViews[1] = (TextView) findViewById(R.id.gestureCounterClockwiseText);
		functionViews[2] = (TextView) findViewById(R.id.gestureDoubleClickText);

		gesturePref = getSharedPreferences("gestureSelectedFuntions", MODE_PRIVATE);
		for (int i = 0; i < 3; i++) {
			functions[i] = gesturePref.getInt(KEYS[i], DEFAULTS[i]);
			functionViews[i].setText(FUNCTION_NAMES[functions[i] - 1]);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		am.removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim();
	}

	public void gestureCloseBtnClicked(View v) {
		Define.viewClickedDelay(v);
		finishActivityAnim();
	}

	public void gestureRowClicked(View v) {
		// The row's tag (a numeric string) is the gesture's index in KEYS.
		final int gesture = Integer.parseInt((String) v.getTag());
		new AlertDialog.Builder(this)
			.setSingleChoiceItems(FUNCTION_NAMES, functions[gesture] - 1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog item index is 0-based, so picking item 2 stores code 3,
					// "Preview".
					functions[gesture] = which + 1;
					functionViews[gesture].setText(FUNCTION_NAMES[which]);
					dialog.dismiss();
				}
			})
			.show();
	}

	void finishActivityAnim() {
		SharedPreferences.Editor editor = gesturePref.edit();
		for (int i = 0; i < 3; i++) editor.putInt(KEYS[i], functions[i]);
		// commit() writes synchronously, so the choices are stored before the screen finishes.
		editor.commit();

		AnimActivityData an = Define.getFinishActivityAnim(showActivityMode);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(an.enterAnim, an.exitAnim);
	}
}
