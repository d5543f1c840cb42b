/*
 * Rebuilds each row from the shared layer list every time getView runs, reusing an inflated row
 * when one is passed in. User changes are not applied here: a checkbox click and the end of a
 * seek-bar drag go to the OnDataListener with the row position, so a listener must be set before
 * rows are touched. The count and the items come straight from BizCom.layerItemList, so the list
 * must be refreshed after that list changes.
 */
package com.beldator.layeredit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.beldator.common.BizCom;
import com.beldator.sketchpro.R;

/**
 * One row a layer of BizCom.layerItemList, row 0 the top layer: thumbnail, visibility and
 * opacity. The row equal to LayerEditDefine.cellSelect is highlighted.
 */
public class EditLayerListViewAdapter extends BaseAdapter {

	Activity activity;
	private OnDataListener mDataListener = null;

	public EditLayerListViewAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.editlayer_listview_row_layout, parent, false);
		}

		ImageView thumbView = (ImageView) convertView.findViewById(R.id.layerThumbView);
		CheckBox aliveCbox = (CheckBox) convertView.findViewById(R.id.layerAliveCbox);
		SeekBar alphaSeekBar = (SeekBar) convertView.findViewById(R.id.layerAlphaSeekBar);

		// A cellSelect of -1 matches no position, so no row is highlighted.
		convertView.setBackgroundColor(position == LayerEditDefine.cellSelect ? 0xFF9CC3E6 : 0xFFF2F2F2);

		// The thumbnail is a copy on white, as tall as the view: layer bitmaps are recycled when
		// a layer is deleted or its image replaced.
		Bitmap layerBitmap = BizCom.layerItemList.getBitmapItem(position);
		int thumbHeight = thumbView.getLayoutParams().height;
		// The width keeps the layer's aspect ratio. For example, a 40x60 layer in an 80 px tall
		// view gives a 53x80 thumbnail, since 80*40/60 is 53 in integer division.
		Bitmap thumb = Bitmap.createBitmap(thumbHeight * layerBitmap.getWidth() / layerBitmap.getHeight(), thumbHeight, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(Color.WHITE);
		new Canvas(thumb).drawBitmap(layerBitmap, null, new Rect(0, 0, thumb.getWidth(), thumb.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		thumbView.setImageBitmap(thumb);

		aliveCbox.setChecked(BizCom.layerItemList.getAliveItem(position));
		// Both listeners are set on every bind, replacing those of a recycled row, so each one
		// reports the position the row shows now.
		aliveCbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The visibility before the toggle is passed.
				mDataListener.onResultAliveChanged(position, BizCom.layerItemList.getAliveItem(position));
			}
		});

		alphaSeekBar.setProgress(BizCom.layerItemList.getAlphaItem(position));
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Only the release is reported, so one drag makes one opacity change rather than one
			// for each step.
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDataListener.onResultAlphaChanged(position, seekBar.getProgress());
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return BizCom.layerItemList.getLayerCnt();
	}

	@Override
	public Object getItem(int position) {
		return BizCom.layerItemList.layerItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnDataListener(OnDataListener listener) {
		mDataListener = listener;
	}

	public interface OnDataListener {
		public void onResultAliveChanged(int position, boolean isCheck);
		public void onResultAlphaChanged(int position, int value);
	}
}
