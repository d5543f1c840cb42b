/*
 * Positions the title and three body texts of a tutorial page over guide marks found in a bitmap
 * that is scaled to the display. uiUpdate first asks loadPenTutoData for cached points from
 * SharedPreferences. If any point is missing, zero or saved under another GUIDE_VERSION, it scans
 * the guide bitmap for GUIDE_COLOR pixels, with isCheckInArea merging nearby pixels into one
 * point, and savePenTutoData caches only a complete set. Each text view is then measured and
 * shifted by the anchor offset that getTextGravity derives from tutoGravity. testClicked sets the
 * texts before calling uiUpdate, so that measurement uses the new strings.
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

public class Pen2Tutorial3Layout extends LinearLayout {

	Context mContext;

    /**
     * Index 0 is the title and 1 to 3 are the body texts. Each index pairs with the same index in
     * tutoPos and tutoGravity.
     */
    TextView[] tutoPenTextView = new TextView[4];

    /**
     * Guide points in display pixels, filled by loadPenTutoData and then possibly overwritten by
     * the bitmap scan.
     */
    Point[] tutoPos = new Point[4];

    // Anchor of each text relative to its guide point (see getTextGravity)
    int[] tutoGravity = { 3, 3, 3, 3 };

    Button tutoTestBtn;

    public Pen2Tutorial3Layout(Context context) {
        super(context);
        OnInit(context);
    }

    public Pen2Tutorial3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnInit(context);
    }

    void OnInit(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tutorial_pen2_03, this, true);
        tutoPenTextView[0] = (TextView)v.findViewById(R.id.tutoPenTitleView);
        tutoPenTextView[1] = (TextView)v.findViewById(R.id.tutoPenText1View);
        tutoPenTextView[2] = (TextView)v.findViewById(R.id.tutoPenText2View);
        tutoPenTextView[3] = (TextView)v.findViewById(R.id.tutoPenText3View);
        tutoTestBtn = (Button)v.findViewById(R.id.tutoTestBtn);
        
        setTutoSize();
        setTutoText();
    }

    void setTutoSize() {
        // Sizes are raw pixels (COMPLEX_UNIT_PX), so they do not scale with screen density.
        tutoPenTextView[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_BIG);
        tutoPenTextView[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
    }

    void setTutoText() {
    }

    public void testClicked(String text) {
        // Texts must be set before uiUpdate, because placement measures each view with its current
        // text to compute the anchor offset.
        tutoPenTextView[0].setText(Define.getLangString(R.string.T02_SETUP3_TITLE));
        tutoPenTextView[1].setText(Define.getLangString(R.string.T02_SETUP3_TEXT1));
        tutoPenTextView[2].setText(Define.getLangString(R.string.T02_SETUP3_TEXT2));
        tutoPenTextView[3].setText(Define.getLangString(R.string.T02_SETUP3_TEXT3));
        tutoTestBtn.setText(text);
        uiUpdate();
    }

    public void uiUpdate() {
        // 가이드 위치구함
        if (!loadPenTutoData()) {
            // Entered when the cache is missing, stale or holds a zero coordinate. iCnt is both
            // the number of marks found so far and the next free slot in tutoPos.
            int iCnt = 0;
            // 사전설정 데이터가 없으면 임시 로딩
            Bitmap map = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inDither = true;
            map = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pen2_g03, options);
            // Ratios map bitmap pixels to display pixels. For example, a 540-wide bitmap on a
            // 1080-wide display gives x_ratio 2.0, so pixel column 100 becomes x 200.
            float x_ratio = (float)BizCom.iDisGetWidth / map.getWidth();
            float y_ratio = (float)BizCom.iDisGetHeight / map.getHeight();

            // The do/while(false) body runs exactly once. Pixels are scanned row by row, left to
            // right, so each mark is recorded at its first pixel in that order, and the guide
            // indices follow that scan order.
            do {
                for (int i = 0; i < map.getHeight(); i++) {
                    for (int j = 0; j < map.getWidth(); j++) {
                        if (map.getPixel(j, i) == TutoDefine.GUIDE_COLOR) {
                            if (iCnt > 0) {
                                // A later matching pixel within GUIDE_MARGIN of an already
                                // recorded point counts as part of the same mark and is skipped.
                                if (!isCheckInArea(iCnt, j, i, x_ratio, y_ratio)) {
                                    // Marks beyond the fourth are dropped.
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
            // Only a full set is cached. With fewer marks nothing is saved, so the scan runs again
            // on the next call, and slots the scan did not reach keep the values loadPenTutoData
            // put there.
            if (iCnt == tutoPos.length) {
                savePenTutoData();
            }

            // The bitmap is needed only for the scan, so its pixel memory is released right after.
            if (map != null) {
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

                // Views 2 and 3 keep zero margins and are moved to their point purely by
                // translation, with the full display width as their limit. The other views sit at
                // their point through margins and are translated only by the anchor offset.
                if (i == 2 || i == 3) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    tutoPenTextView[i].setLayoutParams(lp);

                    tutoPenTextView[i].setMaxWidth(BizCom.iDisGetWidth);
                    // Measuring here gives getTextGravity a valid measured size before the view
                    // has been laid out.
                    tutoPenTextView[i].measure(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                    Point pt = getTextGravity(i);
                    tutoPenTextView[i].setTranslationX(tutoPos[i].x + pt.x);
                    tutoPenTextView[i].setTranslationY(tutoPos[i].y + pt.y);
                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = tutoPos[i].y;
                    lp.leftMargin = tutoPos[i].x;
                    tutoPenTextView[i].setLayoutParams(lp);

                    // Width is limited to the space right of the guide point, so text that starts
                    // there stays within the display width.
                    tutoPenTextView[i].setMaxWidth(BizCom.iDisGetWidth - tutoPos[i].x);
                    tutoPenTextView[i].measure(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                    Point pt = getTextGravity(i);
                    tutoPenTextView[i].setTranslationX(pt.x);
                    tutoPenTextView[i].setTranslationY(pt.y);
                }
            }
        }
    }

    /**
     * Returns true when bitmap pixel (x, y) lies within GUIDE_MARGIN on both axes of any of the
     * first count recorded points. Stored points are in display pixels, so they are divided back
     * by the ratios: with x_ratio 2.0, a stored x of 200 compares as 100. Requires
     * tutoPos[0..count-1] to be set.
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
        // Returns the offset from the guide point to the view's top-left corner for the anchor in
        // tutoGravity[index]. It reads the measured size, so measure must run first. With anchor 3
        // and height 60 the result is (0, -30), which centres the text vertically on the point.
        // Values outside 0 to 8 give (0, 0).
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
            // Only x is clamped. Guide x 40 with anchor 4 and width 200 gives -100, a left edge of
            // -60, so the offset becomes -40 and the left edge lands at 0. The y offset is not
            // clamped.
            pt.x = -tutoPos[index].x;
        }

        return pt;
    }

    /**
     * Needs every tutoPos slot to be non-null, which uiUpdate ensures by calling it only after the
     * scan fills all slots. Storing GUIDE_VERSION lets a later version value reject this cache.
     * commit writes synchronously.
     */
    public void savePenTutoData() {
        SharedPreferences pref = mContext.getSharedPreferences("PNF2PenTuto3Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("version", TutoDefine.GUIDE_VERSION);
        for (int i = 0; i < tutoPos.length; i++) {
            editor.putInt("pos" + i + "x", tutoPos[i].x);
            editor.putInt("pos" + i + "y", tutoPos[i].y);
        }
        editor.commit();
    }

    /**
     * Replaces every tutoPos slot with the stored values, defaulting to (0, 0), even when it
     * returns false. Returns true only if the version matches and no coordinate is 0, so a point
     * lying exactly on the top or left edge is never accepted from the cache.
     */
    public boolean loadPenTutoData() {
        int ver;
        SharedPreferences pref = mContext.getSharedPreferences("PNF2PenTuto3Data", Context.MODE_PRIVATE);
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
