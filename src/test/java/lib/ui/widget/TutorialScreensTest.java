/*
 * Robolectric tests that open each tutorial screen with the intent its opener would send, check
 * how many pages it has, swipe once and close it. Before each test, setUp fills the static screen
 * size, the tutorial layout data and the pen controller that these screens read. open builds and
 * resumes the activity. openLoaded also waits for the loading dialog and then checks the page
 * titles. swipeAndClose performs the swipe and close checks that every test shares.
 */
package lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldator.common.BizCom;
import com.beldator.info.InfoViewControllerActivity;
import com.beldator.info.OptionViewControllerActivity;
import com.beldator.option.Pen2TutorialViewActivity;
import com.beldator.option.PenTutorialViewActivity;
import com.beldator.option.TutoDefine;
import com.beldator.sketch.FirstAppTutorialViewActivity;
import com.beldator.sketchpro.R;
import com.nortenix.bt.lib.PNFPenController;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Each tutorial screen opens as its opener starts it, holds its pages, swipes and closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialScreensTest {

	@Before
	public void setUp() {
		// What app start sets up (BizCom.setInitLCDSize and the pen controller).
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// These are static fields, so every test overwrites them with the display size that
		// Robolectric reports.
		BizCom.iDisGetWidth = dm.widthPixels;
		BizCom.iDisGetHeight = dm.heightPixels;
		TutoDefine.initData(dm.widthPixels, dm.heightPixels);
		// This is the stub controller, whose connected field starts false, so isPenMode() returns
		// false here.
		BizCom.penController = new PNFPenController(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstRunTutorial() {
		// The screen has 7 pages, and closeId 0 means the close button beside the flipper is
		// clicked.
		swipeAndClose(open(FirstAppTutorialViewActivity.class, new Intent()), 7, 0);
	}

	@Test
	public void firstRunTutorialShowsItsPicturesWhereDigitsAreNotLatin() {
		Locale locale = Locale.getDefault();
		// Under ar-EG, default number formatting yields non-Latin digits. Each of the 7 pages must
		// still get a drawable.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			FlipperView flipper = open(FirstAppTutorialViewActivity.class, new Intent()).findViewById(R.id.flipperView);
			for (int i = 0; i < 7; i++) {
				assertNotNull(((ImageView) flipper.getChildAt(i)).getDrawable());
			}
		} finally {
			// The default locale is restored in finally, because it is JVM-wide and would
			// otherwise leak into later tests.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void appTutorial() {
		// The tutorial flipper type makes this info screen show 7 tutorial pages, and it is closed
		// with its infoExit button.
		Intent intent = new Intent().putExtra("FLIPPER_TYPE", OptionViewControllerActivity.flipperType.tutorial);
		swipeAndClose(open(InfoViewControllerActivity.class, intent), 7, R.id.infoExit);
	}

	@Test
	public void penTutorial() throws InterruptedException {
		swipeAndClose(openLoaded(PenTutorialViewActivity.class), 3, 0);
	}

	@Test
	public void pen2Tutorial() throws InterruptedException {
		swipeAndClose(openLoaded(Pen2TutorialViewActivity.class), 3, 0);
	}

	private Activity open(Class<? extends Activity> cls, Intent intent) {
		// Every screen is built with showAnimMode 5. setup() runs create, start and resume, and
		// window focus is then delivered separately.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent.putExtra("showAnimMode", 5)).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** Waits out the loading dialog, then checks the pages' texts were placed. */
	private Activity openLoaded(Class<? extends Activity> cls) throws InterruptedException {
		Activity activity = open(cls, new Intent());
		// The loop runs at most 500 rounds of 20 ms, about 10 s. Sleeping lets background loading
		// proceed, and idle() runs what it posted to the main thread. getLatestDialog() must
		// return a dialog, so the screen has to show one while it opens.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ViewGroup flipper = activity.findViewById(R.id.flipperView);
		for (int i = 0; i < 3; i++) {
			// The title view on each of the 3 pages must be visible once loading is done.
			assertEquals(View.VISIBLE, flipper.getChildAt(i).findViewById(R.id.tutoPenTitleView).getVisibility());
		}
		return activity;
	}

	/** closeId 0: the close button beside the flipper. */
	private void swipeAndClose(Activity activity, int pages, int closeId) {
		FlipperView flipper = activity.findViewById(R.id.flipperView);
		assertEquals(pages, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		// The finger goes down at x=200 and lifts at x=150 after 50 ms. This 50-pixel move to the
		// left must advance the flipper from page 0 to page 1.
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 150, 100, 0));
		assertEquals(1, flipper.getDisplayedChild());
		// With closeId 0, the close button is taken to be the second child of the flipper's
		// parent, so this depends on the layout's child order.
		View close = closeId != 0 ? activity.findViewById(closeId) : ((ViewGroup) flipper.getParent()).getChildAt(1);
		close.performClick();
		// isFinishing() only turns true if the click called finish().
		assertTrue(activity.isFinishing());
	}
}
