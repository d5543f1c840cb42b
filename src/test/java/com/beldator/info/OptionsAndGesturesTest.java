/*
 * Checks that two settings screens store their choices and that other screens read them back. The
 * options checkbox is written to SharedPreferences on close and read into a fresh instance. The
 * gesture choice is picked from a list and saved on back. The second test then builds BizCom's
 * static state by hand, opens SketchAct, and posts the gesture's message. It waits for the work to
 * end, then checks which activity the stored choice started.
 */
package com.beldator.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beldator.ColorPickerActivity;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.gesture.GestureActivity;
import com.beldator.sketch.SketchAct;
import com.beldator.sketchpro.R;
import com.nortenix.bt.lib.PNFPenController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options screen stores its switches on close; a gesture's chosen function is stored and run by SketchAct. */
@RunWith(RobolectricTestRunner.class)
public class OptionsAndGesturesTest {

	@Test
	public void switchChangedAndClosedIsStored() {
		OptionViewControllerActivity a = Robolectric.buildActivity(OptionViewControllerActivity.class).setup().get();
		CheckBox memoryDel = a.findViewById(R.id.optionMemoryDelBtn);
		// The switch starts off, so one click turns it on.
		assertFalse(memoryDel.isChecked());
		memoryDel.performClick();
		a.findViewById(R.id.btn_setting_close).performClick();

		assertTrue(a.isFinishing());
		// The key is read straight from the preferences, which shows the close button wrote it
		// before finishing.
		assertTrue(a.getSharedPreferences("PNFDeviceData", 0).getBoolean("alwayasPromptToDeleteDeviceMemory", false));
		OptionViewControllerActivity again = Robolectric.buildActivity(OptionViewControllerActivity.class).setup().get();
		// A new instance reads the stored value back into its checkbox.
		assertTrue(((CheckBox) again.findViewById(R.id.optionMemoryDelBtn)).isChecked());
	}

	@Test
	public void gestureChoiceIsStoredAndRunBySketch() throws InterruptedException {
		GestureActivity g = Robolectric.buildActivity(GestureActivity.class).setup().get();
		TextView clockwise = g.findViewById(R.id.gestureClockwiseText);
		assertEquals("Brush", clockwise.getText().toString());
		// The view tagged "0" opens the choice list whose pick changes the clockwise label checked
		// below.
		g.getWindow().getDecorView().findViewWithTag("0").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);	// code 12, brush colour
		assertEquals("Brush colour", clockwise.getText().toString());
		g.onBackPressed();

		assertTrue(g.isFinishing());
		// 10 is only the fallback when nothing is stored, so 12 shows the back press saved the
		// choice.
		assertEquals(12, g.getSharedPreferences("gestureSelectedFuntions", 0).getInt("clockwise", 10));

		// What app start and the gallery set up before a sketch opens.
		Application app = RuntimeEnvironment.getApplication();
		Define.setContext(app);
		BizCom.penController = new PNFPenController(app);
		BizCom.setInitLCDSize(new Point(800, 1280), 4, false, 2f);
		BizCom.layerItemList.initData();
		BizCom.InitredoUndoMgr();
		// The window gets focus so the sketch screen is fully shown before the gesture message
		// arrives.
		SketchAct s = Robolectric.buildActivity(SketchAct.class, new Intent().putExtra("STATE", "ADD"))
				.setup().windowFocusChanged(true).get();

		BizCom.messageHandler.sendEmptyMessage(102);	// the pen's clockwise gesture
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to about 3 s, in 300 steps of 10 ms, for the progress view to clear.
		for (int i = 0; i < 300 && BizCom.progressView != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The stored code 12 made the gesture open the colour picker.
		assertEquals(ColorPickerActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
