package com.beldator.sketch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketchpro.R;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Grid of saved sketch thumbnails. Tapping one closes the screen with RESULT_OK and puts the full
 * screenshot path in the "ImagePath" extra. Back and the close button return RESULT_CANCELED with
 * no data.
 */
public class GalleryImageGridViewActivity extends Activity {
	private PNFActivityManager am = PNFActivityManager.getInstance();
	
	
	GridView								gridView;
	GalleryImageGridViewAdapter				gridViewAdapter = null;
	CopyOnWriteArrayList<String>			imagePathList = new CopyOnWriteArrayList<String>();			// 저장된 스케치의 썸네일 이미지 경로 리스트...
	
	int		showActivityMode		= 0;						// 화면 전환 애니메이션 효과... Define.java ShowAnimation...
	boolean	isStartActivity			= false;					// 화면을 호출했나? 호출 후 신속하게 또 호출하지 못 하도록 막기위한 플래그..
	boolean	isAnimation				= false;					// 애니메이션이 진행중인가? 애니메이션이 진행 중일 때 뒤로 이동을 못 하게 하기 위한 플래그...
	boolean	isShowMessageBox		= false;					// 메시지 박스가 보여지고 있는 중인가?
	boolean	isShowProgress			= false;					// 프로그레스가 보여지는 중인가?

	boolean	isFirstActivitFocus		= true;						// 화면이 처음 보여졌는가? 처음일 때 뒤로가기를 막기위한 첫번째 플래그...
	boolean	isHasFocus				= false;					// 화면이 처음 보여진 이후 활성화가 되는 상태인가? 화면이 활성화 될 때만 뒤로가기를 되도록 하기 위한 두번째 플래그...
	boolean	isDestroy				= false;					// onDestroy를 호출했나?

	    
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onResume
	// 목적		: 액티비티 이벤트로 화면이 리장 될 때 호출 된다...
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
		// This runs on every resume, so the shared return objects are cleared each time this
		// screen comes to the front. penController may be null here.
		super.onResume();
		if (BizCom.penController != null) {
			BizCom.penController.SetRetObj(null);
			BizCom.penController.SetRetObjForEnv(null);
		}
		BizCom.SetRetObjForMsg(null);
    }

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onPause
	// 목적		: 액티비티 이벤트로 화면이 일시 중지 될 때 호출 된다...
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
		super.onPause();
    }

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onStop
	// 목적		: 액티비티 이벤트로 화면이 중단 될 때 호출 된다...
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
		super.onStop();
    }

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onStart
	// 목적		: 액티비티 이벤트로 화면이 되살아 날 때 호출 된다... 
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
		super.onStart();
    }

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onDestroy
	// 목적		: 액티비티 이벤트로 화면이 죽어버릴 때 호출 된다... 
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
		super.onDestroy();
		isDestroy	= true;
		am.removeActivity(this);
   }	
    
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onUserLeaveHint
	// 목적		: 사용자의 조작으로 화면이 백그라운드 상태로 될때 호출된다.
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }    
    
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onWindowFocusChanged
	// 목적		: 화면이 비활성화 될 때 false 그리고 활성화 될 때 true가 넘어오며 호출 된다..
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	// The first focus event clears isFirstActivitFocus for good. After that, isHasFocus alone
    	// decides whether back is accepted.
    	isHasFocus	= hasFocus;
    	if (isFirstActivitFocus == true) isFirstActivitFocus = false;
    }
    
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onBackPressed
	// 목적		: 뒤로 가기 버튼을 눌렀을 때 처리..
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
    	// The guards run in this order. super is not called, so back always goes through the
    	// animated close.
    	if (isStartActivity)	return;				// 화면을 호출했나? 호출 후 신속하게 또 호출하지 못 하도록 막기위한 플래그..	
    	if (isAnimation)		return;				// 애니메이션이 진행중인가? 애니메이션이 진행 중일 때 뒤로 이동을 못 하게 하기 위한 플래그...
    	if (isHasFocus == false)return;				// 화면이 활성화 상태로 되어 있나? 화면이 활성화 될 때만 뒤로가기를 되도록 하기 위함...
		if (isFirstActivitFocus)return;				// 처음 화면이 보여질 때 이 함수를 호출하면 자동으로 뒤로가기 호출되는 것을 막기 위함.

		finishActivityAnim(RESULT_CANCELED, null);
    }    

    
    
    
    //---------------------------------------------------------------------------------------------------------
    // 함수명	: onKeyDown
    // 목적		: 메뉴키 눌렀을 때의 처리...  
    // return	: 없음 
    //---------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean				ret = false;
    	
    	// The menu key is consumed, so no options menu opens.
    	if(keyCode == KeyEvent.KEYCODE_MENU)	ret = true;
    	else 									ret = super.onKeyDown(keyCode, event);
		
    	return ret;
    }

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onActivityResult
	// 목적		: 하위 액티비티로부터 정보를 받을 때 처리..  
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the only place shown that clears isStartActivity; while it stays true, back is
		// ignored.
		isStartActivity	= false;			// 액티비티 호출 플래그 리셋..
    }


	

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onConfigurationChanged
	// 목적		: 화면의 설정이 변경 될 때 (즉, 화면의 회전 등) 호출 된다... 
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onCreate
	// 목적		: 액티비티 이벤트로 화면이 메모리로 생성 될 때 호출 된다... 즉 맨 처음에 호출 되는 화면 초기화 함수 같은 녀석... 
	// return  	: 없음 
	//---------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restore by the system, the screen closes without building the grid or
		// registering with am.
		if (savedInstanceState != null) {
			// 시스템에 의해 복원되는 경우에는 화면을 바로 닫는다...
            finish();
            return;
        }
		activityInitData();
	}
    
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: activityInitData
	// 목적		: 액티비티내의 각종 데이터를 초기화 한다..
	// return  	: 없음 
	//---------------------------------------------------------------------------------------------------------
	void activityInitData() {
		// access alloc and init...
		am.addActivity(this);

		showActivityMode	= Define.getIntExtras(getIntent(), "showAnimMode", 0);

		setContentView(R.layout.galleryimage_gridview);
		gridView	= (GridView)findViewById(R.id.gridView);

		// findNotesList must run before the adapter is created. The adapter copies the list in its
		// constructor, so later additions would not appear.
		findNotesList();
		// There are two columns, each half the display width less 30; for a width of 1080 that
		// gives 510. The adapter sizes its cells from the same expression.
		gridView.setColumnWidth(BizCom.iDisGetWidth/2 - 30);
		gridView.setNumColumns(2);
		gridView.setVerticalSpacing(4);
		gridView.setHorizontalSpacing(4);
		gridView.setGravity(Gravity.CENTER);
		gridView.setPadding(4, 4, 4, 4);
		gridViewAdapter = new GalleryImageGridViewAdapter(this, imagePathList);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(mItemClickListener);
	}

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: findNotesList
	// 목적		: 갤러리 폴더에서 리스트 검색해서 이미지 패스 배열에 저장   
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
	private void findNotesList() {
		String								imgPath = "";
		String								imgName = "";
		File 								f = null;
		File[]								files = new File(Define.getSketchPathDir()).listFiles();
		if(files == null) return;	// the folder could not be read
		// Arrays.sort on File orders by pathname. The loop walks backwards, so folders appear in
		// descending name order.
		Arrays.sort(files);
		
		for(int i = files.length - 1; i >= 0; i--){
			imgPath = files[i].getPath();
			imgName = files[i].getName();
			// Only entries that contain a screenshot_thumb.png are listed; plain files and other
			// folders are skipped.
			f = new File(imgPath + "/" + "screenshot_thumb.png");
			if(f.exists()){
				imagePathList.add(f.toString());
			}
		}
	}
	
	
	
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: galleryImageCloseBtnClicked
	// 목적		: 닫기 버튼을 클릭 했을 때..
	// return	: 없음  
	//---------------------------------------------------------------------------------------------------------
	public void galleryImageCloseBtnClicked(View view) {
        // A public method with a single View parameter is the form a layout onClick attribute
        // needs.
        Define.viewClickedDelay(view);
		finishActivityAnim(RESULT_CANCELED, null);
	}

	
	void	finishActivityAnim(int sendResult, Intent data) {
		AnimActivityData	enterData;
		enterData = Define.getFinishActivityAnim(showActivityMode);
        setResult(sendResult, data);
        // overridePendingTransition has to follow finish() to take effect.
        finish();
        overridePendingTransition(enterData.enterAnim, enterData.exitAnim);
	}
	
		
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            Define.viewClickedDelay(parent);
			Intent	intent = new Intent();
			// 썸네일 경로를 원본 스크린샷 경로로 바꾼다...
			String imgPath = imagePathList.get(position).split("screenshot_thumb.png")[0] + "screenshot.png";
			intent.putExtra("ImagePath", imgPath);
        	finishActivityAnim(Activity.RESULT_OK, intent);
		}

	};
	
	
}
