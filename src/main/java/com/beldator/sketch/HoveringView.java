package com.beldator.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hover marker: a filled circle in pen mode, a gray ring with a white centre in eraser mode, or a
 * cross.
 */
public class HoveringView extends View {
	Paint			paint;
	Paint			paintEraser;
	Paint			paintEraser2;
	public int		HoveringMode;
	public int		cirleRadius;
	final int		HOVERING_MODE_CIRCLE	= 0;
	final int		HOVERING_MODE_CROSS		= 1;
	
	boolean			isPenMode		= true;
	
    public HoveringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnInit(context);
    }       

    
	public HoveringView(Context context) {
		super(context);
        OnInit(context);
	}
	
	void	OnInit (Context context) {
		// These null checks keep existing paints if OnInit runs again.
		if (paint == null) {
			paint = new  Paint();
			paint.setStyle(Paint.Style.FILL);				// 그림 형식.. (stroke : 속이 비어있음..  fill : 색을 채움...   stroke_and_fill : 색을 채우나 색이 연하게 채움...
	        paint.setStrokeJoin(Paint.Join.ROUND);
	        paint.setStrokeCap(Paint.Cap.ROUND);			// 붓과 펜의 끝을 어떻게 처리할 것인가...ROUND:둥근 붓, SQUARE:사각붓, BUTT: orz
	        paint.setAntiAlias(true);       				// 가장자리가 깨지는 것 방지...
			paint.setColor(Color.BLACK);					// 색..		   
		}

		if (paintEraser == null) {
			paintEraser = new  Paint();
			paintEraser.setStyle(Paint.Style.FILL);			// 그림 형식.. (stroke : 속이 비어있음..  fill : 색을 채움...   stroke_and_fill : 색을 채우나 색이 연하게 채움...
			paintEraser.setStrokeJoin(Paint.Join.ROUND);
			paintEraser.setStrokeCap(Paint.Cap.ROUND);		// 붓과 펜의 끝을 어떻게 처리할 것인가...ROUND:둥근 붓, SQUARE:사각붓, BUTT: orz
			paintEraser.setAntiAlias(true);       			// 가장자리가 깨지는 것 방지...
			paintEraser.setColor(Color.WHITE);				// 색..		   
		}
		
		if (paintEraser2 == null) {
			paintEraser2 = new  Paint();
			paintEraser2.setStyle(Paint.Style.FILL);		// 그림 형식.. (stroke : 속이 비어있음..  fill : 색을 채움...   stroke_and_fill : 색을 채우나 색이 연하게 채움...
			paintEraser2.setStrokeJoin(Paint.Join.ROUND);
			paintEraser2.setStrokeCap(Paint.Cap.ROUND);		// 붓과 펜의 끝을 어떻게 처리할 것인가...ROUND:둥근 붓, SQUARE:사각붓, BUTT: orz
			paintEraser2.setAntiAlias(true);       			// 가장자리가 깨지는 것 방지...
			paintEraser2.setColor(Color.GRAY);				// 색..		
		}
		
		HoveringMode		= HOVERING_MODE_CIRCLE;
		cirleRadius			= 0;
	}
	
	
	/**
	 * The value becomes the view's width and height, at least 4. Resetting cirleRadius to 0 makes
	 * onDraw use half the width, so 20 gives a 20x20 view and a circle of radius 10.
	 */
	public void		setCirleRadius(int radius) {
		if (radius < 4)	radius = 4;
		setLayoutParams(new FrameLayout.LayoutParams(radius, radius));
		cirleRadius	= 0;
	}

	
	public void		setHoveringColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	public int		getHoveringColor() {
		return	paint.getColor();
	}
	public void		setHoveringMode(int hoveringMode) {
		HoveringMode	= hoveringMode;
	}
	public void setPenMode(boolean isPenMode) {
		this.isPenMode = isPenMode;		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Takes half the width on the first draw after a reset; the value then stays until
		// setCirleRadius clears it.
		if (cirleRadius == 0)	cirleRadius = getWidth()/2;
		if (HoveringMode == HOVERING_MODE_CIRCLE) {
			if(isPenMode) {
				canvas.drawCircle(cirleRadius, cirleRadius, cirleRadius, paint);
			} else {
				// Gray is drawn first, then white 4 px smaller on top, which leaves a 4 px gray
				// ring.
				canvas.drawCircle(cirleRadius, cirleRadius, cirleRadius, paintEraser2);
				canvas.drawCircle(cirleRadius, cirleRadius, cirleRadius-4, paintEraser);
			}
		} else {
			// Cross mode ignores isPenMode. Both lines span the full 2*radius box through its
			// centre.
			canvas.drawLine(0, cirleRadius, (cirleRadius)*2, cirleRadius, paint);
			canvas.drawLine(cirleRadius, 0, cirleRadius, (cirleRadius)*2, paint);
		}
	}
	
}
