/*
 * Exercises SketchAct as the gallery's add button opens it, sending touch streams to the activity
 * window. It reads two bitmaps: the static BizCom current layer, which is what is kept, and
 * mDrawLayer.mBitmap, which is what shows. touch keeps one shared downTime, so single-finger
 * events and twoFingers' two-pointer events form one gesture, and it advances the main looper 10
 * ms per event. stroke, line, pinch and dragBarToEnd build gestures from it; thickness, screen and
 * background turn views and bitmaps into values to compare.
 */
package com.beldator.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.beldator.AppRunner;
import com.beldator.ColorPickerActivity;
import com.beldator.brush.BrushActivity;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.gallery.GalleryActivity;
import com.beldator.sketchpro.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sketch screen as BaseActivity starts it from the gallery's add button: strokes, tools, zoom,
 * undo/redo and saving. Fingers are MotionEvents dispatched to the activity's window (the screen
 * is 320x470 and the canvas starts at 0,0; the top bar ends near y=155, the bottom bar starts
 * near y=415).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchActTest {

	/**
	 * Time of the latest ACTION_DOWN. Every later event, twoFingers' included, reuses it until the
	 * next down.
	 */
	static long downTime;

	static void touch(Activity a, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
		// Advancing the main looper by 10 ms per event gives each sample its own time and runs
		// what was posted in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** One finger down on the first point, through the others, up on the last. */
	public static void stroke(AppRunner runner, float... xy) {
		// The values are read in pairs as points. Two points give DOWN then UP, three give DOWN,
		// MOVE, UP, and a single point sends a DOWN with no UP.
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			touch(runner.top(), i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1]);
		}
		runner.settle();
	}

	public static float[] line(float x0, float y0, float x1, float y1) {
		// Gives 21 points from start to end in steps of a twentieth; 40 to 280 gives x = 40, 52,
		// ..., 280.
		float[] p = new float[42];
		for (int i = 0; i <= 20; i++) {
			p[2 * i] = x0 + (x1 - x0) * i / 20;
			p[2 * i + 1] = y0 + (y1 - y0) * i / 20;
		}
		return p;
	}

	/**
	 * Returns the view's position in window coordinates, the frame that dispatched events use.
	 */
	static int[] at(View v) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		return loc;
	}

	/** A finger on the seek bar at 30%, then to its right end; checks the size preview while held. */
	static void dragBarToEnd(AppRunner runner, SeekBar bar, View preview) {
		int[] loc = at(bar);
		// The finger stays on the bar's vertical middle, lands at 30% of its width and slides to
		// the right edge.
		float y = loc[1] + bar.getHeight() / 2f;
		touch(runner.top(), MotionEvent.ACTION_DOWN, loc[0] + bar.getWidth() * 0.3f, y);
		touch(runner.top(), MotionEvent.ACTION_MOVE, loc[0] + bar.getWidth(), y);
		// The preview is checked after the move and before the lift, while the finger still holds
		// the bar.
		if (preview != null) assertEquals(View.VISIBLE, preview.getVisibility());
		touch(runner.top(), MotionEvent.ACTION_UP, loc[0] + bar.getWidth(), y);
		runner.settle();
		assertEquals(bar.getMax(), bar.getProgress());
	}

	static MotionEvent twoFingers(int action, float d) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = 160;
			// Both fingers sit on x=160, d apart around y=240; d=100 puts them at 190 and 290.
			pc[i].y = 240 + (i == 0 ? -d : d) / 2;
		}
		// The down time comes from the preceding touch DOWN, so pinch always sends one first.
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers from d0 apart to d1 apart in ten moves, held still for `still` more, then lifted. */
	static void pinch(AppRunner runner, float d0, float d1, int still) {
		Activity a = runner.top();
		// The first finger lands where twoFingers puts pointer 0, at y = 240 - d0/2.
		touch(a, MotionEvent.ACTION_DOWN, 160, 240 - d0 / 2);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		a.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, d0));
		for (int i = 1; i <= 10 + still; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The distance grows by a tenth of d1 - d0 per 50 ms step and then holds. From 100 to
			// 200 with still 10, it sends 110, 120, ..., 200 and ten more at 200.
			a.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, d0 + (d1 - d0) * Math.min(i, 10) / 10));
		}
		// The second finger lifts first, then the first lifts at its final place.
		a.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, d1));
		touch(a, MotionEvent.ACTION_UP, 160, 240 - d1 / 2);
		runner.settle();
	}

	static SketchAct openSketch(AppRunner runner) {
		runner.click(R.id.galleryAddBtn);
		// The runner's screen list must end with SketchAct, proving the click opened the sketch
		// screen.
		assertEquals("SketchAct", runner.screens.get(runner.screens.size() - 1));
		return (SketchAct) runner.top();
	}

	/** Alpha of the current layer's pixel (what is kept) and of the drawing view's (what shows). */
	static int layerAlpha(int x, int y) {
		return Color.alpha(BizCom.layerItemList.getBitmapItem().getPixel(x, y));
	}

	static int viewAlpha(SketchAct s, int x, int y) {
		return Color.alpha(s.mDrawLayer.mBitmap.getPixel(x, y));
	}

	/** Rows near y in column x where the drawing view has paint: a horizontal stroke's thickness. */
	static int thickness(SketchAct s, int x, int y) {
		int n = 0;
		// Counts painted rows in y-30..y+30, 61 in all, so any thickness above 61 reads as 61.
		for (int row = y - 30; row <= y + 30; row++) {
			if (viewAlpha(s, x, row) > 0) n++;
		}
		return n;
	}

	public static Bitmap screen(Activity a) {
		// Draws the whole decor view, bars and background included, into a bitmap of its size.
		View root = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		return bm;
	}

	static String background(View v) {
		// Names the drawable resource the background was created from, so button states compare as
		// names such as the _dis variants.
		return v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
	}

	/** The user brings the hidden toolbars back with the menu button. */
	static void showMenu(AppRunner runner) {
		runner.click(R.id.showMenuBtn);
	}

	@Test
	public void fingerStrokeLandsInCurrentLayerAndShows() throws Exception {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		stroke(runner, line(40, 240, 280, 240));

		assertTrue(viewAlpha(s, 160, 240) > 0);
		assertTrue(Color.red(screen(s).getPixel(160, 240)) < 0xD0);	// darker than the white page
		assertEquals(0, layerAlpha(160, 240));		// not yet: the view takes its snapshot 3 s later
		assertEquals(View.GONE, s.menuTopStubView.getVisibility());	// drawing closes the toolbars

		// waitFor returns once the layer has paint at 160,240. 160,300 is off the line and must
		// stay clear.
		runner.waitFor(() -> layerAlpha(160, 240) > 0);
		assertTrue(layerAlpha(160, 240) > 0);
		assertEquals(0, layerAlpha(160, 300));
		// The undo button loses its _dis background once there is a step.
		assertEquals("selector_e02p_bt12", background(s.undoBtn));
	}

	@Test
	public void eraserClearsWhatItPassesOver() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		stroke(runner, line(40, 240, 280, 240));
		showMenu(runner);
		runner.click(R.id.eraserDownBtn);
		assertEquals(View.VISIBLE, s.eraserUpBtn.getVisibility());
		// Switching tool has already put the pending stroke on the layer.
		assertTrue(layerAlpha(160, 240) > 0);

		// A vertical erase at x=160 crosses the line only at 160,240, so 100,240 keeps its paint.
		stroke(runner, line(160, 200, 160, 300));
		assertEquals(0, viewAlpha(s, 160, 240));
		assertTrue(viewAlpha(s, 100, 240) > 0);
		showMenu(runner);
		// Going back to the brush puts the erase on the layer without any wait.
		runner.click(R.id.brushDownBtn);
		assertEquals(0, layerAlpha(160, 240));
		assertTrue(layerAlpha(100, 240) > 0);
	}

	@Test
	public void sizeAndOpacityBarsChangeTheNextStroke() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		stroke(runner, line(40, 200, 280, 200));
		// The first line, at default size and opacity, gives the baseline rows and alpha.
		int thin = thickness(s, 160, 200);
		int faint = viewAlpha(s, 160, 200);
		showMenu(runner);

		SeekBar size = s.findViewById(R.id.brushThickSeekBar);
		dragBarToEnd(runner, size, s.brushSizeCircleView);
		assertEquals(View.GONE, s.brushSizeCircleView.getVisibility());
		SeekBar opacity = s.findViewById(R.id.brushOpacitySeekBar);
		dragBarToEnd(runner, opacity, null);
		// At their ends the two bars give brush size 0.5 and opacity 255.
		assertEquals(0.5f, s.mDrawLayer.brushData.getBrushSize(), 0.001f);
		assertEquals(255, s.mDrawLayer.brushData.getBrushOpacity());

		stroke(runner, line(40, 300, 280, 300));
		assertTrue(thickness(s, 160, 300) - thin >= 8);
		assertTrue(viewAlpha(s, 160, 300) > faint);
		assertEquals(255, viewAlpha(s, 160, 300));
	}

	@Test
	public void brushPickedInBrushActivityBecomesTheStamp() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		stroke(runner, line(40, 200, 280, 200));
		int before = thickness(s, 160, 200);
		showMenu(runner);

		runner.click(R.id.brushUpBtn);		// already in brush mode
		assertTrue(runner.top() instanceof BrushActivity);
		// The chooser's view tagged "9" is the brush that the next assertions name b_10.png.
		runner.top().getWindow().getDecorView().findViewWithTag("9").performClick();
		runner.settle();
		assertTrue(runner.top() == s);
		assertEquals("b_10.png", s.mDrawLayer.brushData.brushImg);
		assertEquals("selector_e02b_bt10", background(s.brushUpBtn));

		// b_10 (44 px) at its size 0.2 stamps 8 px, where b_01 (26 px) at 0.1 stamped 2 px.
		stroke(runner, line(40, 300, 280, 300));
		assertTrue(thickness(s, 160, 300) >= before + 5);
	}

	@Test
	public void colourPickerSetsBrushColourAndKeepsSlots() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		runner.click(R.id.brushColorBtn);
		assertTrue(runner.top() instanceof ColorPickerActivity);
		Activity c = runner.top();

		// palette, then the brightness bar
		View palette = c.findViewById(R.id.imgview_colorpicker);
		int[] p = at(palette);
		// A two-point stroke on one spot is a tap at 100,10 inside the palette.
		stroke(runner, p[0] + 100, p[1] + 10, p[0] + 100, p[1] + 10);
		// The expected hue is read from the palette's own bitmap at the same 100,10.
		int hue = ((BitmapDrawable) ((android.widget.ImageView) palette).getDrawable()).getBitmap().getPixel(100, 10);
		SeekBar brightness = c.findViewById(R.id.seekbar_brightness);
		int[] b = at(brightness);
		stroke(runner, line(b[0] + 2, b[1] + brightness.getHeight() / 2f, b[0] + brightness.getWidth() * 0.3f, b[1] + brightness.getHeight() / 2f));
		// The brightness bar darkens by 2.5 per step; a progress of 30 would take 75 off each
		// channel.
		int delta = (int) (2.5 * brightness.getProgress());
		assertTrue(delta > 0);
		View change = c.findViewById(R.id.changeColorView);
		int picked = ((ColorDrawable) change.getBackground()).getColor();
		// Each channel is the hue's channel minus delta, floored at 0.
		assertEquals(Color.rgb(Math.max(0, Color.red(hue) - delta), Math.max(0, Color.green(hue) - delta), Math.max(0, Color.blue(hue) - delta)), picked);

		// drag the new colour onto the third slot (the dragged swatch sits 30 left, 90 above the finger)
		View slot = c.findViewById(R.id.equilsave3ColorBtn);
		int[] sl = at(slot);
		int[] ch = at(change);
		// The finger aims 10 right of and 70 below the slot's centre, so the swatch, drawn offset
		// from the finger, lands on the slot.
		float fx = sl[0] + slot.getWidth() / 2f + 10, fy = sl[1] + slot.getHeight() / 2f + 70;
		stroke(runner, ch[0] + 10, ch[1] + 10, (ch[0] + fx) / 2, (ch[1] + fy) / 2, fx, fy);
		// The slot colour is stored as "color3" in "ColorsData"; the default of -2 makes a missing
		// key fail.
		assertEquals(picked, c.getSharedPreferences("ColorsData", 0).getInt("color3", -2));

		runner.clickText("Done");
		assertTrue(runner.top() == s);
		assertEquals(picked, s.mDrawLayer.brushData.getBrushColor());

		// another time: a different palette colour, then the saved slot
		runner.click(R.id.brushColorBtn);
		c = runner.top();
		// the saved colour comes back darkened once, as the current colour and in its slot
		assertEquals(picked, ((ColorDrawable) c.findViewById(R.id.curColorView).getBackground()).getColor());
		assertEquals(picked, ((ColorDrawable) ((ViewGroup) c.findViewById(R.id.equilsave3ColorBtnLay)).getChildAt(0).getBackground()).getColor());
		p = at(c.findViewById(R.id.imgview_colorpicker));
		// A tap at 250,100 picks a different colour; clicking the third slot then brings back the
		// saved one.
		stroke(runner, p[0] + 250, p[1] + 100, p[0] + 250, p[1] + 100);
		assertNotEquals(picked, ((ColorDrawable) c.findViewById(R.id.changeColorView).getBackground()).getColor());
		c.findViewById(R.id.equilsave3ColorBtn).performClick();
		runner.clickText("Done");
		assertEquals(picked, s.mDrawLayer.brushData.getBrushColor());
	}

	@Test
	public void eyedropperPicksColourAndOpacityUnderTheLoupe() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		runner.clickText("Shapes");
		runner.click(R.id.drawRectBtn);
		runner.clickText("Filled");
		// The filled rectangle from 40,180 to 280,400 gives the loupe something to sample.
		stroke(runner, line(40, 180, 280, 400));	// black, shape opacity 100
		showMenu(runner);

		// the loupe over the empty page: a clear pixel becomes opaque white
		runner.click(R.id.drawSpuitBtn);
		assertTrue(runner.top() instanceof SpuitViewActivity);
		// The loupe lifts at 310,140, off the rectangle on the empty page, and the lift returns to
		// the sketch screen.
		stroke(runner, 300, 160, 305, 150, 310, 140);
		assertTrue(runner.top() == s);
		assertEquals(Color.WHITE, s.mDrawLayer.brushData.getBrushColor());
		assertEquals(255, s.mDrawLayer.brushData.getBrushOpacity());

		// the loupe over the rectangle: its black, and its alpha (about 100) as opacity step 20
		showMenu(runner);
		runner.click(R.id.drawSpuitBtn);
		// This time it lifts at 160,310, inside the rectangle.
		stroke(runner, 160, 330, 160, 320, 160, 310);
		assertEquals(Color.BLACK, s.mDrawLayer.brushData.getBrushColor());
		assertEquals(20, s.mDrawLayer.brushData.getBrushOpacity());
	}

	@Test
	public void lineRectangleAndCircleDrawWithADrag() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		runner.clickText("Shapes");

		runner.click(R.id.drawLineBtn);
		stroke(runner, line(20, 170, 300, 170));
		assertTrue(viewAlpha(s, 160, 170) > 0);
		assertEquals(1, s.mDrawLayer.mMode);		// one shape, then back to the brush

		showMenu(runner);
		runner.click(R.id.drawRectBtn);
		runner.clickText("Outline");
		// The outline rectangle spans 20..140 x 190..290: its top edge at 80,190 is painted and
		// its middle at 80,240 is not.
		stroke(runner, line(20, 190, 140, 290));
		assertTrue(viewAlpha(s, 80, 190) > 0);
		assertEquals(0, viewAlpha(s, 80, 240));

		showMenu(runner);
		runner.click(R.id.drawRectBtn);
		runner.clickText("Filled");
		stroke(runner, line(180, 190, 300, 290));
		assertTrue(viewAlpha(s, 240, 240) > 0);
		// For the filled rectangle, its middle 240,240 and a point 2 px in from a corner are both
		// painted.
		assertTrue(viewAlpha(s, 182, 192) > 0);

		showMenu(runner);
		runner.click(R.id.drawCircleBtn);
		runner.clickText("Outline");
		// The circle's box is 20..140 x 300..400: the top of the outline at 80,300 is painted and
		// the centre at 80,350 is not.
		stroke(runner, line(20, 300, 140, 400));
		assertTrue(viewAlpha(s, 80, 300) > 0);
		assertEquals(0, viewAlpha(s, 80, 350));
		assertEquals(0, viewAlpha(s, 22, 302));		// a corner of the box stays clear

		showMenu(runner);
		runner.click(R.id.drawCircleBtn);
		runner.clickText("Filled");
		stroke(runner, line(180, 300, 300, 400));
		assertTrue(viewAlpha(s, 240, 350) > 0);
		assertEquals(0, viewAlpha(s, 182, 302));
	}

	@Test
	public void checkerPatternShowsAndHidesBehindTheLayers() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		// With size and opacity at their ends the stroke is opaque, so it must hide the pattern.
		dragBarToEnd(runner, (SeekBar) s.findViewById(R.id.brushThickSeekBar), null);
		dragBarToEnd(runner, (SeekBar) s.findViewById(R.id.brushOpacitySeekBar), null);
		stroke(runner, line(40, 240, 280, 240));	// on a pattern row, opaque
		showMenu(runner);
		assertEquals(Color.WHITE, screen(s).getPixel(20, 300));

		runner.clickText("Grid");
		assertEquals(View.VISIBLE, s.checkPatternView.getVisibility());
		assertNotEquals(Color.WHITE, screen(s).getPixel(20, 300));	// a pattern line on the clear page
		assertEquals(Color.BLACK, screen(s).getPixel(100, 240));	// the stroke covers the pattern

		runner.clickText("Grid");
		assertEquals(Color.WHITE, screen(s).getPixel(20, 300));
	}

	@Test
	public void twoFingersZoomOneToFiveTimesAndBackReturnsToOne() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);

		pinch(runner, 100, 200, 10);	// apart to twice the distance, then held still
		assertEquals(2f, s.mainContentView.getScaleX(), 0.01f);
		// The indicator shows the scale as a percentage and becomes visible.
		assertEquals("200%", s.scaleIndicatorTextView.getText().toString());
		assertEquals(View.VISIBLE, s.scaleIndicatorLay.getVisibility());

		pinch(runner, 100, 300, 0);		// 2 x 3 stops at 5
		assertEquals(5f, s.mainContentView.getScaleX(), 0.01f);
		assertEquals("500%", s.scaleIndicatorTextView.getText().toString());

		// Three points from 60,200 to 135,275: at 500% one finger moves the content 75 each way
		// instead of painting.
		stroke(runner, 60, 200, 135, 275, 135, 275);	// one finger pans, and does not draw
		assertEquals(75f, s.mainContentView.getX(), 0.01f);
		assertEquals(75f, s.mainContentView.getY(), 0.01f);
		assertEquals(0, viewAlpha(s, 160, 240));

		// Back while zoomed resets scale and position and stays on the sketch screen.
		s.onBackPressed();
		runner.settle();
		assertTrue(runner.top() == s);
		assertEquals(1f, s.mainContentView.getScaleX(), 0.001f);
		assertEquals(0f, s.mainContentView.getX(), 0.001f);
	}

	@Test
	public void undoAndRedoStepThroughStrokesWithTheirButtons() throws Exception {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		// Both buttons start disabled.
		assertEquals("selector_e02p_bt12_dis", background(s.undoBtn));
		assertEquals("selector_e02p_bt13_dis", background(s.redoBtn));

		stroke(runner, line(40, 200, 280, 200));
		// the stroke's snapshot, 3 s later on the timer's thread: strokes closer in time make one step
		runner.waitFor(() -> layerAlpha(160, 200) > 0);
		Thread.sleep(500);		// its images are written after the layer is set
		runner.settle();
		stroke(runner, line(40, 300, 280, 300));
		showMenu(runner);
		runner.click(R.id.undoBtn);		// takes the pending snapshot, then undoes it
		assertTrue(layerAlpha(160, 200) > 0);
		// The second stroke is gone from the layer and the view, and both buttons are enabled.
		assertEquals(0, layerAlpha(160, 300));
		assertEquals(0, viewAlpha(s, 160, 300));
		assertEquals("selector_e02p_bt12", background(s.undoBtn));
		assertEquals("selector_e02p_bt13", background(s.redoBtn));

		// The second undo removes the first stroke too, leaving nothing to undo.
		runner.click(R.id.undoBtn);
		assertEquals(0, layerAlpha(160, 200));
		assertEquals("selector_e02p_bt12_dis", background(s.undoBtn));

		// Two redos bring both strokes back, and redo runs out.
		runner.click(R.id.redoBtn);
		runner.click(R.id.redoBtn);
		assertTrue(layerAlpha(160, 200) > 0);
		assertTrue(layerAlpha(160, 300) > 0);
		assertTrue(viewAlpha(s, 160, 300) > 0);
		assertEquals("selector_e02p_bt12", background(s.undoBtn));
		assertEquals("selector_e02p_bt13_dis", background(s.redoBtn));
	}

	@Test
	public void undoPastTenStepsGoesBackOneStepAtATime() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		// Twelve lines at y = 170, 190, ..., 390.
		for (int i = 0; i < 12; i++) {
			stroke(runner, line(40, 170 + 20 * i, 280, 170 + 20 * i));
			showMenu(runner);
			runner.click(R.id.eraserDownBtn);	// the stroke becomes its own step
			runner.click(R.id.brushDownBtn);
		}
		// Five undos back from twelve steps.
		for (int i = 0; i < 5; i++) {
			runner.click(R.id.undoBtn);
		}
		// seven strokes stand, on the layer and on the screen
		assertTrue(layerAlpha(160, 290) > 0);
		assertEquals(0, layerAlpha(160, 310));
		assertEquals(0, viewAlpha(s, 160, 310));

		// One redo restores only the line at 310, so 330 stays clear.
		runner.click(R.id.redoBtn);
		assertTrue(layerAlpha(160, 310) > 0);
		assertEquals(0, layerAlpha(160, 330));
	}

	@Test
	public void clearLayerEmptiesItAsOneUndoStep() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		stroke(runner, line(40, 200, 280, 200));
		showMenu(runner);
		// Clear empties the layer and the view at once, and a single undo restores both.
		runner.clickText("Clear");
		assertEquals(0, layerAlpha(160, 200));
		assertEquals(0, viewAlpha(s, 160, 200));

		runner.click(R.id.undoBtn);
		assertTrue(layerAlpha(160, 200) > 0);
		assertTrue(viewAlpha(s, 160, 200) > 0);
	}

	@Test
	public void newPageSavesAndStartsBlank() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		stroke(runner, line(40, 200, 280, 200));
		showMenu(runner);
		runner.clickText("New");

		assertTrue(runner.top() == s);
		// The blank page carries the name "none".
		assertEquals("none", s.currNoteName);
		assertEquals(0, layerAlpha(160, 200));
		assertEquals(0, viewAlpha(s, 160, 200));
		// Notes are folders whose names start with sketch_layer_ under the sketch directory, and
		// exactly one was written.
		File[] notes = new File(Define.getSketchPathDir()).listFiles((d, n) -> n.startsWith("sketch_layer_"));
		assertEquals(1, notes.length);
		// The saved layer_0.png keeps the stroke at 160,200.
		Bitmap saved = android.graphics.BitmapFactory.decodeFile(new File(notes[0], "layer_0.png").getPath());
		assertTrue(Color.alpha(saved.getPixel(160, 200)) > 0);
	}

	@Test
	public void galleryButtonSavesReturnsModeOneAndReopensTheSameLayers() {
		AppRunner runner = AppRunner.start();
		SketchAct s = openSketch(runner);
		stroke(runner, line(40, 200, 280, 200));
		showMenu(runner);
		runner.clickText("Gallery");

		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The result handed back carries mode 1.
		assertEquals(1, shadowOf(s).getResultIntent().getIntExtra("mode", -1));
		assertTrue(runner.top() instanceof GalleryActivity);
		File[] notes = new File(Define.getSketchPathDir()).listFiles((d, n) -> n.startsWith("sketch_layer_"));
		assertEquals(1, notes.length);
		String[] files = notes[0].list();
		Arrays.sort(files);
		// The note folder holds exactly these four files, sorted by name.
		assertEquals("[book.dat, layer_0.png, screenshot.png, screenshot_thumb.png]", Arrays.toString(files));

		GridView grid = runner.top().findViewById(R.id.galleryListview);
		assertEquals(1, grid.getCount());
		// The gallery's only item is the folder's name, and clicking it reopens that note.
		assertEquals(notes[0].getName(), grid.getAdapter().getItem(0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		runner.settle();

		SketchAct again = (SketchAct) runner.top();
		// A new SketchAct instance reloads the saved layer: the line at y=200 and nothing at
		// y=300.
		assertNotEquals(s, again);
		assertEquals(notes[0].getName(), again.currNoteName);
		assertTrue(layerAlpha(160, 200) > 0);
		assertEquals(0, layerAlpha(160, 300));
		assertTrue(viewAlpha(again, 160, 200) > 0);
	}
}
