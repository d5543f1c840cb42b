/*
 * Inflates the info layout into this frame and gives its FlipperView the seven tutorial drawables,
 * tutorial01 to tutorial07, one page each in that order.
 */
package com.beldator.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.beldator.sketchpro.R;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.ui.widget.FlipperView;

/**
 * Content view of InfoViewControllerActivity: the app's tutorial images in a FlipperView, and the
 * ImageView infoExit that closes the screen.
 */
public class InfoViewControllerViewFlipper extends FrameLayout {

	/**
	 * Only flipperType.tutorial is ever sent, so every type, null included, shows the tutorial
	 * images.
	 */
	public InfoViewControllerViewFlipper(Activity activity, OptionViewControllerActivity.flipperType type) {
		super(activity);
		// With attachToRoot set to true, the layout's views become children of this frame, so the
		// findViewById call below finds the flipper.
		LayoutInflater.from(activity).inflate(R.layout.infoview, this, true);
		((FlipperView)findViewById(R.id.flipperView)).initViewData(activity, new CopyOnWriteArrayList<Integer>(Arrays.asList(
				R.drawable.tutorial01, R.drawable.tutorial02, R.drawable.tutorial03, R.drawable.tutorial04,
				R.drawable.tutorial05, R.drawable.tutorial06, R.drawable.tutorial07)));
	}
}
