/*
 * Saves a two-layer note through BizCom and loads it back into a new layer list, checking the
 * files written and each layer's visibility, opacity and pixel colour. The first layer is visible
 * opaque red and the second is hidden blue at opacity 100, so a swap of layers or a lost property
 * fails an assertion.
 */
package com.beldator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.robolectric.RuntimeEnvironment;

import com.beldator.redoundo.LayerItem;
import com.beldator.redoundo.LayerItemList;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteSaveLoadTest {

	@Test
	public void savedNoteLoadsBackWithItsLayers() {
		Define.setContext(RuntimeEnvironment.getApplication());
		// The Point is the same 40 by 60 size that both layer bitmaps use.
		BizCom.setInitLCDSize(new Point(40, 60), 1, false, 1f);
		Bitmap red = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap blue = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		BizCom.layerItemList.addLayer(0, new LayerItem(red));
		LayerItem hidden = new LayerItem(blue);
		hidden.setAlive(false);
		hidden.setAlpha(100);
		BizCom.layerItemList.addLayer(1, hidden);

		// The returned string names the note's folder under the sketch directory, as the next line
		// uses it.
		String note = BizCom.saveAllData("none");
		File folder = new File(Define.getSketchPathDir(), note);
		assertTrue(note.startsWith("sketch_layer_"));
		for (String name : new String[] { "book.dat", "layer_0.png", "layer_1.png", "screenshot.png", "screenshot_thumb.png" }) {
			assertTrue(name, new File(folder, name).exists());
		}

		// A new, empty list makes sure that the counts and pixels checked below come from the load
		// and not from the saved objects.
		BizCom.layerItemList = new LayerItemList();
		assertTrue(BizCom.loadCurrentNoteJsonData(note));
		assertEquals(2, BizCom.layerItemList.getLayerCnt());
		assertTrue(BizCom.layerItemList.getAliveItem(0));
		assertEquals(255, BizCom.layerItemList.getAlphaItem(0));
		assertFalse(BizCom.layerItemList.getAliveItem(1));
		assertEquals(100, BizCom.layerItemList.getAlphaItem(1));
		assertEquals(Color.RED, BizCom.layerItemList.getBitmapItem(0).getPixel(5, 5));
		assertEquals(Color.BLUE, BizCom.layerItemList.getBitmapItem(1).getPixel(5, 5));
	}
}
