package com.beldator.sketch;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.draw.DrawingTouchView;
import com.beldator.progress.LoadingProgressView;
import com.beldator.widget.BrushSizeCircleView;
import com.beldator.widget.CircleView;
import java.util.Timer;
import java.util.TimerTask;

public class SketchAct extends Activity {
	DrawingTouchView mDrawLayer;
	ViewFlipper toolBottomFlipper;
	ImageButton drawRectBtn, drawCircleBtn;
	ImageButton showMenuBtn;
	SeekBar brushThickSeekBar, brushOpacitySeekBar;
	BrushSizeCircleView brushSizeCircleView;
	CircleView brushColorView;
	View menuTopStubView;
	View menuBottomStubView;
	View drawRectStubView;
	View drawCircleStubView;
	ImageView leftFenceIV;
	ImageView rightFenceIV;
	ImageView topFenceIV;
	ImageView bottomFenceIV;
	MainContentLayout mainContentView;
	FrameLayout scaleIndicatorLay;
	TextView scaleIndicatorTextView;
	Timer scaleIndicatorTimer;
	HoveringView hoveringView;

	float ViewScale_tempScale,
	ViewScale_oldScal, ViewScale_lastScale;

	public void menuBottomRectBtnClicked(View v) {
		Define.viewClickedDelay(v);
		// The tag must be a String holding an integer. "0" draws an outline and "1" a filled
		// shape. Any other number does nothing, and non-numeric text throws NumberFormatException.
		int res = Integer.parseInt((String) v.getTag());
		menuBottomRectBtnClicked(res);
	}

	public void menuBottomRectBtnClicked(int res) {
		switch (res) {
		case 0:
			onDrawRectBtn(false);
			break;
		case 1:
			onDrawRectBtn(true);
			break;
		}

	}

	public void menuBottomCircleBtnClicked(View v) {
		Define.viewClickedDelay(v);
		int res = Integer.parseInt((String) v.getTag());
		menuBottomCircleBtnClicked(res);

	}

	public void menuBottomCircleBtnClicked(int res) {
		switch (res) {
		case 0:
			onDrawCircleBtn(false);
			break;
		case 1:
			onDrawCircleBtn(true);
			break;
		}

	}

	void setDataListener() {
		mDrawLayer.setOnDataListener(new DrawingTouchView.OnDataListener() {
			public void onResultstartTakeSnapShopTimer() {
				mDrawLayer.snapshot();
				// Undo/redo buttons are updated through runOnUiThread, whichever thread delivers
				// this callback.
				runOnUiThread(new Runnable() {
					public void run() {

						try {
							setUndoRedoAble();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}

			public void onResultSingleTap() {

				// Gestures are ignored while isCheckProgressing() reports true.
				if (isCheckProgressing()) {
					return;
				}


				// The top stub's visibility decides whether a single tap opens or closes the
				// toolbars.
				if (menuTopStubView.getVisibility() == View.GONE) {
					showMainToolbar();
				} else {
					closeMainToolbar();
					closeSubToolbar();
				}
			}

			public void onResultDrawViewTouchBegin() {

				// The draw layer is told whether this touch closed an open toolbar.
				// closeMainToolbar returns true only in that case.
				mDrawLayer.isCloseMainMenu = closeMainToolbar();
				closeSubToolbar();

			}

		});

		mainContentView.setOnDataListener(new MainContentLayout.OnDataListener() {
			@Override
			public void onResultSingleTap() {
				if (isCheckProgressing()) {
					return;
				}
				
				mDrawLayer.setViewMove(true);
			}

			@Override
			public void onResultSingleMoveTap() {
				if (isCheckProgressing()) {
					return;
				}
				mDrawLayer.isCloseMainMenu = closeMainToolbar();
				closeSubToolbar();
			}

			@Override
			public void onResultSingleUpTap() {
				if (isCheckProgressing()) {
					return;
				}
				mDrawLayer.setViewMove(false);
			}

			@Override
			public void onResultDoubleTap() {
				if (isCheckProgressing()) {
					return;
				}
				closeMainToolbar();
				closeSubToolbar();

				mDrawLayer.setViewScale(true);
				// Cancels a pending hide so the indicator stays up while the new scale gesture
				// runs.
				stotScaleIndicatorTimer();
			}

			@Override
			public void onResultDoubleMoveTap() {
				if (isCheckProgressing()) {
					return;
				}
				ViewScale_lastScale = mainContentView.getViewScale_lastScale();

				if (ViewScale_tempScale != ViewScale_oldScal)
					scaleIndicatorLay.setVisibility(View.VISIBLE);
				// The cast truncates the percentage, so a scale of 1.257 shows "125%". The text is
				// updated even when the indicator stays hidden.
				scaleIndicatorTextView
						.setText((int) ((100) * ViewScale_lastScale) + "%");
			}

			@Override
			public void onResultDoubleUpTap() {
				if (isCheckProgressing()) {
					return;
				}
				ViewScale_tempScale = mainContentView.getViewScale_tempScale();

				// Only an exact scale of 1 resets to the original scale.
				if (ViewScale_tempScale == 1f) {
					setOriginalScale();
				}
				startScaleIndicatorTimer();

			}

		});

		brushThickSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (isCheckProgressing()) {
							return;
						}
						float value;
						// The size preview is hidden once the drag ends, and the chosen size is
						// then applied to the current tool.
						brushSizeCircleView.setVisibility(View.GONE);
						// mode 1: brush, mode 12: eraser
						if (mDrawLayer.mMode == 1) {
							value = mDrawLayer.brushData
									.getProgressToBrushThick(seekBar
											.getProgress());
							mDrawLayer.brushData.setBrushSize(value);
							mDrawLayer.setBrushBm();
						} else if (mDrawLayer.mMode == 12) {
							value = mDrawLayer.brushData
									.getProgressToEraserThick(seekBar
											.getProgress());
							mDrawLayer.brushData.setEraserSize(value);
							mDrawLayer.setEraserPaint();
						}
						setHoveringCursor();
					}

					@Override
					public void onStartTrackingTouch(SeekBar circle) {
						if (isCheckProgressing()) {
							return;
						}

						brushSizeCircleView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgressChanged(SeekBar circle, int progress,
							boolean fromUser) {
						if (isCheckProgressing()) {
							return;
						}
						// The size preview is recoloured only in brush mode. In eraser mode it
						// keeps its previous colour.
						if (mDrawLayer.mMode == 1) {
							brushSizeCircleView.setColor(255,
									mDrawLayer.brushData.brR,
									mDrawLayer.brushData.brG,
									mDrawLayer.brushData.brB);
							// Integer division maps progress to a preview radius. Progress 0 gives
							// 2, 30 gives 7, and 100 gives 18. setHoveringCursor uses the same
							// formula, so change both together.
							brushSizeCircleView.setBushSizeView(progress / 6
									+ 2);
							brushSizeCircleView.invalidate();
						}
						setHoveringCursor();
					}
				});

		brushOpacitySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (isCheckProgressing()) {
							return;
						}
						int opacity;
						if (mDrawLayer.mMode == 1) {
							opacity = mDrawLayer.brushData
									.getProgressToBrushOpacity(seekBar
											.getProgress());
							mDrawLayer.brushData.setBrushOpacity(opacity);
							mDrawLayer.brushData
									.setShapeOpacity((int) (seekBar
											.getProgress() * 2.5f));
							mDrawLayer.setBrushPaint();
						} else if (mDrawLayer.mMode == 12) {
							opacity = mDrawLayer.brushData
									.getProgressToEraserOpacity(seekBar
											.getProgress());
							mDrawLayer.brushData.setEraserOpacity(opacity);
							mDrawLayer.setEraserPaint();
						}

						setHoveringCursor();

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (isCheckProgressing()) {
							return;
						}
						int opacity;
						if (mDrawLayer.mMode == 1) {
							opacity = mDrawLayer.brushData
									.getProgressToBrushOpacity(progress);
							mDrawLayer.setBrushPaint();
							// The colour swatch alpha uses the same progress * 2.5 scaling as the
							// shape opacity.
							brushColorView.setAlphaPaint((int) (progress * 2.5f));
							brushColorView.invalidate();
						} else if (mDrawLayer.mMode == 12) {
							opacity = mDrawLayer.brushData.getBrushOpacity();
						} else {
							opacity = mDrawLayer.brushData.getBrushOpacity();
						}
						setHoveringCursor();
					}
				});
	}


	void setHoveringCursor() {
		int hoveringColor, hoveringSize;
		
		// The hover cursor alpha never drops below 100, so a faint brush still shows a visible
		// cursor. Brush opacity 40 gives alpha 100, and 180 stays 180.
		int temp=mDrawLayer.brushData.getBrushOpacity()>100?mDrawLayer.brushData.getBrushOpacity():100;

		hoveringColor = Color.argb(temp,
				mDrawLayer.brushData.brR, mDrawLayer.brushData.brG,
				mDrawLayer.brushData.brB);
		// Must stay in step with the size preview formula in the thickness seek bar listener.
		hoveringSize = brushThickSeekBar.getProgress() / 6 + 2;
		hoveringView.setCirleRadius(hoveringSize);
		hoveringView.setHoveringColor(hoveringColor);
		hoveringView.invalidate();
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is nulled and
	 * startScaleIndicatorTimer creates a fresh one. This is also called from inside the timer's
	 * own task.
	 */
	void stotScaleIndicatorTimer() {
		if (scaleIndicatorTimer != null) {
			scaleIndicatorTimer.cancel();
			scaleIndicatorTimer.purge();
			scaleIndicatorTimer = null;
		}
	}

	void startScaleIndicatorTimer() {
		// Cancels any pending hide, so only the latest gesture end controls when the indicator
		// disappears.
		stotScaleIndicatorTimer();
		scaleIndicatorTimer = new Timer();
		TimerTask mScaleIndicatorTimerTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread, so the view change is posted to the UI thread.
				stotScaleIndicatorTimer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scaleIndicatorLay.setVisibility(View.GONE);
					}
				});
			}
		};
		// The scale indicator hides 1000 ms after the two-finger gesture ends.
		scaleIndicatorTimer.schedule(mScaleIndicatorTimerTask, 1000);
	}

	
	public boolean isMainToolbar() {
		boolean state;
		if (menuTopStubView.getVisibility() == View.VISIBLE)
			state = true;
		else
			state = false;
		return state;

	}

	void showMainToolbar() {

		if (menuTopStubView.getVisibility() == View.GONE) {
			menuTopStubView.setVisibility(View.VISIBLE);
		}
		if (menuBottomStubView.getVisibility() == View.GONE) {
			menuBottomStubView.setVisibility(View.VISIBLE);
		}

		if (showMenuBtn.getVisibility() == View.VISIBLE) {
			showMenuBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns true only if the main toolbar was visible before the call. The menu button
	 * visibility is reset either way.
	 */
	boolean closeMainToolbar() {
		boolean isClose = false;
		if (menuTopStubView.getVisibility() == View.VISIBLE) {
			isClose = true;
			menuTopStubView.setVisibility(View.GONE);
			menuBottomStubView.setVisibility(View.GONE);
		}

		// showMenuBtn is shown only when BizCom.isHardMenuKey is false.
		if (!BizCom.isHardMenuKey)
			showMenuBtn.setVisibility(View.VISIBLE);
		else
			showMenuBtn.setVisibility(View.GONE);

		return isClose;

	}

	void showLayerMenuToolbar() {
		toolBottomFlipper.setVisibility(View.GONE);
	}

	void closeSubToolbar() {
		drawRectStubView.setVisibility(View.GONE);
		drawCircleStubView.setVisibility(View.GONE);
	}

	void closeFenceView() {
		leftFenceIV.setVisibility(View.GONE);
		rightFenceIV.setVisibility(View.GONE);
		topFenceIV.setVisibility(View.GONE);
		bottomFenceIV.setVisibility(View.GONE);

	}

	void closeAllToolbar() {
		closeMainToolbar();
		closeSubToolbar();
		closeFenceView();

	}

	
	void onDrawRectBtn() {
		if (isCheckProgressing()) {
			return;
		}
		setOriginalScale();
		invisiblelayer();

		// A new progress view replaces the shared BizCom.progressView on every tap. Each callback
		// calls success() when its step is done.
		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						mDrawLayer.snapshot();
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						closeSubToolbar();
						setUndoRedoAble();

						drawRectStubView.setVisibility(View.VISIBLE);
						Rect leftRect = Define
								.getGlobalVisibleRect(drawRectBtn);

						// position the popup above the button only once
						if (drawRectStubView.getX() == 0
								&& drawRectStubView.getY() == 0) {

							// The popup was only just made visible and may not have been laid out
							// yet, so it is measured with UNSPECIFIED specs to get its natural
							// size rather than relying on its current width and height.
							drawRectStubView.measure(
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED));

							drawRectStubView
									.setX(leftRect.centerX()
											- drawRectStubView
													.getMeasuredWidth() / 2);
							drawRectStubView
									.setY(leftRect.top
											- drawRectStubView
													.getMeasuredHeight() + 8);
						}

					}

				});
		BizCom.progressView.execute();

	}

	void onDrawRectBtn(boolean isFill) {
		if (isCheckProgressing()) {
			return;
		}

		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						// The snapshot is taken before the draw mode changes.
						mDrawLayer.snapshot();

						// mode 6: rectangle shape
						if (mDrawLayer.mMode != 6)
							mDrawLayer.setOldDrawMode();
						mDrawLayer.setDrawMode(6);

						mDrawLayer.setShapePaint(isFill);
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {
						// The progress view is dismissed first, then the toolbars close and the
						// undo/redo state is refreshed.
						BizCom.prograssdismiss();
						closeMainToolbar();
						closeSubToolbar();
						setUndoRedoAble();

					}

				});
		BizCom.progressView.execute();

	}

	void onDrawLineBtn() {
		if (isCheckProgressing()) {
			return;
		}
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						mDrawLayer.snapshot();

						// mode 4: line shape
						if (mDrawLayer.mMode != 4)
							mDrawLayer.setOldDrawMode();
						mDrawLayer.setDrawMode(4);

						mDrawLayer.setShapePaint(false);
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {

						BizCom.prograssdismiss();
						closeMainToolbar();
						closeSubToolbar();
						setUndoRedoAble();

					}

				});
		BizCom.progressView.execute();

	}

	

	void onDrawCircleBtn(boolean isFill) {

		if (isCheckProgressing()) {
			return;
		}

		setOriginalScale();
		invisiblelayer();


		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

			@Override
			public void onResultUpdate(int state) {
				setBrushEraserUpDown(true);
				BizCom.progressView.success();

			}

			@Override
			public void onResultBackground(int state) {
				mDrawLayer.snapshot();

				// mode 5: circle shape
				if (mDrawLayer.mMode != 5)
					mDrawLayer.setOldDrawMode();
				mDrawLayer.setDrawMode(5);

				mDrawLayer.setShapePaint(isFill);


				BizCom.progressView.success();

			}

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				closeMainToolbar();
				closeSubToolbar();
				setUndoRedoAble();

			}

		});
		BizCom.progressView.execute();

	}

	
	void onDrawCircleBtn() {
		if (isCheckProgressing()) {
			return;
		}
		setOriginalScale();
		invisiblelayer();
		

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView
				.setOnDataListener(new LoadingProgressView.OnDataListener() {

					@Override
					public void onResultUpdate(int state) {
						setBrushEraserUpDown(true);
						BizCom.progressView.success();
					}

					@Override
					public void onResultBackground(int state) {
						mDrawLayer.snapshot();
						BizCom.progressView.success();

					}

					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();

						closeSubToolbar();
						setUndoRedoAble();

						drawCircleStubView.setVisibility(View.VISIBLE);
						Rect leftRect = Define
								.getGlobalVisibleRect(drawCircleBtn);

						// position the popup above the button only once
						if (drawCircleStubView.getX() == 0
								&& drawCircleStubView.getY() == 0) {

							drawCircleStubView.measure(
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED));

							drawCircleStubView
									.setX(leftRect.centerX()
											- drawCircleStubView
													.getMeasuredWidth() / 2);
							drawCircleStubView
									.setY(leftRect.top
											- drawCircleStubView
													.getMeasuredHeight() + 8);
						}

					}

				});
		BizCom.progressView.execute();

	}

}
