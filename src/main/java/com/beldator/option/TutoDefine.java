package com.beldator.option;

/**
 * 펜 사용법 정의 클래스.
 */
public class TutoDefine {

	/**
	 * 펜 사용법 기본 정보 (Size)
	 */
	public static int TUTO_TEXTSIZE_BIG = 0;										// 텍스트 사이즈 (큰 사이즈)
	/**
	 * These are zero until initData runs. A 1080 px width gives 54, 38 and 33 px.
	 */
	public static int TUTO_TEXTSIZE_MEDIUM = 0;									// 텍스트 사이즈 (중간 사이즈)
	public static int TUTO_TEXTSIZE_SMALL = 0;									// 텍스트 사이즈 (작은 사이즈)

	/**
	 * 펜 사용법 기본 정보
	 */
	public static final int GUIDE_VERSION = 2;									// 가이드 레이아웃 검색 버전
	/**
	 * Zero until initData runs, then 20 bitmap pixels.
	 */
	public static int GUIDE_MARGIN;												// 가이드 레이아웃 검색 여백
	/**
	 * Opaque black in ARGB; only exact matches count as anchors.
	 */
	public static final int GUIDE_COLOR = 0xff000000;							// 가이드 레이아웃 검색 색상

	/**
	 * 펜 사용법 기본 정보 초기화
	 */
	public static void initData(int disWidth, int disHeight) {
		TUTO_TEXTSIZE_BIG = disWidth/20;
		TUTO_TEXTSIZE_MEDIUM = disWidth/28;
		TUTO_TEXTSIZE_SMALL = disWidth/32;
		GUIDE_MARGIN = 20;
	}
}
