package com.beldator.sketch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketchpro.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.ui.widget.FlipperView;

/**
 * Tutorial screen. It pages the tutorial drawables in a FlipperView. During setup it also gives
 * the pen controller a calibration that maps the display corners onto a fixed rectangle.
 */
public class FirstAppTutorialViewActivity extends Activity {
	private PNFActivityManager am = PNFActivityManager.getInstance();
		
	private CopyOnWriteArrayList <Integer>		tutorialImg = new CopyOnWriteArrayList <Integer>();
	int	countIndexes					= 0;
	
	int		showActivityMode		= 0;						// 화면 전환 애니메이션 효과... Define.java ShowAnimation...
	boolean	isStartActivity			= false;					// 화면을 호출했나? 호출 후 신속하게 또 호출하지 못 하도록 막기위한 플래그..
	boolean	isAnimation				= false;					// 애니메이션이 진행중인가? 애니메이션이 진행 중일 때 뒤로 이동을 못 하게 하기 위한 플래그...
	boolean	isShowMessageBox		= false;					// 메시지 박스가 보여지고 있는 중인가?
	boolean	isShowProgress			= false;					// 프로그레스가 보여지는 중인가?

	boolean	isFirstActivitFocus		= true;						// 화면이 처음 보여졌는가? 처음일 때 뒤로가기를 막기위한 첫번째 플래그...
	boolean	isHasFocus				= false;					// 화면이 처음 보여진 이후 활성화가 되는 상태인가? 화면이 활성화 될 때만 뒤로가기를 되도록 하기 위한 두번째 플래그...
	boolean	isDestroy				= false;					// onDestroy를 호출했나?

	
	
	
	FlipperView	flipperView;

	//---------------------------------------------------------------------------------------------------------
	// 함수명	: onResume
	// 목적		: 액티비티 이벤트로 화면이 리장 될 때 호출 된다...
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
		// This runs on every resume, including a return from another screen, so the shared return
		// objects are cleared each time this screen comes to the front. penController may be null
		// here, but SetRetObjForMsg is called either way.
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
    protected void onDestroy() {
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
    	
    	// The guards run in this order, and any one of them ignores the key. super is not called,
    	// so the default finish is replaced by the animated close with RESULT_CANCELED.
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
		
		// The menu key is reported as handled, so no options menu opens. Every other key gets the
		// default handling.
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
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system restores this screen, it closes at once. activityInitData does not run,
		// so nothing is registered with am and no layout is set.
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
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
	void activityInitData() {

		// access alloc and init...
		am.addActivity(this);

		// A missing "showAnimMode" extra gives mode 0. The same mode also picks the closing
		// animation in finishActivityAnim.
		showActivityMode	= Define.getIntExtras(getIntent(), "showAnimMode", 0);
        // setContentView must come before findViewById, or flipperView would be null.
        setContentView(R.layout.firsttutorialview);
        flipperView			= (FlipperView)findViewById(R.id.flipperView);           

        countIndexes = 7;
        for (int i=0; i < countIndexes; i++){
        	// tutorial01 ~ tutorial07 drawable 리소스 id를 이름으로 찾는다...
    		Resources	res = getResources();
			// Builds the names tutorial01 to tutorial07 from i+1. getIdentifier returns 0 when a
			// name has no drawable, and that 0 is still added.
			int id = res.getIdentifier(String.format(Locale.US, "tutorial%02d", i+1), "drawable", getPackageName());
			tutorialImg.add(id);
        }

        // The list must be complete before this call; nothing adds to it afterwards.
        flipperView.initViewData(getApplicationContext(), tutorialImg);

        
		// The target rectangle follows the display aspect ratio: its width is 5392-1768 = 3624 and
		// its height is 3624*h/w. For a 1080x1920 display, miny = 563 + 1.778*3624 ≈ 7006.
		float	miny = 563.f + (BizCom.iDisGetHeight/(float)BizCom.iDisGetWidth)*3624.f;
        PointF	point[] = new PointF[4], testPT[] = new PointF[4];
    	// point[i] and testPT[i] pair up in the same corner order: top-left, top-right,
    	// bottom-right, bottom-left.
    	point[0] = new PointF(0.0f, 0.0f);
    	point[1] = new PointF((float)BizCom.iDisGetWidth, 0.0f);
    	point[2] = new PointF((float)BizCom.iDisGetWidth, (float)BizCom.iDisGetHeight);
    	point[3] = new PointF(0.0f,(float)BizCom.iDisGetHeight);
    	testPT[0] = new PointF(1768.f, 563.f);
    	testPT[1] = new PointF(5392.f, 563.f);
    	testPT[2] = new PointF(5392.f, miny);
    	testPT[3] = new PointF(1768.f, miny);
		// Unlike onResume, this line assumes penController is non-null.
		BizCom.penController.setCalibrationData(point , 0, testPT);		

	}
    
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: existCalibrationInfo
	// 목적		: 교정정보의 존재여부를 알아낸다..        
	// return	: 교정정보가 있으면 true
	//---------------------------------------------------------------------------------------------------------
	boolean	existCalibrationInfo() {
		// Reads the private "PNFCalibData4Cal" preferences. A missing "isFile" key counts as no
		// calibration.
		SharedPreferences	pref = getApplicationContext().getSharedPreferences("PNFCalibData4Cal", MODE_PRIVATE);

		return pref.getBoolean("isFile", false);
	}
	

	
	
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: appTutorialCloseClicked
	// 목적		: 닫기 버튼을 클릭 했을 때..   
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
	public void	appTutorialCloseClicked(View view) {
        // A public method with a single View parameter is the form a layout onClick attribute
        // needs, so keep this signature.
        Define.viewClickedDelay(view);
		finishActivityAnim(RESULT_CANCELED, null);
	}
	
	
	//---------------------------------------------------------------------------------------------------------
	// 함수명	: finishActivityAnim
	// 목적		: 결과를 설정하고 애니메이션과 함께 화면을 닫는다   
	// return	: 없음 
	//---------------------------------------------------------------------------------------------------------
	void	finishActivityAnim(int sendResult, Intent data) {
		AnimActivityData	enterData;
		enterData = Define.getFinishActivityAnim(showActivityMode);
        setResult(sendResult, data);
        // overridePendingTransition has to follow finish() to replace the default exit animation.
        finish();
        overridePendingTransition(enterData.enterAnim, enterData.exitAnim);		
	}
	

    
    
    

	    
	
	
}
