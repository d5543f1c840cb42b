/*
 * Full-screen color picker. It shows an image decoded from the path in the ImagePath extra, and as
 * one finger drags it moves a spot view above the finger, samples the bitmap pixel under it into
 * m_colorValue and tints ColorSpotCircleView. Lifting the finger finishes with RESULT_OK and the
 * sampled color in the color extra, while back finishes with RESULT_CANCELED. The activity
 * registers with PNFActivityManager in activityInitData and unregisters in onDestroy. Every finish
 * goes through finishActivityAnim, so the exit transition follows the showAnimMode extra.
 */
package com.beldator.sketch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketchpro.R;
import com.beldator.widget.ColorSpotCircleView;

public class SpuitViewActivity extends Activity {

    private PNFActivityManager am = PNFActivityManager.getInstance();

    ImageView spuitBgImgView;
    FrameLayout spuitMainLayout;
    FrameLayout spuitSpotLayout;
    ImageView spuitSpotImgView;
    ColorSpotCircleView colorSpotCircleView;

    /**
     * Returned when the finger lifts. It stays white if no move sampled a pixel, so a plain tap
     * returns Color.WHITE.
     */
    int m_colorValue = Color.WHITE;
    Bitmap spuitBgBitmap = null;

    /**
     * Natural size of the spot image, measured in uiUpdate; a width of 0 means it has not been
     * measured yet.
     */
    int spotImgWid = 0;
    int spotImgHei = 0;

    int showActivityMode = 0;

    boolean isStartActivity = false;
    boolean isAnimation = false;
    boolean isShowMessageBox = false;
    boolean isShowProgress = false;
    boolean isFirstActivitFocus = true;
    boolean isHasFocus = false;
    boolean isDestroy = false;

    boolean isMultiTouch = false;          // ２本指以上の多重タッチのフラグ
    boolean isSingleTap = false;
    boolean isDoubleTap = false;
    int checkCnt = 0;

    /* onCreate */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 再生成の場合は即finish
        if (savedInstanceState != null) {
            // A non-null bundle means the system recreated this screen, so it closes at once
            // without registering with the manager or loading the image.
            finish();
        } else {
            activityInitData();
        }
    }

    /* 再開 */
    @Override
    protected void onResume() {
        super.onResume();

        // pencontrollerのコールバックを解除
        if (BizCom.penController != null) {
            // Clears the return objects held in BizCom for the pen controller and for messages
            // while this screen is in front.
            BizCom.penController.SetRetObj(null);
            BizCom.penController.SetRetObjForEnv(null);
        }
        BizCom.SetRetObjForMsg(null);

        // UIの更新
        uiUpdate();
    }

    /* 一時停止 */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /* 停止 */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /* 開始 */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /* 終了 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with addActivity in activityInitData. A screen closed in onCreate
        // was never added, so its remove call just returns false.
        isDestroy = true;

        // activityの削除
        am.removeActivity(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /* フォーカスの変更 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // フォーカスが変わったのでフラグ退避
        isHasFocus = hasFocus;

        // 初回フォーカス取得済みにする
        if (isFirstActivitFocus == true) {
            // Once the window has had focus, onBackPressed stops suppressing back.
            isFirstActivitFocus = false;
        }
    }

    @Override
    public void onBackPressed() {
        // 既に次のアクティビティ開始中
        if (isStartActivity == true) {
            // Back is ignored while a child activity start is pending, during animation, without
            // window focus, or before the first focus.
            return;
        }
        // アニメーション中、何もしない
        if (isAnimation == true) {
            return;
        }
        // フォーカスが失われている場合
        if (isHasFocus == false) {
            return;
        }
        // 最初のアクティビティがフォーカスを得る前のバックを抑制
        if (isFirstActivitFocus == true) {
            return;
        }
        // Cancels with null data, so the caller receives no color.
        finishActivityAnim(RESULT_CANCELED, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Consumes the menu key so it does nothing here; all other keys get the default
            // handling.
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /* アクティビティの結果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // startActivityFlagをOFF(多重起動抑制の解除)
        isStartActivity = false;

        // リザルトに対する各種処理一切なし
    }

    /* 画面回転時の処理 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ここでは何もしない
    }

    /**********************************************
     * アクティビティ毎の初期化
     **********************************************/
    /**
     * Activity 固有のデータの初期化
     */
    void activityInitData() {

        // activityManagerにactivityを追加する
        am.addActivity(this);

        // 呼び出し元Activityのmodeを取得
        Intent intent = getIntent();
        // Animation mode chosen by the caller, defaulting to 0; it only selects the exit
        // transition in finishActivityAnim.
        showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);

        // 画像パスの取得
        String ImagePath = intent.getStringExtra("ImagePath");

        // layout設定
        setContentView(R.layout.spuitview);

        // レイアウト部品の取得
        spuitMainLayout = (FrameLayout) findViewById(R.id.spuitMainLayout);
        // Views are looked up only after setContentView has inflated the layout.
        spuitBgImgView = (ImageView)findViewById(R.id.spuitBgImgView);
        spuitSpotLayout = (FrameLayout) findViewById(R.id.spuitSpotLayout);
        spuitSpotImgView = (ImageView) findViewById(R.id.spuitSpotImgView);
        colorSpotCircleView = (ColorSpotCircleView)findViewById(R.id.colorSpotCircleView);

        mDoubleTapGesture = new GestureDetector(new GestureListener());

        // タッチリスナーをセット
        spuitMainLayout.setOnTouchListener(mTouchListener);

        // BitmapFactory.decodeFile returns null when the file cannot be decoded. The getPixel call
        // in the move handler then throws, and its catch absorbs the failure.
        setEditBitmap(ImagePath);
    }

    /**
     * UI更新
     */
    void uiUpdate() {
        // サイズをとっていない場合取得
        if(spotImgWid == 0){
            if(spotImgWid == 0) {
                // Measuring with UNSPECIFIED gives the spot image's natural size before layout.
                // The circle view is sized to match, and the spot layout is centered on the
                // display: a display width of 1080 and spotImgWid of 200 give x = 440 by integer
                // division. If the width measures 0, this block runs again on every resume.
                spuitSpotImgView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                spotImgWid = spuitSpotImgView.getMeasuredWidth();
                spotImgHei = spuitSpotImgView.getMeasuredHeight();

                FrameLayout.LayoutParams paramColor = new FrameLayout.LayoutParams(spotImgWid, spotImgHei);
                colorSpotCircleView.setLayoutParams(paramColor);
                colorSpotCircleView.setWidth(spotImgWid,spotImgHei);
                spuitSpotLayout.setX((BizCom.iDisGetWidth - spotImgWid) / 2);
                spuitSpotLayout.setY((BizCom.iDisGetHeight - spotImgHei) / 2);
                colorSpotCircleView.invalidate();
            }
        }
    }

    /* 編集ビットマップセット */
    public void setEditBitmap(String ImagePath){
        spuitBgBitmap = BitmapFactory.decodeFile(ImagePath);
        spuitBgImgView.setImageBitmap(spuitBgBitmap);
    }


    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isMultiTouch == true) {
                return false;
            }
            MessageBox(Define.getLangString(R.string.SUBMENU_EDIT_MSG_INPUT), null, new String[]{Define.getLangString(R.string.COMMON_SAVE), Define.getLangString(R.string.SUBMENU_EDIT_MSG_RESETTING), Define.getLangString(R.string.COMMON_CANCEL)}, new int[]{Color.BLUE, Color.BLUE, Color.BLUE});

            isSingleTap = true;
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }
    private GestureDetector mDoubleTapGesture;

    /**
     * タッチリスナー
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            final int action = event.getAction();

            final int pointCnt = event.getPointerCount();

            final float x = event.getX();
            final float y = event.getY();

            // Only single-pointer events are handled; any event with two or more pointers is
            // consumed and ignored.
            switch (pointCnt) {
                // 1本指
                case 1:
                    switch (action) {
                        // タッチダウン
                        case MotionEvent.ACTION_DOWN:
                            isMultiTouch = false;
                            break;

                        // タッチアップ
                        case MotionEvent.ACTION_UP:
                            // Finishing on lift returns whatever color the last valid move
                            // sampled.
                            Intent result = new Intent();
                            result.putExtra("color", m_colorValue);
                            finishActivityAnim(Activity.RESULT_OK, result);

                            break;

                        // スライド
                        case MotionEvent.ACTION_MOVE:
                            try {
                                // 色を取得する位置
                                int spuitSpotLayoutPosX = (int) (x - (spotImgWid / 2));
                                // The spot layout is centered horizontally on the finger with its
                                // bottom 10 px above it, and the sample point is (x, y -
                                // spotImgHei/2). For example, x=500, y=800 and a 200x200 spot give
                                // the layout (400, 590) and the sample point (500, 700).
                                int spuitSpotLayoutPosY = (int) (y - spotImgHei - 10);
                                int spuitSpotTopPosX = (int) x;
                                int spuitSpotTopPosY = (int) (y - (spotImgHei / 2));
                                // The sample point must lie strictly inside the display bounds;
                                // otherwise neither the spot nor the color changes.
                                if ((spuitSpotTopPosX > 0) && (spuitSpotTopPosX < BizCom.iDisGetWidth) && (spuitSpotTopPosY > 0) && (spuitSpotTopPosY < BizCom.iDisGetHeight)) {
                                    spuitSpotLayout.setX(spuitSpotLayoutPosX);
                                    spuitSpotLayout.setY(spuitSpotLayoutPosY);
                                    // Display coordinates index the bitmap directly. A point
                                    // outside the bitmap, or a null bitmap, throws, and the catch
                                    // keeps the previous color even though the spot has already
                                    // moved.
                                    m_colorValue = spuitBgBitmap.getPixel(spuitSpotTopPosX, spuitSpotTopPosY);
                                    colorSpotCircleView.setColor(m_colorValue);
                                    colorSpotCircleView.invalidate();
                                }
                            } catch (Exception e) {
                                // 特になし
                            }
                            break;
                    }
                    break;
            }
            return true;
        }
    };

    float old_Pos = 0;
    float new_Pos = 0;

    float old_Scal = 0;
    float new_Scal = 0;
    float max_Scal = 0;
    float min_Scal = 0;

    float lastRotateAngle;
    float tempRotateAngle;
    float lastScale;
    float tempScale;

    /**
     * Activityのfinish+遷移アニメーション
     */
    void finishActivityAnim(int resultCode, Intent result) {
        AnimActivityData animActivityData = Define.getFinishActivityAnim(showActivityMode);
        // setResult must come before finish for the result to reach the caller, and
        // overridePendingTransition runs right after finish so the chosen animation applies to
        // this exit.
        setResult(resultCode, result);
        finish();
        overridePendingTransition(animActivityData.enterAnim, animActivityData.exitAnim);
    }

    void MessageBox(String titleText, String MsgText, String[] buttonName, int[] textColor){}
}
