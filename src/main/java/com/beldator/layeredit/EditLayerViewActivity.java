/*
 * Shows the layers of the drawing held in BizCom.layerItemList and lets the user select, reorder,
 * hide, fade, add, copy, merge, delete, mirror and rotate them. Each change follows one path: a
 * handler checks the shared busy flags, then creates a LoadingProgressView. Its background
 * callback edits the layer list and records undo data, and its post-execute callback dismisses it
 * and broadcasts the EditLayerReceiver action with a refresh mode. LayerEditDefine.isSendBroadcast
 * stays true from that broadcast until a delayed reset 500 ms later, and isItemDrag stays true
 * during drag editing, so input is ignored meanwhile. onLayersMenuUpdate keeps the delete, add,
 * copy and merge buttons in step with the layer count and the current offset.
 */
package com.beldator.layeredit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.progress.LoadingProgressView;
import com.beldator.redoundo.LayerItem;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;
import com.beldator.undoredomgr.UndoRedoItem;

public class EditLayerViewActivity extends Activity {
	/**
	 * Shared activity registry; this activity adds itself in activityInitData and removes itself
	 * in onDestroy.
	 */
	private PNFActivityManager am = PNFActivityManager.getInstance();
	
	Button layerAddBtn;
	Button layerCopyBtn;
	Button layerMergyBtn;
	Button layerDeleteBtn;
	Button layerSymmetryBtn;
	Button layerRotationBtn;
	LinearLayout layerMenuLayout;
	FrameLayout layerListLayout;
	EditLayerListView editLayerListView;
	EditLayerListViewAdapter editLayerListViewAdapter;
	LinearLayout symmetryXYLayout;
	LinearLayout rotationRLLayout;
	View symmetryXYStubView;
	View rotationRLStubView;
	
	/**
	 * Refresh modes put in the "mode" extra of the EditLayerReceiver broadcast; post-execute
	 * callbacks choose one from where the edited layer sits relative to layerOffset.
	 */
	private final int EDITLAYER_MODE_All_REFRESH = 0;
	private final int EDITLAYER_MODE_BACKGROUND_REFRESH = 1;
	private final int EDITLAYER_MODE_FRONT_REFRESH = 2;
	private final int EDITLAYER_MODE_BACKGROUND_AND_CURRENT_REFRESH = 3;
	private final int EDITLAYER_MODE_FRONT_AND_CURRENT_REFRESH = 4;
	private final int EDITLAYER_MODE_CURRENT_REFRESH = 5;
	
    /**
     * Read from the "showAnimMode" intent extra (0 when absent) and passed to
     * Define.getFinishActivityAnim when the activity closes.
     */
    int showActivityMode = 0;//アクティビティー表示方法
	boolean isStartActivity = false;//アクティビティー表示処理中
	boolean isAnimation = false;//アニメーション処理中
	boolean isShowMessageBox = false;//messagebox表示中
	boolean isShowProgress = false;
	/**
	 * Cleared by the first onWindowFocusChanged call; until then onBackPressed does nothing.
	 */
	boolean isFirstActivitFocus = true;//初回フォカスあり
	boolean isHasFocus = false;//ウィンドウにフォカスあり
	/**
	 * Set in onDestroy so the delayed flag resets posted by the sendBroad methods skip their work.
	 */
	boolean isDestroy = false;//activity 破棄

	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the return objects held by the pen controller and BizCom, then re-derives button
		// states from the current layer count and offset each time the activity comes to the
		// foreground.
		if(BizCom.penController!=null){
			BizCom.penController.SetRetObj(null);
    		BizCom.penController.SetRetObjForEnv(null);
    	}
		// オブジェクトセット
		BizCom.SetRetObjForMsg(null);
		
		onLayersMenuUpdate();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		
		// Any 500 ms reset still queued then returns without touching
		// LayerEditDefine.isSendBroadcast, leaving it true until activityInitData clears it on the
		// next launch.
		isDestroy = true;
		am.removeActivity(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isHasFocus = hasFocus;
		
		if (isFirstActivitFocus == true) {
			isFirstActivitFocus = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes with RESULT_CANCELED only when no activity start or animation is flagged,
		// the window has focus and its first focus change has happened.
		if (isStartActivity == true) {
			return;	
		}
		
		if (isAnimation == true) {
			return;
		}
		
		if (isHasFocus == false) {// 表示されているFragmentとActivityしか反応しないように制御
			return;
		}
		
		if (isFirstActivitFocus == true) {
			return;
		}
		
		finishActivityAnim(RESULT_CANCELED, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and ignored; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned result clears the start flag so back works again; request code, result code
		// and data are not read.
		isStartActivity = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
        // When the system recreates the activity with saved state it finishes at once instead of
        // rebuilding, so this screen only runs from a fresh launch.
        if (savedInstanceState != null) {
    		finish();
    		return;
    	}
        
		activityInitData();
	}
	
	/**
	 * Builds the screen in a fixed order: register, read the mode, set the layout, look up views,
	 * inflate both submenu stubs, reset the shared flags, then create the list and adapter and
	 * attach listeners. setDataListener needs the list and adapter to exist.
	 */
	void activityInitData() {
		am.addActivity(this);
		
		Intent i = getIntent();
		showActivityMode = Define.getIntExtras(i, "showAnimMode", 0);
		
		setContentView(R.layout.editlayer);
		
		layerMenuLayout = (LinearLayout) this.findViewById(R.id.layerMenuLayout);
		layerListLayout = (FrameLayout) this.findViewById(R.id.layerListLayout);
		
		// inflate() swaps each stub for its layout and returns that root; closeSubmenu and cases 3
		// and 4 of menuBottomLayerBtnClicked show, hide and move these roots.
		symmetryXYStubView = ((ViewStub) findViewById(R.id.symmetryXYStubView)).inflate();
		rotationRLStubView = ((ViewStub) findViewById(R.id.rotationRLStubView)).inflate();
		
		symmetryXYLayout = (LinearLayout) symmetryXYStubView.findViewById(R.id.symmetryXYLayout);
		rotationRLLayout = (LinearLayout) rotationRLStubView.findViewById(R.id.rotationRLLayout);
		
		layerAddBtn = (Button) this.findViewById(R.id.layerAddBtn);
		layerCopyBtn = (Button) this.findViewById(R.id.layerCopyBtn);
		layerMergyBtn = (Button) this.findViewById(R.id.layerMergyBtn);
		layerSymmetryBtn = (Button) this.findViewById(R.id.layerSymmetryBtn);
		layerRotationBtn = (Button) this.findViewById(R.id.layerRotationBtn);
		layerDeleteBtn = (Button) this.findViewById(R.id.layerDeleteBtn);
		
		symmetryXYStubView.setVisibility(View.GONE);
		rotationRLStubView.setVisibility(View.GONE);
		
		// Both flags are static in LayerEditDefine and may still be true from an earlier run, for
		// example when isDestroy stopped the delayed reset.
		LayerEditDefine.isItemDrag = false;
		LayerEditDefine.isSendBroadcast = false;
		// cellSelect is set from the current offset before the adapter is created.
		setLayerData();
		
		editLayerListView = new EditLayerListView(getApplicationContext());
		editLayerListViewAdapter = new EditLayerListViewAdapter(this);
		
		editLayerListView.setAdapter(editLayerListViewAdapter);
		layerListLayout.addView(editLayerListView);
		
		setDataListener();
	}
	
	void setDataListener() {
		// Tapping a row makes it the current layer. Taps are dropped while a progress view exists,
		// a broadcast is pending or a drag is active; tapping the row that is already current only
		// closes the submenus.
		editLayerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int cellSelect, long id) {
				if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
					return ;
				}
				
		    	if (LayerEditDefine.isItemDrag) {
		    		return ;
		    	}
		    	
		    	Define.viewClickedDelay(parent);
		    	
		    	closeSubmenu();
		    	
		    	if (BizCom.layerItemList.layerOffset == cellSelect) {
		    		return ;
		    	}
		    	// Raised before the state changes so further taps are refused until
		    	// sendBroadAllRefresh resets it 500 ms after broadcasting.
		    	LayerEditDefine.isSendBroadcast = true;
		    	
		    	BizCom.layerItemList.setOffset(cellSelect);
		    	LayerEditDefine.cellSelect = cellSelect;
				
				editLayerListViewAdapter.notifyDataSetChanged();
				
				// Merge depends on the offset: selecting the last of 4 rows (offset 3) disables
				// it.
				onLayersMenuUpdate();
				
				sendBroadAllRefresh();
			}
		});
		
		// A long press starts drag editing: cellSelect -1 clears the highlight, the pressed row
		// becomes current and the list enters edit mode with the layer count. isItemDrag then
		// blocks every other handler until onResultReset or onResultSwapChanged clears it.
		editLayerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		    	if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
		    		return false;
		    	}
				
		    	if (LayerEditDefine.isItemDrag) {
		    		return false;
		    	}
		    	
		    	closeSubmenu();
		    	
		    	LayerEditDefine.cellSelect = -1;
		    	editLayerListViewAdapter.notifyDataSetChanged();
		    	
		    	BizCom.layerItemList.setOffset(position);
		    	
		    	editLayerListView.startEditMode(BizCom.layerItemList.getLayerCnt());
		    	
		    	LayerEditDefine.isItemDrag = true;
		        return false;
		    }});
		
		editLayerListView.setOnDataListener(new EditLayerListView.OnDataListener(){

		    @Override
		    public void onResultReset(int cellSelect) {
				LayerEditDefine.isSendBroadcast = true;
				LayerEditDefine.cellSelect = cellSelect;
				editLayerListViewAdapter.notifyDataSetChanged();
				
				onLayersMenuUpdate();
				
				sendBroadAllRefresh();
		    	
		    	LayerEditDefine.isItemDrag = false;
		    }

			@Override
			public void onResultSwap(int i, int j) {
				// Each swap reorders the layers at once and moves the offset to j, so the dragged
				// layer stays current as it moves; no undo is recorded here.
				BizCom.layerItemList.swapLayer(i, j);
				BizCom.layerItemList.setOffset(j);
				editLayerListViewAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResultSwapChanged(int i, int j) {
				// Records the reorder as one Move undo entry: alive, alpha and index of layer i,
				// then the same for layer j. It ends the drag state but sends no broadcast.
				UndoRedoItem undoRedoItem = new UndoRedoItem();
				undoRedoItem.Alive.add(BizCom.layerItemList.getAliveItem(i));
				undoRedoItem.Alpha.add(BizCom.layerItemList.getAlphaItem(i));
				undoRedoItem.Idx.add(i);
				undoRedoItem.type = Define.AttributeType.Move;
				undoRedoItem.Alive.add(BizCom.layerItemList.getAliveItem(j));
				undoRedoItem.Alpha.add(BizCom.layerItemList.getAlphaItem(j));
				undoRedoItem.Idx.add(j);
				BizCom.SetBerforeAfterUndoRedo(undoRedoItem);
		    	
				LayerEditDefine.isItemDrag = false;
			}
		});
		
		editLayerListViewAdapter.setOnDataListener(new EditLayerListViewAdapter.OnDataListener(){
		    @Override
		    public void onResultAliveChanged(final int position,final  boolean isCheck) {
				if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
					return ;
				}
				
		    	if (LayerEditDefine.isItemDrag) {
		    		return ;
		    	}
		    	
		    	closeSubmenu();
		    	
		    	// Assigned before execute; while it is non-null every handler here returns early,
		    	// so only one layer task runs at a time.
		    	BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
		    	BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
		    		UndoRedoItem item = null;
		    		
		        	@Override
		    		public void onResultBackground(int process) {
		        		item = new UndoRedoItem();
			    		item.Alive.add(isCheck);
			    		item.Alpha.add(BizCom.layerItemList.getAlphaItem(position));
			    		item.Idx.add(position);
			    		item.type = Define.AttributeType.IsView;
			    		item.Alive.add(!isCheck);
			    		item.Alpha.add(BizCom.layerItemList.getAlphaItem(position));
			    		item.Idx.add(position);
		    			
		        		BizCom.layerItemList.setAliveItem(position, !isCheck);
		        		
		        		BizCom.SetBerforeAfterUndoRedo(item);
						BizCom.progressView.success();
		    		}

					@Override
					public void onResultUpdate(int process) {
						BizCom.progressView.success();
					}

					@Override
					public void onResultPostExecute() {
						LayerEditDefine.isSendBroadcast = true;
						BizCom.prograssdismiss();
						
						// Chooses the refresh mode from where the changed row sits: with
						// layerOffset 2, row 4 sends the background mode, row 0 the front mode and
						// row 2 the current mode.
						if (position > BizCom.layerItemList.layerOffset) {
							sendBroadBackgroundRefresh();
						} else if (position < BizCom.layerItemList.layerOffset) {
							sendBroadFrontRefresh();
						} else {
							sendBroadCurrentRefresh();
						}
					}
		    		
		    	});
		    	BizCom.progressView.execute();
		    }

			@Override
			public void onResultAlphaChanged(final int position, final int value) {
				if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
					return ;
				}
				
		    	if (LayerEditDefine.isItemDrag) {
		    		return ;
		    	}
		    	
		    	closeSubmenu();
		    	
		    	BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
		    	BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
		    		UndoRedoItem item = null;
		    		
		        	@Override
		    		public void onResultBackground(int process) {
		        		item = new UndoRedoItem();
			    		item.Alive.add(BizCom.layerItemList.getAliveItem(position));
			    		item.Alpha.add(BizCom.layerItemList.getAlphaItem(position));
			    		item.Idx.add(position);
			    		item.type = Define.AttributeType.Opacity;
			    		item.Alive.add(BizCom.layerItemList.getAliveItem(position));
			    		item.Alpha.add(value);
			    		item.Idx.add(position);
			    		
			    		BizCom.layerItemList.setAlphaItem(position, value);
		        		
		        		BizCom.SetBerforeAfterUndoRedo(item);
						BizCom.progressView.success();
		    		}

					@Override
					public void onResultUpdate(int process) {
						BizCom.progressView.success();
					}
					
					@Override
					public void onResultPostExecute() {
						LayerEditDefine.isSendBroadcast = true;
						BizCom.prograssdismiss();
						
						if (position > BizCom.layerItemList.layerOffset) {
							sendBroadBackgroundRefresh();
						} else if (position < BizCom.layerItemList.layerOffset) {
							sendBroadFrontRefresh();
						} else {
							sendBroadCurrentRefresh();
						}
					}
		    	});
		    	BizCom.progressView.execute();
			}
		});
	}
	
	/**
	 * Tap handler that closes with RESULT_CANCELED, refused under the same busy and drag
	 * conditions as the layer actions.
	 */
	public void emptylayer(View view) {
		if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
			return ;
		}
		
		if (LayerEditDefine.isItemDrag) {
    		return ;
    	}
		
		finishActivityAnim(RESULT_CANCELED, null);
        return;
    }
	
	//メニューアクションメソッド
	public void menuBottomLayerBtnClicked(View view) {
		// The view's tag must be a String holding the index; another tag type throws
		// ClassCastException and non-numeric text throws NumberFormatException.
		Define.viewClickedDelay(view);
		
		menuBottomLayerBtnClicked(Integer.parseInt((String) view.getTag()));
	}
	
	/**
	 * Index 0 adds, 1 copies, 2 merges, 3 and 4 toggle the mirror and rotate submenus, and 5
	 * deletes. The layer-changing cases check the matching button's clickable state, which
	 * onLayersMenuUpdate sets, so calls by index obey the same limits as taps.
	 */
	public void menuBottomLayerBtnClicked(int buttonIndex) {
		if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
			return ;
		}
		
		if (LayerEditDefine.isItemDrag == true) {
			return ;
		}
		
		switch(buttonIndex) {
		case 0:
    	{
    		closeSubmenu();
    		
    		// At 10 layers add is not clickable, so only the submenus close.
    		if (layerAddBtn.isClickable() == false) {
    			return ;
    		}
    		
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			@Override
    			public void onResultBackground(int process) {
    				LayerItem layerItem = new LayerItem();
    				// A blank layer of BizCom.iDisGetWidth by iDisGetHeight in ARGB_4444.
    				layerItem.setBitmap(Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444));
    				BizCom.layerItemList.addLayer(layerItem);
    				BizCom.SetUndoRedo(Define.AttributeType.Add, null);
    				
    				BizCom.progressView.success();
    			}

				@Override
				public void onResultUpdate(int process) {
					// The list and button states are refreshed here, in the update step, not in
					// post-execute.
					editLayerListViewAdapter.notifyDataSetChanged();
					onLayersMenuUpdate();
					BizCom.progressView.success();
				}

				@Override
				public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
					BizCom.prograssdismiss();
					
					sendBroadBackgroundAndCurrentRefresh();
				}
    		});
    		BizCom.progressView.execute();
    		break;
    	}
    	case 1:
    	{
    		closeSubmenu();
    		
    		if (layerCopyBtn.isClickable() == false) {
    			return ;
    		}
    		
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			@Override
    			public void onResultBackground(int process) {
    				LayerItem layerItem = new LayerItem();
    				// The new item is given the current layer's bitmap before it is added.
    				layerItem.setBitmap(BizCom.layerItemList.getBitmapItem());
    				BizCom.layerItemList.addLayer(layerItem);
    				BizCom.SetUndoRedo(Define.AttributeType.Copy, null);
    				
    				BizCom.progressView.success();
    			}
    			
    			@Override
				public void onResultUpdate(int process) {
					editLayerListViewAdapter.notifyDataSetChanged();
					onLayersMenuUpdate();
					BizCom.progressView.success();
				}

				@Override
				public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
					BizCom.prograssdismiss();
					
					sendBroadBackgroundAndCurrentRefresh();
				}
    		});
    		BizCom.progressView.execute();
    		break;
    	}
    	case 2:
    	{
    		closeSubmenu();
    		
    		// Merge needs a layer at layerOffset + 1; onLayersMenuUpdate disables the button when
    		// the current layer is the last index.
    		if (layerMergyBtn.isClickable() == false) {
    			return ;
    		}
    		
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			Bitmap tempBitmap = null;
    			Canvas tempCanvas = null;
    			
    			@Override
    			public void onResultBackground(int process) {
    				// Records a Mergy undo entry, holding alive, alpha and index for the current
    				// layer and then for the next one, before any pixels change.
    				UndoRedoItem undoRedoItem = new UndoRedoItem();
    				
    				undoRedoItem.Alive.add(BizCom.layerItemList.getAliveItem(BizCom.layerItemList.layerOffset));
    				undoRedoItem.Alpha.add(BizCom.layerItemList.getAlphaItem(BizCom.layerItemList.layerOffset));
    				undoRedoItem.Idx.add(BizCom.layerItemList.layerOffset);
    				undoRedoItem.type = Define.AttributeType.Mergy;
    				undoRedoItem.Alive.add(BizCom.layerItemList.getAliveItem(BizCom.layerItemList.layerOffset + 1));
    				undoRedoItem.Alpha.add(BizCom.layerItemList.getAlphaItem(BizCom.layerItemList.layerOffset + 1));
    				undoRedoItem.Idx.add(BizCom.layerItemList.layerOffset + 1);
    				
    				BizCom.SetMergyUndoRedo(undoRedoItem);
    				
    				// The layer at offset + 1 is drawn first and the current layer over it, both
    				// at 0,0 with a null Paint, onto a fresh display-size bitmap. The result
    				// replaces offset + 1, which is made visible at alpha 255 before delLayer
    				// removes the current layer.
    				tempBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
    				tempCanvas = new Canvas(tempBitmap);
    				
    				tempCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(BizCom.layerItemList.layerOffset + 1), 0, 0, null);
					tempCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), 0, 0, null);
					
					BizCom.layerItemList.setBitmapItem(BizCom.layerItemList.layerOffset + 1, tempBitmap);
					BizCom.layerItemList.setAliveItem(BizCom.layerItemList.layerOffset + 1, true);
					BizCom.layerItemList.setAlphaItem(BizCom.layerItemList.layerOffset + 1, 255);
					BizCom.layerItemList.delLayer();
					// The highlight follows the offset that delLayer leaves.
					LayerEditDefine.cellSelect = BizCom.layerItemList.getOffset();
    				
					BizCom.progressView.success();
    			}
    			
    			@Override
				public void onResultUpdate(int process) {
					editLayerListViewAdapter.notifyDataSetChanged();
					onLayersMenuUpdate();
					BizCom.progressView.success();
				}

				@Override
				public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
					BizCom.prograssdismiss();
					
					if (tempBitmap != null) {
						tempBitmap.recycle();
						tempBitmap = null;
					}
					sendBroadBackgroundAndCurrentRefresh();
				}
    		});
    		BizCom.progressView.execute();
    		break;
    	}
    	case 3:
    	{
	    	// Tapping the button while its submenu is open just closes it; otherwise the other
	    	// submenu closes and this one opens.
	    	if (symmetryXYStubView.getVisibility() == View.VISIBLE) {
	    		closeSubmenu();
	    		return ;
	    	}
	    	
	    	closeSubmenu();
    		symmetryXYStubView.setVisibility(View.VISIBLE);
	    	
    		Rect viewFrame = Define.getGlobalVisibleRect(layerSymmetryBtn);
	    	// Placement runs only while both coordinates are 0, so on the first opening. The
	    	// submenu is measured without limits, centred on the button and placed just above it:
	    	// for a button centred at x 300 with top 900 and a 200 by 80 submenu, X becomes 200
	    	// and Y 820.
	    	if ((symmetryXYStubView.getX() == 0) && 
	    			(symmetryXYStubView.getY() == 0)) {
	    		symmetryXYStubView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    		symmetryXYStubView.setX(viewFrame.centerX() - (symmetryXYStubView.getMeasuredWidth() / 2));
	    		symmetryXYStubView.setY(viewFrame.top - symmetryXYStubView.getMeasuredHeight());
	    	}
    		break;
    	}
    	case 4:
    	{
		    if (rotationRLStubView.getVisibility() == View.VISIBLE) {
	    		closeSubmenu();
	    		return ;
	    	}
	    	
	    	closeSubmenu();
	    	rotationRLStubView.setVisibility(View.VISIBLE);
	    	
	    	// Same placement as the mirror submenu, anchored on the rotate button.
	    	Rect viewFrame = Define.getGlobalVisibleRect(layerRotationBtn);
			if ((rotationRLStubView.getX() == 0) && 
					(rotationRLStubView.getY() == 0)) {
	    		rotationRLStubView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    		rotationRLStubView.setX(viewFrame.centerX() - (rotationRLStubView.getMeasuredWidth() / 2));
	    		rotationRLStubView.setY(viewFrame.top - rotationRLStubView.getMeasuredHeight());
			}
    		break;
    	}
    	case 5:
    	{
    		closeSubmenu();
    		
    		// With one layer left delete is not clickable, so the last layer cannot be removed.
    		if (layerDeleteBtn.isClickable() == false) {
    			return ;
    		}
    		
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			@Override
    			public void onResultBackground(int process) {
    				// A copy of the current bitmap is handed to undo (which recycles it) before
    				// delLayer, and cellSelect then follows whatever offset delLayer leaves.
    				BizCom.SetUndoRedo(Define.AttributeType.Delete, BizCom.layerItemList.getBitmapItem().copy(Bitmap.Config.ARGB_4444, false));
    				BizCom.layerItemList.delLayer();
    				LayerEditDefine.cellSelect = BizCom.layerItemList.getOffset();
    				
    				BizCom.progressView.success();
    			}
    			
    			@Override
				public void onResultUpdate(int process) {
					editLayerListViewAdapter.notifyDataSetChanged();
					onLayersMenuUpdate();
					BizCom.progressView.success();
				}
    			
    			@Override
				public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
					BizCom.prograssdismiss();
					
					// Unlike add and merge, delete sends the full refresh mode.
					sendBroadAllRefresh();
				}
    		});
    		BizCom.progressView.execute();
    		break;
    	}
		}
	}
	
	//対称メニューアクション メソッド
	public void symmetryXYBtnClicked(View view) {
		Define.viewClickedDelay(view);
		
		symmetryXYBtnClicked(Integer.parseInt((String) view.getTag()));
	}
	
	/**
	 * Tag 0 mirrors the current layer left to right and tag 1 top to bottom; any other tag only
	 * closes the submenus. The layer's previous bitmap goes to SetUndoRedo with type Rotatate.
	 */
	public void symmetryXYBtnClicked(int tag) {
		if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
			return ;
		}
		
		if (LayerEditDefine.isItemDrag) {
    		return ;
    	}
		
		closeSubmenu();
		
		switch (tag) {
		case 0:
		{
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			Bitmap tempBitmap = null;
    			Bitmap UndoRedotempBitmap = null;
    			Matrix matrix = null;
    			
				@Override
    			public void onResultBackground(int process) {
					UndoRedotempBitmap = BizCom.layerItemList.getBitmapItem();
					matrix = new Matrix();
					matrix.postScale(-1, 1);
					// createBitmap applies the matrix to the whole display-size area with
					// filtering; a scale of -1 on x flips the image horizontally and keeps its
					// size.
					tempBitmap = Bitmap.createBitmap(BizCom.layerItemList.getBitmapItem(), 0, 0, BizCom.iDisGetWidth, BizCom.iDisGetHeight, matrix, true);
    				BizCom.layerItemList.setBitmapItem(tempBitmap);
    				BizCom.SetUndoRedo(Define.AttributeType.Rotatate, UndoRedotempBitmap);
    				BizCom.progressView.success();
				}

				@Override
				public void onResultUpdate(int process) {
					BizCom.progressView.success();
				}

				@Override
				public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
					BizCom.prograssdismiss();
					
					if (tempBitmap != null) {
						tempBitmap.recycle();
						tempBitmap = null;
					}
					
					editLayerListViewAdapter.notifyDataSetChanged();
					sendBroadCurrentRefresh();
				}
    		});
    		BizCom.progressView.execute();
			break;
		}
		case 1:
		{
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			Bitmap tempBitmap = null;
    			Bitmap UndoRedotempBitmap = null;
    			Matrix matrix = null;
    			
    			@Override
    			public void onResultBackground(int process) {
    				UndoRedotempBitmap = BizCom.layerItemList.getBitmapItem();
    				matrix = new Matrix();
    				// A scale of -1 on y flips the image vertically.
    				matrix.postScale(1, -1);
    				tempBitmap = Bitmap.createBitmap(BizCom.layerItemList.getBitmapItem(), 0, 0, BizCom.iDisGetWidth, BizCom.iDisGetHeight, matrix, true);
    				BizCom.layerItemList.setBitmapItem(tempBitmap);
    				BizCom.SetUndoRedo(Define.AttributeType.Rotatate, UndoRedotempBitmap);
    				BizCom.progressView.success();
    			}
    			
    			@Override
    			public void onResultUpdate(int process) {
    				BizCom.progressView.success();
    			}
    			
    			@Override
    			public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
    				BizCom.prograssdismiss();
    				
    				if (tempBitmap != null) {
    					tempBitmap.recycle();
    					tempBitmap = null;
    				}
    				
    				editLayerListViewAdapter.notifyDataSetChanged();
    				sendBroadCurrentRefresh();
    			}
    		});
    		BizCom.progressView.execute();
			break;
		}
		}
	}
	
	//角度回転メニューアクション メソッド
	public void rotationRLBtnClicked(View view) {
		Define.viewClickedDelay(view);
		
		rotationRLBtnClicked(Integer.parseInt((String) view.getTag())); 
	}
	
	/**
	 * Tag 0 turns the current layer by 90 degrees and tag 1 by -90 degrees, both about the display
	 * centre; any other tag only closes the submenus.
	 */
	public void rotationRLBtnClicked(int tag) {
		if (BizCom.progressView != null || LayerEditDefine.isSendBroadcast == true) {
			return ;
		}
		
		if (LayerEditDefine.isItemDrag) {
    		return ;
    	}
		
		closeSubmenu();
		
		switch (tag) {
		case 0:
		{
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
    			Bitmap tempBitmap = null;
    			Canvas tempCanvas = null;
    			Matrix matrix = null;
    			Bitmap UndoRedotempBitmap = null;
    			
				@Override
    			public void onResultBackground(int process) {
					UndoRedotempBitmap = BizCom.layerItemList.getBitmapItem();
					
					tempBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
    				tempCanvas = new Canvas(tempBitmap);
    				matrix = new Matrix();
	    			// The canvas keeps its size. On an 800 by 600 display the turned image spans x
	    			// 100 to 700 and y -100 to 700, so 100 rows at the top and bottom are cut off
	    			// and 100 columns on each side stay transparent.
	    			matrix.setRotate(90, BizCom.iDisGetWidth / 2, BizCom.iDisGetHeight / 2);
	    			
	    			tempCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), matrix, null);
	    			
	    			BizCom.layerItemList.setBitmapItem(tempBitmap);
	    			BizCom.SetUndoRedo(Define.AttributeType.Rotatate, UndoRedotempBitmap);
	    			BizCom.progressView.success();
				}

				@Override
				public void onResultUpdate(int process) {
					BizCom.progressView.success();
				}

				@Override
				public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
					BizCom.prograssdismiss();
					
					if (tempBitmap != null) {
						tempBitmap.recycle();
						tempBitmap = null;
					}
					
					editLayerListViewAdapter.notifyDataSetChanged();
					sendBroadCurrentRefresh();
				}
    		});
    		BizCom.progressView.execute();
			break;
		}
		case 1:
		{
    		BizCom.progressView = new LoadingProgressView(EditLayerViewActivity.this);
    		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener(){
				Bitmap tempBitmap = null;
    			Canvas tempCanvas = null;
    			Matrix matrix = null;
    			Bitmap UndoRedotempBitmap = null;
    			
				@Override
    			public void onResultBackground(int process) {
					UndoRedotempBitmap = BizCom.layerItemList.getBitmapItem();

					tempBitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
    				tempCanvas = new Canvas(tempBitmap);
    				matrix = new Matrix();
	    			// -90 turns the other way about the same centre, with the same cropping when
	    			// width and height differ.
	    			matrix.setRotate(-90, BizCom.iDisGetWidth / 2, BizCom.iDisGetHeight / 2);
	    			
	    			tempCanvas.drawBitmap(BizCom.layerItemList.getBitmapItem(), matrix, null);
	    			
	    			BizCom.layerItemList.setBitmapItem(tempBitmap);
	    			BizCom.SetUndoRedo(Define.AttributeType.Rotatate, UndoRedotempBitmap);
	    			BizCom.progressView.success();
				}
				
				@Override
				public void onResultUpdate(int process) {
					BizCom.progressView.success();
				}

				@Override
				public void onResultPostExecute() {
					LayerEditDefine.isSendBroadcast = true;
					BizCom.prograssdismiss();
					
					if (tempBitmap != null) {
						tempBitmap.recycle();
						tempBitmap = null;
					}
					
					editLayerListViewAdapter.notifyDataSetChanged();
					sendBroadCurrentRefresh();
				}
    		});
    		BizCom.progressView.execute();
			break;
		}
		}
		
		// Runs right after execute; the list is refreshed again in onResultPostExecute, once the
		// layer is turned.
		editLayerListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides both submenus; every layer action calls it so no submenu stays open over a running
	 * task.
	 */
	void closeSubmenu() {
		symmetryXYStubView.setVisibility(View.GONE);
		rotationRLStubView.setVisibility(View.GONE);
	}
	
	//メニュー ステータス アップデート メソッド
	void onLayersMenuUpdate() {
		// Disabled buttons are dimmed to alpha 0.5. Delete needs more than one layer, and add and
		// copy need fewer than 10. Merge is off when the current layer is the last index, e.g.
		// offset 2 of 3 layers.
		if (BizCom.layerItemList.getLayerCnt() > 1) {
			layerDeleteBtn.setClickable(true);
			layerDeleteBtn.setAlpha(1);
		} else {
			layerDeleteBtn.setClickable(false);
			layerDeleteBtn.setAlpha(0.5f);
		}
		
		if (BizCom.layerItemList.getLayerCnt() < 10) {
			layerAddBtn.setClickable(true);
			layerAddBtn.setAlpha(1);
			
			layerCopyBtn.setClickable(true);
			layerCopyBtn.setAlpha(1);
		} else {
			layerAddBtn.setClickable(false);
			layerAddBtn.setAlpha(0.5f);
			
			layerCopyBtn.setClickable(false);
			layerCopyBtn.setAlpha(0.5f);
		}
		
		if (BizCom.layerItemList.layerOffset == BizCom.layerItemList.getLayerCnt() - 1) {
			layerMergyBtn.setClickable(false);
			layerMergyBtn.setAlpha(0.5f);
		} else {
			layerMergyBtn.setClickable(true);
			layerMergyBtn.setAlpha(1);
		}
	}
	
	/**
	 * Highlights the layer that is current when the screen opens.
	 */
	void setLayerData(){
		LayerEditDefine.cellSelect = BizCom.layerItemList.layerOffset;
	}
	
	/**
	 * Each sendBroad method broadcasts the EditLayerReceiver action with its mode and clears
	 * isSendBroadcast 500 ms later, so taps within that time are ignored. After onDestroy the flag
	 * is left unchanged.
	 */
	void sendBroadAllRefresh() {
		Intent intent = new Intent();

		intent.setAction("com.beldator.sketch.EditLayerReceiver");
		intent.putExtra("mode", EDITLAYER_MODE_All_REFRESH);
		sendBroadcast(intent);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroy) {
					return ;
				}
				
				LayerEditDefine.isSendBroadcast = false;
			}
		}, 500);
	}
	
	/**
	 * Same sequence with the background mode.
	 */
	void sendBroadBackgroundRefresh() {
		Intent intent = new Intent();

		intent.setAction("com.beldator.sketch.EditLayerReceiver");
		intent.putExtra("mode", EDITLAYER_MODE_BACKGROUND_REFRESH);
		sendBroadcast(intent);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroy) {
					return ;
				}
				
				LayerEditDefine.isSendBroadcast = false;
			}
		}, 500);
	}
	
	/**
	 * Same sequence with the front mode.
	 */
	void sendBroadFrontRefresh() {
		Intent intent = new Intent();

		intent.setAction("com.beldator.sketch.EditLayerReceiver");
		intent.putExtra("mode", EDITLAYER_MODE_FRONT_REFRESH);
		sendBroadcast(intent);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroy) {
					return ;
				}
				
				LayerEditDefine.isSendBroadcast = false;
			}
		}, 500);
	}
	
	/**
	 * Same sequence with the background-and-current mode.
	 */
	void sendBroadBackgroundAndCurrentRefresh() {
		Intent intent = new Intent();

		intent.setAction("com.beldator.sketch.EditLayerReceiver");
		intent.putExtra("mode", EDITLAYER_MODE_BACKGROUND_AND_CURRENT_REFRESH);
		sendBroadcast(intent);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroy) {
					return ;
				}
				
				LayerEditDefine.isSendBroadcast = false;
			}
		}, 500);
	}
	
	/**
	 * Same sequence with the front-and-current mode.
	 */
	void sendBroadFrontAndCurrentRefresh() {
		Intent intent = new Intent();

		intent.setAction("com.beldator.sketch.EditLayerReceiver");
		intent.putExtra("mode", EDITLAYER_MODE_FRONT_AND_CURRENT_REFRESH);
		sendBroadcast(intent);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroy) {
					return ;
				}
				
				LayerEditDefine.isSendBroadcast = false;
			}
		}, 500);
	}
	
	/**
	 * Same sequence with the current mode.
	 */
	void sendBroadCurrentRefresh() {
		Intent intent = new Intent();

		intent.setAction("com.beldator.sketch.EditLayerReceiver");
		intent.putExtra("mode", EDITLAYER_MODE_CURRENT_REFRESH);
		sendBroadcast(intent);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroy) {
					return ;
				}
				
				LayerEditDefine.isSendBroadcast = false;
			}
		}, 500);
	}
	
	/**
	 * The result is set before finish(), and overridePendingTransition follows it so the closing
	 * animation comes from the mode read at launch.
	 */
	void finishActivityAnim(int resultCode, Intent data) {
		AnimActivityData animActivityData = Define.getFinishActivityAnim(showActivityMode);
		
		setResult(resultCode, data);
		finish();
		overridePendingTransition(animActivityData.enterAnim, animActivityData.exitAnim);
	}
}
