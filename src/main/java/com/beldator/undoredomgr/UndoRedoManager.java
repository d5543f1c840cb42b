/*
 * Keeps a bounded list of undo steps with a cursor: addItem appends and moves the cursor to the
 * new last entry, undo and redo only shift the cursor, and canUndo and canRedo test it against the
 * list. Each list position owns a numbered folder under the sketch directory's temp folder, so the
 * path getters build names from the cursor and addItem renumbers folders when it drops the oldest
 * step.
 */
package com.beldator.undoredomgr;

import com.beldator.common.BizCom;
import com.beldator.common.Define;

import java.io.File;
import java.util.ArrayList;

public class UndoRedoManager {

	private static final boolean NO  = false;
	private static final boolean YES = true;

	private static final int MIN_BUFFER_COUNT = 5;
	private static final int MAX_BUFFER_COUNT = 10;

	public ArrayList<UndoRedoItem> history;
	public int historyIdx;
		
	IRedoUndoManager mIRedoUndoManager;

	public UndoRedoManager() {
		history = new ArrayList<UndoRedoItem>();
		mIRedoUndoManager = new IRedoUndoManager();
		
		init();
	}
	
	class IRedoUndoManager {
		public int maxBufCnt = 0;
	}

	void dealloc() {
		history.clear();
		history = null;
	}

	public void undo() {
		historyIdx--;
	}

	public void redo() {
		historyIdx++;
	}
	
	public boolean canUndo()	{
		return ((historyIdx != 0) && (history.size() != 0)) ? YES : NO;
	}

	public boolean canRedo() {
		return (historyIdx < (history.size()-1)) ? YES : NO;
	}

	public void init() {
		// The constructor runs this, so a new manager holds at most 10 steps.
		mIRedoUndoManager.maxBufCnt = MAX_BUFFER_COUNT;
		reset();
	}

	public void init(int maxCnt) {
		// Out-of-range sizes fall back to the maximum rather than the nearest bound: 3 and 12 both
		// give 10, while 7 stays 7.
		if ((maxCnt < MIN_BUFFER_COUNT) || (maxCnt > MAX_BUFFER_COUNT)) {
			mIRedoUndoManager.maxBufCnt = MAX_BUFFER_COUNT;
		} else {
			mIRedoUndoManager.maxBufCnt = maxCnt;
		}
		reset();
	}

	public void reset() {
		history.clear();
		history = null;
		history = new ArrayList<UndoRedoItem>();
		historyIdx = 0;
	}

	public void addItem(UndoRedoItem item) {
		// The buffer counts as full when the cursor sits on the last slot the limit allows, e.g.
		// index 9 with the default limit of 10.
		if (historyIdx == (mIRedoUndoManager.maxBufCnt-1))	{
			// Buffer full: drop the oldest entry with its pictures; the others move down with
			// their entries (temp/1..9 -> temp/0..8)
			history.remove(0);
			String temp = Define.getSketchPathDir() + "/temp/";
			BizCom.DeleteDir(temp + 0);
			for (int i = 1; i <= history.size(); i++) {
				new File(temp + i).renameTo(new File(temp + (i - 1)));
			}
		} else if (history.size() > 0) {
			// Index is in the middle: discard the entries after it
			if (historyIdx != (history.size()-1))	{
				// e.g. with 5 entries and the cursor at 2, entries 4 and 3 are removed, the new
				// item lands at index 3 and the cursor moves there.
				for ( int i=(history.size()-1); i>historyIdx; i-- ) {
					history.remove(history.size()-1);
				}
			}
		}

		// Append at the end
		history.add(item);
		historyIdx = (history.size()-1);
	}

	public String getImageFilepath() {
		// The folder number is the cursor position, e.g. cursor 3 gives temp/3/Before.png under
		// the sketch directory.
		return Define.getSketchPathDir() + "/temp/" + String.valueOf(historyIdx) + "/Before.png";
	}

	public String getAfterImageFilepath() {
		return Define.getSketchPathDir() + "/temp/" + String.valueOf(historyIdx) + "/After.png";
	}

	public UndoRedoItem getItem(int idx) {
		return history.get(idx);
	}

}
