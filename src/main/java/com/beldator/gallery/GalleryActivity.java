/*
 * Shows the sketch folders stored under the sketch directory as a thumbnail list. It lets the user
 * open one, start a new one, or copy and delete checked folders in edit mode, and it hands the
 * choice back to its caller as a result intent with a "mode" extra. It also imports the pages
 * listed in BizCom.NoHaveFileArr: StartImport requests the first page, pen-environment message 10
 * hands over that page's samples, and queued CustomThread workers, started one after another,
 * render each page into a new sketch folder and request the next. The bImportStop flag is shared
 * between the UI thread and those workers and is polled between file steps, so a stop takes effect
 * between steps. Per-note state lives in several SharedPreferences files keyed by the number after
 * the last underscore of a folder name.
 */
package com.beldator.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.info.InfoData;
import com.beldator.info.OptionViewControllerActivity;
import com.beldator.progress.LoadingProgressView;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;
import com.nortenix.bt.lib.PenDataClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public class GalleryActivity extends Activity implements OnClickListener{
	private PNFActivityManager am = PNFActivityManager.getInstance();
	private final int ALERTVIEW_DROPBOX_SYNC_TAG = 9009;				
	private final int SEND_THREAD_INFOMATION = 100;						// thread 정보를 받기 위한 tag [MainHandler에서 활용]
	private final int SEND_THREAD_STOP_MESSAGE = 101;					// thread Stop
	private final int DIALOG_DISMISS = 200;								// prossdiag dismiss [MainHandler에서 활용]
	private final boolean YES = true;									// 동작을 할경우 boolean을 true값
	private final boolean NO = false;									// 동작을 안할경우 boolean을 false값
	private final int REQUEST_IMPORTVIEW = 11;
	/**
	 * Tags handed to MessageBox. Each value selects which button handler the dialog gets, so the
	 * five values must stay distinct.
	 */
	private final byte ACTION_COPY_TAG = 1;
	private final byte ACTION_DELETE_TAG =2;
	private final byte ACTION_ACTIVITY_FINISH_TAG =3;
	private final byte ACTION_SYNC_TAG =4;
	private final byte ACTION_COMPLETE_DELETE = 5;
	private final byte PROGRESS_MOVE_TAG = 0;							// progressDialog 작동 Move
	private final byte PROGRESS_ADD_TAG = 1;							// progressDialog 작동 Add
	Define.PNFExplorerLevel GalleryLevel;								// 브라우저 레벨
	SharedPreferences syncPref;											// preferance[동기화]
	SharedPreferences.Editor syncEdit;									// preferanceEdit[동기화]
	SharedPreferences revisionPref;										// preferance[최신버전]
	SharedPreferences.Editor revisionEdit;								// preferanceEdit[최신버전]
	SharedPreferences modifyedPref;										// preferance[데이터 수정등이 일어난 경우]
	SharedPreferences.Editor modifyedEdit;								// preferanceEdit[데이터 수정등이 일어난 경우]
	SharedPreferences bookIdPref;										// preferance[북아이디]
	SharedPreferences.Editor bookIdEdit;								// preferanceEdit[북아이디]
	SharedPreferences delDropboxFileListPref;							// preferance[ 삭제되어야할 파일 LIst]
	SharedPreferences.Editor delDropboxFileListEdit;					// preferanceEdit[삭제되어야할 파일 List]
	SharedPreferences collisionPref;									// preferance[충돌경우 파일명]
	SharedPreferences.Editor collisionEdit;								// preferanceEdit[충돌경우 파일명]
	boolean forceDropBoxStart = true;
	GalleryListView gallerylistview;									// UI[리스트, custom ListView]
	Button sketchSettingBtn;											// UI[SketchBook Setting Button]
	Button gallerySyncBtn;												// UI[싱크버튼]
	Button galleryAddBtn;												// UI[새로운 스케치 버튼]
	Button galleryCheckBtn;												// UI[체크 버튼]
	Button galleryCopyBtn;												// UI[복사 버튼]
	Button galleryDeleteBtn;											// UI[삭제 버튼]
	Button galleryChekcCancelBtn;										// UI[체크모드에서 취소 버튼]
	ImageView galleryBarImg;											// UI[체크모드, 새스케치 모드 변화 이미지]
	LinearLayout galleryAddCheckLayout;									// UI[새로운 스케치 버튼, 체크모드 버튼이 있는 Layout]
	LinearLayout galleryCopyDeleteLayout;								// UI[복사, 삭제 버튼이 있는 Layout]
	GalleryListViewAdapter gallerylistviewAdapter = null;				// Adapter[custom Adapter]
	/**
	 * Queue of page-rendering CustomThread workers. onPenEnvEvent starts an entry only when it is
	 * the first in the queue; a finishing worker drops the head entry and starts the new head if
	 * it has not been started. The queue is null before the first StartImport. Every method that
	 * recomputes bThreadAlive reads null or empty as "no worker alive".
	 */
	ArrayList<Thread> ThreadArray = null;								// Thread Array
	/**
	 * Starts true, meaning idle. StartImport clears it. onPause, the stop button, message code 12,
	 * a failing scan of the pending list and an emptied pending list set it again. Workers check
	 * it between their drawing, folder, book and image steps and return early once it is set.
	 */
	boolean bImportStop = true;											// 임포트 중지 flag값
	boolean bSelectMode = false;										// DI Mode값
	boolean bThreadAlive = false;										// ThreadArray에 Thread살아있는지 구분하는 flag값
	boolean bAllDelete = false;											// 모두 삭제시
	/**
	 * Makes the device-memory prompt in setbrowseimportBtnlayout appear once; message code 17
	 * clears it so the prompt can show again.
	 */
	boolean bFirstAllDelete = false;									// 처음 한번 삭제시
	Animation fileImportAnim = null;									// UI[Import 애니메이션]
	LinearLayout browseimportnewlayout;									// New Layout[Import버튼, ProgressBar가 있는 view]
	TextView browsefilestatetext;										// New text[DI 버튼 text]
	TextView browsenewfilecount; 										// New text view[남는 파일 카운트]
	Button ImportBtn;													// Import 버튼
	ImageView browsenewfileimage;										// Import 상태 이미지
	InfoData infoData 	= null;											// InfoData
	Context mContext = null;											// Context
	boolean isStartActivity;											// Activity Starting Flag
	int showActivityMode = 0;											// showActivity Mode(종료시 애니메이션, 해당 모드를 이용하여 종료애니메이션 결정)
	boolean isRockView = false;											// ROCK VIEW로 실행되었는지 여부를 판별 하는 flag
	boolean isAnimation = false;
	boolean isShowMessageBox = false;
	boolean isShowProgress = false;										// progressDialog Show Status
	boolean isFirstActivitFocus = true;
	boolean isHasFocus = false;
	boolean isImportStart = false;
	boolean isDestroy = false;
	boolean saveSkip = false;
	
	/**
	 * Receives callbacks from both the list view and its adapter, because setDataListener
	 * registers it on each. A reset clears all row checks, and a per-row selection toggles that
	 * note's sync flag.
	 */
	GalleryListView.OnDataListener mDataListener = new GalleryListView.OnDataListener(){

		@Override
		public void onResultReset() {
			if(gallerylistviewAdapter != null){
				gallerylistviewAdapter.checkInit();
				gallerylistviewAdapter.notifyDataSetChanged();				
			}
		}

		@Override
		public void onResultSelectItem(int mode, int position, View view) {
			if( !bImportStop || bThreadAlive) {
				return;
			}
			// The key is the text after the last underscore, e.g. "sketch_layer_12345" gives
			// "12345"; a name without an underscore is used whole.
			String foldrName = gallerylistviewAdapter.cellFolderNameArr.get(position);
			String[] tempStrArr = foldrName.split("_");
			foldrName = tempStrArr[tempStrArr.length-1];
			
			// A missing key reads as true, so the first toggle of a note stores false and the next
			// one stores true.
			if(syncPref.getBoolean(foldrName, true)){
				syncEdit.putBoolean(foldrName, false);
			}else{
				syncEdit.putBoolean(foldrName, true);
			}
			
			Log.e("1001", "foldrName ==> "+foldrName);
			syncEdit.commit();
		}
	};
	
	/**
	 * Row taps are ignored while an import runs or a worker is alive, so the check array and the
	 * list do not change under the import.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 임포트중에는 체크 안되게
			if( !bImportStop || bThreadAlive) {
				return;
			}
			
			// In edit mode the adapter updates the row's selection first. The checkbox state read
			// afterwards is copied into copyDeleteCheckArr at the same index, which keeps the two
			// in step. Outside edit mode the tap opens the note through the progress view.
			if(gallerylistviewAdapter.isEditMode){
				Define.viewClickedDelay(parent);
				gallerylistviewAdapter.setSelectItem(parent, position);
				CheckBox checkbox = (CheckBox)view.findViewById(R.id.galleryCopyDeleteCbox);
				boolean checked = checkbox.isChecked();
				copyDeleteCheckArr.set(position, checked);
			}else{
				Define.viewClickedDelay(parent, 3000);
				showProGress(PROGRESS_MOVE_TAG, position); // Note Sketch 설정 이동
			}
		}
	};
	
	//send message handler
	SendMassgeHandler mMainHandler = null;
	/**
	 * One flag per list row, indexed like the adapter's cellFolderNameArr. changeUI rebuilds it
	 * all false from the list's row count. Copy and delete read it by index, so it has to be
	 * rebuilt whenever the list is reloaded.
	 */
	ArrayList<Boolean> copyDeleteCheckArr = new ArrayList<Boolean>();
	/**
	 * Blocks a second launch of the option screen from repeated taps; onResume clears it.
	 */
	boolean isOption = false;

	@Override
	public void onResume() {
		super.onResume();

		// Preferences are re-read on every resume, so option changes saved while another screen
		// was in front apply here.
		infoData = loadInfoData();
		
		// Registers penEnvHandler with the pen controller and messageHandler with BizCom on every
		// resume, and passes null to SetRetObj.
		if(BizCom.penController != null){
			BizCom.penController.SetRetObj(null);
			BizCom.penController.SetRetObjForEnv(penEnvHandler);
		}

		BizCom.SetRetObjForMsg(messageHandler);				

		// The shared flag is cleared before the import starts, so a later resume does not start it
		// a second time.
		if(BizCom.isStartImport){
			BizCom.isStartImport = false;
			
			setbrowseimportBtnlayout();
			setNewFilecount();
			StartImport();
			
		}

		isOption = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Recomputes bThreadAlive from the queue: null or empty means no worker is alive.
		if( ThreadArray== null || ThreadArray.size() == 0 )
			bThreadAlive = false;
		
		// Leaving the screen stops a running import, and the workers return at their next flag
		// check. The panel is then shown and refreshed.
		if(!bImportStop){
			bImportStop = true;
			setbrowseimportnewlayoutVisibility(true);
			setbrowseimportBtnlayout();
		}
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
		
		isDestroy = true;
		am.removeActivity(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Tracks focus for onBackPressed. That method ignores Back while the window lacks focus
		// and until the first focus change has cleared isFirstActivitFocus.
		isHasFocus = hasFocus;
		
		if(isFirstActivitFocus){
			isFirstActivitFocus = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a launch is pending, an animation runs, or the window has not
		// gained focus. In edit mode Back only leaves edit mode; otherwise it asks for
		// confirmation before closing.
		if(isStartActivity)
			return;

		if(isAnimation)
			return;

		if(!isHasFocus)
			return;

		if(isFirstActivitFocus)
			return;
		
		if(gallerylistviewAdapter.isEditMode){
			changeUI(false);
		}else{
			MessageBox(null, Define.getLangString(R.string.COMMON_CLOSE_LOLNOTE),
					new String[]{Define.getLangString(R.string.COMMON_CANCEL),Define.getLangString(R.string.COMMON_OK)},
					new int[]{Color.BLUE,Color.BLUE}, ACTION_ACTIVITY_FINISH_TAG);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed with no action, so the platform does not handle it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {   
			// menu 버튼 처리
			return true;	   
        }

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning child activity clears the pending-launch guard that onBackPressed checks;
		// the result itself is not read.
		isStartActivity = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 복원된 인스턴스는 바로 종료
		if(savedInstanceState != null) {
			finish();
			return;
		}
		
		activityInitData();
	}
		
    void activityInitData() {
    	// The application context, not the activity, is kept in mContext and handed to the list
    	// view and to resource lookups.
    	mContext = getApplicationContext();
		am.addActivity(this);
		
        Intent intent = getIntent();
        
        // The animation mode chosen by the caller is kept so finishActivityAnim can play the
        // matching exit transition. isRockView decides which extras an opened note returns.
        showActivityMode = Define.getIntExtras(intent, "showAnimMode", 0);
        isRockView = intent.getBooleanExtra("isRockView", false);
        
		setContentView(R.layout.gallery);
		
		gallerylistview = (GalleryListView)findViewById(R.id.galleryListview);
		sketchSettingBtn = (Button)findViewById(R.id.sketchSettingBtn);
		gallerySyncBtn = (Button)findViewById(R.id.gallerySyncBtn);
		galleryAddBtn = (Button)findViewById(R.id.galleryAddBtn);
		galleryCheckBtn =(Button)findViewById(R.id.galleryCheckBtn);
		galleryCopyBtn = (Button)findViewById(R.id.galleryCopyBtn);
		galleryDeleteBtn = (Button)findViewById(R.id.galleryDeleteBtn);
		galleryChekcCancelBtn = (Button)findViewById(R.id.galleryChekcCancelBtn);
		galleryAddCheckLayout = (LinearLayout)findViewById(R.id.galleryAddCheckLayout);
		galleryCopyDeleteLayout = (LinearLayout)findViewById(R.id.galleryCopyDeleteLayout);
		galleryBarImg = (ImageView)findViewById(R.id.galleryBarImg);
		
		infoData = loadInfoData();
		
		// Each of these preference files is keyed by the number after the last underscore of a
		// sketch folder name. Copy, delete and import use the same keys.
		syncPref = getSharedPreferences("sync", MODE_PRIVATE);
		syncEdit = syncPref.edit();
		
		//최신버전 관련
		revisionPref = getSharedPreferences("revision", MODE_PRIVATE);
		revisionEdit = revisionPref.edit();
		
		modifyedPref = getSharedPreferences("modifyed", MODE_PRIVATE);
		modifyedEdit = modifyedPref.edit();
		
		bookIdPref = getSharedPreferences("bookid", MODE_PRIVATE); 
		bookIdEdit = bookIdPref.edit();
		
		delDropboxFileListPref = getSharedPreferences("deldropboxfilelist", MODE_PRIVATE);
		delDropboxFileListEdit = delDropboxFileListPref.edit();
		
		collisionPref = getSharedPreferences("collision", MODE_PRIVATE);
		collisionEdit = collisionPref.edit();
		
		// sketchDir has to be set before getListFile lists it. gallerylistview.init runs first,
		// and then getListFile attaches a new adapter.
		sketchDir = Define.getSketchPathDir();		
		gallerylistview.init(mContext);
		getListFile();
		
		browseimportnewlayout = (LinearLayout)findViewById(R.id.browseimportnewlayout);
		browsefilestatetext = (TextView)findViewById(R.id.browsefilestatetext);
		browsenewfilecount = (TextView)findViewById(R.id.browsenewfilecount);
		ImportBtn = (Button)findViewById(R.id.ImportBtn);
		browsenewfileimage = (ImageView)findViewById(R.id.browsenewfileimage);
				
		sketchSettingBtn.setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View view) {
				Define.viewClickedDelay(view);
				onOptinView(); //셋팅뷰 화면이동		
			}
		});
		gallerySyncBtn.setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View view) {
				Define.viewClickedDelay(view);
			}
		});		
		galleryAddBtn.setOnClickListener(new OnClickListener() {													
			@Override
			public void onClick(View view) {
				Define.viewClickedDelay(view, 3000);
				onGalleryAdd(); //새로운 스케치 생성
			}
		});		
		galleryCheckBtn.setOnClickListener(new OnClickListener() {								
			@Override
			public void onClick(View view) {
				Define.viewClickedDelay(view);
				changeUI(true);
			}
		});	
		galleryCopyBtn.setOnClickListener(new OnClickListener() {								
			@Override
			public void onClick(View view) {
				Define.viewClickedDelay(view);
				// Sets checkItem if any row is checked and shows the copy confirmation when the
				// loop reaches the last index. The dialog therefore appears at most once, and not
				// at all when the check array is empty. E.g. flags {false, true, false} show it
				// once, at i = 2.
				boolean checkItem = false;
				for(int i=0; i<copyDeleteCheckArr.size(); ++i){
					if(copyDeleteCheckArr.get(i)){
						
						checkItem = true;
					}
					if(i == copyDeleteCheckArr.size()-1){
						//복사 하시겠습니까.
						if(checkItem)
						MessageBox(null, Define.getLangString(R.string.COMMON_COPY_MSG),
								new String[]{Define.getLangString(R.string.COMMON_CANCEL),Define.getLangString(R.string.COMMON_OK)},
								new int[]{Color.BLUE,Color.BLUE}, ACTION_COPY_TAG);
					}
				}
			}
		});	
		galleryDeleteBtn.setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View view) {
				Define.viewClickedDelay(view);
				// Same scan as the copy button, ending in the delete confirmation.
				boolean checkItem = false;
				for(int i=0; i<copyDeleteCheckArr.size(); ++i){
					if(copyDeleteCheckArr.get(i)){
						checkItem = true;	
					}
					if(i == copyDeleteCheckArr.size()-1){
						//삭제 하시겠습니까.
						if(checkItem)
						MessageBox(null, Define.getLangString(R.string.COMMON_DELETE_MSG),
								new String[]{Define.getLangString(R.string.COMMON_CANCEL),Define.getLangString(R.string.COMMON_OK)},
								new int[]{Color.BLUE,Color.BLUE}, ACTION_DELETE_TAG);
					}
				}
			}
		});	
		galleryChekcCancelBtn.setOnClickListener(new OnClickListener() {										
			@Override
			public void onClick(View view) {
				Define.viewClickedDelay(view);
				changeUI(false);
				
			}
		});

		// 최초 1회 Import 시작
		isImportStart = intent.getBooleanExtra("isImportStart",false);
		
		viewDidLoad();
		setbrowseimportBtnlayout();
		setEmptyView();
		
		if(isImportStart){
			StartImport();
		}
	}
    
    /**
     * Builds a fresh InfoData from the "PNFDeviceData" preferences and fills in the listed
     * defaults for missing keys. alwayasAutoDetectNewPages is set false whatever is stored.
     */
    InfoData loadInfoData(){
        SharedPreferences pref = getSharedPreferences("PNFDeviceData",MODE_PRIVATE);
        
        InfoData infoData = null;
        infoData = new InfoData();
        infoData.hoveringMode = pref.getBoolean("hoveringMode", true);
        infoData.autoLock = pref.getBoolean("autoLock", true);
        infoData.alwayasShowCalibration = pref.getBoolean("alwayasShowCalibration", false);
        infoData.alwayasPenConnectShowCalibration = pref.getBoolean("alwayasPenConnectShowCalibration", false);
        infoData.alwayasNewNotesDetectedMessage = pref.getBoolean("alwayasNewNotesDetectedMessage", true);
        infoData.alwayasAutoDetectNewPages = false;
        infoData.alwayasPromptToDeleteDeviceMemory = pref.getBoolean("alwayasPromptToDeleteDeviceMemory", false);
        infoData.defaultSkin = pref.getString("defaultSkin", "no_01");
        infoData.isViewMode = pref.getBoolean("isViewMode", false);
        infoData.isHaveModelCode3 = pref.getBoolean("isHaveModelCode3",false);
        
        infoData.DIpaperSizeMode = pref.getInt("defaultDISelect", 0);
        
        // Only turns Define.isImportMsg on; a false preference leaves it as it was.
        if(infoData.alwayasNewNotesDetectedMessage){
        	Define.isImportMsg = true;
        }
        
        return infoData;
    }
	
    void setListData(){
		getListFile();
    }
    
    /**
     * Attaches mItemClickListener and mDataListener to the current list view and adapter, so it
     * has to run again each time getListFile replaces the adapter.
     */
    void setDataListener(){
    	gallerylistview.setOnItemClickListener(mItemClickListener);
    	gallerylistview.setOnDataListener(mDataListener);		
    	gallerylistviewAdapter.setOnDataListener(mDataListener);
    }
    
	/**
	 * Creates the handler for internal messages, resets dropboxCancel and sets the explorer level
	 * to the books level.
	 */
	private void viewDidLoad(){
		mMainHandler = new SendMassgeHandler();
		
		dropboxCancel = false;
		
		{
			GalleryLevel = Define.PNFExplorerLevel.PNFExplorerLevelBooks; //브라우저 레벨 북레벨로 돌아가기		
		}
	}
	
	/**
	 * removes any view associated with a view group (in order to free up memory)
	 */
	public void recursiveRecycle(View root) {
		// Walks the view tree depth first. It drops backgrounds and ImageView drawables and
		// empties each group after its children are handled; a null root does nothing.
		if( root == null )
			return;
		
		root.setBackgroundDrawable(null);
		
		if( root instanceof ViewGroup ) {
			ViewGroup group = (ViewGroup)root;
			int count = group.getChildCount();
			for( int i=0; i<count; i++ ) {
				recursiveRecycle( group.getChildAt(i) );
			}
			
			// AdapterView throws UnsupportedOperationException from removeAllViews, so list-type
			// groups keep their children.
			if( !(root instanceof AdapterView<?>) ) {
				group.removeAllViews();
			}
		}
			
		if( root instanceof ImageView ) {
			((ImageView)root).setImageDrawable(null);
		}
	}
	
	//편집모드 수정 및 복사이동LIstView Adapter활성화
	void changeUI(boolean isEditMode){
		
		// The listeners are registered again even when the mode change is refused below, because
		// getListFile may have replaced the adapter since the last call.
		setDataListener();
		
		// 임포트중에는 변경 안되게
		if( !bImportStop || bThreadAlive) {
			return;
		}
		
		gallerylistviewAdapter.isEditMode = isEditMode;
		// Rebuilds the check array with one false per list row and discards earlier selections,
		// e.g. 4 rows give {false, false, false, false}.
		copyDeleteCheckArr.clear();
		for(int i=0; i<gallerylistview.getCount(); ++i)
			copyDeleteCheckArr.add(false);
		
		if(isEditMode){
			galleryAddCheckLayout.setVisibility(View.GONE);
			galleryCopyDeleteLayout.setVisibility(View.VISIBLE);
			galleryChekcCancelBtn.setVisibility(View.VISIBLE);
			galleryBarImg.setImageResource(R.drawable.e01_bar02);
			// The import panel is hidden while rows can be checked.
			setbrowseimportnewlayoutVisibility(false);
		}else{
			galleryAddCheckLayout.setVisibility(View.VISIBLE);
			galleryCopyDeleteLayout.setVisibility(View.GONE);
			galleryChekcCancelBtn.setVisibility(View.GONE);
			galleryBarImg.setImageResource(R.drawable.e01_bar01);
			// 임포트할 파일이 있을 경우에만
			if(BizCom.NoHaveFileArr != null && BizCom.NoHaveFileArr.size() >0)
			{
				setbrowseimportBtnlayout();
				setNewFilecount();
			}
		}
		// Clears the adapter's own check state and redraws, matching the freshly cleared check
		// array.
		gallerylistviewAdapter.checkInit();
		gallerylistviewAdapter.notifyDataSetChanged();
	}
	
	//셋팅뷰 화면이동
	void onOptinView(){
		if(isOption) return;
		isOption = true;
	
		this.changeUI(false);
		Intent intent = new Intent(this, OptionViewControllerActivity.class);
		intent.putExtra("isDropboxLinked", false);
		startActivity(intent);
	}
	
	void onGalleryAdd(){//새로운 스케치 생성 
		// A new sketch goes through the same progress view as opening one, ending with mode 4 and
		// STATE "ADD".
		showProGress(PROGRESS_ADD_TAG, 0);
	}
	
	public GalleryActivity() {
	}
	
	/**
	 * Closes any earlier progress view, then runs a new one whose background and update steps only
	 * report success. When it finishes, the activity closes with a result intent describing the
	 * choice. tag and selPosition are final because the listener reads them after this method
	 * returns.
	 */
	void showProGress(final int tag, final int selPosition){
		BizCom.prograssdismiss();
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			@Override
			public void onResultBackground(int values) {
				BizCom.progressView.success();
			}
			@Override
			public void onResultUpdate(int values) {
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				Intent intent = new Intent();
				
				switch (tag) {
				case PROGRESS_MOVE_TAG:
					
					// When started from the lock view, the caller gets mode 2 and the folder name
					// as "currNoteName". Otherwise it gets mode 3 with STATE "LOAD" and
					// "SETFOLDERNAME".
					if(isRockView){//로크뷰 실행이후 
						intent.putExtra("mode", 2);
						intent.putExtra("currNoteName", gallerylistviewAdapter.cellFolderNameArr.get(selPosition));
						finishActivityAnim(RESULT_OK, intent);//기존 POPVIEW에 적용
					}else{
						intent.putExtra("mode", 3);
						intent.putExtra("STATE", "LOAD");
						intent.putExtra("SETFOLDERNAME", gallerylistviewAdapter.cellFolderNameArr.get(selPosition));
						finishActivityAnim(RESULT_OK, intent);//기존 POPVIEW에 적용
					}
					break;
				case PROGRESS_ADD_TAG:
					intent.putExtra("mode", 4);
					intent.putExtra("STATE", "ADD");
					finishActivityAnim(RESULT_OK, intent);//기존 POPVIEW에 적용
					break;
				}
				
			}
		});
		
		BizCom.progressView.execute();
	}
	
	/**
	 * Copies each checked folder in the background step, then reloads the list and leaves edit
	 * mode in the update step.
	 */
	void onGalleryCopy(){//복사 이동
		BizCom.prograssdismiss();
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			@Override
			public void onResultBackground(int values) {
				for(int i=0; i<copyDeleteCheckArr.size(); ++i){
					if(copyDeleteCheckArr.get(i)){
						String path = Define.getSketchPathDir();
						// Each copy gets its own unique number, which names both the new folder
						// "sketch_layer_<n>" and its preference keys.
						long uniqeNum = BaseCom.GetUniqNumber();
						
						// The source folder is read from the adapter at the same index as the
						// check flag, so the check array and the adapter's folder names have to
						// stay aligned.
						copyDirectory(new File(path, gallerylistviewAdapter.cellFolderNameArr.get(i)),
								new File(path, "sketch_layer_"+uniqeNum), uniqeNum);
						
						// 복사시 들어가야 될 Pref처리[SYNC,REVISION]
						syncEdit.putBoolean(""+uniqeNum, true);
						syncEdit.commit();
						
						// onGalleryDelete treats a revision of -1 as "no revision", so deleting a
						// copy whose revision is still -1 does not put it on the deletion list.
						revisionEdit.putLong(""+uniqeNum, -1L);
						revisionEdit.commit();
						
						modifyedEdit.putBoolean(""+uniqeNum, false);
						modifyedEdit.commit();
						
					}
				}
				BizCom.progressView.success();				
			}
			@Override
			public void onResultUpdate(int values) {
				// getListFile builds a new adapter, so the changeUI call that follows rebuilds the
				// check array against the new row count.
				getListFile();
				gallerylistview.init(mContext);
				changeUI(false);
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
			}
		});
		
		BizCom.progressView.execute();
	}
	
	/**
	 * Deletes the checked folders and their preference entries in the background step and removes
	 * them from the check array and the adapter. The update step then reloads the list.
	 */
	void onGalleryDelete(){//삭제 이동
		if(BizCom.progressView != null) { // 연속으로 클릭될 경우
			BizCom.prograssdismiss();
			return;
		}
		
		BizCom.progressView = new LoadingProgressView(this);
		BizCom.progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			@Override
			public void onResultBackground(int values) {
				//1. 스케치 폴더들 삭제
				for(int i=copyDeleteCheckArr.size()-1; i>=0; --i){
					if(copyDeleteCheckArr.get(i)){
						String folderName =gallerylistviewAdapter.cellFolderNameArr.get(i);
						
						String path = Define.getSketchPathDir();
						File file = new File(path, folderName);
						
						if(file.exists()){
							Define.DeleteDir(file.getPath());
							
							// The key is the text after the last underscore, e.g.
							// "sketch_layer_777" gives "777". If "777" has revision 5 and no sync
							// entry (read as true), then "777"→5 goes into the deletion list
							// before its sync, revision and modified entries are removed.
							String[] tempStrArr = folderName.split("_");
								// 리비전이 달려 있고 싱크가 켜져 있으면 삭제 목록에 추가
								long bComplete = revisionPref.getLong(tempStrArr[tempStrArr.length-1], -1L);
								if( bComplete != -1L && syncPref.getBoolean(tempStrArr[tempStrArr.length-1], true) ){
									delDropboxFileListEdit.putLong(tempStrArr[tempStrArr.length-1], revisionPref.getLong(tempStrArr[tempStrArr.length-1], -1L));
									delDropboxFileListEdit.commit();
								}
								syncEdit.remove(tempStrArr[tempStrArr.length-1]);
								syncEdit.commit();
								
								revisionEdit.remove(tempStrArr[tempStrArr.length-1]);
								revisionEdit.commit();
								
								modifyedEdit.remove(tempStrArr[tempStrArr.length-1]);
								modifyedEdit.commit();
								
								// The collision entry is removed only when one is stored; -1 means
								// absent.
								if(collisionPref.getLong(tempStrArr[tempStrArr.length-1], -1L) != -1L){
									collisionEdit.remove(tempStrArr[tempStrArr.length-1]);
									collisionEdit.commit();
								}
						}
					}
				}
				
				//2. 배열에서 삭제
				for(int i=gallerylistviewAdapter.getCount()-1; i>=0; --i) {
					// Removing from the highest index down keeps valid the lower indices still to
					// be visited.
					if(copyDeleteCheckArr.get(i)){
						copyDeleteCheckArr.remove(i);
					}
				}
				
				//3. 목록에서 삭제
					gallerylistviewAdapter.deleteNoteCell();
				
				BizCom.progressView.success();
			}
			@Override
			public void onResultUpdate(int values) {
				// Runs after the background step: it reloads the list from disk and leaves edit
				// mode.
				getListFile();
				gallerylistview.init(mContext);
				changeUI(false);
				BizCom.progressView.success();
			}
			@Override
			public void onResultPostExecute() {
				BizCom.prograssdismiss();
				
			}
		});
		
		BizCom.progressView.execute();
	}
	
	@Override
	public void onClick(View view) {
		Define.viewClickedDelay(view);
	}
	
	/**
	 * Builds a CustomMessageBox that is made non-cancelable. Button index 1 is the second label in
	 * btn, OK in the callers here, and only that index triggers the action for the given tag. Each
	 * handler dismisses the box whichever button was pressed.
	 */
	void MessageBox(String title, String Message ,String[] btn,int[] color, final int tag)
	{		
		CustomMessageBox msgBox = new CustomMessageBox(this,btn, color, 0);
		msgBox.setText(Message);
		msgBox.setCancelable(false);

		if(tag == ACTION_COPY_TAG){//copy

			msgBox.setButtonOrientation(LinearLayout.HORIZONTAL);
			msgBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					
					@Override
					public void onClick(CustomMessageBox customMessageBox, int which) {
						switch(which){
							case 1:
								onGalleryCopy();
								break;
						}
						customMessageBox.dismiss();
					}
				});
		}else if(tag == ACTION_DELETE_TAG){//delete
			msgBox.setButtonOrientation(LinearLayout.HORIZONTAL);
			msgBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					
					@Override
					public void onClick(CustomMessageBox customMessageBox, int which) {
						switch(which){
							case 1:
								
								onGalleryDelete();								
								break;
						}
						customMessageBox.dismiss();
					}
				});
		}else if(tag == ACTION_SYNC_TAG){
			msgBox.setButtonOrientation(LinearLayout.HORIZONTAL);
			msgBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					
					@Override
					public void onClick(CustomMessageBox customMessageBox, int which) {
						customMessageBox.dismiss();
					}
				});
		}else if(tag == ACTION_COMPLETE_DELETE){
			msgBox.setButtonOrientation(LinearLayout.HORIZONTAL);
			msgBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {

				@Override
				public void onClick(CustomMessageBox customMessageBox, int which) {
					switch (which) {
					case 1:
						// Records bAllDelete and passes state 6 to the pen controller; message
						// code 43 clears bAllDelete again.
						bAllDelete = true;
						BizCom.penController.setDIState(6);
					 	break;
					}
					customMessageBox.dismiss();
				}
			}); 
		}else if(tag == ACTION_ACTIVITY_FINISH_TAG){
			msgBox.setButtonOrientation(LinearLayout.HORIZONTAL);
			msgBox.setButtonOnClickListener(new CustomMessageBox.OnClickListener() {
					
					@Override
					public void onClick(CustomMessageBox customMessageBox, int which) {
						switch(which){
							// Confirming close finishes with mode 0. A short-lived worker thread
							// posts the finish back to the UI thread.
							case 1:					
								//스레드 사용
								new Thread(new Runnable() { 
								     public void run() { 
								          runOnUiThread(new Runnable() { 
								               @Override
								               public void run() {
								            	   Intent intent = new Intent();
													intent.putExtra("mode", 0);
													finishActivityAnim(RESULT_OK, intent);
								               } 
								          }); 	
								     } 
								}).start(); 
								break;
						}
						customMessageBox.dismiss();
					}
				});
		}
		msgBox.show();
	}

	// 폴더를 복사하면서 스크린샷 파일명을 새 노트 번호로 바꾼다
	public void copyDirectory(File sourceLocation, File targetLocation, long uniqeNum){
		if(sourceLocation.isDirectory()){
			if(!targetLocation.exists()){
				targetLocation.mkdir();
			}
			
			String[] children = sourceLocation.list();
			// A second listing of the same folder: children keeps the source names, while
			// targetChildren is renamed for the copy, and index i pairs a source with its target.
			String[] targetChildren = sourceLocation.list();
			for(int i=0; i<children.length; i++){
				// E.g. with uniqeNum 9, a child "sketch_layer_5_screenshot.png" is copied as
				// "sketch_layer_9_screenshot.png"; other names are kept.
				if(targetChildren[i].contains("_screenshot.png")){
					targetChildren[i] = "sketch_layer_"+uniqeNum+"_screenshot.png";
				}else if(targetChildren[i].contains("_screenshot.jpg")){
					targetChildren[i] = "sketch_layer_"+uniqeNum+"_screenshot.jpg";
				}
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, targetChildren[i]), uniqeNum);
			}
		}else{
			try{
				InputStream in = new FileInputStream(sourceLocation);
				OutputStream out = new FileOutputStream(targetLocation);
				
				// Copies in 1024-byte chunks until read returns 0 or -1.
				byte[] buf = new byte[1024];
				int len;
				while((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				
				// Each copied screenshot is added to the adapter as a new cell pointing at the new
				// folder, e.g. "<sketch dir>/sketch_layer_9".
				if(targetLocation.getPath().contains("_screenshot.png")){
					File screenshotFile = new File(targetLocation.getPath());
					if(screenshotFile.exists()){
						gallerylistviewAdapter.addNoteCell(screenshotFile.getPath(), Define.getSketchPathDir()+"/sketch_layer_"+uniqeNum);
					}
				}
			}catch(Exception e){
				Log.e("error", "copyDirectory Exception==>" + e);
			}
		}
	}

	boolean dropboxCancel;
    
    /**
     * Root folder whose subfolders are the listed sketches; set in activityInitData before the
     * first getListFile.
     */
    String sketchDir;
    
    public int COMPARETYPE_NAME = 0;
    public int COMPARETYPE_DATE = 1;
    /**
     * Sorts fileArray in place and returns the same array. Name mode compares file names. A type
     * other than the two constants leaves both keys empty, so all entries compare equal.
     */
    public File[] sortFileList(File[] fileArray,int compareType){
    	Arrays.sort(fileArray, new Comparator<Object>() {
    		public int compare(Object o1, Object o2) {
    			String s1 = "";
    			String s2 = "";
    			if(compareType==COMPARETYPE_NAME){
    				s1 = ((File) o1).getName();
    				s2 = ((File) o2).getName();
    			} else if(compareType==COMPARETYPE_DATE){
    				// Date mode turns each lastModified value into decimal text and compares those
    				// strings with String.compareTo.
    				s1 = ((File) o1).lastModified() + "";
    				s2 = ((File) o2).lastModified() + "";
    			}
    			return s1.compareTo(s2);
    		}
    	});
    	return fileArray;
    }
    
    // Local-Storage Sketch List Get
    public void getListFile(){
    	// The previous adapter is released before a new one replaces it.
    	if(gallerylistviewAdapter != null)
    		gallerylistviewAdapter.dealloc();
    	
    	CopyOnWriteArrayList<String> listPathCell = new CopyOnWriteArrayList<String>();
    	CopyOnWriteArrayList<String> listNameCell = new CopyOnWriteArrayList<String>();
    	final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        options.inDither = true; 

    	File directory = new File(sketchDir);
    	
    	// get all the files from a directory
    	File[] fList = directory.listFiles();
    	if(fList == null) fList = new File[0];	// the folder could not be read
    	
    	fList = sortFileList(fList, COMPARETYPE_DATE);
    	
    	int count = fList.length;
    	
        // Walks the sorted array from its end, so rows come out in the reverse of the sort order.
        // Only folders that hold "screenshot_thumb.png" become rows.
        for (int i = count-1; i >= 0; --i) { // 파일 배열 루프를 돌면서 

        	String fileNmArr = fList[i].getPath()+"/screenshot_thumb.png";
        	
        	File f = new File(fileNmArr);
        	if(f.exists()){
				listPathCell.add(f.getPath());
				listNameCell.add(fList[i].getName());
        	}
        }
        // A fresh adapter replaces the old one, so the listeners are attached again right after.
        gallerylistviewAdapter = new GalleryListViewAdapter(this,listPathCell,listNameCell);
        gallerylistview.setAdapter(gallerylistviewAdapter);
		
		setDataListener();
    }
    
    /**
     * Shows the count of pending pages; with a null list the label is left unchanged.
     */
    void setNewFilecount(){
    	if(BizCom.NoHaveFileArr != null){
    		browsenewfilecount.setText(String.valueOf(BizCom.NoHaveFileArr.size()));
    	}
    }
    
    /**
     * Adds a placeholder cell for a page about to be imported. The work is posted to the UI thread
     * because import workers call this method.
     */
    void BeforeAddData(final String CopyFolderName, final String CopyFileName){
    	runOnUiThread(new Runnable() {    		
    		@Override
    		public void run() {
    			gallerylistviewAdapter.addCelldata(CopyFolderName,CopyFileName);
    			gallerylistviewAdapter.notifyDataSetChanged();
    		}
    	});    	
    }
    
	/**
	 * Like BeforeAddData, but it also refreshes the import panel and the pending count, and it is
	 * posted to the UI thread for the same reason.
	 */
	void changeData(final String CopyFolderName, final String copyFileName){
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	gallerylistviewAdapter.addCelldata(CopyFolderName,copyFileName);						
		    	setbrowseimportBtnlayout();
		    	setNewFilecount();
		    }
		});
	}
    
    /**
     * Shows or hides the import panel with an animation. A call asking for the state the panel
     * already has returns without animating.
     */
    void setbrowseimportnewlayoutVisibility(boolean bVisible){
    	
    	// Any earlier animation is detached first, so the new one starts from a clean state.
    	browseimportnewlayout.setAnimation(null);
    	
    	Animation anim;
    	if(bVisible){
    		
    		if(browseimportnewlayout.getVisibility() == View.VISIBLE){
    			return;
    		}
    		
	      	anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.show_listview); 
	    	
	    	browseimportnewlayout.setAnimation(anim);
      		// Showing sets VISIBLE at once while the slide-in runs.
      		browseimportnewlayout.setVisibility(View.VISIBLE);
      		
    	}else{
    		 
    		if(browseimportnewlayout.getVisibility() == View.GONE){
    			return;
    		}
    		
    		anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.hide_listview);
    		// Hiding keeps the panel visible during the animation and sets GONE only when the
    		// animation ends.
    		anim.setAnimationListener(new Animation.AnimationListener() {                    
                @Override
                public void onAnimationEnd(Animation a) {
                	if(!bVisible){
	                	browseimportnewlayout.setVisibility(View.GONE);
                	}
                } 
                @Override
                public void onAnimationRepeat(Animation animation) { 
                } 
                @Override
                public void onAnimationStart(Animation animation) { 
                }
            });
	    	
    		browseimportnewlayout.setAnimation(anim);
    	}

		browseimportnewlayout.startAnimation(anim);
    }
    
    //임포트 버튼 이미지 설정
    void getImportButtonIcon(int nBlock){
    	// Picks the icon shown at the right of ImportBtn; a value other than 0, 1 or 2 leaves d
    	// null and removes the icon.
    	Drawable d = null;
    	
    	if(nBlock == 0){//임포트
    		d = getApplicationContext().getResources().getDrawable(R.drawable.eq02_import);
			d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
    	}else if(nBlock == 1){//임포트 stop버튼
    		d = getApplicationContext().getResources().getDrawable(R.drawable.eq02_import_stop);
			d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
    	}else if(nBlock == 2){//클로즈 버튼
    		d = getApplicationContext().getResources().getDrawable(R.drawable.eq02_import_close);
			d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
    	}
    	// setBounds is needed above because setCompoundDrawables draws with the bounds the
    	// drawable already has.
    	ImportBtn.setCompoundDrawables(null, null, d ,null);
    }
    
	/**
	 * Starts an import of the pages in BizCom.NoHaveFileArr and returns at once when that list is
	 * null or empty. It switches the panel to its running look, clears bImportStop and marks a
	 * worker as alive. It then shows a placeholder for the first page and asks BizCom to open the
	 * pending files.
	 */
	void StartImport(){
		if(BizCom.NoHaveFileArr == null || BizCom.NoHaveFileArr.size()==0)
			return;
		   
		gallerylistviewAdapter.bDownloading = true;
		ThreadArray = new ArrayList<Thread>();
		
		browsenewfileimage.setImageResource(R.drawable.eq02_spinner);
		fileImportAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		browsenewfileimage.startAnimation(fileImportAnim);
	    		
		browsefilestatetext.setText(R.string.DI_STR_04);
		ImportBtn.setText(R.string.DI_STR_05);
		getImportButtonIcon(1);
		bImportStop = false;
		bThreadAlive = true;
		setbrowseimportBtnlayout();
		// The pen controller gets alwayasAutoDetectNewPages, which loadInfoData always sets to
		// false.
		BizCom.penController.setbUseAcc(infoData.alwayasAutoDetectNewPages);
		
		{
		// The first entry is clamped and formatted into the names that later key its samples. E.g.
		// {15, 0, 40, 9, 5, 3} clamps to {15, 1, 31, 9, 5, 3} and gives folder "20150131" and file
		// "090503". The clamped values are written back into the shared entry.
		byte[] item = BizCom.NoHaveFileArr.get(0);
		if(item[1] < 1)
			item[1] = 1;
		else if(item[1] > 12)
			item[1] = 12;
		
		if(item[2] < 1)
			item[2] = 1;
		else if(item[2] > 31)
			item[2] = 31;
		
		String folderNm = String.format("%d%02d%02d", 2000 + item[0], item[1], item[2]);
		String fileNm = String.format("%02d%02d%02d", item[3], item[4], item[5]);
			
		changeData(folderNm,fileNm);
		}
		
		BizCom.OpenNoHaveFiles();
	}

    /**
     * Hides the import panel unless the pen is in pen mode and pages are pending. With pages
     * pending, the panel is shown only outside select mode; in select mode nothing changes.
     */
    void setEmptyView(){
		if (BizCom.penController.isPenMode() && (BizCom.NoHaveFileArr == null || BizCom.NoHaveFileArr.size()<= 0 )) {
			setbrowseimportnewlayoutVisibility(false);
		}else if(!BizCom.penController.isPenMode()) {
			setbrowseimportnewlayoutVisibility(false);
		}else {
			if(!bSelectMode){
				if(BizCom.NoHaveFileArr != null){
					if(BizCom.NoHaveFileArr.size()<=0){
						setbrowseimportnewlayoutVisibility(false);
					}else{
						setbrowseimportnewlayoutVisibility(true);
					}
				}else{
					return;
				}
			}
		}
    }
    
    /**
     * Refreshes the import panel to match the queue and the pending list. It does nothing while an
     * import is running or a worker is alive.
     */
    public void setbrowseimportBtnlayout(){
    	
    	if( ThreadArray== null || ThreadArray.size() == 0 )
			bThreadAlive = false;
    	
		if(bImportStop && !bThreadAlive){
			// With no pending list at all, the panel is hidden if it is shown, and nothing else
			// changes.
			if(BizCom.NoHaveFileArr == null){
				if(browseimportnewlayout.getVisibility() == View.VISIBLE){
					setbrowseimportnewlayoutVisibility(false);
				}
				return;
			}
			// Pages are still pending: stop the spinner and show the idle import state with the
			// count.
			if(BizCom.NoHaveFileArr != null && BizCom.NoHaveFileArr.size() > 0 ){
				if(fileImportAnim != null){
					fileImportAnim.cancel();
					fileImportAnim = null;
				}
				browsenewfileimage.setImageResource(R.drawable.eq02_import_circle);
				browsefilestatetext.setText(R.string.DI_STR_00);
				ImportBtn.setText(R.string.DI_STR_02);
				getImportButtonIcon(0);
				if(!bSelectMode){
					setbrowseimportnewlayoutVisibility(true);
				}
				setNewFilecount();
				gallerylistviewAdapter.notifyDataSetChanged();
			}else{
				
				// Every page has been imported, so the panel turns into its close state.
				if(fileImportAnim != null){
					fileImportAnim.cancel();
					fileImportAnim = null;
				}
				browsenewfileimage.setImageResource(R.drawable.eq02_import_circle);
				browsefilestatetext.setText(R.string.DI_STR_06);
				ImportBtn.setText(R.string.COMMON_CLOSE);
				getImportButtonIcon(2);

				{
					gallerylistviewAdapter.notifyDataSetChanged();
					// If the panel is showing and the prompt preference is on, the delete prompt
					// is shown once, because bFirstAllDelete blocks repeats. With the preference
					// off, state 6 is sent to the pen controller straight away. A hidden panel
					// triggers neither.
					if(browseimportnewlayout.getVisibility() == View.VISIBLE && infoData.alwayasPromptToDeleteDeviceMemory && !bFirstAllDelete){// 모두 임포트		
						bFirstAllDelete = true;
						MessageBox(null, Define.getLangString(R.string.DI_STR_23),
								new String[]{Define.getLangString(R.string.DI_STR_25),Define.getLangString(R.string.DI_STR_24)},
								new int[]{Color.BLUE,Color.BLUE}, ACTION_COMPLETE_DELETE);
					}else if(browseimportnewlayout.getVisibility() == View.VISIBLE && !infoData.alwayasPromptToDeleteDeviceMemory){
						bAllDelete = true;
						BizCom.penController.setDIState(6);
					}
				}
				
			}
		}
    }

    /**
     * Handles the panel button. When idle with no worker alive, a non-null empty list hides the
     * panel; anything else calls StartImport, which returns at once for a null list. When running,
     * it sets the stop flag and drops placeholder cells only if no worker is alive. The panel is
     * refreshed at the end in either case.
     */
    public void browseimportImportBtnClicked(View view) {
		
    	if( ThreadArray== null || ThreadArray.size() == 0 )
			bThreadAlive = false;
    	
		if(bImportStop){
			if(!bThreadAlive){
				if(BizCom.NoHaveFileArr != null && BizCom.NoHaveFileArr.size() <=0 ){
					setbrowseimportnewlayoutVisibility(false);
					return;
				}else{
					StartImport();
				}
			}
		}else{
			bImportStop = true;
			setbrowseimportnewlayoutVisibility(true);
			gallerylistviewAdapter.bDownloading = false;
			if(!bThreadAlive){
				gallerylistviewAdapter.deleteTempCelldata();
				gallerylistviewAdapter.notifyDataSetChanged();
			}
		}
		setbrowseimportBtnlayout();
	}
    
    /**
     * Handles pen-environment messages. Only code 10 is acted on, and only while an import runs.
     */
    protected void onPenEnvEvent(int what, int arg1, int arg2, Object obj) {
		Log.e("0109", "Gallery what==>"+what);
		Log.e("0109", "Gallery BizCom.isHaveModelCode3==>"+BizCom.isHaveModelCode3);
		switch(what) {
    	case 10:
			if(bImportStop) return;
			
			// The page's samples go to a CustomThread, which takes the page off the list and opens the next
			byte[] item = BizCom.NoHaveFileArr.get(0);
			if(item[1] < 1)
				item[1] = 1;
			else if(item[1] > 12)
				item[1] = 12;
			
			if(item[2] < 1)
				item[2] = 1;
			else if(item[2] > 31)
				item[2] = 31;
			
			String folderNm = String.format("%d%02d%02d", 2000 + item[0], item[1], item[2]);
			String fileNm = String.format("%02d%02d%02d", item[3], item[4], item[5]);
			
			// The samples object is parked in ArrayhashMap under folder+file, e.g.
			// "20150131090503". The new worker's constructor and createDIPage look it up there.
			ArrayhashMap.put(folderNm + fileNm, obj);
			ThreadArray.add(new CustomThread(folderNm, fileNm, infoData.DIpaperSizeMode, false, (byte) iAcc));
			// A worker is started here only when it is the first in the queue; each later one is
			// started by the worker before it when that worker finishes.
			if(ThreadArray.size() == 1) ThreadArray.get(0).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Renders one imported page into a new sketch folder on its own thread, then hands control to
	 * the next queued worker.
	 */
	public class CustomThread extends Thread{
		private String FolderName;
		private String FileName;
		private ArrayList<PenDataClass> penDataArray;
		private int PaperSize;
		private boolean bAcc;
		public BitmapDrawable bd;
		long UniqNum;
		String filepath;
		byte iAcc = 0;
		public ArrayList<PointF> drawPoints = new ArrayList<PointF>();
		
	    /**
	     * Each worker has its own one-permit semaphore, acquired at the start of run and released
	     * at its end.
	     */
	    private Semaphore sem = new Semaphore(1);
		
		/**
		 * Loads the brush image, copies the parked samples from ArrayhashMap, and derives the note
		 * number and folder path from folder+file. The map entry has to be present when the worker
		 * is built.
		 */
		public CustomThread(String folder, String file, int Papersize, boolean acc, byte iAcc){
			FolderName = folder.toString();
			FileName = file.toString();
			PaperSize = Papersize;
			bAcc = acc;
			bd = (BitmapDrawable)getResources().getDrawable(Define.ResourcesImgNameToId(mContext, "b_02.png"));
			penDataArray = new ArrayList<PenDataClass>((ArrayList<PenDataClass>)ArrayhashMap.get(FolderName+FileName));
			UniqNum = BaseCom.GetUniqNumber(FolderName+FileName);
			// E.g. with UniqNum 42 the note goes to "<sketch dir>/sketch_layer_42".
			filepath = Define.getSketchPathDir()+ "/" +"sketch_layer_"+String.valueOf(UniqNum);
			this.iAcc = iAcc;
		}
				
		/**
		 * Renders the page, then checks whether layer_0.png was written. On success the page's
		 * entry is dropped from the pending list; otherwise the partly created folder is deleted.
		 * After that the UI gets the cell, the next page is requested if importing continues, and
		 * the queue advances.
		 */
		public void run() {
			try {
				sem.acquire();
				if(bImportStop) return;
				// An iAcc of 0 skips the placeholder here. onPenEnvEvent passes the activity's
				// iAcc field, which this class leaves at 0.
				if( iAcc > 0 )
					BeforeAddData(FolderName, FileName);
				createDIPage(penDataArray, FolderName, FileName, PaperSize);
				
				// The presence of layer_0.png is the success test; saveDIImage writes it last of
				// the three images.
				File  LayerFile = new File(filepath, "layer_" + 0 + ".png");
				if(LayerFile.exists()){					
					if(bImportStop){
						return;
					}
					
                   // Formats each pending entry the way StartImport does and removes the one whose
                   // folder and file names equal this worker's. Any exception during the scan
                   // stops the import.
                   if(BizCom.NoHaveFileArr != null && !bAcc){
                	   try{
                           for(byte[] item : BizCom.NoHaveFileArr) 
                           {
                        		   if(item[1] < 1)
                        			   item[1] = 1;
                        		   else if(item[1] > 12)
                        			   item[1] = 12;
                        		   
                        		   if(item[2] < 1)
                        			   item[2] = 1;
                        		   else if(item[2] > 31)
                        			   item[2] = 31;
                        		   
                        		   String folderNm = String.format("%d%02d%02d", 2000 + item[0], item[1], item[2]);
                        		   // iAcc is added to the last field. With iAcc 0 the name is the
                        		   // same one StartImport formats.
                        		   String fileNm = String.format("%02d%02d%02d", item[3], item[4], item[5] + iAcc);
                        		   
                        		   if((FolderName.equals(folderNm) && FileName.equals(fileNm))){
                                		   BizCom.NoHaveFileArr.remove(item);
                        		   }
                           }
                   	   }catch(Exception e){
                		   bImportStop = true;
                		   Log.e("error", "DI Thread Exception ==> " + e);
                	   }
                   }
                   
                   // An emptied pending list ends the import.
                   if(BizCom.NoHaveFileArr != null && BizCom.NoHaveFileArr.size()<= 0){
                	   bImportStop = true;
                   }
				} else{
					// No layer image means rendering did not finish, so the partial folder is
					// removed.
					File LayerFile2 = new File(filepath);
					if(LayerFile2.exists()){
						Define.DeleteDir(filepath);
					}
				}
				
				{
					// Both branches report the page to the UI through changeData; only a
					// continuing import goes on to request the next page.
					if(bImportStop){
						changeData(FolderName, FileName);
						return;
					}else{
						changeData(FolderName, FileName);
						// While still importing, a placeholder for the next page is added and
						// BizCom is asked to open the pending files again.
						if(!bImportStop && BizCom.NoHaveFileArr!= null && !bAcc && BizCom.NoHaveFileArr.size()>0){
							byte[] item = BizCom.NoHaveFileArr.get(0);
							
							if(item[1] < 1)
								item[1] = 1;
							else if(item[1] > 12)
								item[1] = 12;
							
							if(item[2] < 1)
								item[2] = 1;
							else if(item[2] > 31)
								item[2] = 31;
							
							String folderNm = String.format("%d%02d%02d", 2000 + item[0], item[1], item[2]);
							String fileNm = String.format("%02d%02d%02d", item[3], item[4], item[5]);
							BeforeAddData(folderNm, fileNm);
							BizCom.OpenNoHaveFiles();
						}
					}
				}
				// The finished worker drops the head entry of the queue, then starts the new head
				// if it has not been started yet.
				if(ThreadArray != null){
					if(ThreadArray.size() > 0) {
						Thread thread = ThreadArray.get(0);
						ThreadArray.remove(0);
					}
				}
				
				if(ThreadArray.size() > 0 && !bImportStop){
					if( !ThreadArray.get(0).isAlive() ) ThreadArray.get(0).start();
				}
				sem.release();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Draws the parked samples for folderName_+fileName_ onto a bitmap of BizCom.iDisGetWidth
		 * by BizCom.iDisGetHeight, then writes book.lol and the images into filepath.
		 */
		void createDIPage(ArrayList<PenDataClass> penDataArray_, String folderName_, String fileName_, int DipaperSize){
			ArrayList<PenDataClass> penDataArray = (ArrayList<PenDataClass>)ArrayhashMap.get(folderName_+fileName_);
			
			boolean bIsPenDown = false;
			PointF drawPoint;
			// The entry is removed as soon as it is read, so the map keeps only pages that have
			// not been rendered.
			ArrayhashMap.remove(folderName_+fileName_);
			
			Bitmap bitmap = Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			
			if(bImportStop){
				return ;
			}
			
			// i is advanced inside the body, and the loop also ends as soon as bImportStop is set.
			for(int i=0; i<penDataArray.size() && !bImportStop; ){
                
                PenDataClass pen = penDataArray.get(i);

                // The pen controller maps raw pen coordinates to drawing coordinates before
                // anything is drawn.
                drawPoint = BizCom.penController.GetCoordinatePostionXY(pen.Pen_RawX, pen.Pen_RawY, true);
                
                int epressureffect = pen.Pen_Pressure;
                ++i;
                // 1: pen down, 2: move, 3: up
                switch(pen.PenStatus) {
                case 1:
                	// A second status 1 while the pen is down ends the stroke; otherwise a new
                	// stroke starts with an empty point list.
                	if(bIsPenDown){
                		bIsPenDown = false;
                	}else{
                    	drawPoints.clear();
                		bIsPenDown = true;
                	}
                	break;
                	
                // A move without a preceding down starts a stroke, so every move reaches
                // brushTouchMove.
                case 2:
                	if(!bIsPenDown){
                		drawPoints.clear();
                		bIsPenDown = true;
                	}
                    brushTouchMove(drawPoint.x, drawPoint.y, epressureffect, canvas);
                	break;
                	
                // An up clears the points, so the next stroke does not join this one.
                case 3:
                	if(bIsPenDown){
                		drawPoints.clear();
                		bIsPenDown = false;
                	}
                	break;
                }
            }

			if(bImportStop){
				return ;
			}
			
			// The note folder is created here if it is missing; saveDIImage writes into it.
			File neww = new File(filepath);
            if(!neww.exists())
       	     neww.mkdirs();
			
			if(bImportStop){
				return ;
			}	
			File bookfile = new File(filepath, "book.lol");
			
			if(bookfile.exists()){//신규노트임으로 삭제후 생성
				bookfile.delete();
			}
			if(bImportStop){
				return ;
			}			
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			
			// book.lol holds, in order: a UTF time string built from folder+file, the ints 1 and
			// 255, true, and 0. Write errors are logged, and the streams are closed in finally.
			try{
				fos = new FileOutputStream(bookfile);
				out = new ObjectOutputStream(fos);
				
				out.writeUTF(BaseCom.GetCurrentTime(folderName_+fileName_));
				out.writeInt(1);
				out.writeInt(255);
				out.writeBoolean(true);
				
		        out.writeInt(0);
									
			} catch(Exception e){
				Log.e("error", "saveNoteData Exception : " + e);
			} finally {
				try {
					if(out != null) out.close();
					if(fos != null) fos.close();
				} catch(IOException ie){
				}
			}
			
			if(bImportStop){
				return ;
			}
			
			if(bImportStop){
				return ;
			}
			saveDIImage(bitmap, filepath);
			// book.lol becomes book.dat as at the start, so the new note opens at once
			BizCom.checkSafeSketchFiles();
			// The sample list is cleared and the bitmap recycled once the files are written.
			penDataArray.clear();
            bitmap.recycle();
			System.gc();
		}
		

		
		/**
		 * Writes saveImage into NoteName three times: first a quarter-size screenshot_thumb.png,
		 * then full-size screenshot.png and layer_0.png. It then marks the note's sync flag true.
		 * A stop between files leaves the remaining files unwritten, and a zero width or height
		 * writes nothing.
		 */
		void saveDIImage(Bitmap saveImage, String NoteName){
			FileOutputStream fos = null;
			if(saveImage != null){
				try {
					if(saveImage.getWidth() == 0 || saveImage.getHeight() == 0){

					}else{
						File fSrn = new File(NoteName, "screenshot.png");
						
						if(!fSrn.exists()){
							fSrn.createNewFile();
						}
						if(bImportStop){
							return;
						}
						
						File fLayer = new File(NoteName, "layer_" + 0 + ".png");
						
						if(!fLayer.exists()){
							fLayer.createNewFile();
						}
						
						if(bImportStop){
							return;
						}
						
						File fThumb = new File(NoteName, "screenshot_thumb.png");
						
						if(!fThumb.exists()){
							fThumb.createNewFile();
						}
						
						if(bImportStop){
							return;
						}
						fos = new FileOutputStream(fThumb);

				        // Scaling by 0.25 turns e.g. 1024×768 into a 256×192 thumbnail, the file
				        // getListFile looks for when listing notes.
				        Matrix bitmapMatrix=new Matrix();
				        bitmapMatrix.setScale(0.25f, 0.25f);
				        Bitmap bitmapSaveThumb=Bitmap.createBitmap(saveImage, 0, 0, saveImage.getWidth(), saveImage.getHeight(),bitmapMatrix, false);
				        // PNG is lossless, so the quality argument 0 is ignored.
				        bitmapSaveThumb.compress(Bitmap.CompressFormat.PNG, 0, fos);
				        fos.flush();
				        fos.close();
				        
				        if(bImportStop){
							return;
						}
				        fos = new FileOutputStream(fSrn);

						saveImage.compress(Bitmap.CompressFormat.PNG, 0, fos);

				        fos.flush();
				        fos.close();
				        
				        if(bImportStop){
							return;
						}
				        fos = new FileOutputStream(fLayer);

				        saveImage.compress(Bitmap.CompressFormat.PNG, 0, fos);

				        fos.flush();
				        
				        bitmapSaveThumb.recycle();

						if(bImportStop){
							return;
						}
						// The sync key is the note number, matching the folder
						// "sketch_layer_<UniqNum>".
						syncEdit.putBoolean(String.valueOf(UniqNum), true);
						syncEdit.commit();
						
					}
				}catch (Exception e) {
					Log.e("error", "saveImage Exception : " + e);
				} finally {
					
					try {
						if(fos != null)
							fos.close();
					} catch (IOException ie) {

					}
				}
			}
		}
		
		/**
		 * setBrushPaint rebuilds these on every drawn move. drawingPaint stamps the brush bitmap,
		 * and drawingBrushStylePaint draws dots for styles 4 and 5.
		 */
		public Paint drawingPaint;
		public Paint drawingBrushStylePaint;      
		
		public void brushTouchDown(float x, float y, int pressure) {
			drawPoints.clear();
		}
		/**
		 * Adds the point and, once a stroke has three points, draws a smooth piece between the
		 * midpoints of the last three by stamping the brush bitmap along a quadratic Bezier curve.
		 * strokeStyle is 0 here, so the bitmap stamp branch is used.
		 */
		public void brushTouchMove(float x, float y, int pressure, Canvas canvas_){
			drawPoints.add(new PointF(x,y));
            if(drawPoints.size() > 2)
            {
				int strokeStyle = 0;
				setBrushPaint(strokeStyle);
				
				// The brush is the bd image scaled to a tenth, e.g. 200×200 becomes 20×20, then
				// copied into a mutable ARGB_4444 bitmap.
				Bitmap tmp = bd.getBitmap();
				Bitmap brush = Bitmap.createScaledBitmap(tmp, (int)((tmp.getWidth())*0.1f), (int)((tmp.getHeight())*0.1f), true);
				brush = brush.copy(Bitmap.Config.ARGB_4444, true);
				int w = brush.getWidth();
				int h = brush.getHeight();
				
	            PointF c1 = null;
	            PointF c2 = null;
	            PointF c3 = null;
	            
	            int nPoints = drawPoints.size();
	            if (nPoints == 2) 
	            {
	                c2 = drawPoints.get( 0 );
	                c3 = drawPoints.get( 1 );
	                c1 = c2;
	            }
	            else if (nPoints >= 3)
	            {
	                c1 = drawPoints.get( nPoints - 3 );
	                c2 = drawPoints.get( nPoints - 2 );
	                c3 = drawPoints.get( nPoints - 1 );
	            }
	            
	            if (c2==null || c1==null)
	                return;

	            // If the first and last of the three points are less than one pixel apart, nothing
	            // is drawn for this move.
	            PointF diff = new PointF( c3.x - c1.x, c3.y - c1.y );
	            float len = (float)Math.hypot( diff.x, diff.y );
	            if (len < 1) 
	                return;

				// mid1 = (c1+c2)/2 and mid2 = (c2+c3)/2 are the curve ends and c2 is its control
				// point. The next move's mid1 equals this move's mid2, so consecutive pieces join.
				PointF mid1 = BizMidPoint(c2, c1);
				PointF mid2 = BizMidPoint(c3, c2);
				mid1.x = mid1.x * 1.0f; mid1.y = mid1.y * 1.0f;
				c2.x = c2.x * 1.0f; c2.y = c2.y * 1.0f;
				mid2.x = mid2.x * 1.0f; mid2.y = mid2.y * 1.0f;
				// segments = w / 0.1, so a 20-pixel brush gives 200 stamps per piece; the value is
				// raised to at least 3.
				int segments = (int)(((float)(w))/0.1f);
				switch(strokeStyle) {
				case 4: case 5:					
					segments = (int)(((float)(w))/0.1f/2.0f);
					break;
					
				}
				if( segments < 3 )
					segments = 3;
				PointF point = new PointF(0.0f, 0.0f);
				PointF lastPoint = new PointF(mid1.x, mid1.y);
				float flThick;
				flThick=(GetBrushThick(pressure, 0.1f, false)-0.1f);

				float t = 0.0f;
				float step = 1.0f/(float)segments;
				// 2차 베지어 곡선을 따라 브러시를 찍는다
				for(int i=0; i<segments; i++ ) {    
					t += step; 
					float t2 = t * t;
					float one_minus_t = 1.0f - t;
					double one_minus_t2 = Math.pow(one_minus_t, 2.0);
					float two_one_minus_t_t = one_minus_t * 2.0f * t;

					// B(t) = (1-t)²·mid1 + 2(1-t)t·c2 + t²·mid2, with t going from step up to 1,
					// so the last stamp lands on mid2 up to float rounding.
					point.x = (float)(one_minus_t2 * (double)mid1.x + (double)(c2.x * two_one_minus_t_t) + (double)(mid2.x * t2));
					point.y = (float)(one_minus_t2 * (double)mid1.y + (double)(two_one_minus_t_t * c2.y) + (double)(t2 * mid2.y));
					if( float_equal(lastPoint.x, mid1.x) && float_equal(lastPoint.y, mid1.y) ) {
						lastPoint = new PointF(lastPoint.x * 1.0f / 1.0f, lastPoint.y * 1.0f/1.0f);
					}
					
					PointF pointDiff = new PointF( point.x - lastPoint.x, point.y - lastPoint.y );
					float pointLen = (float)Math.hypot( pointDiff.x, pointDiff.y );
					
					switch(strokeStyle) {
					case 4: case 5: 
						int strokeWidth1 = (int)((float)w*0.05f);
						int strokeHeight = (int)((float)h*0.05f);
						if( strokeWidth1<2 )
							strokeWidth1 = 2;
						drawingBrushStylePaint.setStrokeWidth(strokeWidth1);
					    canvas_.drawPoint(point.x, point.y, drawingBrushStylePaint);
					    break;					
						
					default:
				        // Each stamp is centred on the curve point by offsetting it by half the
				        // brush size.
				        canvas_.drawBitmap(brush, (point.x - w/2), (point.y - h/2), drawingPaint);																										
						break;
					}
					
					lastPoint = new PointF(point.x, point.y);					
				}				
            }
		}
		
		/**
		 * Creates a new paint for the given style on every call. Styles 4 and 5 get round black
		 * strokes. Any other style gets a paint whose SRC_ATOP black filter recolours the brush
		 * bitmap's pixels black while keeping their alpha.
		 */
		public void setBrushPaint(int strokeStyle_) {
			
			switch(strokeStyle_) { 				
			
			case 4: case 5:				
				drawingBrushStylePaint = new Paint(); 
			    drawingBrushStylePaint.reset(); 
				drawingBrushStylePaint.setAntiAlias(true);
			    drawingBrushStylePaint.setColor(Color.argb(255, 0, 0, 0)); 
			    drawingBrushStylePaint.setAlpha(255); 
		    	drawingBrushStylePaint.setStyle(Paint.Style.STROKE);
			    drawingBrushStylePaint.setStrokeCap(Paint.Cap.ROUND);
			    drawingBrushStylePaint.setStrokeJoin(Paint.Join.ROUND);
			    drawingBrushStylePaint.setStrokeWidth(30.0f);
				break;
				
			default:
				drawingPaint = new Paint(); 
			    drawingPaint.setColorFilter(null); 
			    drawingPaint.reset(); 
				drawingPaint.setAntiAlias(true);
			    drawingPaint.setAlpha(255); 
			    drawingPaint.setColorFilter(new PorterDuffColorFilter(
			    		Color.argb(255, 0, 0, 0), 
			    		PorterDuff.Mode.SRC_ATOP)); 
				break;
			}
		}
		
		public PointF BizMidPoint(PointF a, PointF b) {
			return new PointF( (a.x + b.x)/2.0f , (a.y+b.y)/2.0f);
		}
		
		/**
		 * Two values count as equal when they differ by less than 0.00001.
		 */
		double float_epsilon = 0.00001;
		boolean float_equal(double _this, float _other ) {
			return Math.abs(_this - (double)_other) < float_epsilon;
		}
		
		// 필압 구간에 따라 두께 배율을 보간한다
		float GetBrushThick(float fPressure,float  flThick,boolean bLeft)
		{
			// Maps pressure to a thickness factor: below flPressureMin it is flDegreeLow, above
			// flPressureMax it is flDegreeHigh, and in between it follows a straight line from one
			// to the other. The result is flThick times that factor.
			float flPressureMin,flPressureMax;
			float flDegreeLow,flDegreeHigh;
			float flDegree;
			
			flPressureMin = 450.0f;
			flPressureMax = 750.0f;
			flDegreeHigh = 1.8f;
			
			if(bLeft)
			{
				if(flThick < 3.0f)
				{
					flDegreeLow = 1.8f;
					flDegreeHigh = 0.8f;
				}
				else
				{
					flDegreeLow = 1.5f;
					flDegreeHigh = 0.4f;
				}
			}
			else	
			{
				// With bLeft false and flThick at most 3, the range is 50 to 700 with factors 0.1
				// to 1.8. E.g. pressure 375 with flThick 0.1 gives 0.1 + (375 − 50)·1.7/650 =
				// 0.95, so the result is 0.095.
				flPressureMin = 50.0f; 
				flPressureMax = 700.0f;
				if(flThick > 3.0f)
				{
					flDegreeLow = 0.01f;
					flDegreeHigh = 1.0f;
				}
				else
				{
					flDegreeLow = 0.1f;
				}
			}
			
			if(fPressure < flPressureMin)
			{
				flDegree = flDegreeLow;
			}
			else if(fPressure > flPressureMax)
			{
				flDegree = flDegreeHigh;
			}
			else	
			{
				float flSlope = (flDegreeHigh - flDegreeLow) / (flPressureMax - flPressureMin);
				flDegree = fPressure * flSlope + flDegreeLow - flSlope * flPressureMin;
			}
			
			return (flThick*flDegree );
		}		

	}
	
	/**
	 * Handles BizCom messages on the main thread. Code 12 drops the pending list and stops the
	 * import, and 17 lets the delete prompt show again. 43 clears bAllDelete. 999 clears the start
	 * flag, leaves edit mode and calls StartImport.
	 */
	protected void onMessageEvent(int what, int arg1, int arg2, Object obj) {
		Log.e("0109", "Gallery onMessageEvent what==>"+what);
		switch (what) {
		case 12:
			bImportStop = true;
			BizCom.NoHaveFileArr = null;
			setbrowseimportBtnlayout();
			setEmptyView();
			break;
			
		case 17:
			bFirstAllDelete = false;
			break;
			
		case 43:
			if(bAllDelete){
				bAllDelete = false;
			}
			break;
			
		case 999:
			BizCom.isStartImport = false;
			changeUI(false);
			setbrowseimportBtnlayout();
			setNewFilecount();
			StartImport();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Both handlers are created with the activity on the main thread, so they run on its looper;
	 * they only unpack each message and forward it.
	 */
	protected Handler penEnvHandler = new Handler() {
		public void handleMessage(Message msg) {
			onPenEnvEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
	
	/**
	 * Passed as the iAcc argument of each new worker; nothing in this class changes it from 0.
	 */
	int iAcc = 0;
	/**
	 * Maps a page's folder+file name to its samples until that page's worker has drawn them.
	 */
	HashMap ArrayhashMap = new HashMap();
	
	protected Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
			onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};
    
    /**
     * Only DIALOG_DISMISS has an effect, closing the shared progress view; every other code falls
     * through to break.
     */
    class SendMassgeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what)
            {
            case SEND_THREAD_INFOMATION:
            default:
         	   break;
            case DIALOG_DISMISS:
         	   BizCom.prograssdismiss();
         	   break;
            }
        	  
        }
    }

    /**
     * Sets the result before finish so the caller receives it, then applies the enter and exit
     * animations for showActivityMode right after finish.
     */
    void finishActivityAnim(int result, Intent intent){
    	AnimActivityData data = Define.getFinishActivityAnim(showActivityMode);

    	setResult(result, intent);
		finish();
		overridePendingTransition(data.enterAnim, data.exitAnim);
    }


}
