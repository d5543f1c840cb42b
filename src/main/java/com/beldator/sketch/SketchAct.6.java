package com.beldator.sketch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.draw.DrawingBackgroundView;
import com.beldator.draw.DrawingFrontView;
import com.beldator.draw.DrawingTouchView;
import com.beldator.info.InfoData;
import com.beldator.progress.LoadingProgressView;
import com.beldator.sketchpro.R;
import com.nortenix.bt.lib.PenDataClass;
import java.util.ArrayList;

public class SketchAct extends Activity{

	int temperatureCnt;

	MainContentLayout mainContentView;

	DrawingBackgroundView mDrawBgLayer;
	DrawingFrontView mDrawFrontLayer;
	DrawingTouchView mDrawLayer;

	InfoData infoData;

	View menuTopStubView;
	FrameLayout mMainFrameLayout;

	SharedPreferences.Editor modifyedEdit;
	SharedPreferences.Editor syncEdit;

	ImageView leftFenceIV, rightFenceIV,topFenceIV, bottomFenceIV;

	boolean isDestroy;

	float oldbrushSize;
	int oldopacity;
	int oldPenMode;
	int oldr, oldg, oldb;
	int oldidx;
	String oldstr;
	String currNoteName;

	Button receiverBtn;

	/*
	 * Hovering
	 */
	boolean hoveringMode;
	HoveringView hoveringView;
	GestureOverlayView gestureOverlayView;
	PointF HoverDownPt;

	protected Handler penPopupHandler, hoveringHandler;

	/**
	 * Called once per pen sample; data must be a PenDataClass, because its pressure is read by a
	 * cast below.
	 */
	protected void onPenEvent(int penStatus, int rawX, int rawY, Object data) {
		penPopupHandler.sendEmptyMessage(2);

		if (receiverBtn.getVisibility() == View.GONE)
			receiverBtn.setVisibility(View.VISIBLE);

		if (mDrawLayer == null)
			return;
		// In draw mode 13, pen samples are not drawn and any out-of-bounds fence markers are
		// hidden.
		if (mDrawLayer.mMode == 13) {
			FenceIVGone();
			return;
		}
		// Raw pen coordinates are mapped to display coordinates; every case below works on retPt.
		PointF retPt = BizCom.penController.GetCoordinatePostionXY(rawX, rawY, true);

		int pressure = ((PenDataClass) data).Pen_Pressure;
		if (temperatureCnt <= 10) {
			temperatureCnt++;
			if (temperatureCnt >= 1000) {
				temperatureCnt = 0;
				Toast.makeText(this, Define.getLangString(R.string.PEN_TEMP_ERROR_MSG), Toast.LENGTH_SHORT).show();
			}
		} else
			temperatureCnt = 0;

		MotionEvent me;
		// 1: down, 2: move, 3: up, 4: hover, 5: hover down, 6: hover move
		switch (penStatus) {
			case 1:
				mDrawLayer.touchStart(retPt.x, retPt.y, pressure);

				if(infoData.hoveringMode && hoveringView.getVisibility() == View.VISIBLE)
					hoveringHandler.sendEmptyMessage(1);

				gestureOverlayView.setVisibility(View.GONE);
				keepScreenOn();

				break;
			case 2:
				mDrawLayer.touchMove(retPt.x, retPt.y, pressure);

				// Fence markers show which edge the pen has crossed; at a corner two of them can
				// be visible at once.
				if (retPt.x >= 0 && retPt.x <= BizCom.iDisGetWidth &&
						retPt.y >= 0 && retPt.y <= BizCom.iDisGetHeight) {
					FenceIVGone();
				} else {
					if (retPt.x < 0) leftFenceIV.setVisibility(View.VISIBLE);
					if (retPt.x > BizCom.iDisGetWidth) rightFenceIV.setVisibility(View.VISIBLE);
					if (retPt.y < 0) topFenceIV.setVisibility(View.VISIBLE);
					if (retPt.y > BizCom.iDisGetHeight) bottomFenceIV.setVisibility(View.VISIBLE);
				}

				break;

			case 3:
				mDrawLayer.touchUp(retPt.x, retPt.y, pressure);
				FenceIVGone();
				break;

			case 4:
				// This block checks the activity's own hoveringMode field, while the block after
				// the overlay check uses infoData.hoveringMode, so either flag can move the
				// cursor.
				if (hoveringMode) {

					if (hoveringView.getVisibility() == View.GONE || hoveringView.getVisibility() == View.INVISIBLE) {
						setHoveringCursor();
						hoveringView.setVisibility(View.VISIBLE);
					}

					// An ACTION_UP ends a hover gesture still running in the overlay. Hiding the
					// overlay here means the next block skips it.
					if(gestureOverlayView.getVisibility() == View.VISIBLE){
						me = MotionEvent.obtain(0,0,MotionEvent.ACTION_UP, retPt.x, retPt.y, 0);
						gestureOverlayView.dispatchTouchEvent(me);
						gestureOverlayView.setVisibility(View.GONE);
					}
					hoveringView.setX(retPt.x - hoveringView.getWidth()/2);
					hoveringView.setY(retPt.y - hoveringView.getHeight()/2);
				}

				if(gestureOverlayView.getVisibility() == View.VISIBLE){
					float moveX = retPt.x - HoverDownPt.x,
							moveY = retPt.y - HoverDownPt.y;
					// The gesture is replayed around a fixed anchor, not the pen position. On a
					// 1080x1920 display the anchor is (540, 640); a pen 30 right and 10 below
					// HoverDownPt maps to (570, 650).
					me = MotionEvent.obtain(0,0,MotionEvent.ACTION_UP, BizCom.iDisGetWidth/2 + moveX, BizCom.iDisGetHeight/3 + moveY, 0);
					gestureOverlayView.dispatchTouchEvent(me);
					gestureOverlayView.setVisibility(View.GONE);
				}

				if(infoData.hoveringMode){
					setHoveringCursor();
					hoveringView.setX(retPt.x - hoveringView.getWidth()/2);
					hoveringView.setY(retPt.y - hoveringView.getHeight()/2);
				}
				break;
			case 5:
				if(infoData.hoveringMode && hoveringView.getVisibility() == View.GONE)
					hoveringHandler.sendEmptyMessage(0);

				gestureOverlayView.setVisibility(View.VISIBLE);
				// Hover-move events measure their offset from this point, so they rely on a hover
				// down having set it first.
				HoverDownPt = new PointF(retPt.x, retPt.y);
				me = MotionEvent.obtain(0,0,MotionEvent.ACTION_DOWN, BizCom.iDisGetWidth/2, BizCom.iDisGetHeight/3, 0);
				gestureOverlayView.dispatchTouchEvent(me);

				break;
			case 6:

				float moveX = retPt.x - HoverDownPt.x,
						moveY = retPt.y - HoverDownPt.y;
				me = MotionEvent.obtain(0,0,MotionEvent.ACTION_MOVE, BizCom.iDisGetWidth/2 + moveX, BizCom.iDisGetHeight/3 + moveY, 0);
				gestureOverlayView.dispatchTouchEvent(me);

				break;
		}
	}

	void FenceIVGone () {
		leftFenceIV.setVisibility(View.GONE);
		rightFenceIV.setVisibility(View.GONE);
		topFenceIV.setVisibility(View.GONE);
		bottomFenceIV.setVisibility(View.GONE);
	}

	/**
	 * The flag is only set when it is off, so repeated pen-downs inside the 10 s window never
	 * stack timers.
	 */
	private void keepScreenOn(){
		if(!mMainFrameLayout.getKeepScreenOn()){
			mMainFrameLayout.setKeepScreenOn(true);
			new Handler().postDelayed( new Runnable() {
				public void run() {
					// The delayed runnable can fire after the activity is destroyed; it then
					// leaves the layout alone.
					if ( isDestroy ) return;
					mMainFrameLayout.setKeepScreenOn(false);
					// While a stroke is still being dragged, the screen is kept on for another 10
					// s.
					if (mDrawLayer.m_dragStart)
						keepScreenOn();
				}
			}, 10000 );
		}
	}

	public void showHideMenuClicked(View v) {
		Define.viewClickedDelay(v);

		// Only acts while the top menu is hidden.
		if (menuTopStubView.getVisibility() == View.GONE) {
			setOriginalScale();
			invisiblelayer();
			showMainToolbar();
		}
	}

	public void penSleepBtnClicked(View v) {
		Define.viewClickedDelay(v);
		// The view tag must hold a decimal integer; only mode 1 has any effect.
		penSleepBtnClicked(Integer.parseInt(v.getTag().toString()));
	}

	public void penSleepBtnClicked(int mode) {
		switch (mode) {
			case 1:
				penPopupHandler.sendEmptyMessage(1);
				break;
		}

	}

	void onPhoto() {
		if (isCheckProgressing())
			return;

		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();

				closeSubToolbar();
				setUndoRedoAble();

				// With a live layer the photo source menu is offered; otherwise the user is told
				// the layer cannot be edited.
				if (BizCom.layerItemList.getAliveItem()) {
					MessageBox(null, Define.getLangString(R.string.SUBMENU_PHOTO),
							new String[]{Define.getLangString(R.string.SUBMENU_PHOTO_TAKE_PHOTO),
									Define.getLangString(R.string.SUBMENU_PHOTO_SELECT_PHOTO),
									Define.getLangString(R.string.SUBMENU_PHOTO_SELECT_GALLERY),
									Define.getLangString(R.string.COMMON_CANCEL)},
							new int[]{Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, 0);
				} else {
					MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT),
							new String[]{Define.getLangString(R.string.COMMON_LAYER_EDIT),
									Define.getLangString(R.string.COMMON_OK)},
							new int[]{Color.BLUE, Color.BLUE},
							5);
				}
			}

			@Override
			public void onResultBackground(int num) {
				// The drawing is snapshotted before the draw mode is restored from mOldMode.
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				BizCom.progressView.success();
			}

			@Override
			public void onResultUpdate(int num) {
				setBrushEraserUpDown(true);
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
	}

	void initZoomScale() {
		mainContentView.ViewScale_lastScale = 1.0f;
		mainContentView.setX(0);
		mainContentView.setY(0);
		mainContentView.setScaleX(mainContentView.ViewScale_lastScale);
		mainContentView.setScaleY(mainContentView.ViewScale_lastScale);
	}

	/**
	 * Imports pen pages one at a time. Each finished page removes the head of penDataArray and
	 * calls this method again with true, until the list is empty.
	 */
	void makeTemporaryPenData(final boolean isMakedata) {
		// A null or empty list ends the import and resets its state.
		if (BizCom.penDataArray == null || BizCom.penDataArray.size() == 0) {

			BizCom.penDataArray = null;
			Define.isImportPause = false;
			BizCom.NoHaveFileArr = null;
			BizCom.penController.setDIState(18);

		} else {
			final ArrayList penPage = BizCom.penDataArray.get(0); // page 순서대로 가져옴

			final boolean isLast = BizCom.penDataArray.size() == 1;

			oldbrushSize = mDrawLayer.brushData.getBrushSize();
			oldopacity = mDrawLayer.brushData.getBrushOpacity();
			oldPenMode = mDrawLayer.mMode;

			oldr = mDrawLayer.brushData.brR;
			oldg = mDrawLayer.brushData.brG;
			oldb = mDrawLayer.brushData.brB;
			oldidx = mDrawLayer.brushData.brushIndex;
			oldstr = mDrawLayer.brushData.brushImg;

			// draw the imported strokes with a thin, opaque black default brush
			mDrawLayer.brushData.brushIndex = 0;
			// With the value 1 this gives "b_01.png".
			mDrawLayer.brushData.brushImg = String.format("b_%02d.png", 1);
			mDrawLayer.brushData.setBrushSize(0.05f);
			mDrawLayer.brushData.setBrushOpacity(255);
			mDrawLayer.setBrushType();
			mDrawLayer.setBrushBm();

			setBrushImage(mDrawLayer.brushData.brushIndex);
			setBrushColor(0, 0, 0);
			mDrawLayer.setBrushPaint();
			mDrawLayer.setDrawMode(1);
			setBrushEraserUpDown(true);

			if (isMakedata) {

				BizCom.progressView = new LoadingProgressView(this, 5);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
					String saveNoteName = null;

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						// The recursive call runs before the restore block. On the last page it
						// finds the list empty and does not overwrite the old* fields.
						BizCom.penDataArray.remove(0);
						makeTemporaryPenData(true);

						if (isLast) {
							mDrawLayer.brushData.brushIndex = oldidx;
							mDrawLayer.brushData.brushImg = oldstr;
							setBrushImage(mDrawLayer.brushData.brushIndex);
							mDrawLayer.setBrushType();
							mDrawLayer.setBrushBm();

							mDrawLayer.setDrawMode(oldPenMode);
							setBrushColor(oldr, oldg, oldb);

							mDrawLayer.brushData.setBrushSize(oldbrushSize);
							mDrawLayer.brushData.setBrushOpacity(oldopacity);
							mDrawLayer.setBrushPaint();

							setUndoRedoAble();
						}
					}

					@Override
					public void onResultBackground(int num) {

						if (num == 0) {
							mDrawLayer.Tempsnapshot();
							saveNoteName = BizCom.saveAllData(currNoteName);
							// the note key is the part after "sketch_layer_"
							syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
							syncEdit.commit();
							modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
							modifyedEdit.commit();
							currNoteName = "none";
							BizCom.layerItemList.initData();
							mDrawLayer.eraserAll();
							mDrawBgLayer.eraserAll();
							mDrawFrontLayer.eraserAll();
							ReFreshAllLayer();
						}
						else if (num == 3) {
							boolean isStart = false;
							PenDataClass pen;
							// isStart tracks an open stroke. A down that arrives while a stroke is
							// open closes it at that point instead of starting a new one. A move
							// with no open stroke starts one, and an up with no open stroke is
							// ignored. For statuses 1,2,2,1,2 this draws down-move-move-up, then a
							// new stroke that is closed at the last point.
							for (int i = 0; i < penPage.size(); i++) {
								pen = (PenDataClass) penPage.get(i);

								PointF retPt = BizCom.penController.GetCoordinatePostionXY(pen.Pen_RawX,
										pen.Pen_RawY, true);
								int pressure = pen.Pen_Pressure;

								switch (pen.PenStatus) {

									case 1:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											// continue skips the last-point check, but isStart is
											// false here, so no stroke is left open.
											continue;
										}
										mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
										isStart = true;
										break;
									case 2:
										if (!isStart) {
											mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
											isStart = true;
										}
										mDrawLayer.TempbrushTouchMove(retPt.x, retPt.y, pressure);
										break;

									case 3:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											continue;
										}
										break;
								}
								// close a stroke left open at the last point
								if (i + 1 >= penPage.size()) {
									if (isStart)
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
								}
							}

							BizCom.progressView.success();
							return;
						}
						else if (num == 4) {
							mDrawLayer.Tempsnapshot();
						}

						BizCom.progressView.success();

					}

					@Override
					public void onResultUpdate(int num) {

						if ( num == 0 ) {
							mDrawLayer.invalidateFull();
							mDrawBgLayer.invalidateFull();
							mDrawFrontLayer.invalidateFull();
						}
						else if ( num == 2 ) {
							setUndoRedoAble();
						}
						else if ( num == 3 ) {
							mDrawLayer.invalidateFull();
						}

						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();

			} else {
				// This path draws the first page into the current note. Later pages go through the
				// path above with true, which saves and clears the canvas on its step 0.
				BizCom.progressView = new LoadingProgressView(this, 2);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						BizCom.penDataArray.remove(0);
						makeTemporaryPenData(true);

						if (isLast) {
							mDrawLayer.brushData.brushIndex = oldidx;
							mDrawLayer.brushData.brushImg = oldstr;
							setBrushImage(mDrawLayer.brushData.brushIndex);
							mDrawLayer.setBrushType();
							mDrawLayer.setBrushBm();

							mDrawLayer.setDrawMode(oldPenMode);
							setBrushColor(oldr, oldg, oldb);

							mDrawLayer.brushData.setBrushSize(oldbrushSize);
							mDrawLayer.brushData.setBrushOpacity(oldopacity);
							mDrawLayer.setBrushPaint();

							setUndoRedoAble();
						}
					}

					@Override
					public void onResultBackground(int num) {

						boolean isStart = false;
						PenDataClass pen;

						if ( num == 0 ){
							for (int i = 0; i < penPage.size(); i++) {
								pen = (PenDataClass) penPage.get(i);

								PointF retPt = BizCom.penController.GetCoordinatePostionXY(pen.Pen_RawX, pen.Pen_RawY, true);
								int pressure = pen.Pen_Pressure;

								switch (pen.PenStatus) {

									case 1:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											continue;
										}
										mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
										isStart = true;
										break;
									case 2:
										if (!isStart) {
											mDrawLayer.TempbrushTouchDown(retPt.x, retPt.y, pressure);
											isStart = true;
										}
										mDrawLayer.TempbrushTouchMove(retPt.x, retPt.y, pressure);
										break;

									case 3:
										if (isStart) {
											mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);
											isStart = false;
											continue;
										}
										break;
								}
								// close a stroke left open at the last point
								if (i + 1 >= penPage.size()) {
									if (isStart)
										mDrawLayer.TempbrushTouchUp(retPt.x, retPt.y, pressure);

								}
							}
						}

						else if(num == 1 && isLast){
							mDrawLayer.Tempsnapshot();
						}

						BizCom.progressView.success();
					}

					@Override
					public void onResultUpdate(int num) {
						if ( num == 0 )
							mDrawLayer.invalidateFull();

						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();
			}
		}
	}
}
