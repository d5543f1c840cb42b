package com.beldator.sketch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.draw.DrawingTouchView;
import com.beldator.progress.LoadingProgressView;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SketchAct extends Activity {
	CustomMessageBox tempBox;

	/**
	 * Composites the layers onto a transparent bitmap from index 0 upward, so the highest index
	 * ends on top. The result overwrites the same EquilSketch.png that makeCapturePng writes.
	 */
	File makeCaptureSpuitPng() {
		File file = null;
		String strPath = Define.getSketchPathDir();
		File EquilSketchFolder = new File(strPath);
		File EquilSketchForder = new File(EquilSketchFolder, "capture");
		// mkdir creates only the last folder, so the sketch directory itself must already exist.
		if (!EquilSketchForder.exists())
			EquilSketchForder.mkdir();
		file = new File(EquilSketchForder, "EquilSketch.png");

		// ARGB_4444 keeps 4 bits per channel, so the capture has less color depth than the layer
		// bitmaps may hold.
		Bitmap savedImg = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(savedImg);
		for (int i = 0; i < BizCom.layerItemList.getLayerCnt(); i++) {
			// An alpha of 255 is drawn with no Paint at full opacity. Anything lower is applied
			// through a Paint so the layer's transparency shows in the capture.
			if (BizCom.layerItemList.getAlphaItem(i) < 255) {
				Paint paint = new Paint();
				paint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, paint);
			} else {
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
			}
		}
		BizCom.createCaptureImage_Png(savedImg, file);
		return file;
	}

	/**
	 * Flattens all layers over a white background into capture/EquilSketch.png. Each call
	 * overwrites the previous capture.
	 */
	File makeCapturePng() {
		File file = null;

		String strPath = Define.getSketchPathDir();
		File EquilSketchFolder = new File(strPath);
		File EquilSketchForder = new File(EquilSketchFolder, "capture");
		if (!EquilSketchForder.exists())
			EquilSketchForder.mkdir();
		file = new File(EquilSketchForder, "EquilSketch.png");

		Bitmap savedImg = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(savedImg);
		canvas.drawColor(Color.WHITE);
		// Draws from the last index down to 0, so layer 0 ends up on top. This is the reverse of
		// makeCaptureSpuitPng and makePSDCapture.
		for (int i = BizCom.layerItemList.getLayerCnt() - 1; i >= 0; i--) {
			if (BizCom.layerItemList.getAlphaItem(i) < 255) {
				Paint paint = new Paint();
				paint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, paint);
			} else {
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
			}
		}
		BizCom.createCaptureImage_Png(savedImg, file);
		return file;
	}

	/**
	 * Writes one PNG per layer, named layer_<index>.png, in the same order as the layer list. With
	 * 3 layers it gives layer_0.png, layer_1.png and layer_2.png.
	 */
	ArrayList<File> makePSDCapture() {
		File file = null;

		String strPath = Define.getSketchPathDir();
		File EquilSketchFolder = new File(strPath);
		File EquilSketchForder = new File(EquilSketchFolder, "capture");

		// The capture folder is wiped first, so PNGs from earlier exports, including
		// EquilSketch.png, do not survive.
		if (EquilSketchForder.exists())
			BizCom.DeleteDir(EquilSketchForder.toString());

		EquilSketchForder.mkdir();

		ArrayList<File> pathList = new ArrayList<File>();
		for (int i = 0; i < BizCom.layerItemList.getLayerCnt(); i++) {
			file = new File(EquilSketchForder, "layer_" + i + ".png");
			Bitmap savedImg = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(savedImg);
			// The layer's alpha is baked into its own PNG rather than kept as a separate value.
			if (BizCom.layerItemList.getAlphaItem(i) < 255) {
				Paint paint = new Paint();
				paint.setAlpha(BizCom.layerItemList.getAlphaItem(i));
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, paint);
			} else {
				canvas.drawBitmap(BizCom.layerItemList.getBitmapItem(i), 0, 0, null);
			}
			BizCom.createCaptureImage_Png(savedImg, file);
			pathList.add(file);
		}
		return pathList;
	}

	// 앨범에 저장하기
	void sendCameraRoll() {
		if (isCheckProgressing())
			return;
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			boolean isSuccess = false;

			@Override
			public void onResultBackground(int result) {
				captureFile = makeCapturePng();
				File file2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File file = new File(file2.getPath(), "Camera");
				if (!file.exists()) {
					file.mkdirs();
				}
				// The file name comes from BaseCom.GetCurrentSec(), so two saves that get the same
				// value write to the same file.
				File file1 = new File(file.getPath(), "EquilSketch_" + BaseCom.GetCurrentSec() + ".png");

				InputStream in;
				try {
					in = new FileInputStream(captureFile);
					OutputStream out = new FileOutputStream(file1);
					byte[] buf = new byte[1024];
					int len;
					// read returns -1 at end of stream, which ends the loop.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					// Set only when the whole copy finishes without an exception.
					// onResultPostExecute picks the toast from this flag.
					isSuccess = true;
				} catch (FileNotFoundException e) {
					Log.e("error", "sendCameraRoll Exception : " + e);
				} catch (IOException e) {
					Log.e("error", "sendCameraRoll Exception : " + e);
				} catch (Exception e) {
					Log.e("error", "sendCameraRoll Exception : " + e);
				}
				// Called on both the success and the failure path.
				BizCom.progressView.success();
			}

			@Override
			public void onResultUpdate(int result) {
				BizCom.progressView.success();
			}

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				if (isSuccess)
					Toast.makeText(getApplicationContext(), R.string.SuccessfullySavePhoto, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), R.string.FailedToSavePhoto, Toast.LENGTH_SHORT).show();

			}

		});
		BizCom.progressView.execute();

	}

	// 이메일로 보내기
	void sendEmail() {
		if (isCheckProgressing())
			return;
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;

			@Override
			public void onResultBackground(int result) {
				// captureFile is filled here and read later in onResultPostExecute, which builds
				// the share intent.
				captureFile = makeCapturePng();
				BizCom.progressView.success();
			}

			@Override
			public void onResultUpdate(int result) {
				BizCom.progressView.success();
			}

			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Define.getProvierUrl(getApplication(), captureFile));
				String packageName = Define.getSharePackageName(getApplicationContext(), "gmail");
				// If no package matches "gmail", it falls back to one matching "mail" and opens a
				// chooser. A Gmail match is targeted directly.
				if (Define.IsEmpty(packageName)) {
					packageName = Define.getSharePackageName(getApplicationContext(), "mail");
					shareIntent.setPackage(packageName);
					startActivityForResultAnim(Intent.createChooser(shareIntent, "Equil Sketch send : "), 32);
				} else {
					shareIntent.setPackage(packageName);
					startActivityForResultAnim(shareIntent, 32);
				}

			}

		});
		BizCom.progressView.execute();
	}

	boolean forSetSkin;
	ImageButton showMenuBtn;

	DrawingTouchView mDrawLayer;
	String currNoteName;
	String cameraImagePath;
	SharedPreferences.Editor modifyedEdit;
	SharedPreferences.Editor syncEdit;

	/**
	 * type picks the button handlers: 0 image import, 1 send targets, 3 calibration, 4/7/8 save
	 * and close, 5, 9, 40/41 store pages. For any other type the box is shown with no click
	 * listener set.
	 */
	void MessageBox(String title, String message, String[] items, int[] resID, int type) {
		if (isCheckProgressing())
			return;

		if (type == 9) {
			tempBox = Define.MessagePopupBox(SketchAct.this, title, items, resID, 0);
			tempBox.setButtonOrientation(0);
			tempBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

				@Override
				public void onClick(CustomMessageBox p, int pos) {
					switch (pos) {
					case 0:
						// Position 0 drops the pending pen data and clears the import pause.
						// Position 1 rebuilds the zoom and creates temporary pen data instead.
						BizCom.penDataArray = null;
						Define.isImportPause = false;
						break;
					case 1:
						initZoomScale();
						makeTemporaryPenData(false);
						break;
					}
					p.dismiss();
				}
			});
			tempBox.show();
		} else {
			CustomMessageBox p = new CustomMessageBox(SketchAct.this, items, resID, 0);
			p.setText(message);
			// Not cancelable, so the box closes only through a button.
			p.setCancelable(false);

			if (type == 0) {// 이미지 가져오기
				p.setButtonOrientation(1);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 0:// 카메라
							closeMainToolbar();
							closeSubToolbar();
							showMenuBtn.setVisibility(View.GONE);
							forSetSkin = false;
							// Kept in a field rather than a local, so the path outlives this click
							// handler. Request code 13 marks the camera result and 14 the album
							// pick.
							cameraImagePath = Define.createCameraUrlPath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);						
					        intent.putExtra(MediaStore.EXTRA_OUTPUT, Define.getProvierUrl(getApplication(), new File(cameraImagePath)));
					        intent.putExtra("return-data", true);
							startActivityForResultAnim(intent, 13);
							break;
						case 1:// 앨범
							closeMainToolbar();
							closeSubToolbar();
							showMenuBtn.setVisibility(View.GONE);
							forSetSkin = false;
							Uri uri = Uri.parse("content://media/external/images/media");
							Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
							intent2.setAction(Intent.ACTION_GET_CONTENT);
							intent2.setType("image/*");
							startActivityForResultAnim(intent2, 14);
							break;
						case 2:
							onGetGalleryImgBtn();
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 1) {// 보내기
				p.setButtonOrientation(1);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 0:
							sendCameraRoll();
							break;
						case 1:
							sendEmail();
							break;
						case 2:
							sendFacebook();
							break;
						case 3:
							sendTwitter();
							break;
						case 4:
							sendOtherApp();
							break;
						case 5:
							sendPSD();
							break;
						default:
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 3) {
				p.setButtonOrientation(0);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 0:
							PointF[] pointSrc = new PointF[4];
							PointF[] pointDst = new PointF[4];
							for (int i = 0; i < pointSrc.length; i++) {
								pointSrc[i] = new PointF();
								pointDst[i] = new PointF();
							}
							// Source corners go clockwise from top-left: top-left, top-right,
							// bottom-right, bottom-left.
							pointSrc[0].x = 1811000f;
							pointSrc[0].y = 300000f;
							pointSrc[1].x = 5394000f;
							pointSrc[1].y = 300000f;
							pointSrc[2].x = 5394000f;
							pointSrc[2].y = 5432800f;
							pointSrc[3].x = 1811000f;
							pointSrc[3].y = 5432800f;
							// Destination corners use the same clockwise order and span the full
							// display, so each source corner maps to the matching screen corner.
							pointDst[0].x = 0;
							pointDst[0].y = 0;
							// Float.parseFloat(int + "") gives the same value as casting the int
							// to float.
							pointDst[1].x = Float.parseFloat(BizCom.iDisGetWidth + "");
							pointDst[1].y = 0;
							pointDst[2].x = Float.parseFloat(BizCom.iDisGetWidth + "");
							pointDst[2].y = Float.parseFloat(BizCom.iDisGetHeight + "");
							pointDst[3].x = 0;
							pointDst[3].y = Float.parseFloat(BizCom.iDisGetHeight + "");

							BizCom.penController.setCalibrationData(pointDst, 0, pointSrc);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 4) {
				p.setButtonOrientation(0);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 1:
							// The new thread only posts straight back to the UI thread, so the
							// save check and finishActivityAnim run on the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Saves only when the layers are modified. Otherwise
											// it finishes at once with mode 0.
											if (BizCom.layerItemList.isModify) {
												BizCom.progressView = new LoadingProgressView(SketchAct.this);
												BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
													String saveNoteName = null;

													@Override
													public void onResultBackground(int result) {
														mDrawLayer.snapshot();
														saveNoteName = BizCom.saveAllData(currNoteName);
														// saveAllData must return a name that contains
														// "sketch_layer_", or index [1] throws. For
														// "sketch_layer_12" the key is "12". With a second
														// occurrence, [1] is only the text between the first
														// two.
														syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
														// commit writes synchronously, which is acceptable
														// here because this runs in the background callback.
														syncEdit.commit();
														// The sync flag and the modified flag are both set
														// to true under the same key.
														modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
														modifyedEdit.commit();
														BizCom.progressView.success();
													}

													@Override
													public void onResultUpdate(int result) {
														BizCom.progressView.success();
													}

													@Override
													public void onResultPostExecute() {
														BizCom.prograssdismiss();
														mDrawLayer.invalidateFull();
														setUndoRedoAble();
														Intent intent = new Intent();
														intent.putExtra("mode", 0);
														finishActivityAnim(Activity.RESULT_OK, intent);
													}
												});
												BizCom.progressView.execute();
											} else {
												Intent intent = new Intent();
												intent.putExtra("mode", 0);
												finishActivityAnim(Activity.RESULT_OK, intent);
											}
										}
									});
								}
							}).start();
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 5) {
				p.setButtonOrientation(0);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 0:
							menuTop2BtnClicked(2);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 7) {
				p.setButtonOrientation(1);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 0:
							BizCom.progressView = new LoadingProgressView(SketchAct.this);
							BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

								@Override
								public void onResultBackground(int result) {

									// Unlike types 4 and 8, this path saves without calling
									// mDrawLayer.snapshot() first.
									String saveNoteName = BizCom.saveAllData(currNoteName);
									syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									syncEdit.commit();
									modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									modifyedEdit.commit();
									// Clearing happens only after the save has used the layers.
									// Mode 1 tells the caller the sketch was closed with its
									// layers cleared.
									BizCom.layerItemList.clear();
									BizCom.progressView.success();
								}

								@Override
								public void onResultUpdate(int result) {
									BizCom.progressView.success();
								}

								@Override
								public void onResultPostExecute() {
									BizCom.prograssdismiss();
									Intent intent = new Intent();
									intent.putExtra("mode", 1);
									finishActivityAnim(Activity.RESULT_OK, intent);
								}
							});
							BizCom.progressView.execute();
							break;
						case 1:
							// Discards the layers without saving and still finishes with mode 1.
							BizCom.layerItemList.clear();
							Intent intent = new Intent();
							intent.putExtra("mode", 1);
							finishActivityAnim(Activity.RESULT_OK, intent);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 8) {
				p.setButtonOrientation(1);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 0:
							BizCom.progressView = new LoadingProgressView(SketchAct.this);
							BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
								String saveNoteName = null;

								@Override
								public void onResultBackground(int result) {
									mDrawLayer.snapshot();
									saveNoteName = BizCom.saveAllData(currNoteName);
									syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									syncEdit.commit();
									modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
									modifyedEdit.commit();
									BizCom.progressView.success();
								}

								@Override
								public void onResultUpdate(int result) {
									BizCom.progressView.success();
								}

								@Override
								public void onResultPostExecute() {
									BizCom.prograssdismiss();
									setUndoRedoAble();
									Intent intent = new Intent();
									intent.putExtra("mode", 0);
									finishActivityAnim(Activity.RESULT_OK, intent);
								}
							});
							BizCom.progressView.execute();
							break;
						case 1:
							// Leaves without saving. Mode 0 matches the save path so the caller
							// handles both the same way.
							Intent intent = new Intent();
							intent.putExtra("mode", 0);
							finishActivityAnim(Activity.RESULT_OK, intent);
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 40) {
				p.setButtonOrientation(0);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						// Only position 1 opens the store page. Every other position just
						// dismisses the box.
						case 1:
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.facebook.katana"));
							startActivity(viewIntent);
							break;
						default:
							break;
						}
						p.dismiss();
					}
				});
			} else if (type == 41) {
				p.setButtonOrientation(0);
				p.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					public void onClick(CustomMessageBox p, int pos) {
						switch (pos) {
						case 1:
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.twitter.android"));
							startActivity(viewIntent);
							break;
						default:
							break;
						}
						p.dismiss();
					}
				});
			}

			p.show();
		}
	}

}
