/*
 * Inflates a tutorial page holding a title and three text labels, and places each label over a
 * point marked on a guide drawable. Text sizes come from TutoDefine, so TutoDefine.initData must
 * run before construction or every size is zero. uiUpdate first tries the points stored in
 * SharedPreferences. If none are valid, it scans the drawable for GUIDE_COLOR pixels, scales them
 * to the BizCom display size, and stores them once four are found. Each label then gets a margin
 * at its point and a translation from getTextGravity. testClicked sets the localized strings and
 * then reruns uiUpdate.
 */
package com.beldator.option;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.sketchpro.R;

/**
 * 펜 튜토리얼 3 레이아웃 클래스.
 */
public class PenTutorial3Layout extends LinearLayout {

	/**
	 * 인터페이스
	 */
	Context mContext;

	/**
	 * 뷰 객체
	 */
	TextView[] tutoPenTextView = new TextView[4];										// 펜 튜토리얼 텍스트 뷰
	Button tutoTestBtn;																	// 펜 튜토리얼 테스트 버튼 뷰

	/**
	 * 기타
	 */
	Point[] tutoPos  = new Point[4];													// 좌표 정보
	/**
	 * Each value must be one of the codes 0 to 8 handled in getTextGravity; 3 keeps the label's
	 * left edge at the point and centres it vertically.
	 */
	int[] tutoGravity = {3, 3, 3, 3};													// 레이아웃 방향 (3: 중앙 좌측)
	
	/*********************************************************************************
	 * 초기화
	 *********************************************************************************/

	/**
	 * 초기화 - 생성자
	 */
	public PenTutorial3Layout(Context context) {
		super(context);

		// 레이아웃 초기화
		OnInit(context);
	}

	/**
	 * 초기화 - 생성자
	 */
	public PenTutorial3Layout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 레이아웃 초기화
		OnInit(context);
	}

	/**
	 * 레이아웃 초기화
	 */
	void OnInit(Context context) {

		// 컨택스트 참조
		this.mContext = context;

		// 레이아웃 가져오기
		View view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tutorial_pen03, this, true);

		// 초기화
		tutoPenTextView[0] = (TextView)view.findViewById(R.id.tutoPenTitleView);
		tutoPenTextView[1] = (TextView)view.findViewById(R.id.tutoPenText1View);
		tutoPenTextView[2] = (TextView)view.findViewById(R.id.tutoPenText2View);
		tutoPenTextView[3] = (TextView)view.findViewById(R.id.tutoPenText3View);
		tutoTestBtn = (Button)view.findViewById(R.id.tutoTestBtn);

		// 사이즈 설정
		setTutoSize();

		// 텍스트 설정
		setTutoText();
	}

	/**
	 * 사이즈 설정
	 */
	void setTutoSize() {

		// 텍스트 사이즈 변경
		tutoPenTextView[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_BIG);
		tutoPenTextView[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
		tutoPenTextView[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
		tutoPenTextView[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, TutoDefine.TUTO_TEXTSIZE_MEDIUM);
	}

	/*********************************************************************************
	 * 테스트
	 *********************************************************************************/

	/**
	 * 테스트
	 */
	public void testClicked(String text) {

		// 텍스트 설정
		tutoPenTextView[0].setText(Define.getLangString(R.string.T02_SETUP3_TITLE));
		tutoPenTextView[1].setText(Define.getLangString(R.string.T02_SETUP3_TEXT1));
		tutoPenTextView[2].setText(Define.getLangString(R.string.T02_SETUP3_TEXT2));
		tutoPenTextView[3].setText(Define.getLangString(R.string.T02_SETUP3_TEXT3));
		tutoTestBtn.setText(text);

		// UI 변경
		uiUpdate();
	}

	/*********************************************************************************
	 * UI
	 *********************************************************************************/

	/**
	 * 텍스트 설정
	 */
	void setTutoText() {
	}

	/**
	 * UI 업데이트
	 */
	public void uiUpdate() {
		// loadPenTutoData fills tutoPos even when it returns false, so the scan below only
		// replaces the entries it actually finds.
		if(loadPenTutoData() == false) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inDither = true;

			// 비트맵 파일 가져오기
			final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pen_g03, options);
			// Scale factors from bitmap pixels to display pixels; for example, a 1080 display over
			// a 540 bitmap gives 2.0, so pixel w=100 maps to x=200.
			final float widthProp = (float) BizCom.iDisGetWidth / bitmap.getWidth();
			final float heightProp = (float) BizCom.iDisGetHeight / bitmap.getHeight();

			// 가로세로 픽셀에서 흑색이고 서로간의 거리가 충분한 네 포인트 찾기
			int cnt = 0;
			// The row-major scan finds points top to bottom, then left to right, and that order
			// decides which label goes to which point (index 0 is the title). Within a block of
			// guide pixels, only the first pixel hit is kept, because isCheckInArea rejects later
			// pixels near it.
			for(int h=0;h<bitmap.getHeight();h++) {
				for(int w=0;w<bitmap.getWidth();w++) {
					if(bitmap.getPixel(w, h) == TutoDefine.GUIDE_COLOR) {
						boolean isCheck = true;
						if(cnt > 0)
							isCheck = !isCheckInArea(cnt, w, h, widthProp, heightProp);
						if(isCheck) {
							// Guide pixels found after the fourth accepted point are ignored.
							if(cnt < tutoPos.length) {
								tutoPos[cnt] = new Point((int)(w * widthProp), (int)(h * heightProp));
								cnt++;
							}
						}
					}
				}
			}
			// Points are stored only when all four were found, so an incomplete scan is repeated
			// on the next call.
			if(cnt == tutoPos.length)
				savePenTutoData();

			// 비트맵 해제
			if(bitmap != null) {
				bitmap.recycle();
			}
		}

		for(int i=0;i<tutoPos.length;i++) {
			if(tutoPos[i] != null) {
	
				// 뷰 출력
				if(tutoPenTextView[i].getVisibility() == View.GONE)
					tutoPenTextView[i].setVisibility(View.VISIBLE);

				// 좌표 설정
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = tutoPos[i].y;
				params.leftMargin = tutoPos[i].x;
				tutoPenTextView[i].setLayoutParams(params);
				// Limits the label width so text starting at x wraps before the right edge of the
				// display.
				tutoPenTextView[i].setMaxWidth(BizCom.iDisGetWidth - tutoPos[i].x);
				// Measuring with UNSPECIFIED gives getTextGravity a measured size for the current
				// text before any layout pass.
				tutoPenTextView[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				Point point = getTextGravity(i);
				tutoPenTextView[i].setTranslationX(point.x);
				tutoPenTextView[i].setTranslationY(point.y);
			}
		}
	}

	/**
	 * 영역 내에 포인트가 있는지 체크
	 */
	boolean isCheckInArea(int cnt, int x, int y, float widthProp, float heightProp) {

		boolean isCheck = false;
		for(int i=0;i<cnt;i++) {
			// Stored points are in display pixels, so dividing by the scale converts them back to
			// bitmap pixels. Both axes must be within GUIDE_MARGIN; for example, stored x=200 with
			// scale 2 gives 100, and w=110 is 10 away, which is inside a margin of 20.
			if(Math.abs((x - (tutoPos[i].x / widthProp))) < TutoDefine.GUIDE_MARGIN) {
				if(Math.abs((tutoPos[i].y / heightProp) - y) < TutoDefine.GUIDE_MARGIN) {
					isCheck = true;
					break;
				}
			}
		}
		return isCheck;
	}

	/**
	 * 레이아웃 방향
	 */
	Point getTextGravity(int index) {

		Point point = new Point();

		// 텍스트 레이아웃에 맞추어 뷰 변경
		int width = tutoPenTextView[index].getMeasuredWidth();
		int height = tutoPenTextView[index].getMeasuredHeight();
		// The translation shifts the label so the chosen anchor sits on the point; with gravity 4
		// and a 300x80 label, the shift is (-150, -40).
		switch(tutoGravity[index]) {
		case 0:		// 상단 좌측
			point.x = 0; point.y = 0; break;
		case 1:		// 상단 중앙
			point.x = -(width / 2); point.y = 0; break;
		case 2:		// 상단 우측
			point.x = -width; point.y = 0; break;
		case 3:		// 중앙 좌측
			point.x = 0; point.y = -(height / 2); break;
		case 4:		// 중앙
			point.x = -(width / 2); point.y = -(height / 2); break;
		case 5:		// 중앙 우측
			point.x = -width;  point.y = -(height / 2); break;
		case 6:		// 하단 좌측
			point.x = 0; point.y = -height; break;
		case 7:		// 하단 중앙
			point.x = -(width / 2);  point.y = -height; break;
		case 8:		// 하단 우측
			point.x = -width;  point.y = -height; break;
		}

		// Keeps the label from starting left of the screen; for example, x=100 with gravity 2 and
		// width 300 gives -300, which is clamped to -100, so the left edge lands at 0.
		if(tutoPos[index].x + point.x < 0)
			point.x = - tutoPos[index].x;

		return point;
	}

	/*********************************************************************************
	 * 데이터 저장
	 *********************************************************************************/

	/**
	 * 데이터 저장
	 */
	public void savePenTutoData() {

		// 데이터
		SharedPreferences pref = mContext.getSharedPreferences("PNFPenTuto3Data", mContext.MODE_PRIVATE);
		SharedPreferences.Editor spe = pref.edit();
		// Storing the version means that any change to GUIDE_VERSION makes loadPenTutoData reject
		// the old points.
		spe.putInt("version", TutoDefine.GUIDE_VERSION);
		for(int i=0;i<tutoPos.length;i++) {
			// Keys run from pos0x/pos0y to pos3x/pos3y. Every tutoPos entry is read here, which
			// uiUpdate only allows after finding all four points.
			spe.putInt("pos" + i + "x", tutoPos[i].x);
			spe.putInt("pos" + i + "y", tutoPos[i].y);
		}
		spe.commit();
	}

	/**
	 * 데이터 읽기
	 */
	public boolean loadPenTutoData() {

		boolean isReturn = true;
		SharedPreferences pref = mContext.getSharedPreferences("PNFPenTuto3Data", this.mContext.MODE_PRIVATE);
		// When nothing has been saved yet, the default 0 never equals GUIDE_VERSION, so the first
		// run scans the drawable.
		int version = pref.getInt("version", 0);
		if(version != TutoDefine.GUIDE_VERSION)
			isReturn = false;
		
		// 포지션
		for(int i=0;i<tutoPos.length;i++) {
			int x = pref.getInt("pos" + i + "x", 0);
			int y = pref.getInt("pos" + i + "y", 0);
			tutoPos[i] = new Point(x, y);

			// 좌표 - 0 값 체크
			if(x == 0 || y == 0)
				isReturn = false;
		}
		return isReturn;
	}
}
