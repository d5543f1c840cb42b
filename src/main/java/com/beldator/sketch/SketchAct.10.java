package com.beldator.sketch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.draw.DrawingBackgroundView;
import com.beldator.draw.DrawingFrontView;
import com.beldator.draw.DrawingTouchView;
import com.beldator.progress.LoadingProgressView;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketchpro.R;

public class SketchAct extends Activity {
    MainContentLayout mainContentView;
    DrawingTouchView mDrawLayer;
    DrawingBackgroundView mDrawBgLayer;
    DrawingFrontView mDrawFrontLayer;


    boolean isStartActivity = false;
    boolean isFlipping = false;

    Paint freshPaint;

    float ViewScale_lastScale;
    float ViewScale_tempScale;

    /**
     * 画布重绘
     */
     void ReFreshAllLayer(){
        // Walks from the highest index down to 0, so higher-index layers are drawn first and lower
        // ones land on top. Indices above layerOffset go to the background canvas, those below go
        // to the front canvas, and layerOffset itself is left to ReFreshCurrentLayer.
        for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
            if(i>BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    // Only partly transparent layers need freshPaint's alpha. At 255 a null paint
                    // draws at full opacity.
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            } else if(i<BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            }

        }

        ReFreshCurrentLayer();
	}

    /**
     * 刷新背景图层
     */
    void ReFreshBackgroundLayer(){
        /*重绘 下层*/
        for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
            if(i>BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawBgLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            }

        }
    }

    /**
     * 刷新前景图层
     */
    void ReFreshFrontLayer(){
        for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
            if(i<BizCom.layerItemList.layerOffset){
                if (BizCom.layerItemList.getAliveItem(i)) {
                    if (BizCom.layerItemList.getAlphaItem(i) < 255) {
                        freshPaint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, freshPaint);

                    } else {
                        mDrawFrontLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
                    }
                }
            }

        }
    }

    void ReFreshCurrentLayer(){
        if (BizCom.layerItemList.getAliveItem(BizCom.layerItemList.layerOffset)) {
            // Both branches draw with a null paint. The layer's alpha is applied only through
            // setLayerPaint, so 255 must be set explicitly to clear an earlier lower value.
            if (BizCom.layerItemList.getAlphaItem() < 255) {
                mDrawLayer.setLayerPaint(BizCom.layerItemList.getAlphaItem());
                mDrawLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), 0, 0, null);
            } else {
                mDrawLayer.setLayerPaint(255);
                mDrawLayer.mCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), 0, 0, null);
            }
        }
    }

	void setOriginalScale() {
		// The scale is reset only when it is not already 1, but the position and the move/scale
		// flags below are always reset.
		if (ViewScale_lastScale != 1.0f) {
			ViewScale_lastScale = 1.0f;
			ViewScale_tempScale = ViewScale_lastScale;
			// The view keeps its own copies of the scale values, so they are set here to stay in
			// step with this activity's.
			mainContentView.ViewScale_lastScale = ViewScale_lastScale;
			mainContentView.ViewScale_tempScale = ViewScale_lastScale;
			mainContentView.isViewScale = false;
			mainContentView.isViewMove = false;
			mainContentView.setScaleX(ViewScale_lastScale);
			mainContentView.setScaleY(ViewScale_lastScale);
		}
			mainContentView.setX(0.0f);
			mainContentView.setY(0.0f);
			mDrawLayer.setViewMove(false);
			mDrawLayer.setViewScale(false);
	}

    //打开一个新的activity
    void startActivityAnim(Intent intent) {
        startActivity(intent);
        // overridePendingTransition takes effect only when called right after startActivity or
        // finish.
        this.overridePendingTransition(0, R.anim.hold); //other activity only hold
    }

    void startActivityForResultAnim(Intent intent, int requestCode) {
        isStartActivity = true;
        this.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(0, R.anim.hold); //other activity only hold
    }

    void startActivityForResultAnim(Intent intent, int requestCode, int showAnimMode) {
        isStartActivity = true;
        final AnimActivityData data = Define.getStartActivityAnim(showAnimMode);
        // The mode travels in the intent so the started activity can read which animation it was
        // opened with.
        intent.putExtra("showAnimMode", showAnimMode);
        this.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(data.enterAnim, data.exitAnim);
    }

    public void finishActivityAnim(int resultCode, Intent data) {
        // The result must be set before finish() for the caller to receive it.
        this.setResult(resultCode, data);
        finish();
        this.overridePendingTransition(0, 0);  //other activity

    }

    void setloadDraw(String string){
	}

    public class EditLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast while a progress view already exists or a flip is running, so
            // redraws never overlap.
            if (BizCom.progressView == null && !isFlipping) {
               // Gives -1 when the intent has no "mode" extra.
               final int receiveMode = intent.getIntExtra("mode", -1);
                    BizCom.progressView = new LoadingProgressView(SketchAct.this);
                    BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
                        @Override
                        public void onResultBackground(int mode){
                            // Redraws the layers first, then reports success. The final invalidate
                            // waits for onResultPostExecute, after the progress view is dismissed.
                            setLayerRedraw(receiveMode);
                            BizCom.progressView.success();
                        }

                        @Override
                        public void onResultUpdate(int value) {
                            BizCom.progressView.success();
                        }

                        @Override
                        public void onResultPostExecute(){
                            BizCom.prograssdismiss();
                            invalidateFull(receiveMode);
                        }
                    });
                    BizCom.progressView.execute(new Integer[0]);

            }
        }
    }

}
