/*
 * Holds one undo step as parallel lists in which index 0 carries the state before an edit and
 * index 1 the state after it; each getter reads one of those two slots, so the list it reads needs
 * that entry filled first or ArrayList.get throws IndexOutOfBoundsException.
 */
package com.beldator.undoredomgr;

import android.graphics.Bitmap;

import com.beldator.common.Define;

import java.util.ArrayList;

public class UndoRedoItem {
	
	public Define.AttributeType type;
	public ArrayList<String> filepath;
	public ArrayList<Bitmap> bmp;
	public ArrayList<Boolean> Alive;
	public ArrayList<Integer> state;
	public ArrayList<Integer> Alpha;
	public ArrayList<Integer> Idx;

	public UndoRedoItem() {
		// New items count as the Add attribute type until the caller sets another.
		type = Define.AttributeType.Add;
		
		filepath = new ArrayList<String>();
		bmp = new ArrayList<Bitmap>();
		Alive = new ArrayList<Boolean>();
		state = new ArrayList<Integer>();
		Alpha = new ArrayList<Integer>();
		Idx = new ArrayList<Integer>();
	}
	
	public Boolean getAlive() {
		return Alive.get(0);
	}

	public Integer getAlpha() {
		return Alpha.get(0);
	}

	public Integer getOffset() {
		return Idx.get(0);
	}

	public String getFilepath() {
		return filepath.get(0);
	}

	public Boolean getAfterAlive() {
		return Alive.get(1);
	}
	
	public Integer getAfterAlpha() {
		return Alpha.get(1);
	}

	public Integer getAfterOffset() {
		// With only one offset recorded, the before and after offsets are treated as the same
		// value.
		if (Idx.size() == 1) {
			return Idx.get(0);
		} else {
			return Idx.get(1);
		}
	}

	public String getAfterFilepath() {
		return filepath.get(1);
	}


}
