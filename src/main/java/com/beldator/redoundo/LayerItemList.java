package com.beldator.redoundo;

import android.graphics.Bitmap;

import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;

import java.util.ArrayList;
import java.util.Collections;

public class LayerItemList {

	public String				makeDate   			= "";				// 저장된 시간
	/**
	 * Every accessor without an index reads this cursor, so it must stay within 0..size-1.
	 */
	public int					layerOffset 		= 0;				// 레이어의 커서의 원소
	public boolean				isModify			= false;			// 현재 저장이 필요한지 여부
	public ArrayList<LayerItem> layerItemList		= null;				// 레이어 리스트 꼭 지울것~~~~~~~~~~~!!!!!!!!


	public LayerItemList() {
		layerItemList	=  new ArrayList<LayerItem>();
	}
	
	//레이어 초기화
	public void initData() {
		// Existing layers are deleted first, so this leaves exactly one blank layer with the
		// cursor at 0.
		clear();
		makeDate   			= BaseCom.GetCurrentTime();
		layerItemList.add(new LayerItem());
		isModify			= false;		
		BizCom.InitredoUndoMgr();
	}

	// 레이어의 커서 설정하기
	public void setOffset(int iOffset) {
		layerOffset 	= iOffset;
	}
	
	// 레이어의 커서 얻어오기
	public int getOffset() {
		return layerOffset;
	}


	// 레이어 추가하기
	public void addLayer() {
		LayerItem item = new LayerItem();
		
		// Inserts at the cursor without moving it. For example, [A,B] with offset 1 becomes
		// [A,new,B], and the cursor now points at the new layer.
		layerItemList.add(layerOffset, item);
	}
	
	// 레이어 추가하기
	public void addLayer(LayerItem item) {
		layerItemList.add(layerOffset, item);
	}
	
	// 레이어 추가하기
	public void addLayer(int offset, LayerItem item) {
		layerItemList.add(offset, item);
	}
	
	// 레이어 두개 순서 바꿈
	public void swapLayer(int index1, int index2)
	{
		// layerOffset is not adjusted, so the cursor stays on the index, not on the layer that was
		// there.
		Collections.swap(layerItemList, index1, index2);
	}
	
	// 레이어 삭제하기
	public void delLayer() {
		// The bitmap is recycled before the item leaves the list.
		layerItemList.get(layerOffset).delete();
		layerItemList.remove(layerOffset);
		// Pulls the cursor back when the last element was removed. For example, size 3 with offset
		// 2 becomes size 2 with offset 1. An emptied list leaves -1.
		if (layerOffset >= (layerItemList.size()))
			layerOffset = layerItemList.size()-1;
	}

	// 레이어 클리어
	public void clear() {
		
		for (int iCnt=layerItemList.size()-1;iCnt>=0;iCnt--)
		{
			layerItemList.get(iCnt).delete();
			layerItemList.remove(iCnt);
		}
		
		layerItemList.clear();
		// The list is empty here, so a layer must be added before any cursor accessor is used.
		layerOffset		= 0;
		isModify  		= false;
	}
	
	// 레이어 모두 지우기
	public void reset() {
		clear();
		layerItemList.add(new LayerItem());
		BizCom.InitredoUndoMgr();
	}
	
	// 레이어 복사하기
	public void copyLayer() {

		// The copy takes the cursor index and the original shifts to layerOffset+1, so the cursor
		// now points at the copy.
		LayerItem item = new LayerItem(getLayerItem());
		layerItemList.add(layerOffset, item);	
	}


	// 레이어 캡쳐 이미지 경로 설정하기
	public void setPathItem(String path) {
		layerItemList.get(layerOffset).setPath(path);
	}
	
	// 레이어 삭제 여부 설정하기
	public void setAliveItem(boolean alive) {
		layerItemList.get(layerOffset).setAlive(alive);
	}
	
	// 레이어 투명도 설정하기
	public void setAlphaItem(int alpha) {
		layerItemList.get(layerOffset).setAlpha(alpha);
	}
	
	// 레이어 비트맵 설정하기
	public void setBitmapItem(Bitmap bitmap) {
		layerItemList.get(layerOffset).setBitmap(bitmap);
	}

	// 레이어 캡쳐 이미지 경로 설정하기
	public void setPathItem(int idx, String path) {
		layerItemList.get(idx).setPath(path);
	}
	
	// 레이어 삭제 여부 설정하기
	public void setAliveItem(int idx, boolean alive) {
		layerItemList.get(idx).setAlive(alive);
	}
	
	// 레이어 투명도 설정하기
	public void setAlphaItem(int idx, int alpha) {
		layerItemList.get(idx).setAlpha(alpha);
	}
	
	// 레이어 비트맵 설정하기
	public void setBitmapItem(int idx, Bitmap bitmap) {
		layerItemList.get(idx).setBitmap(bitmap);
	}	
	
	// 레이어 캡쳐 이미지 경로 얻어오기
	public String getPathItem() {
		return layerItemList.get(layerOffset).getPath();
	}

	// 레이어 삭제 여부
	public boolean getAliveItem() {
		return layerItemList.get(layerOffset).getAlive();
	}

	// 레이어 투명도
	public int getAlphaItem() {
		return layerItemList.get(layerOffset).getAlpha();
	}

	// 레이어 비트맵
	public Bitmap getBitmapItem() {
		return layerItemList.get(layerOffset).getBitmap();
	}

	// 레이어 캡쳐 이미지 경로 얻어오기
	public String getPathItem(int i) {
		return layerItemList.get(i).getPath();
	}

	// 레이어 삭제 여부
	public boolean getAliveItem(int i) {
		return layerItemList.get(i).getAlive();
	}

	// 레이어 투명도
	public int getAlphaItem(int i) {
		return layerItemList.get(i).getAlpha();
	}

	// 레이어 비트맵
	public Bitmap getBitmapItem(int i) {
		return layerItemList.get(i).getBitmap();
	}	
	
	//레이어 카운트
	public int getLayerCnt()  {
		return layerItemList.size();
	}

	// 레이어 반환
	public LayerItem getLayerItem() {
		return layerItemList.get(layerOffset);
	}
}
