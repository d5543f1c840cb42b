package com.beldator.option;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.progress.LoadingProgressView;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.ui.widget.TutoFlipperView;

/**
 * 펜 사용법 보기 액티비티 클래스.
 */
public class PenTutorialViewActivity extends Activity {

	/**
	 * 인터페이스
	 */
	private PNFActivityManager am = PNFActivityManager.getInstance();

	/**
	 * 뷰 객체
	 */
	TutoFlipperView flipperView;									// 튜토리얼 플리퍼 뷰
	LoadingProgressView progressView;								// 로딩 뷰

	/**
	 * 기타
	 */
	CopyOnWriteArrayList<LinearLayout> tutoList = new CopyOnWriteArrayList<LinearLayout>();
	/**
	 * Index into langList. It is advanced after each test click and wraps to 0 after the last
	 * entry.
	 */
	int langOffset = 0;
	/**
	 * Parallel to langFullList: the same index gives the locale code and the name shown on the
	 * test button.
	 */
	String[] langList = { "ko", "en", "de", "es", "fr", "it", "ja", "zh_CN", "zh_TW"};					// 언어 리스트
	String[] langFullList = { "korea", "english", "germany", "spaish", "french", "italian", "japanes", "chinese sim", "chinese tra"};	// 언어 풀 리스트
	/**
	 * Read from the "showAnimMode" extra, with 0 when it is absent.
	 */
	int showActivityMode = 0;					// 액티비티 애니메이션
	boolean isStartActivity = false;			// 액티비티 버튼클릭 여부
	boolean isAnimation = false;				// 액티비티 애니메이션 중 여부
	boolean isShowMessageBox = false;			// 메시지 박스 활성 여부
	boolean isShowProgress = false;				// 프로그레스 출력 여부
	boolean isFirstActivitFocus = true;			// 첫 현재액티비티포커스 여부
	boolean isHasFocus = false;					// 액티비티 포커스
	boolean isDestroy = false;					// 액티비티 소멸

	/*********************************************************************************
	 * Activity 초기화
	 *********************************************************************************/

	/**
	 * 액티비티 리줌
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 펜 컨트롤러
		if(BizCom.penController != null) {
			BizCom.penController.SetRetObj(null);
			BizCom.penController.SetRetObjForEnv(null);
		}
		
		// 메시지 핸들 함수 설정
		BizCom.SetRetObjForMsg(null);
	}

	// 액티비티 정지
	@Override
	protected void onPause() {
		super.onPause();
	}

	// 액티비티 중단
	@Override
	protected void onStop() {
		super.onStop();
	}

	// 액티비티 시작
	@Override
	protected void onStart() {
		super.onStart();
	}

	// 액티비티 삭제
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 액티비티 종료
		isDestroy = true;
		am.removeActivity(this);
	}

	/**
	 * 사용자에 의한 액티비티 이탈
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	// 윈도우 포커스가 변경되었을 때 호출되는 메소드
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isHasFocus = hasFocus;
		// Until the first focus change, back, close and test clicks are all ignored.
		if(isFirstActivitFocus) {
			isFirstActivitFocus = false;
			// 현재 액티비티 인스턴스가 처음으로 포커스를 받은 경우
		}
	}

	/**
	 * 뒤로가기 버튼 클릭시
	 */
	@Override
	public void onBackPressed() {
		// Back is ignored while a started activity has not returned, during animation, without
		// focus, or before the first focus change.
		if(isStartActivity)
			return;
		if(isAnimation)
			return;
		if(isHasFocus == false)
			return;
		if(isFirstActivitFocus == true)
			return;
		finishActivityAnim(RESULT_CANCELED, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 메뉴 키 무시
		if(keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 다른 액티비티 끝난 후 결과 처리 함수
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 액티비티 버튼클릭 여부
		isStartActivity = false;
	}

	/**
	 * 컨피그레이션 변경처리
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*********************************************************************************
	 * Activity 초기화
	 *********************************************************************************/

	/**
	 * 액티비티 생성
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 액티비티 대기
		if(savedInstanceState != null) {
			// A restored instance finishes at once instead of rebuilding, so it is never added to
			// the activity manager and its pages are never created.
			finish();
		}
		else {
			// 액티비티 초기화 데이터
			activityInitData();
		}
	}

	/**
	 * 액티비티 초기화 데이터
	 */
	void activityInitData() {

		// 액티비티 관리자에 등록
		am.addActivity(this);
		
		// 인텐트 정보 가져오기
		showActivityMode = Define.getIntExtras(this.getIntent(), "showAnimMode", 0);

		// 레이아웃 설정
		setContentView(R.layout.tutorialview_pen);

		// 초기화
		flipperView = (TutoFlipperView)findViewById(R.id.flipperView);

		// UI 설정
		uiUpdate();
	}

	/**
	 * UI 업데이트
	 */
	void uiUpdate() {

		// 로딩 시작
		progressView = new LoadingProgressView(this, 2);
		progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			@Override
			public void onResultBackground(int step) {
				// Insertion order fixes indices 0, 1 and 2, which the casts in onResultUpdate and
				// the tag switch in penTutorialTestClicked rely on.
				if(step == 0) {
					tutoList.add(new PenTutorial1Layout(PenTutorialViewActivity.this));
					tutoList.add(new PenTutorial2Layout(PenTutorialViewActivity.this));
					tutoList.add(new PenTutorial3Layout(PenTutorialViewActivity.this));
				}
				progressView.success();
			}
			@Override
			public void onResultUpdate(int step) {
				// Step 0 hands the pages to the flipper. Step 1 positions their texts, and for the
				// third page this may scan the guide bitmap.
				if(step == 0) {
					flipperView.initViewData(PenTutorialViewActivity.this, tutoList);
				}
				else if(step == 1) {
					((PenTutorial1Layout)tutoList.get(0)).uiUpdate();
					((PenTutorial2Layout)tutoList.get(1)).uiUpdate();
					((PenTutorial3Layout)tutoList.get(2)).uiUpdate();
				}
				progressView.success();
			}
			@Override
			public void onResultPostExecute() {
				progressView.dismiss();
				progressView = null;
			}
		});
		progressView.execute();
	}

	/*********************************************************************************
	 * 클릭 이벤트
	 *********************************************************************************/

	/**
	 * 닫기 버튼 클릭
	 */
	public void tutorialCloseClicked(View view) {
		if(isFirstActivitFocus == true)
			return;
		if(isAnimation)
			return;
		
		// 클릭 딜레이
		Define.viewClickedDelay(view);

		// 액티비티 종료
		finishActivityAnim(RESULT_CANCELED, null);
	}

	/**
	 * 테스트 버튼 클릭
	 */
	public void penTutorialTestClicked(View view) {
		// The view's tag must be a String holding an integer, because Integer.parseInt throws
		// otherwise.
		if(isFirstActivitFocus == true)
			return;
		if(isAnimation)
			return;
		
		// 클릭 딜레이
		Define.viewClickedDelay(view);

		// 언어 변경 클릭
		penTutorialTestClicked(Integer.parseInt((String)view.getTag()));
	}

	/**
	 * 언어 변경 버튼 클릭
	 */
	public void penTutorialTestClicked(int tag) {

		// 현재 로케일
		final Locale currentLcoale;

		// 설정
		if(langList[langOffset].equals("zh_CN")) {
			// The Chinese entries need an explicit country; all others are language codes only.
			currentLcoale = new Locale("zh", "CN");
		}
		else if(langList[langOffset].equals("zh_TW")) {
			currentLcoale = new Locale("zh", "TW");
		}
		else {
			currentLcoale = new Locale(langList[langOffset]);
		}

		// 로케일 설정
		Locale.setDefault(currentLcoale);
		// The locale is applied before the page reloads its texts. Locale.setDefault also changes
		// the default for the whole process.
		Configuration config = new Configuration();
		config.locale = currentLcoale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		// 자식 클래스에 테스팅 알림
		switch(tag) {
		// Tags other than 0 to 2 still switch the locale and advance langOffset.
		case 0: ((PenTutorial1Layout)tutoList.get(0)).testClicked(langFullList[langOffset]); break;
		case 1: ((PenTutorial2Layout)tutoList.get(1)).testClicked(langFullList[langOffset]); break;
		case 2: ((PenTutorial3Layout)tutoList.get(2)).testClicked(langFullList[langOffset]); break;
		}

		// Advanced after use, so the first click shows "ko" and the tenth click shows it again.
		if(++langOffset == langList.length)
			langOffset = 0;
	}

	/*********************************************************************************
	 * 액티비티 종료
	 *********************************************************************************/

	/**
	 * 액티비티 종료
	 */
	void finishActivityAnim(int resultCode, Intent data) {


		// 결과 설정
		setResult(resultCode, data);

		// 액티비티 종료
		finish();

		// 화면전환 애니메이션
		overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_right_out);
	}
}
