package com.beldator.sketch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.crop.CropImageActivity;
import com.beldator.draw.DrawingTouchView;
import com.beldator.progress.LoadingProgressView;
import com.beldator.widget.CircleView;

import java.io.File;

public class SketchAct extends Activity {
	
	private PNFActivityManager am = PNFActivityManager.getInstance();

	DrawingTouchView mDrawLayer;
	HoveringView hoveringView;

	CircleView brushColorView;
	
	SeekBar brushOpacitySeekBar;

	boolean hoveringMode;
	boolean isStartActivity;
	
	boolean isDestroy;

	EditLayerReceiver layerReceiver;

	String cameraImagePath;
	String getGalleryImagePath;
	String currNoteName;
	
	ImageView unlockImgView;
	
	
	public class EditLayerReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only one loading task runs at a time: a broadcast that arrives while the shared
			// progress view exists, or while flipping, is dropped rather than queued.
			if(BizCom.progressView != null || isFlipping)
				return;
			
			// A broadcast without "mode" passes -1 to both setLayerRedraw and invalidateFull.
			final int receiveMode = intent.getIntExtra("mode", -1);

			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultUpdate(int mode) {
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					invalidateFull(receiveMode);
				}
				
				@Override
				public void onResultBackground(int mode) {
					
					setLayerRedraw(receiveMode);
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		
		isStartActivity = false;
		invisiblelayer();
		
		switch (requestCode){

		case 51: // layer edit finished
			if(resultCode == RESULT_OK){
				BizCom.progressView = new LoadingProgressView(SketchAct.this, 2);
				BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
					
					@Override
					public void onResultUpdate(int mode) {
						if(mode == 0){
							mDrawLayer.invalidateFull();
						}
						BizCom.progressView.success();
					}
					
					@Override
					public void onResultPostExecute() {
						BizCom.prograssdismiss();
						
						BizCom.layerItemList.isModify = true;
						
						invalidateFull(0);
					}
					
					@Override
					public void onResultBackground(int mode) {
						// A pass with mode 0 redraws the layer; any other mode takes a snapshot
						// instead.
						if(mode == 0){
							setLayerRedraw(0);
						}else{
							mDrawLayer.snapshot();
						}
						BizCom.progressView.success();
					}
				});
				BizCom.progressView.execute();
			}
			else if(resultCode == RESULT_CANCELED){
				mDrawLayer.invalidateFull();
			}
			break;
		
			
		case 21: // edited image to be drawn onto the current layer
			if(resultCode == RESULT_OK){
			 // Returning here also skips the setUndoRedoAble call at the end of this method.
			 if(isCheckProgressing())
				 return;
			 final int y = data.getIntExtra("edit_top", 0);
			 // The left and top extras place the image, defaulting to the layer origin when
			 // absent.
			 final int x = data.getIntExtra("edit_left", 0);
			 final int w = data.getIntExtra("edit_right", 0);
			 final int h = data.getIntExtra("edit_bottom", 0);
			 final String ImagePath = data.getExtras().getString("ImagePath");
			 BizCom.progressView = new LoadingProgressView(SketchAct.this, 2);
			 BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				// Taken when the listener is built, before the background pass draws into the
				// layer, so SetUndoRedo receives the layer as it was before the edited image was
				// added.
				Bitmap tempbmp = BizCom.layerItemList.getBitmapItem();
				
				@Override
				public void onResultUpdate(int mode) {
					if(mode == 0){
						mDrawLayer.invalidateFull();
					}
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					mDrawLayer.invalidateFull();
				}
				
				@Override
				public void onResultBackground(int mode) {
					if(mode == 0){
						Bitmap tempreplaybmp;
						tempreplaybmp = BitmapFactory.decodeFile(ImagePath);
						
						mDrawLayer.mCanvas.drawBitmap(tempreplaybmp, x, y, null);
					}else{
						BizCom.layerItemList.setBitmapItem(mDrawLayer.mBitmap);
						mDrawLayer.snapshot();
						BizCom.SetUndoRedo(Define.AttributeType.Draw, tempbmp);
					}
					BizCom.progressView.success();
				}
			});
			 BizCom.progressView.execute();
			 // Set right after execute, before the background passes have finished.
			 BizCom.layerItemList.isModify = true;
			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
				mDrawLayer.invalidateFull();
			}
			 
			break;
			
		case 901:
			loadOptions();
			break;
		
		case 30: // preferences closed
			am.removeActivity(am.getTopActivity());
			loadOptions();
			// The temp message takes precedence, and only the import flag is cleared here, so a
			// pending import alert survives a temp alert.
			if (Define.isRequestTempMsg) {
				BizCom.penController.sendAlertTempMsg();
			}
			else if (Define.isRequestImportMsg) {
				Define.isRequestImportMsg = false;
				BizCom.penController.sendAlertMsg();
			}

			break;
		
		case 16: // note load / save
			if(resultCode == RESULT_OK){
				String returnStr = data.getExtras().getString("STATE");
				if(returnStr.equals("LOAD")){
					currNoteName = data.getExtras().getString("SETFOLDERNAME");
					setloadDraw(currNoteName);
				}
				else if(returnStr.equals("ADD")){
					// "none" marks a new note that has no saved folder yet.
					currNoteName = "none";
				}
				
				unlockImgView.setVisibility(View.VISIBLE);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The view is hidden 1500 ms later; skipping after destruction keeps the
						// delayed task from touching a torn-down activity.
						if(isDestroy)
							return;
						
						unlockImgView.setVisibility(View.GONE);	
					}
				}, 1500);
			}

			break;

		case 50: // layer UI closed
			// The null check and reset keep a second close from unregistering the same receiver
			// twice, which Android rejects.
			if(layerReceiver != null){
				unregisterReceiver(layerReceiver);
				layerReceiver = null;
			}
			
			break;
			
		case 11: // brush color
			
			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				int color = bundle.getInt("color");

				int alpha = Color.alpha(color);
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
			
				setBrushColor(red, green, blue);
			
				brushColorView.setColorPaint(red, green, blue);
				// Opacity progress is scaled by 2.5 for the preview alpha, so progress 100 gives
				// 250 and 40 gives 100.
				brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress() * 2.5F));
				brushColorView.invalidate();
			
				setHoveringCursor();
				
			}
			
			break;
			
		case 31: // color picked with the spuit
			
			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				int color = bundle.getInt("color");

				int alpha = Color.alpha(color);
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
				
				// a fully transparent black pick becomes opaque white
				if(alpha == 0 && red == 0 && green == 0 && blue == 0){
					blue = 255;
					alpha = 255;
					red = 255;
					green = 255;
				}
				
				// Only the spuit path carries the picked alpha into the brush opacity; the color
				// picker result ignores it.
				mDrawLayer.brushData.setSpuitColorToOpacity(alpha);
				setBrushColor(red, green, blue);
			
				brushColorView.setColorPaint(red, green, blue);
				brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress() * 2.5F));
				brushColorView.invalidate();
			
				setHoveringCursor();
				
			}
			
			break;
			
		// These results are ignored, but still reach setUndoRedoAble below.
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			break;
			
		case 10: // brush type
			
			if(resultCode == RESULT_OK){
				int brushIndex = data.getIntExtra("brush_idx", 0);
				// The index is zero-based and the file name one-based with two digits: index 0
				// gives "b_01.png", index 11 gives "b_12.png".
				String brushImg = String.format("b_%02d.png", Integer.valueOf(brushIndex + 1));
				
				mDrawLayer.brushData.brushIndex = brushIndex;
				mDrawLayer.brushData.brushImg = brushImg;

				brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getBrushOpacityToProgress());
				brushColorView.setAlphaPaint((int)(mDrawLayer.brushData.getBrushOpacityToProgress() * 2.5F));
				brushColorView.invalidate();
			
				setSizeProgress();
				
				setBrushImage(brushIndex);
				
				mDrawLayer.setBrushType();
				mDrawLayer.setBrushBm();
			}
			
			// Runs whatever the result, so pen hovering is restored even when the brush picker is
			// cancelled.
			hoveringView.setPenMode(true);
			hoveringView.invalidate();
			setHoveringCursor();
			
			break;
			
		case 12: // gallery picture
			
			if(resultCode == RESULT_OK){
			 getGalleryImagePath = data.getExtras().getString("ImagePath");
					 	
			 Intent in = new Intent(SketchAct.this, CropImageActivity.class);
			 // 파일인지 카메라인지 읽는 것은 같아서 그 차이를 알려주입니다.
			 in.putExtra("isPhoto", false);
			 in.putExtra("path", getGalleryImagePath);
			 in.putExtra("hovering", hoveringMode);
			 // Request 15 routes the cropped result back to the image crop case.
			 startActivityForResultAnim(in, 15, 5);
			 
			}
			 
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
			}
			
			break;
			
		case 13: // camera picture
			if(resultCode == RESULT_OK){
				 
				 Intent in = new Intent(SketchAct.this, CropImageActivity.class);
				 // 파일인지 카메라인지 읽는 것은 같아서 그 차이를 알려주입니다.
				 in.putExtra("isPhoto", true);
				 in.putExtra("path", cameraImagePath);
				 in.putExtra("hovering", hoveringMode);
				 startActivityForResultAnim(in, 15, 5);
	
			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
			}
		
			break;
			
		case 14: // album picture
			if(resultCode == RESULT_OK){
				
				  try {
					Intent in = new Intent(SketchAct.this, CropImageActivity.class);
					in.putExtra("isPhoto", true);
					in.putExtra("uri", data.getData());
					in.putExtra("hovering", hoveringMode);
					startActivityForResultAnim(in, 15, 5);

				  } catch (Exception e) {
				   Log.e("error", "REQUEST_PICTURE_ALBUM Exception : " + e);
				  }
			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
			}
			
		break;
			
		case 15: // image crop
			
			if(resultCode == RESULT_OK){

				ImageEditViewCreate(data.getStringExtra("ImagePath"), data.getExtras().getBoolean("isFull"));

			}
			else if(resultCode == RESULT_CANCELED){
				showMainToolbar();
				BizCom.deleteCaptureImage_Png();
			}
			
			// The camera capture file is removed after cropping whether the crop succeeded or was
			// cancelled.
			if(cameraImagePath != null){
				File removeFile = new File(cameraImagePath);
				if(removeFile.exists())  removeFile.delete();
				cameraImagePath = null;
			}
		
			break;
			
		}
		
		setUndoRedoAble();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated instance closes itself instead of restoring from the saved state.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		activityInitData();
	}

}
