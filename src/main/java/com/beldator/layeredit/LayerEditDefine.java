/*
 * All fields are static, so there is one copy for the process, read and written directly by the
 * layer screen's classes.
 */
package com.beldator.layeredit;

/**
 * State shared by the layer screen, its list view and its adapter. The screen resets it on every
 * open.
 */
public class LayerEditDefine {
	public static boolean isItemDrag = false;		// a row is being dragged
	public static boolean isSendBroadcast = false;	// a refresh broadcast is settling
	public static int cellSelect = 0;				// highlighted row, -1 for none
}
