package com.beldator.sketch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import com.beldator.brush.BrushActivity;
import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.common.CompressionUtil;
import com.beldator.common.Define;
import com.beldator.draw.DrawingTouchView;
import com.beldator.layeredit.EditLayerViewActivity;
import com.beldator.progress.LoadingProgressView;
import com.beldator.psd.LayerLoader;
import com.beldator.sketchpro.R;
import com.beldator.widget.CheckPatternView;

import java.io.File;
import java.util.ArrayList;

public class SketchAct extends Activity {
	
	DrawingTouchView mDrawLayer;	
	HoveringView hoveringView;
	CheckPatternView checkPatternView;
	android.gesture.GestureOverlayView gestureOverlayView;
    
    Button eraserUpBtn;
    Button eraserDownBtn;
    Button brushUpBtn;
    Button brushDownBtn;
    /**
     * Exactly one button of each pair is visible. true shows brushUpBtn and eraserDownBtn, false
     * shows brushDownBtn and eraserUpBtn.
     */
    void setBrushEraserUpDown(boolean _up){
    	if(_up){
        	brushUpBtn.setVisibility(View.VISIBLE);
        	brushDownBtn.setVisibility(View.GONE);
        	eraserUpBtn.setVisibility(View.GONE);
        	eraserDownBtn.setVisibility(View.VISIBLE);
    	}else{
        	brushUpBtn.setVisibility(View.GONE);
        	brushDownBtn.setVisibility(View.VISIBLE);
        	eraserUpBtn.setVisibility(View.VISIBLE);
        	eraserDownBtn.setVisibility(View.GONE);    		
    	}
    }
    
    
    String currNoteName;
    void onPageAdd(){
    	// Returns early while isCheckProgressing() is true, so a second tap cannot replace
    	// BizCom.progressView mid-task.
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
    	setBrushEraserUpDown(true);
    	closeSubToolbar();
    	
    	// Both branches save. In this one the reset, redraw and name clearing happen in
    	// onResultBackground; in the else branch they happen in onResultUpdate.
    	if(BizCom.layerItemList.isModify){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				String saveNoteName = null;
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					invalidateFull(0);
					
					// Calibration reopens after a page add only when this flag is set and the pen
					// controller is in pen mode.
					if(alwayasShowCalibration && BizCom.penController.isPenMode()){
		        		onCalibration(false);
		        	}
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					// The preference key is the text after the first "sketch_layer_" in the saved
					// name. The name must contain that marker, or index [1] throws. Both editors
					// get the same key set to true, and commit() blocks, so it runs here on the
					// background path.
					syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					syncEdit.commit();
					
					modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					modifyedEdit.commit();

					// Cleared only after saveAllData has used the old name; clearing earlier would
					// save under "none".
					currNoteName = "none";
					
					BizCom.layerItemList.reset();
					setLayerRedraw(0);
					
					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setUndoRedoAble();
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}else{
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				String saveNoteName = null;
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					invalidateFull(0);
								        	
		        	if(alwayasShowCalibration && BizCom.penController.isPenMode()){
		        		onCalibration(false);
		        	}
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					syncEdit.commit();
					
					modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					modifyedEdit.commit();

					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setUndoRedoAble();
					
					//클래스변수 초기화
					currNoteName = "none";
					BizCom.layerItemList.reset();
					setLayerRedraw(0);
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}
    }
    
    void onGallery(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	if(BizCom.layerItemList.isModify){
    		BizCom.prograssdismiss();
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				String saveNoteName = null;
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					// In the modified branch the list is cleared after saving, in this callback;
					// in the unmodified branch it is cleared in onResultBackground.
					BizCom.layerItemList.clear();
					closeSubToolbar();
					setUndoRedoAble();
					
					Intent intent = new Intent();
					// Finishes with RESULT_OK and a "mode" extra of 1 for the caller.
					intent.putExtra("mode", 1);
					finishActivityAnim(RESULT_OK, intent);
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					syncEdit.commit();
					
					modifyedEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
					modifyedEdit.commit();

					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}else{
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					
					Intent intent = new Intent();
					intent.putExtra("mode", 1);
					finishActivityAnim(RESULT_OK, intent);
				}

				public void onResultBackground(int resultCode) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					BizCom.layerItemList.clear();
					
					BizCom.progressView.success();
				}
				
				public void onResultUpdate(int resultCode) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
			});
			BizCom.progressView.execute();
		}
    }
    
    void onLayers(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeMainToolbar();
				closeSubToolbar();
				
				setUndoRedoAble();
				
				// The receiver is registered before EditLayerViewActivity starts, so its
				// broadcasts can arrive. The action string must match the one the sender uses.
				IntentFilter filter = new IntentFilter("com.beldator.sketch.EditLayerReceiver");
		        layerReceiver = new EditLayerReceiver();
		        registerReceiver(	layerReceiver,
		        							filter);

				Intent intent = new Intent(SketchAct.this, EditLayerViewActivity.class);
				// Request code 50 identifies the layer screen's result.
				startActivityForResultAnim(intent, 50, 5);
			}
			
			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				setBrushEraserUpDown(true);
				
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
		
		// Set right after execute(), before the task finishes. Any later page add or gallery call
		// then takes the save-and-reset branch, even if nothing changed in the layer screen.
		BizCom.layerItemList.isModify = true;
    }
    
    void onBrush(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	// Captured before the task starts because both background branches switch to draw mode 1,
    	// so reading mMode later would always give 1. It is also a local the anonymous listener
    	// can capture.
    	boolean isDrawPenMode = (mDrawLayer.mMode == 1 ? true : false);
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
				
				// BrushActivity opens only when drawing was already in mode 1; otherwise this call
				// just switches into brush mode.
				if(isDrawPenMode){
					Intent intent = new Intent(SketchAct.this, BrushActivity.class);
					// Request code 10 identifies the brush screen's result.
					startActivityForResultAnim(intent, 10, 5);
				}
			}
			
			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
						
				if(isDrawPenMode){
				    mDrawLayer.setDrawMode(1);
					
				    BizCom.progressView.success();
				}else{
					mDrawLayer.setDrawMode(1);
					mDrawLayer.setBrushBm();
					hoveringView.setPenMode(true);
					
					BizCom.progressView.success();
				}
			}
			
			public void onResultUpdate(int resultCode) {
				if(isDrawPenMode){
			    	setBrushEraserUpDown(true);
					
				    BizCom.progressView.success();
				}else{
					setBrushEraserUpDown(true);
					setSizeProgress();
					hoveringView.invalidate();
					
					BizCom.progressView.success();
				}
			}
		});
		BizCom.progressView.execute();
    }
    
    void onEraser(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
			}

			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
				// Eraser uses draw mode 12; onBrush uses mode 1.
				mDrawLayer.setDrawMode(12);
				mDrawLayer.setEraserPaint();
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				setBrushEraserUpDown(false);
				
				progressUiUpdata();
				hoveringView.setPenMode(false);
				hoveringView.invalidate();
				
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
		
    }
    
    void oncheckPattern(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
			}

			public void onResultBackground(int resultCode) {
				mDrawLayer.snapshot();
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				// Toggles between VISIBLE and INVISIBLE; any other state (GONE) becomes VISIBLE.
				if(checkPatternView.getVisibility() == View.VISIBLE)
					checkPatternView.setVisibility(View.INVISIBLE);
				else
					checkPatternView.setVisibility(View.VISIBLE);
				
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendPSD(){
    	if(isCheckProgressing() == true	) return;
    	
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File psdFile = null;
			File psdZip = null;
			ArrayList<File> psdFileList = null;
			
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				 
				 //Contents : PSD_zip
		    	 Intent intent = new Intent(Intent.ACTION_SEND);
				 intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				 intent.setType("image/*");
				 intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), psdZip));
				 
				 // A matched "gmail" package gets the intent directly. Otherwise the intent is
				 // pinned to whatever "mail" matches and shown through a chooser.
				 String pakage = Define.getSharePackageName(getApplicationContext(), "gmail");
				 if(Define.IsEmpty(pakage)){
					pakage = Define.getSharePackageName(getApplicationContext(), "mail");
					intent.setPackage(pakage);
					Intent _i = Intent.createChooser(intent, "Equil Sketch send : ");
					
					// Request code 32 is shared by both PSD send paths.
					startActivityForResultAnim(_i, 32);
				 }else{
					intent.setPackage(pakage);
					startActivityForResultAnim(intent, 32);
				 }
			}

			public void onResultBackground(int resultCode) {
				psdFileList = makePSDCapture();
				File file = new File(Define.getSketchPathDir());
				
				// The old folder and zip are removed first, so the export holds only the layers
				// written now.
				File psdDir = new File(file, "EquilSketch_psd");
				if(psdDir.exists()){
					BizCom.DeleteDir(psdDir.toString());
				}
				psdDir.mkdir();
				
				psdZip = new File(file, "EquilSketch_psd.zip");
				if(psdZip.exists()){
					BizCom.DeleteDir(psdZip.toString());
				}

				// The current seconds in the file name keep repeated exports within the same
				// folder apart only when they are at least a second apart.
				psdFile = new File(psdDir, "EquilSketch" + BaseCom.GetCurrentSec() + ".psd");
				LayerLoader.writeLayers(psdFile, psdFileList, BizCom.layerItemList);
				
				CompressionUtil ziputil = new CompressionUtil();
				// A failed zip is only logged; success() is still called and the share step runs.
				try {
					ziputil.zip(psdDir, false);
				} catch (Exception e) {
					Log.e("error", "makeBook 004 IOException : "+e);
				}
				
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendOtherApp(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
		    	intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch ScreenShot");
		    	intent.setType("image/*");
		    	intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), captureFile));
		    	
		    	Intent choolser = Intent.createChooser(intent, "Equil Sketch send : ");
		    	
		    	// Always goes through a chooser; request code 35.
		    	startActivityForResultAnim(choolser, 35);
			}

			public void onResultBackground(int resultCode) {
		    	captureFile = makeCapturePng();
		    	
		    	BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
		    	BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendTwitter(){
    	if(isCheckProgressing() == true	) return;
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), captureFile));
		    	
				String pakage = Define.getSharePackageName(getApplication(), "twi");
				if(Define.IsEmpty(pakage)){
					// With no matching package a message box with request code 41 is shown instead
					// of sharing; the share itself uses 34. Result handling must tell these codes
					// apart.
					MessageBox(null,Define.getLangString(R.string.EBEAM_IGNORE_TWITTER) + "\n" + Define.getLangString(R.string.EBEAM_IGNORE_TWITTER_MSG), 
									new String[]{	Define.getLangString(R.string.APPUPDATE_MSG_3), 
										Define.getLangString(R.string.APPUPDATE_MSG_4)}, 
									new int[]{	0xff0000ff,
										0xff0000ff}
					, 41);
				}else{
			    	intent.setPackage(pakage);
				
					startActivityForResultAnim(intent, 34);
				}
			}

			public void onResultBackground(int resultCode) {
		    	captureFile = makeCapturePng();
		    	BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    void sendFacebook(){
    	if(isCheckProgressing() == true	) return;
    	
    	setOriginalScale();
    	invisiblelayer();
    	
    	BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			File captureFile = null;
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.putExtra(Intent.EXTRA_SUBJECT, "Equil Sketch");
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM , Define.getProvierUrl(getApplication(), captureFile));
		    	
				String pakage = Define.getSharePackageName(getApplication(), "face");
				if(Define.IsEmpty(pakage)){
					// Same pattern as the Twitter share: code 40 for the message box, 33 for the
					// share.
					MessageBox(null,Define.getLangString(R.string.EBEAM_IGNORE_FACEBOOK) + "\n" + Define.getLangString(R.string.EBEAM_IGNORE_FACEBOOK_MSG), 
									new String[]{	Define.getLangString(R.string.APPUPDATE_MSG_3), 
										Define.getLangString(R.string.APPUPDATE_MSG_4)}, 
									new int[]{	0xff0000ff,
										0xff0000ff}
					, 40);
				}else{
			    	intent.setPackage(pakage);
				
					startActivityForResultAnim(intent, 33);
					
				}
			}

			public void onResultBackground(int resultCode) {
		    	captureFile = makeCapturePng();
				BizCom.progressView.success();
			}
			
			public void onResultUpdate(int resultCode) {
				BizCom.progressView.success();
			}
		});
		BizCom.progressView.execute();
    }
    
    EditLayerReceiver layerReceiver;
    
    public class EditLayerReceiver extends BroadcastReceiver {
        
        public void onReceive(Context context, Intent intent) {
        	// Only acts when no progress view is set and no flip is running. A broadcast arriving
        	// during another task is dropped, not queued.
        	if(BizCom.progressView != null || isFlipping) return;
        	
        	// Defaults to -1 when the extra is absent; the value goes to setLayerRedraw and
        	// invalidateFull unchanged.
        	final int receiveMode = intent.getIntExtra("mode", -1);
        	BizCom.progressView = new LoadingProgressView(SketchAct.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
    			
    			public void onResultPostExecute() {
    				BizCom.prograssdismiss();
    				
    				invalidateFull(receiveMode);
    			}
    			
    			public void onResultBackground(int resultCode) {
    				setLayerRedraw(receiveMode);
    				
    				BizCom.progressView.success();
    			}
    			
    			public void onResultUpdate(int resultCode) {
    				BizCom.progressView.success();
    			}
    		});
    		BizCom.progressView.execute();
        }
    }
    
    /**
     * Read only after a page add completes.
     */
    boolean alwayasShowCalibration;
    
    /**
     * Both editors are written with the same key after every save in onPageAdd and onGallery.
     */
    SharedPreferences.Editor syncEdit;
    SharedPreferences.Editor modifyedEdit;
    
    /**
     * Only the gesture overlay is hidden; every toolbar action calls this before starting its
     * task.
     */
    void invisiblelayer(){
		gestureOverlayView.setVisibility(View.INVISIBLE);
	}
}
