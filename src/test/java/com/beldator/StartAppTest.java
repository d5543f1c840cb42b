/*
 * Runs AppRunner.start twice in one test, so the second start meets whatever the first one left
 * behind, and compares each run's screen list with the expected order. The first run's decor view
 * is drawn into a bitmap the size of the window and saved as a lossless PNG under target.
 */
package com.beldator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the app as Android and a user do until the gallery shows, prints the
 * screens it went through and writes target/gallery.png. A second start goes straight to the
 * gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void startReachesTheGallery() throws Exception {
		AppRunner first = AppRunner.start();
		System.out.println("first start: " + first.screens);
		assertEquals("[PermissionCheckActivity, BaseActivity, IntroActivity, FirstAppTutorialViewActivity, GalleryActivity]", first.screens.toString());

		View root = first.top().getWindow().getDecorView();
		// The size comes from the laid-out decor view, so the window must have been measured; a
		// zero size would make createBitmap throw.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/gallery.png");
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("gallery picture: target/gallery.png");

		AppRunner second = AppRunner.start();
		System.out.println("second start: " + second.screens);
		assertEquals("[PermissionCheckActivity, BaseActivity, IntroActivity, GalleryActivity]", second.screens.toString());
	}
}
