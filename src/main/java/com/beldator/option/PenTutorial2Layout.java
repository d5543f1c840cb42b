/*
 * Places seven tutorial text views over a second pen guide screen, using the positions of black
 * marker pixels in its own guide image. testClicked sets the texts and then calls uiUpdate.
 * uiUpdate reuses positions from loadPenTutoData when they are valid, and otherwise scans the
 * image, scales the markers to display pixels and saves them once all seven are found. The views
 * at indices 2 and 3 are placed purely by translation and centred on their markers; the rest are
 * placed with margins. getTextGravity turns each view's anchor code into an offset from its
 * marker.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.sketchpro.R;

public class PenTutorial2Layout extends LinearLayout {
    /**
     * Holds the context for inflating the layout and for the preferences file; it is set first in
     * OnInit.
     */
    Context     mContext;

    /**
     * The index of each view matches its marker in tutoPos and its anchor in tutoGravity.
     */
    TextView    [] tutoPenTextView = new TextView[7];
    Button      tutoTestBtn;
    /**
     * Positions are in display pixels, in the order the scan meets the markers: top row first,
     * then left to right.
     */
    Point []    tutoPos = new Point[7];
    // anchor per text view, see getTextGravity (3 = left/middle, 1 = center/top)
    int []      tutoGravity     = {3, 3 , 1, 1, 3, 3, 3 };

    public PenTutorial2Layout(Context context) {
        super(context);
        OnInit(context);
    }

    public PenTutorial2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnInit(context);
    }

    /**
     * The views are looked up here, so setTutoSize and every later call depend on this having run
     * in the constructor.
     */
    void OnInit(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tutorial_pen02, this, true);

        tutoPenTextView[0] = (TextView) v.findViewById(R.id.tutoPenTitleView);
        tutoPenTextView[1] = (TextView) v.findViewById(R.id.tutoPenText1View);
        tutoPenTextView[2] = (TextView) v.findViewById(R.id.tutoPenText2View);
        tutoPenTextView[3] = (TextView) v.findViewById(R.id.tutoPenText3View);
        tutoPenTextView[4] = (TextView) v.findViewById(R.id.tutoPenText4View);
        tutoPenTextView[5] = (TextView) v.findViewById(R.id.tutoPenText5View);
        tutoPenTextView[6] = (TextView) v.findViewById(R.id.tutoPenText6View);
        tutoTestBtn = (Button)          v.findViewById(R.id.tutoTestBtn);

        setTutoSize();
        setTutoText();
    }

    void setTutoSize() {
        // Sizes are raw pixels. The title is big; views 1, 4, 5 and 6 are medium; views 2 and 3
        // are small.
        tutoPenTextView[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_BIG);
        tutoPenTextView[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[4].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[5].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[6].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_SMALL);
        tutoPenTextView[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_SMALL);
    }

    void setTutoText() {
    }

    /**
     * Text goes in before uiUpdate, which measures the views to anchor them.
     */
    public void testClicked (String str) {
        tutoPenTextView[0].setText(Define.getLangString(R.string.T02_SETUP2_TITLE));
        tutoPenTextView[1].setText(Define.getLangString(R.string.T02_SETUP2_TEXT1));
        // Views follow the marker order rather than the string suffixes, so slots 2 and 3 show
        // TEXT4 and TEXT5.
        tutoPenTextView[2].setText(Define.getLangString(R.string.T02_SETUP2_TEXT4));
        tutoPenTextView[3].setText(Define.getLangString(R.string.T02_SETUP2_TEXT5));
        tutoPenTextView[4].setText(Define.getLangString(R.string.T02_SETUP2_TEXT2));
        tutoPenTextView[5].setText(Define.getLangString(R.string.T02_SETUP2_TEXT2A));
        tutoPenTextView[6].setText(Define.getLangString(R.string.T02_SETUP2_TEXT3));

        tutoTestBtn.setText(str);
        uiUpdate();
    }

    public void uiUpdate() {

        if (!loadPenTutoData()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding at full size keeps the pixel grid equal to the image's own dimensions.
            options.inSampleSize = 1;
            options.inDither = true;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pen_g02, options);
            // For example, a 1440-high display over a 720-high image gives factorY 2.0, so image y
            // 50 maps to display y 100.
            float factorX = (float) BizCom.iDisGetWidth/bitmap.getWidth();
            float factorY = (float) BizCom.iDisGetHeight/bitmap.getHeight();

            // black pixels in the guide image mark the text positions
            int findCount = 0;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int focusedPixel = bitmap.getPixel(x, y);
                    // Only opaque pure black pixels match this test.
                    if (focusedPixel == Color.BLACK) {
                        // Marker 0 is always the first black pixel. Later black pixels start a new
                        // marker only if they lie outside the margin of every earlier one.
                        if (0 < findCount) {
                            if (!isCheckInArea(findCount, x, y, factorX, factorY)) {
                                // Once seven markers are recorded, any further black pixels are
                                // ignored.
                                if (findCount < tutoPos.length) {
                                    tutoPos[findCount++] = new Point((int) (x * factorX), (int) (y * factorY));
                                }
                            }
                        } else {
                            tutoPos[findCount++] = new Point((int) (x * factorX), (int) (y * factorY));
                        }
                    }
                }
            }
            // A partial scan is not saved, so the scan repeats on the next call.
            if (findCount == tutoPos.length)        savePenTutoData();

            if (null != bitmap) bitmap.recycle();
        }

        FrameLayout.LayoutParams tutoParams;

        for (int i = 0; i < tutoPos.length; i++ ) {
            // Slots the scan did not overwrite still hold what loadPenTutoData put there.
            if (null != tutoPos[i]) {
                if (tutoPenTextView[i].getVisibility() == View.GONE) {
                    tutoPenTextView[i].setVisibility(View.VISIBLE);
                }

                // Views 2 and 3 use gravity 1, so they are centred horizontally under their
                // markers. Their position comes entirely from the translation, with the full
                // display width available.
                if ((i == 2) || (i == 3)) {
                    tutoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tutoPenTextView[i].setLayoutParams(tutoParams);
                    tutoPenTextView[i].setMaxWidth(BizCom.iDisGetWidth);

                    // Measuring first gives getTextGravity real sizes to work with.
                    tutoPenTextView[i].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    Point textPos = getTextGravity(i);
                    tutoPenTextView[i].setTranslationX(tutoPos[i].x + textPos.x);
                    tutoPenTextView[i].setTranslationY(tutoPos[i].y + textPos.y);
                }
                else {
                    tutoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margins place the top-left corner at the marker; only the anchor offset
                    // is left for the translation.
                    tutoParams.topMargin = tutoPos[i].y;
                    tutoParams.leftMargin = tutoPos[i].x;
                    tutoPenTextView[i].setLayoutParams(tutoParams);
                    // Caps the text at the width that remains to the right of the marker.
                    tutoPenTextView[i].setMaxWidth(BizCom.iDisGetWidth - tutoPos[i].x);

                    tutoPenTextView[i].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    Point textPos = getTextGravity(i);
                    tutoPenTextView[i].setTranslationX(textPos.x);
                    tutoPenTextView[i].setTranslationY(textPos.y);
                }
            }
        }
    }

    /**
     * Compares a pixel with the first index markers in image pixels, after dividing the stored
     * display positions by the scale factors. For example, with factor 2.0 a stored (400, 300) is
     * image (200, 150); pixel (205, 152) matches if GUIDE_MARGIN is above 5.
     */
    boolean isCheckInArea(int index, int srcx, int srcy, float factorX, float factorY) {
        boolean result = false;
        for (int i = 0; i < index; i++) {
            if ((Math.abs(srcx - tutoPos[i].x/factorX) < TutoDefine.GUIDE_MARGIN) &&
                    (Math.abs(tutoPos[i].y/factorY - srcy) < TutoDefine.GUIDE_MARGIN)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The anchor code is row*3 + column (columns: left, centre, right; rows: top, middle, bottom).
     * It yields the offset from the marker to the view's top-left corner, and any unlisted code
     * gives (0,0).
     */
    Point getTextGravity(int index) {
        Point result = new Point();

        int textWidth  = tutoPenTextView[index].getMeasuredWidth();
        int textHeight = tutoPenTextView[index].getMeasuredHeight();

        switch (tutoGravity[index]) {
            case 0 : // left, top
                result.x = 0;
                result.y = 0;
                break;
            case 3 : // left, center vertical
                result.x = 0;
                result.y = -textHeight/2;
                break;
            case 6 : // left, bottom
                result.x = 0;
                result.y = -textHeight;
                break;
            case 1 : // center horizontal, top
                result.x = -textWidth/2;
                result.y = 0;
                break;
            case 4 : // center
                result.x = -textWidth/2;
                result.y = -textHeight/2;
                break;
            case 7 : // center horizontal, bottom
                result.x = -textWidth/2;
                result.y = -textHeight;
                break;
            case 2 : // right, top
                result.x = -textWidth;
                result.y = 0;
                break;
            case 5 : // right, center vertical
                result.x = -textWidth;
                result.y = -textHeight/2;
                break;
            case 8 : // right, bottom
                result.x = -textWidth;
                result.y = -textHeight;
                break;
        }

        // x위치 보정
        if ((tutoPos[index].x + result.x) < 0) {
            // For example, a centred view 400 wide at marker x 150 gets an offset of -200. That is
            // clamped to -150, so the view starts at x 0.
            result.x = 0 - tutoPos[index].x;
        }

        return result;
    }

    /**
     * Runs only after the scan has filled all seven slots, so every entry is non-null; commit
     * writes before returning.
     */
    public void savePenTutoData() {

        SharedPreferences pref = mContext.getSharedPreferences("PNFPenTuto2Data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // The saved version lets loadPenTutoData discard positions whenever GUIDE_VERSION changes.
        editor.putInt("version", TutoDefine.GUIDE_VERSION);

        for (int i = 0; i< tutoPos.length; i++) {
            editor.putInt("pos" + i + "x", tutoPos[i].x);
            editor.putInt("pos" + i + "y", tutoPos[i].y);
        }
        editor.commit();
    }

    /**
     * Returns false if the version differs or any coordinate is 0; a key that was never written
     * reads as 0. tutoPos is overwritten with the read values whether or not the check passes.
     */
    public boolean loadPenTutoData()
    {
        boolean result = true;
        SharedPreferences pref = mContext.getSharedPreferences("PNFPenTuto2Data", Activity.MODE_PRIVATE);

        if (TutoDefine.GUIDE_VERSION != pref.getInt("version", 0)) result = false;

        for (int i = 0; i < tutoPos.length; i++) {
            int posX = pref.getInt("pos" + i + "x", 0);
            int posY = pref.getInt("pos" + i + "y", 0);

            tutoPos[i] = new Point(posX, posY);

            if ((posX == 0) || (posY == 0)) {
                result = false;
            }
        }

        return result;
    }
}
