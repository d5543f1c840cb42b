/*
 * Adds one ImageView page for each drawable, then handles touches itself. The down position is
 * remembered and compared on the lift to choose a direction. Each move sets its slide animations
 * just before the flip, so the two directions use different animations.
 */
package lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.beldator.sketchpro.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pages shown one at a time in a ViewFlipper. A one-finger swipe of 20 px or more turns pages:
 * a swipe to the left shows the next page and a swipe to the right the previous one.
 */
public class FlipperView extends ViewFlipper {

	/**
	 * Set on each down event and read on the lift that follows it.
	 */
	float downX;

	public FlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One full-screen image a page, in list order.
	 */
	public void initViewData(Context context, CopyOnWriteArrayList<Integer> imgList) {
		for (int id : imgList) {
			ImageView view = new ImageView(context);
			view.setImageResource(id);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP :
			// Moves under 20 px are not swipes.
			float upX = event.getX();
			// For example, a down at 100 and an up at 85 is 15 px and is ignored, while an up at
			// 70 is 30 px to the left and shows the next page.
			if (Math.abs(downX - upX) < 20f) break;
			if (upX < downX)	moveFlipperNext();
			else				moveFlipperPrevious();
			break;
		}
		// Returning true on the down event is what makes the later lift arrive at this view.
		return true;
	}

	/**
	 * On the last page nothing moves, and likewise on the first page when going back.
	 */
	public void moveFlipperNext() {
		if (getDisplayedChild() < getChildCount()-1) {
			setInAnimation(getContext(), R.anim.push_left_in);
			setOutAnimation(getContext(), R.anim.push_left_out);
			showNext();
		}
	}

	public void moveFlipperPrevious() {
		if (getDisplayedChild() > 0) {
			setInAnimation(getContext(), R.anim.push_right_in);
			setOutAnimation(getContext(), R.anim.push_right_out);
			showPrevious();
		}
	}
}
