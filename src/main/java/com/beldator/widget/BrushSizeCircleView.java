/*
 * Previews a brush size as a coloured circle of adjustable radius centred on a fixed grey disc of
 * radius 50 pixels at (50, 50). Setters only store values; the view shows them on its next onDraw.
 */
package com.beldator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BrushSizeCircleView extends View {

	Context mContext;

	/**
	 * ARGB parts of the brush circle, opaque dark grey until setColor or setAlpha changes them.
	 */
	int alpha = 255;
	int red = 40;
	int green = 40;
	int blue = 40;

	float brushSizeViewRadius = 1.0f;

	public BrushSizeCircleView(Context context) {
		super(context);
		ini(context);
	}

	public BrushSizeCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ini(context);
	}
	
	public BrushSizeCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini(context);
	}

	void ini (Context context) {
		mContext = context;
		
		ViewGroup.LayoutParams prm = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(prm);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Background circle
		Paint p = new Paint();
		p.setColor(Color.argb(255, 96, 96, 96));
		p.setAntiAlias(true);
		canvas.drawCircle(50, 50, 50, p);

		// Brush size circle
		p = new Paint();
		p.setColor(Color.argb(alpha, red, green, blue));
		p.setAntiAlias(true);
		// The radius is in pixels, so any value above 50 reaches past the grey disc.
		canvas.drawCircle(50, 50, brushSizeViewRadius, p);
	}

	public void setColor(int a, int r, int g, int b) {
		alpha = a;
		red = r;
		green = g;
		blue = b;
	}

	/**
	 * Takes an int, so it overloads rather than overrides View's float setAlpha and affects only
	 * the brush circle.
	 */
	public void setAlpha(int a) {
		alpha = a;
	}
	
	public void setBushSizeView(float r) {
		brushSizeViewRadius = r;
	}
}
