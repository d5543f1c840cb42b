/*
 * Drives the gallery screen through the running app and checks it against notes saved on disk.
 * saveNote puts one coloured layer in BizCom.layerItemList, saves it and empties the list again.
 * The app is then started again, and the grid shows the notes that were on disk when it started.
 * The helpers find the grid, read a cell's folder name, tap a cell and press OK on the latest
 * confirm box. Each one settles the runner, so the next assertion sees the work already done. All
 * tests share BizCom's static state, so each one first builds the notes and list it needs.
 */
package com.beldator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.beldator.AppRunner;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.info.OptionViewControllerActivity;
import com.beldator.redoundo.LayerItem;
import com.beldator.redoundo.LayerItemList;
import com.beldator.sketch.SketchAct;
import com.beldator.sketchpro.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gallery's jobs, started as the app starts and driven through GalleryActivity, with
 * BaseActivity dispatching the "mode" results it returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

	/** Saves a one-layer note of this colour with the app's own saving, and returns its folder name. */
	static String saveNote(int color) throws InterruptedException {
		// The bitmap takes the display size held in BizCom, and every caller has started the app
		// before calling this.
		Bitmap bm = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		BizCom.layerItemList = new LayerItemList();
		BizCom.layerItemList.addLayer(0, new LayerItem(bm));
		// saveAllData saves the current layer list and returns the new note's folder name, which
		// the tests compare with the grid's items.
		String note = BizCom.saveAllData("none");
		BizCom.layerItemList = new LayerItemList();	// what the sketch screen shows must come from the note
		Thread.sleep(20);	// the next note is newer on the clock
		return note;
	}

	/** Starts the app with these notes saved (the first start saves them, the second lists them). */
	static AppRunner startWith(int... colors) throws InterruptedException {
		AppRunner.start();
		for (int color : colors) {
			saveNote(color);
		}
		return AppRunner.start();
	}

	static GalleryListView grid(AppRunner runner) {
		// The grid is looked up on whatever activity is in front, so this works only while the
		// gallery is on top.
		return (GalleryListView) runner.top().findViewById(R.id.galleryListview);
	}

	static String folder(AppRunner runner, int position) {
		// The adapter's items are the notes' folder names, newest first.
		return (String) grid(runner).getAdapter().getItem(position);
	}

	/** Taps the note at this position of the grid. */
	static void tapNote(AppRunner runner, int position) {
		GalleryListView grid = grid(runner);
		// getChildAt takes an on-screen child index, which equals the adapter position only while
		// cell 0 is the first visible cell. Settling afterwards lets the opened screen or the
		// checked box be in place before the caller asserts.
		grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
		runner.settle();
	}

	/** Taps the OK (second) button of the confirm box in front. */
	static void confirm(AppRunner runner) {
		Dialog box = ShadowDialog.getLatestDialog();
		// Fails at once if no box opened, rather than clicking a button on a dismissed one.
		assertTrue(box.isShowing());
		box.findViewById(R.id.customPopup2Btn).performClick();
		runner.settle();
	}

	@Test
	public void listsSavedNotesNewestFirstAndOpensSettings() throws Exception {
		AppRunner runner = AppRunner.start();
		// A first start with nothing saved shows an empty grid.
		assertEquals(0, grid(runner).getCount());

		String red = saveNote(Color.RED);
		String blue = saveNote(Color.BLUE);
		// Blue is saved at least 20 ms after red, so it is newer and the second start lists it at
		// position 0.
		runner = AppRunner.start();
		assertEquals(2, grid(runner).getCount());
		assertEquals(blue, folder(runner, 0));
		assertEquals(red, folder(runner, 1));
		ImageView thumb = (ImageView) grid(runner).getChildAt(0).findViewById(R.id.galleryThumbBtn);
		// The thumbnail is built from the saved picture, so its pixel carries the note's colour.
		assertEquals(Color.BLUE, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(2, 2));

		runner.click(R.id.sketchSettingBtn);
		assertTrue(runner.top() instanceof OptionViewControllerActivity);
	}

	@Test
	public void tapOpensTheNoteWithItsLayers() throws Exception {
		AppRunner runner = startWith(Color.RED);
		String note = folder(runner, 0);
		tapNote(runner, 0);
		assertTrue(runner.top() instanceof SketchAct);
		assertEquals("LOAD", runner.top().getIntent().getStringExtra("STATE"));
		assertEquals(note, runner.top().getIntent().getStringExtra("SETFOLDERNAME"));
		// saveNote emptied the list after saving, so one red layer here means the note was read
		// back from its folder.
		assertEquals(1, BizCom.layerItemList.getLayerCnt());
		assertEquals(Color.RED, BizCom.layerItemList.getBitmapItem(0).getPixel(5, 5));
	}

	@Test
	public void addOpensABlankNote() throws Exception {
		AppRunner runner = startWith(Color.RED);
		runner.click(R.id.galleryAddBtn);
		assertTrue(runner.top() instanceof SketchAct);
		assertEquals("ADD", runner.top().getIntent().getStringExtra("STATE"));
		assertEquals(1, BizCom.layerItemList.getLayerCnt());
		// A pixel of 0 is fully transparent, so the added note's single layer starts empty.
		assertEquals(0, BizCom.layerItemList.getBitmapItem(0).getPixel(5, 5));
	}

	@Test
	public void copiesTwoCheckedNotes() throws Exception {
		AppRunner runner = startWith(Color.RED, Color.BLUE);
		// These are the folder names before the copy, so the new cells can be told apart from the
		// originals.
		List<String> before = Arrays.asList(folder(runner, 0), folder(runner, 1));
		// The check button enters select mode, where a tap checks a cell instead of opening it.
		runner.click(R.id.galleryCheckBtn);
		tapNote(runner, 0);
		tapNote(runner, 1);
		runner.click(R.id.galleryCopyBtn);
		confirm(runner);
		assertEquals(4, grid(runner).getCount());
		Set<Integer> copied = new HashSet<Integer>();
		for (int i = 0; i < 4; i++) {
			// Each copy gets its own folder with a screenshot.png, and its pixel shows which note
			// it came from.
			if (!before.contains(folder(runner, i))) {
				File picture = new File(new File(Define.getSketchPathDir(), folder(runner, i)), "screenshot.png");
				copied.add(BitmapFactory.decodeFile(picture.getPath()).getPixel(5, 5));
			}
		}
		// The copies are compared as a set, so the test does not depend on where they sit in the
		// grid.
		assertEquals(new HashSet<Integer>(Arrays.asList(Color.RED, Color.BLUE)), copied);
	}

	@Test
	public void deletesOneCheckedNoteAndCancelLeavesSelectMode() throws Exception {
		AppRunner runner = startWith(Color.RED, Color.BLUE);
		runner.click(R.id.galleryCheckBtn);
		assertEquals(View.VISIBLE, runner.top().findViewById(R.id.galleryCopyDeleteLayout).getVisibility());
		// Cancel leaves select mode: the copy and delete bar hides and the add and check bar
		// returns.
		runner.click(R.id.galleryChekcCancelBtn);
		assertEquals(View.GONE, runner.top().findViewById(R.id.galleryCopyDeleteLayout).getVisibility());
		assertEquals(View.VISIBLE, runner.top().findViewById(R.id.galleryAddCheckLayout).getVisibility());

		String note = folder(runner, 0);
		runner.click(R.id.galleryCheckBtn);
		tapNote(runner, 0);
		assertTrue(((CheckBox) grid(runner).getChildAt(0).findViewById(R.id.galleryCopyDeleteCbox)).isChecked());
		runner.click(R.id.galleryDeleteBtn);
		confirm(runner);
		assertEquals(1, grid(runner).getCount());
		assertFalse(note.equals(folder(runner, 0)));
		// Delete removes the note's folder from disk, not only its cell.
		assertFalse(new File(Define.getSketchPathDir(), note).exists());
	}

	@Test
	public void reorderMovesTheNoteWithItsPicture() throws Exception {
		AppRunner runner = startWith(Color.RED, Color.BLUE);
		// Red was saved first, so it starts at position 1, and the reorderItems(1, 0) call below
		// moves it to the front.
		String red = folder(runner, 1);
		((GalleryListViewAdapter) grid(runner).getAdapter()).reorderItems(1, 0);
		runner.settle();
		assertEquals(red, folder(runner, 0));
		ImageView thumb = (ImageView) grid(runner).getChildAt(0).findViewById(R.id.galleryThumbBtn);
		// The thumbnail at position 0 must now be red, which shows the picture moved together with
		// its folder name.
		assertEquals(Color.RED, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(2, 2));
	}

	/** Cells of pen pages being imported (a folder of that date's number, its picture written last). */
	@Test
	public void importedPageCellsFollowTheirFolders() throws Exception {
		AppRunner runner = AppRunner.start();
		GalleryListViewAdapter cells = (GalleryListViewAdapter) grid(runner).getAdapter();
		cells.addCelldata("20140307", "090502");
		cells.addCelldata("20140307", "090503");	// goes before it
		// getFoldername(1) is the first added cell's folder, since the later one went before it.
		File first = new File(Define.getSketchPathDir(), cells.getFoldername(1));
		first.mkdirs();
		cells.BeforeaddCelldata("20140307", "090502");	// its folder exists: the cell stays
		assertEquals(2, cells.getCount());
		cells.addCelldata("20140307", "090502");	// it ended without a picture: cell and folder go
		assertFalse(first.exists());
		File second = new File(Define.getSketchPathDir(), cells.getFoldername(0));
		second.mkdirs();
		cells.deleteTempCelldata();	// the import stopped before its picture: cell and folder go
		assertFalse(second.exists());
		cells.addCelldata("20140307", "090504");
		// Both earlier cells are gone, so only the one just added is left.
		assertEquals(1, cells.getCount());

		cells.bDownloading = true;	// its picture is on the way
		// With bDownloading set, a freshly built row shows the loading image.
		View row = cells.getView(0, null, grid(runner));
		assertEquals(View.VISIBLE, row.findViewById(R.id.LoadingImg).getVisibility());
		cells.bDownloading = false;
		// The same row is passed back in, so a reused view must also hide the loading image once
		// the flag is cleared.
		assertEquals(View.GONE, cells.getView(0, row, grid(runner)).findViewById(R.id.LoadingImg).getVisibility());
	}

	@Test
	public void backAsksToQuitAndReturnsModeZero() throws Exception {
		AppRunner runner = AppRunner.start();
		Activity gallery = runner.top();
		// Both halves of the key press are sent, so the activity sees a whole back press.
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		runner.settle();
		// OK; only the gallery's own work runs after it, so BaseActivity never gets mode 0 (System.exit)
		ShadowDialog.getLatestDialog().findViewById(R.id.customPopup2Btn).performClick();
		// The activity does not finish within the click itself. The loop idles the main looper in
		// 10 ms steps, up to about one second, until it does.
		for (int i = 0; i < 100 && !gallery.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// The default of -1 tells a missing extra apart from a real mode 0.
		assertEquals(0, shadowOf(gallery).getResultIntent().getIntExtra("mode", -1));
	}
}
