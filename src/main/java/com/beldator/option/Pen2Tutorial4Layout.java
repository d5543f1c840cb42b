/*
 * Positions the title and four body texts of another tutorial page over guide marks found in a
 * bitmap scaled to the display, and keeps the found points in a separate SharedPreferences file.
 * uiUpdate reuses cached points when loadPenTutoData accepts them. Otherwise it scans the guide
 * bitmap for GUIDE_COLOR pixels, merges pixels near a known point through isCheckInArea, and saves
 * only a full set of five. Each text view is then placed by layout margins at its point and
 * shifted by the anchor offset from getTextGravity. testClicked sets the texts first, because that
 * offset depends on the measured text size.
 */
package com.beldator.option;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class Pen2Tutorial4Layout extends LinearLayout {

	Context mContext;

    /**
     * Index 0 is the title and 1 to 4 are the body texts, matched by index with tutoPos and
     * tutoGravity.
     */
    TextView[] tutoPenTextView = new TextView[5];

    Point[] tutoPos = new Point[5];

    // Anchor of each text relative to its guide point (see getTextGravity)
    int[] tutoGravity = {
    		3, 0, 3, 3, 3 };
    
    Button tutoTestBtn;

    public Pen2Tutorial4Layout(Context context) {
        super(context);
        OnInit(context);
    }

    public Pen2Tutorial4Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnInit(context);
    }

    void OnInit(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tutorial_pen2_04, this, true);
        tutoPenTextView[0] = (TextView)v.findViewById(R.id.tutoPenTitleView);
        tutoPenTextView[1] = (TextView)v.findViewById(R.id.tutoPenText1View);
        tutoPenTextView[2] = (TextView)v.findViewById(R.id.tutoPenText2View);
        tutoPenTextView[3] = (TextView)v.findViewById(R.id.tutoPenText3View);
        tutoPenTextView[4] = (TextView)v.findViewById(R.id.tutoPenText4View);
        tutoTestBtn = (Button)v.findViewById(R.id.tutoTestBtn);
        
        setTutoSize();
        setTutoText();
    }

    void setTutoSize() {
        tutoPenTextView[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_BIG);
        // Body text 1 is smaller than the other body texts. All sizes are raw pixels.
        tutoPenTextView[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_SMALL);
        tutoPenTextView[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[4].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
    }

    void setTutoText() {
    }

    public void testClicked(String text) {
        // Texts go in before uiUpdate because placement measures each view with its current text.
        tutoPenTextView[0].setText(Define.getLangString(R.string.T02_SETUP4_TITLE));
        tutoPenTextView[1].setText(Define.getLangString(R.string.T02_SETUP4_TEXT1));
        tutoPenTextView[2].setText(Define.getLangString(R.string.T02_SETUP4_TEXT2));
        tutoPenTextView[3].setText(Define.getLangString(R.string.T02_SETUP4_TEXT3));
        tutoPenTextView[4].setText(Define.getLangString(R.string.T02_SETUP4_TEXT4));
        tutoTestBtn.setText(text);
        uiUpdate();
    }

    public void uiUpdate() {
        // 가이드 위치구함
        if (!loadPenTutoData()) {
            // Entered when the cache is missing, stale or has a zero coordinate. iCnt counts the
            // marks found and is also the next slot to fill.
            int iCnt = 0;
            // 사전설정 데이터가 없으면 임시 로딩
            Bitmap map = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inDither = true;
            map = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pen2_g04, options);
            // Ratios convert bitmap pixels to display pixels. For example, a 720-high display over
            // a 360-high bitmap gives y_ratio 2.0, so row 50 maps to y 100.
            float x_ratio = (float)BizCom.iDisGetWidth / map.getWidth();
            float y_ratio = (float)BizCom.iDisGetHeight / map.getHeight();

            // A single pass, row by row and left to right, so marks are numbered by the position
            // of their first pixel in that order.
            do {
                for (int i = 0; i < map.getHeight(); i++) {
                    for (int j = 0; j < map.getWidth(); j++) {
                        if (map.getPixel(j, i) == TutoDefine.GUIDE_COLOR) {
                            if (iCnt > 0) {
                                // Pixels within GUIDE_MARGIN of a recorded mark belong to that
                                // mark and are skipped. Marks past the fifth are dropped.
                                if (!isCheckInArea(iCnt, j, i, x_ratio, y_ratio)) {
                                    if (iCnt < tutoPos.length) {
                                        tutoPos[iCnt] = new Point((int)(j * x_ratio), (int)(i * y_ratio));
                                        iCnt++;
                                    }
                                }
                            } else {
                                if (iCnt < tutoPos.length) {
                                    tutoPos[iCnt] = new Point((int)(j * x_ratio), (int)(i * y_ratio));
                                    iCnt++;
                                }
                            }
                        }
                    }
                }
            } while (false);
            // Saved only when the scan found all five points. Otherwise nothing is cached, the
            // next call scans again, and unreached slots keep what loadPenTutoData loaded.
            if (iCnt == tutoPos.length) {
                savePenTutoData();
            }

            if (map != null) {
                // Frees the bitmap's pixel memory as soon as the scan is done.
                map.recycle();
                map = null;
            }
        }

        // 가이드 위치에 셋팅
        for (int i = 0; i < tutoPos.length; i++) {
            if (tutoPos[i] != null) {
                if (tutoPenTextView[i].getVisibility() == View.GONE) {
                    tutoPenTextView[i].setVisibility(View.VISIBLE);
                }

                // Every view here is placed by margins at its point, so the translation later
                // carries only the anchor offset.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = tutoPos[i].y;
                lp.leftMargin = tutoPos[i].x;
                tutoPenTextView[i].setLayoutParams(lp);

                // Caps the width to the space right of the point, keeping text that starts there
                // within the display width.
                tutoPenTextView[i].setMaxWidth(BizCom.iDisGetWidth - tutoPos[i].x);
                // Measuring now gives getTextGravity a measured width and height before the layout
                // pass.
                tutoPenTextView[i].measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                Point pt = getTextGravity(i);
                tutoPenTextView[i].setTranslationX(pt.x);
                tutoPenTextView[i].setTranslationY(pt.y);
            }
        }
    }

    /**
     * True when bitmap pixel (x, y) is within GUIDE_MARGIN on both axes of one of the first count
     * points. Those points are divided back by the ratios to compare in bitmap pixels: with
     * y_ratio 2.0, a stored y of 100 compares as 50.
     */
    boolean isCheckInArea(int count, int x, int y, float x_ratio, float y_ratio) {
        boolean isRet = false;
        for (int i = 0; i < count; i++) {
            if ((Math.abs(x - tutoPos[i].x / x_ratio) < TutoDefine.GUIDE_MARGIN) &&
                (Math.abs(tutoPos[i].y / y_ratio - y)) < TutoDefine.GUIDE_MARGIN) {
                isRet = true;
                break;
            }
        }
        return isRet;
    }

    // 0..8: top/middle/bottom rows of left/center/right anchors
    Point getTextGravity(int index) {
        // Offset from the guide point to the view's top-left corner for the view's anchor,
        // computed from the measured size. With tutoGravity {3, 0, 3, 3, 3}, view 1 puts its
        // top-left corner on the point. The others start at the point and are centred vertically,
        // e.g. height 40 gives (0, -20).
        Point pt = new Point();
        int w = tutoPenTextView[index].getMeasuredWidth();
        int h = tutoPenTextView[index].getMeasuredHeight();
        switch (tutoGravity[index]) {
        case 0:
            pt.x = 0;
            pt.y = 0;
            break;
        case 1:
            pt.x = -w / 2;
            pt.y = 0;
            break;
        case 2:
            pt.x = -w;
            pt.y = 0;
            break;
        case 3:
            pt.x = 0;
            pt.y = -h / 2;
        break;
        case 4:
            pt.x = -w / 2;
            pt.y = -h / 2;
            break;
        case 5:
            pt.x = -w;
            pt.y = -h / 2;
            break;
        case 6:
            pt.x = 0;
            pt.y = -h;
            break;
        case 7:
            pt.x = -w / 2;
            pt.y = -h;
            break;
        case 8:
            pt.x = -w;
            pt.y = -h;
            break;
        }

        // 좌표가 - 가 되지 않도록 처리함
        if ((tutoPos[index].x + pt.x) < 0) {
            // Keeps the left edge at or right of 0. For example, point x 30 with anchor 2 and
            // width 120 gives -120, which is replaced by -30. Vertical offsets are not clamped.
            pt.x = -tutoPos[index].x;
        }

        return pt;
    }

    /**
     * Requires all five slots to be non-null, which holds because uiUpdate calls it only after a
     * complete scan. The stored GUIDE_VERSION lets a different version value reject the cache
     * later.
     */
    public void savePenTutoData() {
        SharedPreferences pref = mContext.getSharedPreferences("PNF2PenTuto4Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("version", TutoDefine.GUIDE_VERSION);
        for (int i = 0; i < tutoPos.length; i++) {
            editor.putInt("pos" + i + "x", tutoPos[i].x);
            editor.putInt("pos" + i + "y", tutoPos[i].y);
        }
        editor.commit();
    }

    public boolean loadPenTutoData() {
        int ver;
        // Always overwrites all five slots, even on failure, defaulting missing keys to (0, 0).
        // Returns false on a version mismatch or any zero coordinate.
        SharedPreferences pref = mContext.getSharedPreferences("PNF2PenTuto4Data", Context.MODE_PRIVATE);
        ver = pref.getInt("version", 0);
        boolean isRet = (ver == TutoDefine.GUIDE_VERSION) ? true : false;
        for (int i = 0; i < tutoPos.length; i++) {
            int x = pref.getInt("pos" + i + "x", 0);
            int y = pref.getInt("pos" + i + "y", 0);
            tutoPos[i] = new Point(x, y);
            if (x == 0 || y == 0) {
                isRet = false;
            }
        }
        return isRet;
    }
}
