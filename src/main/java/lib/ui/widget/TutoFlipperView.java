/*
 * Adds caller-built layouts as pages, in list order, through an overload of initViewData, and
 * keeps FlipperView's swipe paging. The activity argument is never read.
 */
package lib.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.beldator.common.BizCom;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FlipperView whose pages are the pen tutorial layouts. The pages place their texts in display
 * pixels, so each one gets the display's full size at origin (0,0). They stay attached, so a later
 * uiUpdate() or test-button click on a page shows.
 */
public class TutoFlipperView extends FlipperView {

	public TutoFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViewData(Activity activity, CopyOnWriteArrayList<LinearLayout> pageList) {
		for (LinearLayout page : pageList) {
			// BizCom's display size must already be set when this runs, or the pages get that
			// stale size.
			addView(page, new FrameLayout.LayoutParams(BizCom.iDisGetWidth, BizCom.iDisGetHeight));
		}
	}
}
