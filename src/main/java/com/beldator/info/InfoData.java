/*
 * Plain holder for one set of pen, page and display settings, kept as public mutable fields whose
 * initializers are the defaults; the options screen fills it from stored preferences and writes it
 * back.
 */
package com.beldator.info;

import android.graphics.PointF;

public class InfoData {
	public int paperSizeMode = 0;
	public int DIpaperSizeMode = 0;
	public boolean isDeviceLeft = true;
	public boolean eraseModeForStroke = true;
	public boolean defaultAdvertisement = true;
	public boolean hoveringMode = true;
	public boolean autoLock = true;
	public boolean alwayasShowCalibration = false;
	public boolean alwayasPenConnectShowCalibration = false;
	public boolean alwayasNewNotesDetectedMessage = true;
	public boolean alwayasAutoDetectNewPages = true;
	public boolean alwayasPromptToDeleteDeviceMemory = false;

	public boolean isViewMode = false;
	public String defaultSkin = "no_01";
	public boolean isHaveModelCode3 = false;
	public PointF[] calPenPoint;
	
	public InfoData() {
		paperSizeMode = 0;
		DIpaperSizeMode = 0;
		// The array gets four slots, each null after construction.
		calPenPoint = new PointF[4];
	};
}
