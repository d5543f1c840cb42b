/*
 * Places five tutorial text views over a pen guide screen, at positions marked by black pixels in
 * a guide image. testClicked fills in the texts and then calls uiUpdate. uiUpdate first tries
 * loadPenTutoData; only if that fails does it scan the image row by row, scale each new marker to
 * display pixels, and save the set once all five are found. Each position is then applied to the
 * text view with the same index, either as margins or as a translation. getTextGravity shifts each
 * view so that the chosen anchor of its measured box sits on its marker.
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

public class PenTutorial1Layout extends LinearLayout {
    /**
     * Used by the inflater and by the preferences file; OnInit sets it before anything else reads
     * it.
     */
    Context     mContext;

    /**
     * Slot i of this array pairs with tutoPos[i] and tutoGravity[i], so all three arrays must keep
     * the same length.
     */
    TextView    [] tutoPenTextView = new TextView[5];
    Button      tutoTestBtn;
    /**
     * Marker positions in display pixels, in scan order: sorted by y, and by x within a row.
     */
    Point []    tutoPos = new Point[5];
    // anchor per text view, see getTextGravity (3 = left/middle, 5 = right/middle)
    int []        tutoGravity     = {3, 3 , 3 , 5, 3 };

    public PenTutorial1Layout(Context context) {
        super(context);
        OnInit(context);
    }

    public PenTutorial1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnInit(context);
    }

    /**
     * Both constructors go through here, and the views are looked up before setTutoSize uses them.
     */
    void OnInit(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tutorial_pen01, this, true);

        tutoPenTextView[0] = (TextView) v.findViewById(R.id.tutoPenTitleView);
        tutoPenTextView[1] = (TextView) v.findViewById(R.id.tutoPenText1View);
        tutoPenTextView[2] = (TextView) v.findViewById(R.id.tutoPenText2View);
        tutoPenTextView[3] = (TextView) v.findViewById(R.id.tutoPenText3View);
        tutoPenTextView[4] = (TextView) v.findViewById(R.id.tutoPenText4View);
        tutoTestBtn = (Button)          v.findViewById(R.id.tutoTestBtn);

        setTutoSize();
        setTutoText();
    }

    void setTutoSize() {
        // COMPLEX_UNIT_PX applies these sizes as raw pixels with no density scaling: the title is
        // big, the next two are medium and the last two are small.
        tutoPenTextView[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_BIG);
        tutoPenTextView[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
        tutoPenTextView[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_SMALL);
        tutoPenTextView[4].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_SMALL);
    }

    void setTutoText() {
    }

    /**
     * The texts must be set before uiUpdate runs, because uiUpdate measures each view and that
     * size depends on its text.
     */
    public void testClicked (String str) {
        tutoPenTextView[0].setText(Define.getLangString(R.string.T02_SETUP1_TITLE));
        tutoPenTextView[1].setText(Define.getLangString(R.string.T02_SETUP1_TEXT1));
        tutoPenTextView[2].setText(Define.getLangString(R.string.T02_SETUP1_TEXT2));
        tutoPenTextView[3].setText(Define.getLangString(R.string.T02_SETUP1_TEXT3));
        tutoPenTextView[4].setText(Define.getLangString(R.string.T02_SETUP1_TEXT4));

        tutoTestBtn.setText(str);
        uiUpdate();
    }

    public void uiUpdate() {

        if (!loadPenTutoData()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full size, so scanned pixel coordinates
            // match the image's own width and height.
            options.inSampleSize = 1;
            options.inDither = true;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pen_g01, options);
            // Scale from image pixels to display pixels. For example, a 1080-wide display over a
            // 540-wide image gives factorX 2.0, so image x 100 becomes display x 200.
            float factorX = (float) BizCom.iDisGetWidth/bitmap.getWidth();
            float factorY = (float) BizCom.iDisGetHeight/bitmap.getHeight();

            // black pixels in the guide image mark the text positions
            int findCount = 0;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int focusedPixel = bitmap.getPixel(x, y);
                    // This is an exact comparison, so only opaque pure black (0xFF000000) counts;
                    // grey or anti-aliased edge pixels are skipped.
                    if (focusedPixel == Color.BLACK) {
                        // The first black pixel always starts marker 0. A later black pixel
                        // becomes a new marker only if it is not within the margin of an earlier
                        // one, so each blob of pixels yields a single point.
                        if (0 < findCount) {
                            if (!isCheckInArea(findCount, x, y, factorX, factorY)) {
                                // Once all five slots are filled, any further black pixels are
                                // dropped.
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
            // Positions are saved only when every slot was filled; otherwise the next call scans
            // the image again.
            if (findCount == tutoPos.length)        savePenTutoData();

            if (null != bitmap) bitmap.recycle();
        }

        FrameLayout.LayoutParams tutoParams;

        // Any slot the scan did not reach keeps the value that loadPenTutoData read.
        for (int i = 0; i < tutoPos.length; i++ ) {
            if (null != tutoPos[i]) {
                if (tutoPenTextView[i].getVisibility() == View.GONE) {
                    tutoPenTextView[i].setVisibility(View.VISIBLE);
                }

                // Views 3 and 4 keep no margins. Their whole position comes from the translation,
                // and they may be as wide as the display.
                if ((i == 3) || (i == 4)) {
                    tutoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tutoPenTextView[i].setLayoutParams(tutoParams);
                    tutoPenTextView[i].setMaxWidth(BizCom.iDisGetWidth);

                    // Measuring with UNSPECIFIED gives getTextGravity a measured width and height
                    // before any layout pass.
                    tutoPenTextView[i].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    Point textPos = getTextGravity(i);
                    tutoPenTextView[i].setTranslationX(tutoPos[i].x + textPos.x);
                    tutoPenTextView[i].setTranslationY(tutoPos[i].y + textPos.y);
                }
                else {
                    tutoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margins put the view's top-left corner on the marker, so the translation
                    // only needs to add the anchor offset.
                    tutoParams.topMargin = tutoPos[i].y;
                    tutoParams.leftMargin = tutoPos[i].x;
                    tutoPenTextView[i].setLayoutParams(tutoParams);
                    // Limits the text to the space between the marker and the right edge of the
                    // display.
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
     * Converts the stored display positions back to image pixels by dividing by the factors, then
     * compares them with the margin in image pixels. For example, with factorX 2.0 a stored x of
     * 200 is image x 100; a pixel at x 103 is 3 away from it.
     */
    boolean isCheckInArea(int index, int srcx, int srcy, float factorX, float factorY) {
        boolean result = false;
        // With all five slots filled, the index drops to four, so only the first four markers are
        // compared.
        if (tutoPos.length == index)    index--;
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
     * Each gravity code is row*3 + column, where column is 0 left, 1 centre, 2 right and row is 0
     * top, 1 middle, 2 bottom. The result is the offset from the marker to the view's top-left
     * corner; any code outside 0..8 gives (0,0).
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
            // Keeps the left edge on screen. For example, with gravity 5, a width of 300 and a
            // marker at x 200, the offset -300 becomes -200, so the view starts at x 0.
            result.x = 0 - tutoPos[index].x;
        }

        return result;
    }

    /**
     * Called only after the scan has filled every slot, so no entry is null here; commit writes
     * synchronously.
     */
    public void savePenTutoData() {

        SharedPreferences pref = mContext.getSharedPreferences("PNFPenTuto1Data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Storing the version means that changing GUIDE_VERSION makes loadPenTutoData reject
        // positions saved earlier.
        editor.putInt("version", TutoDefine.GUIDE_VERSION);

        for (int i = 0; i< tutoPos.length; i++) {
            editor.putInt("pos" + i + "x", tutoPos[i].x);
            editor.putInt("pos" + i + "y", tutoPos[i].y);
        }
        editor.commit();
    }

    /**
     * Returns true only if the stored version matches and every coordinate is non-zero. Missing
     * keys read as 0, so a first run fails, and so does a marker lying on row 0 or column 0.
     * tutoPos is filled either way.
     */
    public boolean loadPenTutoData()
    {
        boolean result = true;
        SharedPreferences pref = mContext.getSharedPreferences("PNFPenTuto1Data", Activity.MODE_PRIVATE);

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
