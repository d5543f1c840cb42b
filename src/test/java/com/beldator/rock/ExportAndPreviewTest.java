/*
 * Checks each export choice and the preview by what they produce. Pictures are decoded from DCIM
 * or through the FileProvider URI in the chooser's send intent. The PSD is read from inside the
 * sent zip, and the preview is checked by its page label, toolbar and the note it opens.
 * twoLayerNote builds the shared starting note. stroke, swipe, menu and box send touches and taps,
 * then settle the runner so each assertion sees the work already done.
 */
package com.beldator.rock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldator.AppRunner;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.sketch.SketchAct;
import com.beldator.sketchpro.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Export from the sketch screen (top bar Send, then the box) and the preview (top bar Lock), on a
 * note of two layers made through the app: a stroke at y 100, a layer added on the layers screen,
 * a stroke at y 300 on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportAndPreviewTest {

	@Test
	public void cameraRoll_savesFlattenedPicture() {
		AppRunner runner = twoLayerNote();
		menu(runner, "Send");
		box(runner, R.id.customPopup1Btn);

		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
		// Exactly one file in DCIM/Camera means this export wrote a single picture.
		assertEquals(1, saved.length);
		assertPicture(BitmapFactory.decodeFile(saved[0].getPath()));
		assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraRoll_leavesOutAHiddenLayer() {
		AppRunner runner = twoLayerNote();
		menu(runner, "Layers");
		// findViewById returns the first matching checkbox, which is row 0's.
		runner.top().findViewById(R.id.layerAliveCbox).performClick();	// row 0: the stroke at y 300
		runner.settle();
		runner.top().onBackPressed();
		runner.settle();
		menu(runner, "Send");
		box(runner, R.id.customPopup1Btn);

		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		// The bottom stroke at y 100 is still drawn, while the hidden layer's spot at y 300 is
		// plain white.
		assertTrue(Color.red(png.getPixel(100, 100)) < 200);
		assertEquals(Color.WHITE, png.getPixel(100, 300));
	}

	@Test
	public void email_sendsPictureThroughFileProvider() throws Exception {
		AppRunner runner = twoLayerNote();
		// a mail app is installed
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// The package manager is given an activity that takes image sends, so the export has a
		// mail app to aim at.
		shadowOf(runner.top().getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		shadowOf(runner.top().getPackageManager()).addIntentFilterForActivity(mail, filter);
		menu(runner, "Send");
		box(runner, R.id.customPopup2Btn);

		// started records the intents the app launched, and the last one is the chooser wrapping
		// the send.
		Intent chooser = runner.started.get(runner.started.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("org.example.mail", send.getPackage());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.beldator.sketchpro.fileprovider", uri.getAuthority());
		// Opening the URI through the content resolver shows that it leads to the exported
		// picture.
		InputStream in = runner.top().getContentResolver().openInputStream(uri);
		assertPicture(BitmapFactory.decodeStream(in));
		in.close();
	}

	@Test
	public void psd_sendsZipOfTwoLayerDocument() throws Exception {
		AppRunner runner = twoLayerNote();
		menu(runner, "Send");
		box(runner, R.id.customPopup6Btn);

		DataInputStream psd = sentPsd(runner);
		// the file header, colour mode data, image resources, then the layer count
		byte[] signature = new byte[4];
		psd.readFully(signature);
		assertEquals("8BPS", new String(signature));
		assertEquals(1, psd.readShort());
		// Skips six reserved bytes and the channel count.
		psd.skipBytes(6 + 2);
		assertEquals(BizCom.iDisGetHeight, psd.readInt());
		assertEquals(BizCom.iDisGetWidth, psd.readInt());
		assertEquals(8, psd.readShort());
		// 8 bits per channel and colour mode 3, RGB in the PSD format.
		assertEquals(3, psd.readShort());
		psd.skipBytes(psd.readInt());
		psd.skipBytes(psd.readInt());
		// The layer and mask section length, then the layer info length.
		psd.skipBytes(4 + 4);
		// abs, because a negative count means the same number of layers with the merged-alpha flag
		// set.
		assertEquals(2, Math.abs(psd.readShort()));
		psd.close();
	}

	@Test
	public void psd_givesALayersOpacityOnce() throws Exception {
		AppRunner runner = twoLayerNote();
		menu(runner, "Layers");
		SeekBar opacity = runner.top().findViewById(R.id.layerAlphaSeekBar);	// row 0: the stroke at y 300
		opacity.setProgress(128);
		shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
		runner.settle();
		runner.top().onBackPressed();
		runner.settle();
		// The layer's own alpha at the stroke, read before export, for comparison with the merged
		// image.
		int alpha = Color.alpha(BizCom.layerItemList.getBitmapItem(0).getPixel(100, 300));
		menu(runner, "Send");
		box(runner, R.id.customPopup6Btn);

		// past the header, colour mode data, image resources and layers to the merged image's
		// compression word and its red, green and blue planes, to the pixel in its alpha plane
		DataInputStream psd = sentPsd(runner);
		// 26 bytes is the whole file header: 4 + 2 + 6 + 2 + 4 + 4 + 2 + 2.
		psd.skipBytes(26);
		for (int i = 0; i < 3; i++) {
			// The colour mode data, the image resources and the layer and mask section, each
			// skipped by its length.
			psd.skipBytes(psd.readInt());
		}
		int w = BizCom.iDisGetWidth;
		// Skips 2 bytes for the compression word and three full width × height planes for R, G and
		// B. It then reaches row 300, column 100 of the alpha plane.
		psd.skipBytes(2 + 3 * w * BizCom.iDisGetHeight + 300 * w + 100);
		// Opacity 128 scales the alpha once: a stroke pixel of 255 gives about 128, while scaling
		// twice would give about 64. The delta of 3 allows for rounding.
		assertEquals(alpha * 128 / 255f, psd.readUnsignedByte(), 3);
		psd.close();
	}

	@Test
	public void preview_flipsToOtherNote_andUnlockOpensIt() {
		AppRunner runner = twoLayerNote();
		menu(runner, "New");
		// New starts a second note with a stroke at y 200.
		stroke(runner, 20, 200, 200, 200);
		menu(runner, "Lock");

		PreviewViewActivity preview = (PreviewViewActivity) runner.top();
		TextView page = (TextView) preview.findViewById(R.id.previewSubPageLabel);
		// The preview opens on the note just drawn, as page 1 of the two notes.
		assertEquals("1 / 2", page.getText().toString());
		View flipper = preview.findViewById(R.id.previewflipper);
		// A leftward swipe from x 250 to 100 flips to the next page.
		swipe(runner, flipper, 250, 100);
		assertEquals("2 / 2", page.getText().toString());
		swipe(runner, flipper, 150, 150);	// a tap shows the toolbar
		runner.clickText("Unlock");

		SketchAct sketch = (SketchAct) runner.top();
		assertEquals("LOAD", sketch.getIntent().getStringExtra("STATE"));
		// the two-layer note, not the one shown first
		assertEquals(2, BizCom.layerItemList.getLayerCnt());
		// The strokes sit on separate layers: y 300 on layer 0 and y 100 on layer 1.
		assertNotEquals(0, Color.alpha(BizCom.layerItemList.getBitmapItem(0).getPixel(100, 300)));
		assertNotEquals(0, Color.alpha(BizCom.layerItemList.getBitmapItem(1).getPixel(100, 100)));
	}

	@Test
	public void preview_tapAfterAPinchShowsTheToolbar() {
		AppRunner runner = AppRunner.start();
		runner.click(R.id.galleryAddBtn);
		stroke(runner, 20, 100, 200, 100);
		menu(runner, "Lock");
		View flipper = runner.top().findViewById(R.id.previewflipper);
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The second pointer needs an id of its own.
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 100;
		// The fingers stay 100 apart through the whole gesture, so the pinch ends at its starting
		// scale.
		at[1].x = 200;
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		for (int action : new int[] { MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP }) {
			flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 0, 0));
		runner.settle();
		View toolbar = runner.top().findViewById(R.id.previewMainMenuLay);
		assertEquals(View.GONE, toolbar.getVisibility());	// the pinch, ending at 1x, closed it
		swipe(runner, flipper, 150, 150);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}

	@Test
	public void preview_showsItsStartPageAndClosesEachPicture() throws Exception {
		AppRunner runner = AppRunner.start();
		File png = new File(Define.getSketchPathDir(), "page.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Counts the process's open file descriptors before the preview is built.
		int open = new File("/proc/self/fd").list().length;
		// 40 pages of one picture, shown from index 3.
		PreviewViewFlipper preview = new PreviewViewFlipper(runner.top(), new ArrayList<String>(Collections.nCopies(40, png.getPath())), 3);
		// Fewer than 20 new descriptors for 40 pictures shows each picture's stream was closed
		// after reading.
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
		assertEquals(3, preview.flipper.getDisplayedChild());
	}

	/** The PSD document in the zip that the send hands over. */
	static DataInputStream sentPsd(AppRunner runner) throws Exception {
		Intent send = runner.started.get(runner.started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.beldator.sketchpro.fileprovider", uri.getAuthority());
		ZipInputStream zip = new ZipInputStream(runner.top().getContentResolver().openInputStream(uri));
		ZipEntry entry = zip.getNextEntry();
		// The zip's first entry also exists in the psd folder under the sketch folder. The
		// returned stream is positioned at that entry's data.
		assertTrue(new File(Define.getSketchPathDir(), "EquilSketch_psd/" + entry.getName()).exists());
		return new DataInputStream(zip);
	}

	/** Both layers' strokes show on white. */
	static void assertPicture(Bitmap png) {
		assertEquals(BizCom.iDisGetWidth, png.getWidth());
		assertEquals(BizCom.iDisGetHeight, png.getHeight());
		// Stroke pixels have less red than white does, and (300, 10) lies outside both strokes.
		assertTrue(Color.red(png.getPixel(100, 100)) < 200);
		assertTrue(Color.red(png.getPixel(100, 300)) < 200);
		assertEquals(Color.WHITE, png.getPixel(300, 10));
	}

	/** From the gallery's add button: a stroke, a layer added on the layers screen, a stroke on it. */
	public static AppRunner twoLayerNote() {
		AppRunner runner = AppRunner.start();
		runner.click(R.id.galleryAddBtn);
		// Both strokes run from x 20 to 200, at y 100 and then at y 300 on the added layer.
		stroke(runner, 20, 100, 200, 100);
		menu(runner, "Layers");
		runner.click(R.id.layerAddBtn);
		runner.top().onBackPressed();
		runner.settle();
		stroke(runner, 20, 300, 200, 300);
		return runner;
	}

	/** A finger drag on the canvas (a tap when both ends are one point). */
	public static void stroke(AppRunner runner, float x0, float y0, float x1, float y1) {
		View v = runner.top().findViewById(R.id.drawingTouchView);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves at 10 ms steps. For x 20 to 200 they land at 38, 56 and so on up to 200. When
		// the two x values are equal, no moves are sent.
		for (int i = 1; i <= 10 && x0 != x1; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger lifts at 120 ms, after the last move at 100 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		runner.settle();
	}

	static void swipe(AppRunner runner, View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		// Swipes run along y 200. One midway move makes the gesture a drag, and equal ends make it
		// a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		if (x0 != x1) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, 200, 0));
		runner.settle();
	}

	/** Taps a top bar button of the sketch screen, first tapping the canvas to show the bar. */
	public static void menu(AppRunner runner, String text) {
		// When the top bar is hidden, a tap at (160, 400) brings it up before the button is looked
		// up by its text.
		if (!runner.top().findViewById(R.id.menuTopAllLayer).isShown()) {
			stroke(runner, 160, 400, 160, 400);
		}
		runner.clickText(text);
	}

	/** Taps a button of the open box (R.id.customPopup1Btn is its first). */
	static void box(AppRunner runner, int button) {
		// The latest dialog is the box just opened, and settling lets the chosen export finish.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		runner.settle();
	}
}
