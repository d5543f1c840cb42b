package com.beldator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.beldator.common.BizCom;

public class CheckPatternView extends View {

	Context mContext;

	int alpha = 255;
	int red = 0;
	int green = 0;
	int blue = 0;

	int displayW, displayH;

	public CheckPatternView(Context context) {
		super(context);
		ini(context);
	}

	public CheckPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ini(context);
	}
	
	public CheckPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini(context);
	}

	void ini (Context context) {
		mContext = context;
		
		ViewGroup.LayoutParams prm = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(prm);
		
		// Read once here, so later changes to these values do not resize the grid.
		displayW = BizCom.iDisGetWidth;
		displayH = BizCom.iDisGetHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint p = new Paint();
		p.setColor(Color.GRAY);
		// Alpha 100 of 255 makes the grey lines partly transparent.
		p.setAlpha(100);
		p.setTextSize(5);
		p.setAntiAlias(true);

		// Grid lines every 20 pixels
		int x = 0;
		// The step comes before each draw, so the first line is at 20, not 0; for a width of 100,
		// lines fall at 20, 40, 60, 80 and 100.
		while (x < displayW) {
			x += 20;
			canvas.drawLine(x, 0, x, displayH, p);
		}
		int y = 0;
		while (y < displayH) {
			y += 20;
			canvas.drawLine(0, y, displayW, y, p);
		}
	}

	public void setColor(int a, int r, int g, int b) {
		alpha = a;
		red = r;
		green = g;
		blue = b;
	}

	public void setAlpha(int a) {
		alpha = a;
	}
}
