package com.beldator.calibration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Reads view positions and looks up resource ids by name; an unknown name yields 0 from
 * getIdentifier.
 */
public class CalibUtils {
	public Rect getGlobalVisibleRect(View imgView) {
		Rect globalVisibleRect = new Rect();
		imgView.getGlobalVisibleRect(globalVisibleRect);
		return globalVisibleRect;
	}
	
	public int ResourcesIdNameToId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	
	public int ResourcesImgNameToId(Context context, String name) {
		if (name.contains(".png") == true) {
			// Drops the extension after the last dot, so "a.png" becomes "a", because drawable
			// names carry no extension.
			name = name.substring(0, name.lastIndexOf("."));
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
