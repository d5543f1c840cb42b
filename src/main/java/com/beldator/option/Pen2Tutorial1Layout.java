/*
 * Lays out a tutorial page whose five text views are pinned to anchor points read from a guide
 * bitmap. testClicked sets the texts and calls uiUpdate. uiUpdate reuses anchors saved in
 * preferences, or, when they are absent or stale, scans the bitmap for black markers, scales them
 * to the display and saves them once all five are found. Each view is then placed on its anchor
 * and shifted by getTextGravity. tutoPos holds the anchors that all of these steps share.
 */
package com.beldator.option;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.sketchpro.R;

public class Pen2Tutorial1Layout extends LinearLayout
{
	TextView[] tutoPenTextView = new TextView[5];
	/**
	 * Anchors in display pixels, indexed in the raster order of their markers and matched to
	 * tutoPenTextView by index.
	 */
	Point[] tutoPos = new Point[5];
	/**
	 * Codes for getTextGravity: 3 centers a view vertically on its anchor, and 5 also makes it end
	 * at the anchor.
	 */
	int[] tutoGravity = {3,3,3,5,3};
	Button tutoTestBtn;

	Context mContext;
	public Pen2Tutorial1Layout(Context context)
	{
		super(context);
		OnInit(context);
	}

	public Pen2Tutorial1Layout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		OnInit(context);
	}

	void OnInit(Context context)
	{
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.tutorial_pen2_01, Pen2Tutorial1Layout.this, true);

		tutoPenTextView[0] = (TextView)contentView.findViewById(R.id.tutoPenTitleView);
		tutoPenTextView[1] = (TextView)contentView.findViewById(R.id.tutoPenText1View);
		tutoPenTextView[2] = (TextView)contentView.findViewById(R.id.tutoPenText2View);
		tutoPenTextView[3] = (TextView)contentView.findViewById(R.id.tutoPenText3View);
		tutoPenTextView[4] = (TextView)contentView.findViewById(R.id.tutoPenText4View);

		tutoTestBtn = (Button)contentView.findViewById(R.id.tutoTestBtn);
		setTutoSize();
		setTutoText();
	}
	void setTutoSize()
	{
		tutoPenTextView[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_BIG);
		tutoPenTextView[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
		tutoPenTextView[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
		tutoPenTextView[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_SMALL);
		tutoPenTextView[4].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_SMALL);
	}
	void setTutoText()
	{
	}

	/**
	 * Texts must be set before uiUpdate, since placement measures each view with its current text.
	 */
	public void testClicked(String text)
	{
		tutoPenTextView[0].setText(Define.getLangString(R.string.T02_SETUP1_TITLE));
		tutoPenTextView[1].setText(Define.getLangString(R.string.T02_SETUP1_TEXT1));
		tutoPenTextView[2].setText(Define.getLangString(R.string.T02_SETUP1_TEXT2));
		tutoPenTextView[3].setText(Define.getLangString(R.string.T02_SETUP1_TEXT3));
		tutoPenTextView[4].setText(Define.getLangString(R.string.T02_SETUP1_TEXT4));
		tutoTestBtn.setText(text);
		uiUpdate();
	}

	public void uiUpdate()
	{
		// 키 좌표 읽음
		if(!loadPenTutoData())
		{
			// Runs when stored anchors are missing, come from another GUIDE_VERSION, or hold a
			// zero coordinate.
			BitmapFactory.Options bopts = new BitmapFactory.Options();
			bopts.inSampleSize = 1;
			bopts.inDither = true;
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pen2_g01,bopts);
			
			// Display-to-bitmap scale: a 1080-pixel display width over a 540-pixel bitmap gives
			// xgap 2, so column 100 becomes anchor x 200, truncated by the cast.
			float xgap = (float)BizCom.iDisGetWidth/(float)bmp.getWidth();
			float ygap = (float)BizCom.iDisGetHeight/(float)bmp.getHeight();
			int count = 0;
			for(int hi=0; hi<bmp.getHeight(); hi++) 
			{
				for(int wi=0; wi<bmp.getWidth(); wi++) 
				{
					// Only exact opaque black marks a marker; the marker's first pixel in raster
					// order becomes the anchor, and later black pixels within GUIDE_MARGIN of a
					// found anchor are skipped.
					if (bmp.getPixel(wi, hi) == Color.BLACK)
					{
						boolean isCheck = true;
						if (count > 0)
						{
							if (true == isCheckInArea(count, wi, hi, xgap, ygap))
								isCheck = false;
						}
						if (isCheck)
						{
							if (count < tutoPos.length)
							{
								tutoPos[count] = new Point((int)(wi*xgap), (int)(hi*ygap));
								count++;
							}
						}
					}
				}
			}
			// Saved only when every slot was filled, so a partial scan repeats on the next call.
			if (count == tutoPos.length)
				savePenTutoData();
			if (bmp != null)
			{
				bmp.recycle();
			}
		}
		for (int tuto=0;tuto<tutoPos.length;tuto++)
		{
			if (tutoPos[tuto] == null)
				continue;
			if (tutoPenTextView[tuto].getVisibility() == View.GONE)
				tutoPenTextView[tuto].setVisibility(View.VISIBLE);
			// Views 3 and 4 get no margins and the full display width; translation alone moves
			// them to anchor plus offset.
			if(tuto==3||tuto==4)
			{
				FrameLayout.LayoutParams params_txt = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tutoPenTextView[tuto].setLayoutParams(params_txt);
				tutoPenTextView[tuto].setMaxWidth(BizCom.iDisGetWidth);
				// Measuring at once gives getTextGravity a size for the new text even before the
				// next layout pass.
				tutoPenTextView[tuto].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				Point ptGravity = getTextGravity(tuto);
				tutoPenTextView[tuto].setTranslationX(tutoPos[tuto].x + ptGravity.x);
				tutoPenTextView[tuto].setTranslationY(tutoPos[tuto].y + ptGravity.y);			
			}
			else
			{
				// Here margins put the top-left corner at the anchor and the width is capped to
				// the space right of it, so translation adds only the offset.
				FrameLayout.LayoutParams params_txt = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_txt.topMargin = tutoPos[tuto].y;
				params_txt.leftMargin = tutoPos[tuto].x;
				tutoPenTextView[tuto].setLayoutParams(params_txt);
				tutoPenTextView[tuto].setMaxWidth(BizCom.iDisGetWidth - tutoPos[tuto].x);
				tutoPenTextView[tuto].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				Point ptGravity = getTextGravity(tuto);
				tutoPenTextView[tuto].setTranslationX(ptGravity.x);
				tutoPenTextView[tuto].setTranslationY(ptGravity.y);
			}
		}
	}
	/**
	 * Compares in bitmap pixels by dividing each stored anchor by the scale: with xgap 2, anchor x
	 * 200 maps back to 100, so column 105 is 5 away; both axes must be under the margin.
	 */
	boolean isCheckInArea(int count, int x, int y, float xgap, float ygap)
	{
		final int GUIDE_MARGIN = TutoDefine.GUIDE_MARGIN;
		boolean isCheck = false;
		for (int i=0;i<count;i++)
		{
			if (Math.abs(x-(tutoPos[i].x/xgap)) < GUIDE_MARGIN && Math.abs((tutoPos[i].y/ygap)-y) < GUIDE_MARGIN)
			{
				isCheck = true;
				break;
			}
		}
		return isCheck;
	}
	Point getTextGravity(int tuto)
	{
		Point p = new Point();

		int tw = tutoPenTextView[tuto].getMeasuredWidth();
		int th = tutoPenTextView[tuto].getMeasuredHeight();

		switch (tutoGravity[tuto])
		{
		case 0: //Gravity.NO_GRAVITY:
			p.x = 0;
			p.y = 0;
			break;
		case 1: //Gravity.CENTER_HORIZONTAL:
			p.x = -tw/2;
			p.y = 0;
			break;
		case 2: //Gravity.RIGHT:
			p.x = -tw;
			p.y = 0;
			break;
		case 3: //Gravity.CENTER_VERTICAL:
			p.x = 0;
			p.y = -th/2;
			break;
		case 4: //Gravity.CENTER:
			p.x = -tw/2;
			p.y = -th/2;
			break;
		case 5: //Gravity.RIGHT | Gravity.CENTER_VERTICAL:
			p.x = -tw;
			p.y = -th/2;
			break;
		case 6: //Gravity.BOTTOM:
			p.x = 0;
			p.y = -th;
			break;
		case 7: //Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
			p.x = -tw/2;
			p.y = -th;
			break;
		case 8: //Gravity.BOTTOM | Gravity.RIGHT:
			p.x = -tw;
			p.y = -th;
			break;
		}

		// Keeps the left edge on screen: anchor x 30 with a 100-pixel view under code 5 turns
		// offset -100 into -30.
		if (tutoPos[tuto].x+p.x < 0)
			p.x = -tutoPos[tuto].x;

		return p;
	}
	public void savePenTutoData()
	{
		SharedPreferences pref = mContext.getSharedPreferences("PNF2PenTuto1Data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("version", TutoDefine.GUIDE_VERSION);
		for (int i=0;i<tutoPos.length;i++)
		{
			ed.putInt("pos"+i+"x", tutoPos[i].x);
			ed.putInt("pos"+i+"y", tutoPos[i].y);
		}
		ed.commit();
	}
	/**
	 * Fills every slot, using (0,0) for missing keys, and returns true only if the version matches
	 * and no coordinate is zero.
	 */
	public boolean loadPenTutoData()
	{
		SharedPreferences pref = mContext.getSharedPreferences("PNF2PenTuto1Data", Activity.MODE_PRIVATE);
		boolean status = (pref.getInt("version", 0) == TutoDefine.GUIDE_VERSION) ? true : false;
		for (int i=0;i<tutoPos.length;i++)
		{
			int x = pref.getInt("pos"+i+"x", 0);
			int y = pref.getInt("pos"+i+"y", 0);
			tutoPos[i] = new Point(x, y);
			if (x == 0 || y == 0)
			{
				status = false;
			}
		}
		return status;
	}
}
