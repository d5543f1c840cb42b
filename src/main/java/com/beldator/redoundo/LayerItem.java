package com.beldator.redoundo;

import android.graphics.Bitmap;

import com.beldator.common.BizCom;

public class LayerItem {

	Bitmap		layerBitmap  	= null; // recycle
	String		layerPath    	= null;
	boolean		layerAlive   	= true;
	int			layerAlpha		= 255;

	//기본생성자
	public LayerItem() {
		// A blank layer is an ARGB_4444 bitmap sized BizCom.iDisGetWidth by BizCom.iDisGetHeight.
		layerBitmap  	= Bitmap.createBitmap(BizCom.iDisGetWidth, BizCom.iDisGetHeight, Bitmap.Config.ARGB_4444);
		layerPath		= null;
		layerAlive		= true;
		layerAlpha		= 255;
	}

	//입력한 Bitmap으로 생성
	public LayerItem(Bitmap bitmap) {
		layerBitmap  	= Bitmap.createBitmap(bitmap);
		layerPath		= null;
		layerAlive		= true;
		layerAlpha		= 255;
	}

	// 복사 생성자
	public LayerItem(LayerItem item) {
		// The copy is immutable and has its own pixels, so deleting either item leaves the other
		// intact.
		layerBitmap  	= item.layerBitmap.copy(Bitmap.Config.ARGB_4444, false);
		layerPath		= item.layerPath;
		layerAlive		= item.layerAlive;
		layerAlpha		= item.layerAlpha;
	}

	// 레이어 저장 이미지 경로 설정하기
	public void setPath(String path) {
		layerPath 		= path;
	}

	// 레이어 삭제 여부 설정하기
	public void setAlive(boolean alive) {
		layerAlive 		= alive;
	}

	// 레이어 투명도 설정하기
	public void setAlpha(int alpha) {
		layerAlpha 		= alpha;
	}

	// 레이어 비트맵 설정하기 (복사본 저장)
	public void setBitmap(Bitmap bitmap) {
		// Keeps an immutable copy, so the caller still owns the bitmap it passed in.
		layerBitmap 	= bitmap.copy(Bitmap.Config.ARGB_4444, false);
	}

	// 레이어 캡쳐 이미지 경로 얻어오기
	public String getPath() {
		return layerPath;
	}

	// 레이어 삭제 여부
	public boolean getAlive() {
		return layerAlive;
	}

	// 레이어 투명도
	public int getAlpha() {
		return layerAlpha;
	}

	// 레이어 비트맵
	public Bitmap getBitmap() {
		return layerBitmap;
	}
	
	// 레이어 삭제
	public void delete() {
		
		if ( layerBitmap != null ) { 
			// Frees the pixels, so getBitmap returns null afterwards.
			layerBitmap.recycle(); 
			layerBitmap = null;
		}
		layerPath 		= null;
		layerAlive   	= true;
		layerAlpha		= 255;	
	}
}
