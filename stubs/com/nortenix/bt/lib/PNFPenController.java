/*
 * Stand-in for the Bluetooth pen SDK's controller, which can't be had. It plays no pen by itself:
 * what a pen would hold stays in the public fields below, which a run sets, and a run sends what
 * the pen would send to the handlers that the app gave it. Only the members the app calls.
 * Not the SDK's own code.
 */
package com.nortenix.bt.lib;

import java.util.ArrayList;
import java.util.TreeMap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;

public class PNFPenController {
	// what a pen would hold
	public boolean connected = false;
	public int modelCode = 0;
	public int mcu1 = 0;
	public int mcu2 = 0;
	public int hwVersion = 0;
	/** stored pages: folder "yyyyMMdd" -> file "HHmmss" -> the page's samples */
	public TreeMap<String, TreeMap<String, ArrayList<PenDataClass>>> pages = new TreeMap<String, TreeMap<String, ArrayList<PenDataClass>>>();

	// the handlers the app gave: samples, events, messages
	public Handler retObj;
	public Handler retObjForEnv;
	public Handler retObjForMsg;

	Context context;
	Matrix penToScreen;

	public PNFPenController(Context context) {
		this.context = context;
	}

	public void SetRetObj(Handler handler) { retObj = handler; }
	public void SetRetObjForEnv(Handler handler) { retObjForEnv = handler; }
	public void SetRetObjForMsg(Handler handler) { retObjForMsg = handler; }

	public void SetCheckBTPause(boolean pause) { }
	public void appBackground() { }
	// a real pen beeps or blinks on these
	public void sendAlertMsg() { }
	public void sendAlertTempMsg() { }
	public void setbUseAcc(boolean use) { }

	public boolean isPenMode() { return connected; }
	public int getModelCode() { return modelCode; }
	public int getMCU1() { return mcu1; }
	public int getMCU2() { return mcu2; }
	public int getHWVersion() { return hwVersion; }

	/** Maps raw pen coordinates to screen pixels through the calibration corners (raw corner i to screen corner i). */
	public PointF GetCoordinatePostionXY(int x, int y, boolean calibrated) {
		float[] pt = { x, y };
		if (penToScreen != null) {
			penToScreen.mapPoints(pt);
		}
		return new PointF(pt[0], pt[1]);
	}

	/** Keeps the four screen and pen corners and stores them in "PNFCalibData4Cal". */
	public void setCalibrationData(PointF[] screen, int offset, PointF[] pen) {
		SharedPreferences.Editor edit = context.getSharedPreferences("PNFCalibData4Cal", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < 4; i++) {
			edit.putFloat("sx" + i, screen[offset + i].x).putFloat("sy" + i, screen[offset + i].y);
			edit.putFloat("px" + i, pen[i].x).putFloat("py" + i, pen[i].y);
		}
		edit.putBoolean("isFile", true).commit();
		setCorners(screen, offset, pen);
	}

	/** Reads the stored corners back. */
	public void setCalibration(Context context) {
		SharedPreferences pref = context.getSharedPreferences("PNFCalibData4Cal", Context.MODE_PRIVATE);
		if (!pref.getBoolean("isFile", false)) {
			return;
		}
		PointF[] screen = new PointF[4];
		PointF[] pen = new PointF[4];
		for (int i = 0; i < 4; i++) {
			screen[i] = new PointF(pref.getFloat("sx" + i, 0), pref.getFloat("sy" + i, 0));
			pen[i] = new PointF(pref.getFloat("px" + i, 0), pref.getFloat("py" + i, 0));
		}
		setCorners(screen, 0, pen);
	}

	void setCorners(PointF[] screen, int offset, PointF[] pen) {
		float[] src = new float[8];
		float[] dst = new float[8];
		for (int i = 0; i < 4; i++) {
			src[2 * i] = pen[i].x;
			src[2 * i + 1] = pen[i].y;
			dst[2 * i] = screen[offset + i].x;
			dst[2 * i + 1] = screen[offset + i].y;
		}
		penToScreen = new Matrix();
		penToScreen.setPolyToPoly(src, 0, dst, 0, 4);
	}

	/** The folders of the stored pages. */
	public ArrayList<String> getDIFolderName() {
		return new ArrayList<String>(pages.keySet());
	}

	/** The files of the stored pages in a folder. */
	public ArrayList<String> getDIFileName(String folder) {
		return new ArrayList<String>(pages.get(folder).keySet());
	}

	/** Sends the page {yy,MM,dd,HH,mm,ss} to the environment handler as message 10 with a copy of its samples. */
	public void OpenFileTobyte(byte[] date) {
		String folder = String.format("20%02d%02d%02d", date[0], date[1], date[2]);
		String file = String.format("%02d%02d%02d", date[3], date[4], date[5]);
		retObjForEnv.obtainMessage(10, new ArrayList<PenDataClass>(pages.get(folder).get(file))).sendToTarget();
	}

	/** 6 empties the stored pages. */
	public void setDIState(int state) {
		if (state == 6) {
			pages.clear();
		}
	}
}
