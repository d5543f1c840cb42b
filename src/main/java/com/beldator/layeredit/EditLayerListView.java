/*
 * Passes every touch to ListView until startEditMode arms it. After that, move events become
 * adjacent swaps reported through OnDataListener, and the lift reports the net move and resets the
 * selection. dragPosition tracks where the dragged layer sits now and startPosition where it
 * began, while layerCount bounds a drag that goes past the rows. A listener must be set before
 * edit mode starts, because every callback is made without a null check.
 */
package com.beldator.layeredit;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import com.beldator.common.BizCom;

/**
 * List of the layers, row 0 the top layer. After startEditMode the current layer's row follows
 * the finger, one row at a time, until it is let go.
 */
public class EditLayerListView extends ListView {

	private OnDataListener onDataListener = null;
	boolean isEditMode = false;
	int layerCount = 0;
	int startPosition = 0;
	int dragPosition = 0;

	public EditLayerListView(Context context) {
		super(context);
		// Rows touch each other, so a point over the list is outside every row only above the
		// first row or below the last.
		setDividerHeight(0);
	}

	/**
	 * The long press has just made the pressed row the current layer; that row is dragged.
	 */
	public void startEditMode(int layerCount) {
		this.layerCount = layerCount;
		startPosition = BizCom.layerItemList.getOffset();
		dragPosition = startPosition;
		isEditMode = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isEditMode == false) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
		{
			int position = pointToPosition(getWidth() / 2, (int) ev.getY());
			if (position == INVALID_POSITION) {
				// A point above the first visible row means row 0. Any other point outside the
				// rows means the last row, layerCount - 1.
				position = (ev.getY() < getChildAt(0).getTop()) ? 0 : layerCount - 1;
			}
			// One swap per row passed, so undo and redo can replay the move with adjacent swaps.
			while (dragPosition < position) {
				// For example, moving from row 1 to row 3 reports the swaps (1,2) and then (2,3),
				// leaving dragPosition at 3.
				onDataListener.onResultSwap(dragPosition, dragPosition + 1);
				dragPosition++;
			}
			while (dragPosition > position) {
				onDataListener.onResultSwap(dragPosition, dragPosition - 1);
				dragPosition--;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			isEditMode = false;
			if (dragPosition != startPosition) {
				// The net move is reported once, as start and end, and only when the row ended up
				// somewhere else.
				onDataListener.onResultSwapChanged(startPosition, dragPosition);
			}
			onDataListener.onResultReset(dragPosition);

			// The list's own handling of this touch is cancelled, so the long-pressed row neither
			// clicks nor stays pressed.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		}
		return true;
	}

	public interface OnDataListener {
		public void onResultReset(int cellSelect);
		public void onResultSwap(int i, int j);
		public void onResultSwapChanged(int i, int j);
	}

	public void setOnDataListener(OnDataListener listener) {
		onDataListener = listener;
	}
}
