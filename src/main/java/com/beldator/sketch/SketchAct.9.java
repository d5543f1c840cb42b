package com.beldator.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.beldator.ColorPickerActivity;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.draw.DrawingTouchView;
import com.beldator.edit.EditImageGestureActivity;
import com.beldator.edit.EditLayoutGestureActivity;
import com.beldator.progress.LoadingProgressView;
import com.beldator.sketchpro.R;

import java.io.File;
import java.util.Arrays;

public class SketchAct extends Activity {
	Context mContext;
	String currNoteName;
	
	SharedPreferences.Editor syncEdit;
	
	DrawingTouchView mDrawLayer;
	
	boolean alwayasShowCalibration;
	
	ImageButton showMenuBtn;
	
	SeekBar brushThickSeekBar,brushOpacitySeekBar;
	
	Button undoBtn;
	Button redoBtn;
	Button brushUpBtn;
	Button brushDownBtn;
	HoveringView hoveringView;
	
	int showActivityMode;
	
	void onMoveLayer() {
		// BizCom.progressView is one shared field, so this guard keeps a second run from replacing
		// a progress view that is still showing.
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		// With no live layer item, the layout editor is not opened, and toolbars and mode are
		// restored without a progress run.
		if(BizCom.layerItemList.getAliveItem()){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultUpdate(int s) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					closeMainToolbar();
					closeSubToolbar();
					
					Intent intent=new Intent(SketchAct.this, EditLayoutGestureActivity.class);
					startActivityForResultAnim(intent,51,5);
				}
			});
			BizCom.progressView.execute();
			
			showMenuBtn.setVisibility(View.GONE);
			
		}else{
			closeMainToolbar();
			closeSubToolbar();
			mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
			setBrushEraserUpDown(true);
			MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT),
					new String[] { Define.getLangString(R.string.COMMON_LAYER_EDIT),
					Define.getLangString(R.string.COMMON_OK)},
					new int[] { Color.BLUE, Color.BLUE ,}, 5);
		}
	}
	
	void onDeleteDrawing() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		if(BizCom.layerItemList.getAliveItem()){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					Bitmap oldLayerBit = BizCom.layerItemList.getBitmapItem();
					
					// The layer gets a blank ARGB_4444 bitmap the size of the display. The old
					// bitmap goes to the undo history as a Draw step, so the clear can be undone.
					BizCom.layerItemList.setBitmapItem(Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight,Bitmap.Config.ARGB_4444));
					setLayerRedraw(5);
					
					// Marks the sketch as changed so onRockBtn saves it instead of checking for an
					// existing note.
					BizCom.layerItemList.isModify = true;
					
					BizCom.SetUndoRedo(Define.AttributeType.Draw, oldLayerBit);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultUpdate(int s) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					invalidateFull(5);
				}
			});
			BizCom.progressView.execute();
		}else{
			
			// With no live layer item, the snapshot and mode restore still run; only the message
			// differs.
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultUpdate(int s) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					mDrawLayer.invalidateFull();
					
					MessageBox(null, Define.getLangString(R.string.COMMON_LAYER_NO_EDIT),
							new String[] { Define.getLangString(R.string.COMMON_LAYER_EDIT),
							Define.getLangString(R.string.COMMON_OK)},
							new int[] { Color.BLUE, Color.BLUE ,}, 5);
				}
			});
			BizCom.progressView.execute();
		}
	}
	
	void onCalibration(final boolean bPrograss) {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();

		if(bPrograss){
			// The flag is set before the progress run, and bPrograss is passed on to
			// setCalibration after the dialog closes.
			Define.isRequestImportMsg = true;
		}
		
		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			@Override
			public void onResultBackground(int s) {
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultUpdate(int s) {
				setBrushEraserUpDown(true);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
			
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
				
				setCalibration(bPrograss);
			}
		});
		BizCom.progressView.execute();
	}
	
	void onUndo() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();

		// a snapshot is still pending: take it first, then retry
		if(mDrawLayer.takeSnapshotTimer != null){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					// Re-entering repeats the pending-snapshot check, so the undo itself runs only
					// once takeSnapshotTimer is null.
					onUndo();
				}
			});
			
			BizCom.progressView.execute();
		}else{
			// Returns before a progress view is created, so there is nothing to dismiss when the
			// history has no undo step.
			if (!BizCom.redoUndoMgr.canUndo()) return;
			
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.undo();
					
					setLayerRedraw(0);
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					invalidateFull(0);
				}
			});
			
			BizCom.progressView.execute();
		}
	}
	
	void onRedo() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		// a snapshot is still pending: take it first, then retry
		if(mDrawLayer.takeSnapshotTimer != null){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {

				@Override
				public void onResultBackground(int s) {
					mDrawLayer.snapshot();
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					// Same retry as in onUndo: the redo waits until no snapshot is pending.
					onRedo();
				}
			});
			
			BizCom.progressView.execute();
		}else{
			// Same as in onUndo: with no redo step, no progress view is created.
			if (!BizCom.redoUndoMgr.canRedo()) return;
			
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				@Override
				public void onResultBackground(int s) {
					mDrawLayer.redo();
					
					setLayerRedraw(0);
					
					BizCom.progressView.success( );
				}
				@Override
				public void onResultUpdate(int s) {
					BizCom.progressView.success();
				}
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					setUndoRedoAble();
					invalidateFull(0);
				}
			});
			
			BizCom.progressView.execute();
		}
	}
	
	void setBrushColor(int r,int g,int b) {
		// The paint is rebuilt after the color changes, so the next stroke uses the new color.
		mDrawLayer.brushData.setBrushColor(r,g,b);
		mDrawLayer.setBrushPaint();
	}
	
	void onBrushColor() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();

		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			@Override
			public void onResultBackground(int s) {
				mDrawLayer.snapshot();
				// Forces mode 1 instead of restoring mOldMode, so setSizeProgress in the update
				// step reads brush values while the color picker is open.
				mDrawLayer.setDrawMode(1);
				
				mDrawLayer.setBrushBm();
				
				hoveringView.setPenMode(true);

				BizCom.progressView.success();
			}
			
			@Override
			public void onResultUpdate(int s) {
				setBrushEraserUpDown(true);
				setSizeProgress();
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();

				closeSubToolbar();
				setUndoRedoAble();
				
				Intent intent = new Intent(SketchAct.this, ColorPickerActivity.class);
				startActivityForResultAnim(intent,11,5);
			}
		});
		
		BizCom.progressView.execute();
	}

	
	void onGetGalleryImgBtn() {
		closeMainToolbar();
		
		closeSubToolbar();
		
		
		showMenuBtn.setVisibility(View.GONE);
		
		invisiblelayer();
		
		Intent intent = new Intent(SketchAct.this, GalleryImageGridViewActivity.class);
		startActivityForResultAnim(intent,12,5);
	}
	
	void onSendBtn() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		BizCom.progressView = new LoadingProgressView(SketchAct.this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			
			@Override
			public void onResultBackground(int s) {
				mDrawLayer.snapshot();
				mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultUpdate(int s) {
				setBrushEraserUpDown(true);
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
			
				BizCom.prograssdismiss();
				
				closeSubToolbar();
				setUndoRedoAble();
				
				MessageBox(null, null,
						new String[] { Define.getLangString(R.string.SUBMENU_EXPORT_CAMERA_ROLL),
						Define.getLangString(R.string.SUBMENU_EXPORT_EMAIL),
						Define.getLangString(R.string.SUBMENU_EXPORT_FACEBOOK),
						Define.getLangString(R.string.SUBMENU_EXPORT_TWITTER),
						Define.getLangString(R.string.SUBMENU_EXPORT_ETC),
						Define.getLangString(R.string.SUBMENU_EXPORT_PSD),
						Define.getLangString(R.string.COMMON_CANCEL) },
						new int[] { Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE }, 1);
			}
		});
		
		BizCom.progressView.execute();
	}

	
	void onRockBtn() {
		if (isCheckProgressing()) return;
		
		setOriginalScale();
		invisiblelayer();
		
		// Modified sketches are saved before closing. Unmodified ones close only if a saved note
		// already exists; otherwise a toast shows and the screen stays open.
		if(BizCom.layerItemList.isModify){
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				String saveNoteName = null;
				
				@Override
				public void onResultBackground(int id) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					saveNoteName = BizCom.saveAllData(currNoteName);
					
					 // The saved name must contain "sketch_layer_", or indexing [1] throws. The
					 // key is the text after its first occurrence.
					 syncEdit.putBoolean(saveNoteName.split("sketch_layer_")[1], true);
                     syncEdit.commit();
					
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultUpdate(int id) {
					setBrushEraserUpDown(true);
					
					invisiblelayer();
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					// Layers are cleared only after saveAllData has run in the background step, so
					// nothing is dropped before it is written.
					BizCom.layerItemList.clear();
					
					closeSubToolbar();
					setUndoRedoAble();
					
					Intent intent1 = new Intent();
					intent1.putExtra("mode", 3);
					// Returns the name from saveAllData, not currNoteName, because a new sketch
					// ("none") only gets a real name when it is saved.
					intent1.putExtra("currNoteName", saveNoteName);
					finishActivityAnim(-1, intent1);
				}
			});
			
			BizCom.progressView.execute();
		}else{
			BizCom.progressView = new LoadingProgressView(SketchAct.this);
			BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
				
				boolean isExistNote = false;
				
				@Override
				public void onResultBackground(int id) {
					mDrawLayer.snapshot();
					mDrawLayer.setDrawMode(mDrawLayer.mOldMode);
					
					File f = new File(Define.getSketchPathDir());
					// listFiles() returns null when the path is not a readable directory, so this
					// step expects the sketch folder to exist.
					File[] fArray = f.listFiles();
					
					Arrays.sort(fArray);
					for (int i = fArray.length - 1; i >= 0; i--) {
						fArray[i].getPath();
						// Substring match: any file whose name contains currNoteName counts. Scan
						// order does not change the result, since the flag is only ever set to
						// true.
						if (fArray[i].getName().contains(currNoteName)) {
							isExistNote = true;
						}
					}
					
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultUpdate(int id) {
					setBrushEraserUpDown(true);
					
					BizCom.progressView.success();
				}
				
				@Override
				public void onResultPostExecute() {
					BizCom.prograssdismiss();
					
					closeSubToolbar();
					setUndoRedoAble();
					
					if(isExistNote){
						BizCom.layerItemList.clear();
						
						Intent intent1 = new Intent();
						intent1.putExtra("mode", 3);
						intent1.putExtra("currNoteName", currNoteName);
						finishActivityAnim(-1, intent1);
					}else{
						Toast.makeText(SketchAct.this, Define.getLangString(R.string.COMMON_SKETCH_NO_PREVIEW), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			BizCom.progressView.execute();
		}
	}//end Rock
	
	void setBrushImage(int i) {
		String baseName="selector_e02b_bt%02d";
		// %02d with i+1 gives two digits: i=0 -> "selector_e02b_bt01", i=9 ->
		// "selector_e02b_bt10". Both buttons get the same image.
		baseName = String.format(baseName, (i+1) );
		
		brushUpBtn.setBackgroundResource(Define.ResourcesImgNameToId(mContext,baseName));
		brushDownBtn.setBackgroundResource(Define.ResourcesImgNameToId(mContext,baseName));
	}

	void progressUiUpdata() {
		setSizeProgress();
		setOpacityProgress();
	}
	
	void setSizeProgress(){
		// Mode 1 reads brush thickness, mode 12 eraser thickness. Any other mode leaves the bar
		// unchanged.
		if (mDrawLayer.mMode == 1) {
			brushThickSeekBar.setProgress( mDrawLayer.brushData.getBrushThickToProgress() );
		}else if(mDrawLayer.mMode == 12){
			brushThickSeekBar.setProgress( mDrawLayer.brushData.getEraserThickToProgress() );
		}
	}
	
	void setOpacityProgress(){
		if(mDrawLayer.mMode == 1){
			brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getBrushOpacityToProgress());
		}else if(mDrawLayer.mMode == 12){
			brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getEraserOpacityToProgress());
		}else{
			brushOpacitySeekBar.setProgress(mDrawLayer.brushData.getBrushOpacityToProgress());
		}
	}
	
	
	
	void ImageEditViewCreate(String path, boolean bitmap) {
		Intent intent=new Intent(SketchAct.this, EditImageGestureActivity.class);
		intent.putExtra("ImagePath",path);
		startActivityForResultAnim(intent,21,5);
	}
	
	public void setIntentExtras(){
		Intent intent = getIntent();
		showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);
		
        // The launching intent must carry STATE. Values other than LOAD or ADD leave currNoteName
        // unset.
        String mode = intent.getStringExtra("STATE");
        if (mode.equals("LOAD")) {
        	currNoteName = intent.getStringExtra("SETFOLDERNAME");
        	
        	BizCom.progressView = new LoadingProgressView(SketchAct.this);
        	BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
    			
    			@Override
    			public void onResultBackground(int s) {
    				// If the note fails to load, the layer list is reset to start empty. The undo
    				// manager is reset after loading, so history starts from the loaded state.
    				if(!BizCom.loadCurrentNoteJsonData(currNoteName)) BizCom.layerItemList.reset();
    				
    				BizCom.InitredoUndoMgr();
    				setLayerRedraw(0);
    				
    				BizCom.progressView.success();
    			}
    			@Override
    			public void onResultUpdate(int s) {
    				BizCom.progressView.success();
    			}
    			@Override
    			public void onResultPostExecute() {
    				BizCom.prograssdismiss();
    				
    				invalidateFull(0);
    				animationPopup();
    			}
    		});
    		
    		BizCom.progressView.execute();
        	
        }else if (mode.equals("ADD")) {
			// "none" marks a sketch that has never been saved. onRockBtn matches file names
			// against it when nothing was modified.
			currNoteName = "none";
			BizCom.layerItemList.initData();
			
			animationPopup();
			
			// Calibration opens automatically only for new sketches, with the preference on and
			// pen mode active. Passing false leaves isRequestImportMsg untouched.
			if(alwayasShowCalibration && BizCom.penController.isPenMode()){
				onCalibration(false);
			}
		}
	}
	
	public void setUndoRedoAble(){
		// An empty history disables both buttons. Each is then disabled again on its own if that
		// direction has no step.
		if(BizCom.redoUndoMgr.history.size() == 0){
			undoBtn.setBackgroundResource(R.drawable.selector_e02p_bt12_dis);
			redoBtn.setBackgroundResource(R.drawable.selector_e02p_bt13_dis);
		}else{
			undoBtn.setBackgroundResource(R.drawable.selector_e02p_bt12);
			redoBtn.setBackgroundResource(R.drawable.selector_e02p_bt13);
		}
		
		if(!BizCom.redoUndoMgr.canRedo()) redoBtn.setBackgroundResource(R.drawable.selector_e02p_bt13_dis);
		if(!BizCom.redoUndoMgr.canUndo()) undoBtn.setBackgroundResource(R.drawable.selector_e02p_bt12_dis);
	}
}
