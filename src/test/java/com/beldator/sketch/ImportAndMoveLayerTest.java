/*
 * Drives a generated picture through the album, camera and gallery sources, then the crop and
 * placing screens, and checks the result pixel by pixel. It reads two bitmaps: the current layer
 * from the static BizCom.layerItemList, and SketchAct's drawing view. sketchFromAlbum builds the
 * common starting point. source, save, tap, drag and turn produce the button presses and touch
 * streams, and each step ends with runner.settle so the next lookup finds the screen now in front.
 * at reduces the sampled pixels to a string of letters, so each assertion reads as one expected
 * pattern.
 */
package com.beldator.sketch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.beldator.AppRunner;
import com.beldator.common.BizCom;
import com.beldator.sketchpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Importing a picture into the sketch screen (picture button -> source -> CropImageActivity ->
 * EditImageGestureActivity) and moving a layer (EditLayoutGestureActivity), on a 320x470 screen.
 * The pictures are red on the left half and blue on the right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportAndMoveLayerTest {

	/**
	 * Cuts the left half with the crop rectangle and places it moved and turned, checking both
	 * bitmaps and the undo. Then it reimports the saved note's screenshot through the gallery
	 * source.
	 */
	@Test
	public void importByRectangleCrop() throws Exception {
		AppRunner runner = sketchFromAlbum();
		// the 200x150 picture shows at 60..260 x 160..310; the right handle takes its red half
		drag(runner, R.id.crop_rect_5Btn, 260, 235, 160, 235);
		tap(runner, R.id.crop_mMainLayout);	// brings the menu back
		runner.clickText("Done");
		// the 100x150 crop is moved 50 left and 100 up, to 60..160 x 60..210, and turned a quarter
		drag(runner, R.id.editMainLayout, 160, 235, 110, 135);
		turn(runner, R.id.editMainLayout, 110, 135);
		save(runner);
		// red at 35..185 x 85..185, nothing of the blue half
		assertEquals("RR...", at(BizCom.layerItemList.getBitmapItem(), 40, 90, 180, 180, 65, 65, 190, 135, 110, 190));
		// The same five points on the drawing view's bitmap, so what shows must agree with what
		// the layer keeps.
		assertEquals("RR...", at(((SketchAct) runner.top()).mDrawLayer.mBitmap, 40, 90, 180, 180, 65, 65, 190, 135, 110, 190));
		// The menu key restores the bar without adding a step, so the undo removes the placement
		// itself.
		menuKey(runner);
		runner.click(R.id.undoBtn);
		assertEquals("..", at(BizCom.layerItemList.getBitmapItem(), 40, 90, 180, 180));

		// Gallery: a saved note's screenshot, whole
		runner.click(R.id.redoBtn);
		runner.clickText("New");	// saves the note, starts a blank page
		source(runner, R.id.customPopup3Btn);
		GridView grid = (GridView) runner.top().findViewById(R.id.gridView);
		// The first grid item is the note just saved; choosing it brings its screenshot to the
		// screen whose Done places it.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		runner.settle();
		runner.clickText("Done");
		save(runner);
		assertEquals("RRW", at(BizCom.layerItemList.getBitmapItem(), 40, 90, 180, 180, 65, 65));	// on the note's white
	}

	/**
	 * Takes the picture through the camera source and cuts it with a lasso drawn on the crop view.
	 */
	@Test
	public void importByLasso() throws Exception {
		AppRunner runner = AppRunner.start();
		runner.click(R.id.galleryAddBtn);
		source(runner, R.id.customPopup1Btn);	// Take photo
		// the camera writes its picture to the file the intent names
		Intent camera = runner.started.get(runner.started.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The intent's EXTRA_OUTPUT Uri is where the app expects the photo, so the test writes a
		// 200x160 PNG there itself.
		OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(200, 160).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result carries no data, so the app must read the picture back from that Uri.
		shadowOf(runner.top()).receiveResult(camera, Activity.RESULT_OK, null);
		runner.settle();

		runner.top().findViewById(R.id.cropSubMenu2Btn).performClick();	// lasso
		runner.settle();
		// a diamond around the screen's centre (160,235), 80 wide and 60 high each way
		float[] xs = { 160, 200, 240, 200, 160, 120, 80, 120, 160 };
		float[] ys = { 175, 205, 235, 265, 295, 265, 235, 205, 175 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first point is the press, the last is the lift and the rest are moves, 20 ms
			// apart in event time.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			runner.top().findViewById(R.id.cropDrawView).dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], ys[i], 0));
		}
		runner.settle();
		// A corner tap brings the crop menu back, as in importByRectangleCrop, so Done can be
		// clicked.
		tap(runner, R.id.cropDrawView);
		runner.clickText("Done");
		save(runner);
		// placed where it was cut: red and blue inside the diamond, nothing at its box's corners
		assertEquals("RB..", at(BizCom.layerItemList.getBitmapItem(), 120, 235, 200, 235, 95, 190, 225, 280));
		menuKey(runner);
		runner.click(R.id.undoBtn);
		assertEquals("..", at(BizCom.layerItemList.getBitmapItem(), 120, 235, 200, 235));
	}

	/**
	 * A trace interrupted by a second finger must not join the lasso drawn after it.
	 */
	@Test
	public void lassoIgnoresTheFingerLeftAfterTheTracingOne() throws Exception {
		AppRunner runner = sketchFromAlbum();
		runner.top().findViewById(R.id.cropSubMenu2Btn).performClick();	// lasso
		runner.settle();
		View v = runner.top().findViewById(R.id.cropDrawView);
		long t = SystemClock.uptimeMillis();
		// one finger traces down x=40, a second lands at 250,200, the first lifts, the second goes down x=250
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 200, 0));
		for (int i = 1; i <= 7; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 40, 200 + 10 * i, 0));
		// POINTER_DOWN with index 1 shifted in adds the second finger at 250,200 while the first
		// rests at 40,270.
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 270, 250, 200));
		// POINTER_UP with no index bits lifts pointer index 0, the tracing finger, and leaves the
		// second finger down.
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP, 40, 270, 250, 200));
		// The single-pointer moves from here on are the second finger sliding down x=250.
		for (int i = 1; i <= 8; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + 20 * i, MotionEvent.ACTION_MOVE, 250, 200 + 10 * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 250, 280, 0));
		// then the diamond of importByLasso
		float[] xs = { 160, 200, 240, 200, 160, 120, 80, 120, 160 };
		float[] ys = { 175, 205, 235, 265, 295, 265, 235, 205, 175 };
		// A new time base makes the diamond a gesture of its own.
		t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], ys[i], 0));
		}
		runner.settle();
		tap(runner, R.id.cropDrawView);
		runner.clickText("Done");
		save(runner);
		// the diamond alone, not joined to the second finger's trace (which would widen it up right)
		assertEquals("RB.", at(BizCom.layerItemList.getBitmapItem(), 120, 235, 200, 235, 230, 200));
	}

	/**
	 * Saves a note holding one black line, imports its screenshot turned a quarter, and samples
	 * the placed picture.
	 */
	@Test
	public void turnedGalleryPictureKeepsItsWhite() throws Exception {
		AppRunner runner = AppRunner.start();
		runner.click(R.id.galleryAddBtn);
		// SketchActTest's helpers draw a 21-point line across y=200.
		SketchActTest.stroke(runner, SketchActTest.line(40, 200, 280, 200));
		menuKey(runner);
		runner.clickText("New");	// saves the note: a black line on a clear page
		source(runner, R.id.customPopup3Btn);
		GridView grid = (GridView) runner.top().findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		runner.settle();
		runner.top().findViewById(R.id.cropSubMenu4Btn).performClick();	// a quarter turn
		runner.settle();
		runner.clickText("Done");
		save(runner);
		// the page's clear parts come in white, as they do unturned (importByRectangleCrop)
		assertEquals("WW", at(BizCom.layerItemList.getBitmapItem(), 60, 235, 260, 235));
	}

	/**
	 * Moves and turns the picture on the placing screen, then presses Reset. It repeats this
	 * through the Move menu on the saved layer, and both times the picture must stand where it
	 * first landed.
	 */
	@Test
	public void resetPutsThePictureAndTheLayerBack() throws Exception {
		AppRunner runner = sketchFromAlbum();
		runner.clickText("Done");
		drag(runner, R.id.editMainLayout, 160, 235, 200, 275);
		turn(runner, R.id.editMainLayout, 200, 275);
		tap(runner, R.id.editMainLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.customPopup2Btn).performClick();	// Reset
		runner.settle();
		save(runner);
		// 65,165 is in the red half of 60..260 x 160..310, 255,305 is in the blue half and 295,345
		// is outside. Had the 40,40 shift survived Reset, 295,345 would be covered.
		assertEquals("RB.", at(BizCom.layerItemList.getBitmapItem(), 65, 165, 255, 305, 295, 345));
		menuKey(runner);
		// Move reopens the saved layer on the placing screen, where the same drag and turn are
		// undone again by Reset.
		runner.clickText("Move");
		drag(runner, R.id.editMainLayout, 160, 235, 200, 275);
		turn(runner, R.id.editMainLayout, 200, 275);
		tap(runner, R.id.editMainLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.customPopup2Btn).performClick();
		runner.settle();
		save(runner);
		assertEquals("RB.", at(BizCom.layerItemList.getBitmapItem(), 65, 165, 255, 305, 295, 345));
	}

	/**
	 * Places the whole picture and moves the layer 40 right and 40 down. It checks the move on
	 * both bitmaps and its undo on the drawing view.
	 */
	@Test
	public void moveLayer() throws Exception {
		AppRunner runner = sketchFromAlbum();
		Activity crop = runner.top();
		runner.clickText("Done");
		// The closing crop screen's window must still draw after Done; the returned bitmap is not
		// checked.
		SketchActTest.screen(crop);	// the crop screen still draws its picture as it closes
		Activity edit = runner.top();
		save(runner);	// the whole picture at 60..260 x 160..310
		SketchActTest.screen(edit);	// the placing screen still draws its picture while it saves
		menuKey(runner);
		runner.clickText("Move");
		// Dragging from 160,235 to 200,275 shifts the layer by 40 in x and in y.
		drag(runner, R.id.editMainLayout, 160, 235, 200, 275);
		save(runner);
		// now at 100..300 x 200..350
		assertEquals("RB.", at(BizCom.layerItemList.getBitmapItem(), 105, 205, 295, 345, 80, 180));
		assertEquals("RB.", at(((SketchAct) runner.top()).mDrawLayer.mBitmap, 105, 205, 295, 345, 80, 180));
		menuKey(runner);
		runner.click(R.id.undoBtn);
		// After undo the picture is back at 60..260 x 160..310, so 80,180 is red again and 295,345
		// is clear.
		assertEquals("R.", at(((SketchAct) runner.top()).mDrawLayer.mBitmap, 80, 180, 295, 345));
	}

	/** The sketch screen as the gallery's add button opens it, then the album's picture in the crop screen. */
	static AppRunner sketchFromAlbum() throws Exception {
		AppRunner runner = AppRunner.start();
		runner.click(R.id.galleryAddBtn);
		source(runner, R.id.customPopup2Btn);	// Album
		Intent album = runner.started.get(runner.started.size() - 1);
		// Action and MIME type are joined into one string, so a mismatch in either shows in one
		// assertion.
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", album.getAction() + " " + album.getType());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(file);
		picture(200, 150).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picked image comes back as the result intent's data, here the file Uri of a 200x150
		// PNG in the cache directory.
		shadowOf(runner.top()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		runner.settle();
		return runner;
	}

	/** The picture button, then one of its box's buttons. */
	static void source(AppRunner runner, int button) {
		runner.clickText("Photo");
		// The button is looked up on the most recently shown dialog, the box the picture button
		// just opened.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		runner.settle();
	}

	/** A tap on the placing screen, then Save in its box. */
	static void save(AppRunner runner) {
		// The corner tap opens the placing screen's box, and its customPopup1Btn is Save.
		tap(runner, R.id.editMainLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.customPopup1Btn).performClick();
		runner.settle();
	}

	/**
	 * Paints the whole picture red, then blue over columns w/2 to w. At 200 wide, columns 100..199
	 * are blue.
	 */
	static Bitmap picture(int w, int h) {
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(picture).drawRect(w / 2, 0, w, h, blue);
		return picture;
	}

	/** R red, B blue, W white, . clear, x anything else, at each x,y. */
	static String at(Bitmap bitmap, int... xy) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < xy.length; i += 2) {
			int c = bitmap.getPixel(xy[i], xy[i + 1]);
			// The checks run in order, and alpha under 128 wins first, so a faint red reads '.'.
			// Pure red 255,0,0 reads R and pure blue reads B. White 255,255,255 sums to 765 > 700
			// and reads W.
			s.append(Color.alpha(c) < 128 ? '.' : Color.red(c) > 200 && Color.blue(c) < 60 ? 'R' : Color.blue(c) > 200 && Color.red(c) < 60 ? 'B' : Color.red(c) + Color.green(c) + Color.blue(c) > 700 ? 'W' : 'x');
		}
		return s.toString();
	}

	/** Two fingers 100 px apart turn a quarter turn clockwise about x,y. */
	static void turn(AppRunner runner, int id, float x, float y) throws InterruptedException {
		// The fingers start level at x-50 and x+50 and end upright at y-50 and y+50, so the line
		// between them turns 90 degrees about x,y and keeps its length of 100.
		View v = runner.top().findViewById(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 50, y, 0));
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y));
		Thread.sleep(300);	// the screen takes 200 ms to tell a turn from a pinch
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, x, y - 50, x, y + 50));
		// POINTER_UP with index 1 lifts the second finger first; the final UP lifts the first at
		// its last place.
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 50, x, y + 50));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 50, 0));
		runner.settle();
	}

	/**
	 * Builds one event carrying pointers 0 and 1. Down time t ties it to the gesture begun at t,
	 * while event time is the current uptime.
	 */
	static MotionEvent fingers(long t, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] xy = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 0;
		ids[1].id = 1;
		xy[0].x = x0;
		xy[0].y = y0;
		xy[1].x = x1;
		xy[1].y = y1;
		return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 2, ids, xy, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The menu key brings the top bar back (a tap on the canvas would also leave a step to undo). */
	static void menuKey(AppRunner runner) {
		runner.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		runner.settle();
	}

	/** A tap in a corner of a view of the screen in front. */
	static void tap(AppRunner runner, int id) {
		long t = SystemClock.uptimeMillis();
		// 5,5 is a corner point, outside the pictures these tests place.
		runner.top().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		runner.top().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		runner.settle();
	}

	/** A one-finger drag on a view of the screen in front; the screen draws between the moves. */
	static void drag(AppRunner runner, int id, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Sends six events. The down is at x0,y0, each move goes a quarter of the way and the
			// fourth reaches x1,y1, and the up repeats that point. From 160,235 to 200,275 the
			// steps are 10 px each.
			runner.top().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, x0 + (x1 - x0) * Math.min(i, 4) / 4, y0 + (y1 - y0) * Math.min(i, 4) / 4, 0));
			// Settling after every event lets the screen draw between the moves.
			runner.settle();
		}
	}
}
