/*
 * Collects app-wide constants and static helpers: string keys, integer codes for drawing modes,
 * button ids and activity transitions, plus helpers for network state, storage folders, geometry,
 * resources, image loading, intent and JSON extraction, and view timing. The class holds shared
 * mutable state in statics such as mContext, MainAct and several boolean flags. setContext must
 * run before getSketchPathDir or either getLangString overload, because they read mContext without
 * checking it. Import storage is built in layers: getDataRootFolder, then getImportFolder, then
 * getImportFile, then the thumbnail files inside that folder. Each image loader resolves a file
 * path, decodes it, and then turns the bitmap upright through exifOrientationToDegrees and rotate.
 */
package com.beldator.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.beldator.dialog.PNFDeviceConnectDialog;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketchpro.R;
import com.beldator.widget.CustomMessageBox;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the class works as a namespace. Its mutable statics are shared by
 * every caller in the process.
 */
public class Define {

	/**
	 * Name of the folder that getDataRootFolder creates directly under the external storage root.
	 * It is package-private, so only this package reads it directly.
	 */
	static final String RootAppFolder = "Equilsketch";

	/**
	 * Each key's value is the same text as its name, so the keys stay distinct as long as the
	 * names do.
	 */
	public static final String BNR_SET_IMAGE = "BNR_SET_IMAGE";
	public static final String BNR_SET_BGIMAGE = "BNR_SET_BGIMAGE";
	public static final String BNR_GOTOPAGE = "BNR_GOTOPAGE";
	public static final String BNR_REFRESH_PREVIEW = "BNR_REFRESH_PREVIEW";
	public static final String BNR_REFRESH_GALLERY_IMAGE = "BNR_REFRESH_GALLERY_IMAGE";
	public static final String BNR_APPLICATION_INIT = "BNR_APPLICATION_INIT";

	/**
	 * Distinct string values, so each can name its own separate stored set of data.
	 */
	public static final String PNFDeviceSharedPre = "PNFDeviceData";
	public static final String PNFFirstTutoSharedPre = "PNFFirstTuto";
	public static final String PNFPen2Tuto4SharedPre = "PNF2PenTuto4Data";
	public static final String PNFPen2Tuto3SharedPre = "PNF2PenTuto3Data";
	public static final String PNFPen2Tuto2SharedPre = "PNF2PenTuto2Data";
	public static final String PNFPen2Tuto1SharedPre = "PNF2PenTuto1Data";
	public static final String PNFPenTuto3SharedPre = "PNFPenTuto3Data";
	public static final String PNFPenTuto2SharedPre = "PNFPenTuto2Data";
	public static final String PNFPenTuto1SharedPre = "PNFPenTuto1Data";
	public static final String ColorsSharedPre = "ColorsData";
	public static final String AccessTokenSharedPre = "AccessTokenData";
	public static final String DropBoxSharedPre = "DropBoxData";

	public static final int REDO_UNDO_BUF_COUNT = 5;

	/**
	 * Multiplying degrees by this gives radians in float precision, e.g. 90 * (PI / 180) ≈ 1.5708.
	 */
	public static final float DEGREES_TO_RADIANS = (float)Math.PI / 180f;

	/**
	 * Built once at class load from the external storage root, so it stays fixed for the life of
	 * the process. Uri.fromFile gives a file-scheme Uri.
	 */
	public static final Uri mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "LolNote_Camera.png"));

	public static final int MODE_FLIPPED = -1;
	public static final int MODE_PEN_MODE = 1;			//펜

	public static final int MODE_HPEN_MODE = 2;			//형광

	public static final int MODE_BPEN_MODE = 3;			//블러쉬

	public static final int MODE_LINE_MODE = 4;			//직선

	public static final int MODE_CIRCLE_MODE = 5;		//타원

	public static final int MODE_RECT_MODE = 6;			//사각형
	public static final int MODE_TRI_MODE = 7;			//삼각형

	public static final int MODE_NONLINER_MODE = 8;		//비정해곡선

	public static final int MODE_TEXT_MODE = 9;			//글자입력

	public static final int MODE_VK_MODE = 10;			//가상키보드

	public static final int MODE_INKRECOG_MODE = 11;	//인식

	public static final int MODE_ERASER_MODE = 12;		//지우개

	public static final int MODE_EDIT_MODE = 13;		//에딧

	public static final int MODE_MOVE_MODE = 14;		//이동

	public static final int MODE_SAVESEL_MODE = 15;		//선택

	public static final int MODE_CURTAIN_MODE = 16;		//커튼

	public static final int MODE_LENS_MODE = 17;		//렌즈

	public static final int MODE_IMAGE_MODE = 18;		//이미지 마크

	public static final int MODE_COMPASS_MODE = 19;		//콤파스

	public static final int MODE_FLASH_MODE = 20;		//플래쉬

	public static final int MODE_SWF_MODE = 21;			//플래쉬파일

	public static final int MODE_MOVIE_MODE = 22;		//동영상링크

	public static final int MODE_OFFICE_MODE = 23;		//오피스링크

	public static final int MODE_AUTOPEN_MODE = 24;		//오토펜

	public static final int MODE_MAGNIFY_MODE = 25;		//돋보기

	public static final int MODE_TRI_REGULAR = 26; //삼각형-정삼각형

	public static final int MODE_TRI_RIGHT_R = 27; //삼각형-직각삼각형(오른쪽)

	public static final int MODE_TRI_RIGHT_L = 28; //삼각형-직각삼각형(왼쪽)

	public static final int MODE_TRI_EQUIL = 29; //삼각형-정삼각형

	public static final int MODE_RECT_REGULAR = 30; //사각형-정사각형

	public static final int MODE_RECT_RIGHT = 31; //사각형-직사각형

	public static final int MODE_RECT_RHOMBUS = 32; //사각형-마름모

	public static final int MODE_LINE_SEG = 33; //직선-직선
	public static final int MODE_LINE_ARROW_L = 34; //직선-화살표(좌)
	public static final int MODE_LINE_ARROW_R = 35; //직선-화살표(우)
	public static final int MODE_LINE_ARROW_B = 36; //직선-화살표(양쪽)

	public static final int MODE_ELPS_ROUND = 37; //타원-원
	public static final int MODE_ELPS_ELPS = 38; //타원-타원
	public static final int MODE_ELPS_PIE = 39; //타원-파이
	public static final int MODE_ELPS_ARC = 40; //타원-호

	public static final int MODE_ERSR_STROKE = 41; //지우개-획단위
	public static final int MODE_ERSR_FREE_B = 42; //지우개-자유지우기(B)
	public static final int MODE_ERSR_FREE_M = 43; //지우개-자유지우기(M)
	public static final int MODE_ERSR_FREE_S = 44; //지우개-자유지우기(S)
	public static final int MODE_ERSR_REGION = 45; //지우개-범위지우기
	public static final int MODE_NONL_CURVE_D = 46; //곡선-D형
	public static final int MODE_NONL_CURVE_U = 47; //곡선-U형
	public static final int MODE_NONL_CURVE_L = 48; //곡선-백형(좌)
	public static final int MODE_NONL_CURVE_R = 49; //곡선-백형(우)
	public static final int MODE_NONL_STAR = 50; //곡선-별모양

	/**
	 * Edit-handle codes 51–58 cover the eight compass directions, and 59 is rotation.
	 */
	public static final int MODE_EDT_LN_N = 51; //EDT 도형 컨트롤 - 북
	public static final int MODE_EDT_LN_S = 52; //EDT 도형 컨트롤 - 남
	public static final int MODE_EDT_LN_E = 53; //EDT 도형 컨트롤 - 동
	public static final int MODE_EDT_LN_W = 54; //EDT 도형 컨트롤 - 서
	public static final int MODE_EDT_LN_NE = 55; //EDT 도형 컨트롤 - 북동
	public static final int MODE_EDT_LN_SE = 56; //EDT 도형 컨트롤 - 남동
	public static final int MODE_EDT_LN_SW = 57; //EDT 도형 컨트롤 - 남서
	public static final int MODE_EDT_LN_NW = 58; //EDT 도형 컨트롤 - 북서
	public static final int MODE_EDT_LN_RT = 59; //EDT 도형 회전

	public static final int MODE_EDT_RT_IN = 60; //EDT - 영역 선택 내부

	public static final int MODE_EDT_OVER_FIG = 61; //EDT - 도형 위
	public static final int MODE_EDT_OVER_INK = 62; //EDT - 잉크 위

	public static final int MODE_EDT_INK_SINGLE = 63; //EDT - 단일선택 잉크

	public static final int MODE_EDT_INK_MULTI = 64; //EDT - 다중선택 잉크
	public static final int MODE_EDT_CONFIG = 65; //EDT - 다중선택 설정

	//Paper Mode
	public static final int MODE_CURTAIN_WE = 66; //Curtain Mode - Left, Right
	public static final int MODE_CURTAIN_NS = 67; //Curtain Mode - Top, Down

	public static final int MODE_MAGNIFY_PLUS = 68; //Magnify Mode - Plus
	public static final int MODE_MAGNIFY_MINUS = 69; //Magnify Mode - Minus

	public static final int MODE_HAND_CAL_MODE = 70; //Hand to Penscale

	/**
	 * getStartActivityAnim and getFinishActivityAnim switch on these values. NOME (0) leaves the
	 * animation data at its defaults, and HOLD_AND_OUT (6) has a branch only in the start variant.
	 */
	public static final int ACTIVITY_SHOW_TYPE_NOME = 0;
	public static final int ACTIVITY_SHOW_TYPE_UP = 1;
	public static final int ACTIVITY_SHOW_TYPE_DOWN = 2;
	public static final int ACTIVITY_SHOW_TYPE_LEFT = 3;
	public static final int ACTIVITY_SHOW_TYPE_LEFT_AND_OUT = 4;
	public static final int ACTIVITY_SHOW_TYPE_FADE = 5;

	public static final int ACTIVITY_SHOW_TYPE_HOLD_AND_OUT = 6;

	/**
	 * Thickness indexes 0–2, whose B, M and S letters line up with MODE_ERSR_FREE_B,
	 * MODE_ERSR_FREE_M and MODE_ERSR_FREE_S.
	 */
	public static final int ERASER_THICK_B = 0;
	public static final int ERASER_THICK_M = 1;
	public static final int ERASER_THICK_S = 2;

	/**
	 * Dash style codes start at 1, not 0.
	 */
	public static final int DASHSTYPE_SOLID = 1;
	public static final int DASHSTYPE_DASH = 2;
	public static final int DASHSTYPE_DOT = 3;
	public static final int DASHSTYPE_DASHDOT = 4;

	public static final int PNFCALIBRATION_3POINT = 0;
	public static final int PNFCALIBRATION_4POINT = 1;
	public static final int PNFCALIBRATION_9POINT = 2;

	/**
	 * Button ids run without gaps from 100 to 202, above every MODE_ value (at most 70), so the
	 * two code ranges never overlap.
	 */
	public static final int BTNID_PEN = 100;
	public static final int BTNID_HPEN = 101;
	public static final int BTNID_BPEN = 102;
	public static final int BTNID_FIGURE = 103;
	public static final int BTNID_ERASER = 104;
	public static final int BTNID_CLEAR = 105;
	public static final int BTNID_TEXT = 106;
	public static final int BTNID_VKEYBOARD = 107;
	public static final int BTNID_INKRECOG = 108;
	public static final int BTNID_MPG = 109;
	public static final int BTNID_SAVEIMG = 110;
	public static final int BTNID_OPENBGIMG = 111;
	public static final int BTNID_CLEARBG = 112;
	public static final int BTNID_SAVEFILE = 113;
	public static final int BTNID_OPENFILE = 114;
	public static final int BTNID_PREPAGE = 115;
	public static final int BTNID_PREVIEW = 116;
	public static final int BTNID_NEXTPAGE = 117;
	public static final int BTNID_ADDPAGE = 118;
	public static final int BTNID_DELETEPAGE = 119;
	public static final int BTNID_MOVE = 120;
	public static final int BTNID_UNDO = 121;
	public static final int BTNID_REDO = 122;
	public static final int BTNID_EDITGROUP = 123;
	public static final int BTNID_EDITINK = 124;
	public static final int BTNID_EDITFIG = 125;
	public static final int BTNID_TOOL = 126;
	public static final int BTNID_PRINT = 127;
	public static final int BTNID_SETTING = 128;
	public static final int BTNID_MOUSE = 129;
	public static final int BTNID_EXITAPP = 130;
	public static final int BTNID_LINE = 131;
	public static final int BTNID_ELLIPSE = 132;
	public static final int BTNID_TRI = 133;
	public static final int BTNID_RECT = 134;
	public static final int BTNID_AUTOPEN = 135;
	public static final int BTNID_LINESEG = 136;
	public static final int BTNID_LINEARROWL = 137;
	public static final int BTNID_LINEARROWR = 138;
	public static final int BTNID_LINEARROWB = 139;
	public static final int BTNID_ELPSROUND = 140;
	public static final int BTNID_ELPSELPS = 141;
	public static final int BTNID_ELPSPIE = 142;
	public static final int BTNID_TRIREGULAR = 143;
	public static final int BTNID_TRIRECTL = 144;
	public static final int BTNID_TRIRECTR = 145;
	public static final int BTNID_TRIEQU = 146;
	public static final int BTNID_RECTREGULAR = 147;
	public static final int BTNID_RECTRECT = 148;
	public static final int BTNID_RECTRHOM = 149;
	public static final int BTNID_ERASERSTROKE = 150;
	public static final int BTNID_ERASERREGION = 151;
	public static final int BTNID_ERASERFREEB = 152;
	public static final int BTNID_ERASERFREEM = 153;
	public static final int BTNID_ERASERFREES = 154;
	public static final int BTNID_SAVEALL = 155;
	public static final int BTNID_SAVEREGION = 156;
	public static final int BTNID_CURTAINWE = 157;
	public static final int BTNID_CURTAINNS = 158;
	public static final int BTNID_LENS = 159;
	public static final int BTNID_COMPASS = 160;
	public static final int BTNID_FLASH = 161;
	public static final int BTNID_COLOR = 162;
	public static final int BTNID_THICK = 163;
	public static final int BTNID_EXTENT = 164;
	public static final int BTNID_MENUGROUP = 165;
	public static final int BTNID_TEXTGROUP = 166;
	public static final int BTNID_VIEWBIG = 167;
	public static final int BTNID_VIEWSMALL = 168;
	public static final int BTNID_CALIBRATION = 169;
	public static final int BTNID_MDI = 170;
	public static final int BTNID_SKIN = 171;
	public static final int BTNID_VIEWGROUP = 172;
	public static final int BTNID_CLOSEFILE = 173;
	public static final int BTNID_SAVEASFILE = 174;
	public static final int BTNID_ENVSETTING = 175;
	public static final int BTNID_USERDEFINED = 176;
	public static final int BTNID_COLOR1 = 177;
	public static final int BTNID_COLOR2 = 178;
	public static final int BTNID_COLOR3 = 179;
	public static final int BTNID_COLOR4 = 180;
	public static final int BTNID_COLOR5 = 181;
	public static final int BTNID_THICK1 = 182;
	public static final int BTNID_THICK2 = 183;
	public static final int BTNID_THICK3 = 184;
	public static final int BTNID_THICK4 = 185;
	public static final int BTNID_THICK5 = 186;
	public static final int BTNID_THICK6 = 187;
	public static final int BTNID_MINTMODE = 188;
	public static final int BTNID_FOLDER_UP = 189;
	public static final int BTNID_FOLDER_DOWN = 190;
	public static final int BTNID_FOLD = 191;
	public static final int BTNID_DUMMY = 192;
	public static final int BTNID_SELECT = 193;
	public static final int BTNID_COPY = 194;
	public static final int BTNID_CUT = 195;
	public static final int BTNID_PASTE = 196;
	public static final int BTNID_DELETE = 197;
	public static final int BTNID_SELECTALL = 198;
	public static final int BTNID_VIEWCONTENTS = 199;
	public static final int BTNID_PAGEGROUP = 200;
	public static final int BTNID_SENDTOEMAIL = 201;
	public static final int BTNID_SENDTOTWITTER = 202;

	/**
	 * These are compile-time constant booleans, so the Java compiler can drop code guarded by
	 * them.
	 */
	public static final boolean PRO = false;
	public static final boolean DATAIMPORT_MODE = false; //false:일반(정상적인 MAIN 화면), true:데이터 이전모드
	public static final boolean SAVE_JSON_MODE = true; //true:json 통신, false:json 파일


	/**
	 * setMainAct casts the given Context to Activity, so passing an application or service context
	 * throws ClassCastException.
	 */
	public static Activity MainAct = null;

	public static Activity getActivity() {return MainAct;}
	public static void setMainAct(Context v) {MainAct = (Activity) v;}

	/**
	 * Stays 0 until setTextureImg is called.
	 */
	static int textureResourceId;
	public static int getTextureImg() {return textureResourceId;}
	public static void setTextureImg(int v) {textureResourceId = v;}

	//-------------------------------------------------------------------------
	public static Context mContext = null;

	public static enum eBrushType
	{
		kBrushType,
		kEraseType
	};

	public enum eEffectType
	{
		noneEffect,
		scaleEffect
	};

	public static enum AttributeType
	{
		Add, Copy, Mergy, Delete, Move, IsView, Opacity, Draw, Rotatate
	};

	public static enum SyncType
	{
		NotSync, Sync, Ignore
	};

	/**
	 * Levels are declared from outermost to innermost, so ordinal() rises from folders (0) to
	 * pages (2).
	 */
	public enum PNFExplorerLevel {
		PNFExplorerLevelFolders,
		PNFExplorerLevelBooks,
		PNFExplorerLevelPages
	}

	/**
	 * Unlike the final flags above, this one can be changed at runtime.
	 */
	static public boolean DEBUG = true;

	/**
	 * Process-wide flags that start false and change only through direct assignment by callers.
	 */
	public static boolean isRequestImportMsg = false;
	public static boolean isRequestTempMsg = false;

	public static boolean isImportPause = false;
	public static boolean isImportMsg = false;

	public static boolean isFirstConnect = false;
	public static boolean isDropboxMode = false;

	public static int SELECTED_LAYER = 0;

	public static int dragDropBtnW = 0;
	public static int dragDropBtnH = 0;

	public static int DensityType = 0;

	public static String DbUserName = "";

	/**
	 * Checks Wi-Fi first and returns true as soon as it is connected; otherwise it falls back to
	 * mobile. A null NetworkInfo, meaning the device lacks that network type, counts as
	 * unavailable. Network types other than Wi-Fi and mobile are never consulted, so a connection
	 * of another type alone yields false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.isConnected()) {
			return true;
		}
		return mobile != null && mobile.isConnected();
	}

	/**
	 * Same as isNetworkAvailable but considers Wi-Fi only.
	 */
	public static boolean isWifiAvailable(Context context)
	{
		NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Same as isNetworkAvailable but considers mobile only.
	 */
	public static boolean isMobileAvailable(Context context)
	{
		NetworkInfo mobile = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.isConnected();
	}

	/**
	 * Stores the context that getSketchPathDir and getLangString read later, so it must be set
	 * before either is used.
	 */
	public static void setContext(Context context)
	{
		mContext = context;
	}

	public static Context getContext()
	{
		return mContext;
	}

	/**
	 * Returns the absolute path of the external storage root without creating anything; it gives
	 * the same result as getFilesSdCardPathDir.
	 */
	public static String getFilesPathDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * SDK_INT > 7 means API 8 and up, which uses the context's external cache directory. Older
	 * levels build the same Android/data/<package>/cache path by hand. Both branches need mContext
	 * to be set.
	 */
	public static String getSketchPathDir()
	{
		if (Build.VERSION.SDK_INT > 7){
			// Android >= 2.2 (froyo)
			return mContext.getExternalCacheDir().toString();
		} else {
			// Android < 2.2 (froyo)
			return new File(Environment.getExternalStorageDirectory(), "Android/data/"+ mContext.getPackageName() +"/cache").toString();
		}
	}

	/**
	 * Creates <storage root>/RootAppFolder on first use. The File is returned whether or not
	 * mkdirs succeeded.
	 */
	public static File getDataRootFolder() {

		File file;
		String dirPath = getFilesPathDir();
		file = new File(dirPath, RootAppFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * The shared Import folder is always created, but the per-id folder is created only when
	 * isMake is true. Example: id "7" gives <root>/RootAppFolder/Import/Import_7.
	 */
	public static File getImportFolder(String id,boolean isMake) {
		File file;
		File fileset;
		File dirPath = getDataRootFolder();
		fileset = new File(dirPath, "Import");
		if (fileset.exists() == false) {
			fileset.mkdirs();
		}

		file = new File(fileset, "Import_" + id);
		if (!file.exists()) {
			if (isMake == true) {
				file.mkdirs();
			}
		}
		return file;
	}

	/**
	 * Always creates the source folder by passing true. With isMake true, a missing DI_<id> folder
	 * is created, and an existing one is first passed to BizCom.DeleteOnlyFile and then recreated
	 * with mkdirs. With isMake false, the folder is returned untouched whether or not it exists.
	 */
	public static File getImportFile(String source_id, String id, boolean isMake) {
		File fileset = getImportFolder(source_id,true);
		File dir = new File(fileset, "DI_" + id);
		if(dir.exists() == false) {
			if (isMake)
				dir.mkdirs();
		} else {
			if (isMake) {
				BizCom.DeleteOnlyFile(dir.toString());
				dir.mkdirs();
			}
		}

		return dir;
	}

	/**
	 * Calls getImportFile with isMake false, so files already in DI_<id> are not cleared.
	 * thumbnail.png is created empty only when it is missing and isMake is true. fileImg is
	 * assigned before createNewFile, so even when the IOException branch runs, the caller still
	 * gets the File object; this happens, for example, when the DI_<id> folder does not exist yet.
	 */
	public static File getImportThumbnailFile(String source_id, String id, boolean isMake) {
		File fileImg = null;
		try {
			File dir = getImportFile(source_id,id, false);
			fileImg = new File(dir, "thumbnail.png");
			if (fileImg.exists() == false) {
				if (isMake)
					fileImg.createNewFile();
			}
		} catch (IOException e) {
			Log.e("error", "getWorkSheetThumbnailFile IOException : " + e);
		}
		return fileImg;
	}

	/**
	 * Works like getImportThumbnailFile but for thumbnail_full.jpg in the same DI_<id> folder. The
	 * File is returned even when creating it fails.
	 */
	public static File getImportThumbnailFile_Full(String source_id, String id, boolean isMake) {
		File fileImg = null;
		try {
			File dir = getImportFile(source_id,id, false);
			fileImg = new File(dir, "thumbnail_full.jpg");
			if (fileImg.exists() == false) {
				if (isMake)
					fileImg.createNewFile();
			}
		} catch (IOException e) {
			Log.e("error", "getWorkSheetThumbnailFile_Full IOException : " + e);
		}
		return fileImg;
	}

	/**
	 * Creates two folder levels under the storage root and deletes any existing Camera.png. The
	 * returned path therefore points to a file that does not exist yet. It returns a plain path
	 * string, not a Uri.
	 */
	public static String createCameraUrlPath()
	{
		String pre;
		pre = getFilesSdCardPathDir();

		File tempFile = new File(pre, "luidia");
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}

		File tempFile2 = new File(tempFile, "Capture");
		if (!tempFile2.exists()) {
			tempFile2.mkdirs();
		}

		File file = new File(tempFile2, "Camera.png");
		if (file.exists()) {
			file.delete();
		}

		return file.toString();
	}

	/**
	 * The cast applies to r.left before 10 is subtracted, so each edge is truncated and then
	 * padded. Example: RectF(5.7, 3.2, 20.9, 30.5) becomes Rect(-5, -7, 30, 40).
	 */
	public static Rect RectFtoRect(RectF r)
	{
		return new Rect((int)r.left-10, (int)r.top-10, (int)r.right+10, (int)r.bottom+10);
	}

	/**
	 * Pads each side by Scale*2 before truncating. Example: Scale 1.5 gives padding 3, so a left
	 * edge of 5.7 becomes (int)2.7 = 2.
	 */
	public static Rect RectFtoRect(RectF r,float Scale)
	{
		return new Rect((int)(r.left-(Scale*2)), (int)(r.top-(Scale*2)), (int)(r.right+(Scale*2)), (int)(r.bottom+(Scale*2)));
	}

	public static PointF PointToPointF(Point v)
	{
		return new PointF(v.x, v.y);
	}

	/**
	 * The int casts truncate toward zero, so (-1.7, 2.9) becomes (-1, 2).
	 */
	public static Point PointFToPoint(PointF v)
	{
		return new Point((int)v.x, (int)v.y);
	}

	/**
	 * Returns a new RectF with left <= right and top <= bottom, leaving the input untouched.
	 * Example: (10, 0, 2, 5) has width -8, so the x edges swap and the result is (2, 0, 10, 5).
	 */
	public static RectF CGRectStandardize(RectF v)
	{
		float nX;
		float nY;
		float nX2;
		float nY2;
		nX = v.left;
		nY = v.top;
		nX2 = v.right;
		nY2 = v.bottom;
		if (v.width() < 0)
		{
			nX = v.right;
			nX2= v.left;
		}

		if (v.height() < 0)
		{

			nY = v.bottom;
			nY2=v.top;
		}

		return new RectF(nX, nY, nX2, nY2);
	}

	/**
	 * Returns true for null or whitespace-only text; "  a " gives false.
	 */
	public static boolean IsEmpty(String v) {
		return (v == null || v.trim().length() == 0 || v.trim() == "") ? true : false;
	}


	/**
	 * Strips everything from the last dot when the name contains ".png", so "icon.png" is looked
	 * up as "icon". getIdentifier returns 0 when there is no drawable with that name, so the -1
	 * start value never reaches the caller.
	 */
	public static int ResourcesImgNameToId(Context context, String src_img){
		String ConvImgStr;
		//Image Findor.
		int imgRes=-1;
		if(src_img.contains(".png"))
		{
			ConvImgStr = src_img.substring(0, src_img.lastIndexOf("."));
		}
		else
		{
			ConvImgStr = src_img;
		}

		imgRes = context.getResources().getIdentifier(ConvImgStr, "drawable", context.getPackageName());

		return imgRes;
	}


	/**
	 * Returns 0 when no id resource has that name.
	 */
	public static int ResourcesIdNameToId(Context context, String name){
		int idResId;
		//Id Name Word Findor.
		idResId = context.getResources()
				.getIdentifier(name, "id",context.getPackageName());

		return idResId;
	}

	/**
	 * An unknown name yields id 0, and getString(0) then throws Resources.NotFoundException.
	 */
	public static String getStringResourceByName(Context c, String v) {
		String packageName = c.getPackageName();
		int resId = c.getResources().getIdentifier(v, "string", packageName);
		return c.getString(resId);
	}

	/**
	 * Places a rectangle of the view's measured size times scale centred on current_point, with
	 * corners in the order top-left, top-right, bottom-right, bottom-left. Each corner is rotated
	 * about current_point by rot degrees, and the method returns the axis-aligned box that
	 * encloses the result. Example: a 100x50 view at scale 2 centred on (300,200) with rot 0 gives
	 * (200, 150, 400, 250).
	 */
	public static RectF getRealGlobalVisibleRect(View v, PointF current_point, float scale, float rot) {

		//현재 View에서 Measure의 Point를 잡아준다.
		PointF[] current_measure_point = new PointF[4];

		current_measure_point[0] = new PointF(current_point.x - (v.getMeasuredWidth() * scale) / 2f, current_point.y - (v.getMeasuredHeight() * scale) / 2f);
		current_measure_point[1] = new PointF(current_point.x + (v.getMeasuredWidth() * scale) / 2f, current_point.y - (v.getMeasuredHeight() * scale) / 2f);
		current_measure_point[2] = new PointF(current_point.x + (v.getMeasuredWidth() * scale) / 2f, current_point.y + (v.getMeasuredHeight() * scale) / 2f);
		current_measure_point[3] = new PointF(current_point.x - (v.getMeasuredWidth() * scale) / 2f, current_point.y + (v.getMeasuredHeight() * scale) / 2f);

		PointF[] g_pt = new PointF[4];
		for(int i=0;i<current_measure_point.length;i++) {

			// rot arrives in degrees and is converted here, because BizCom.BizRotatePoint is
			// handed radians.
			PointF rot_point = BizCom.BizRotatePoint(current_measure_point[i], current_point, (float) Math.toRadians(rot));
			g_pt[i] = new PointF(rot_point.x, rot_point.y);
		}

		// Tracing the four corners as a path lets computeBounds give the min/max box in one call,
		// however the rotation moved the corners.
		Path vRect = new Path();
		for (int m = 0; m < g_pt.length; m++) {
			if (m == 0) {
				vRect.moveTo(g_pt[m].x, g_pt[m].y);
			} else {
				vRect.lineTo(g_pt[m].x, g_pt[m].y);
			}
		}

		RectF bounds = new RectF();
		vRect.computeBounds(bounds, true);

		return bounds;
	}

	/**
	 * Here the corners come from the view's own x/y plus offset, all scaled. A non-zero rot
	 * rotates them about current_point.
	 */
	public static RectF getRealGlobalVisibleRect(View v, PointF offset, PointF current_point, float scale, float rot) {

		PointF[] current_point_arr = new PointF[4];

		// getX and getY are the view's position in its parent, including any translation; they are
		// scaled, then shifted by offset. Example: offset (10,20), x 30, y 40, a 100x50 view and
		// scale 2 give top-left (70,100) and bottom-right (270,200).
		current_point_arr[0] = new PointF(offset.x + (v.getX() * scale), 	offset.y + (v.getY() * scale));
		current_point_arr[1] = new PointF(offset.x + (v.getX() * scale) + (v.getMeasuredWidth() * scale), offset.y + (v.getY() * scale));
		current_point_arr[2] = new PointF(offset.x + (v.getX() * scale) + (v.getMeasuredWidth() * scale), offset.y + (v.getY() * scale) + (v.getMeasuredHeight() * scale));
		current_point_arr[3] = new PointF(offset.x + (v.getX() * scale), offset.y + (v.getY() * scale) + (v.getMeasuredHeight() * scale));

		PointF[] g_pt = new PointF[4];
		for(int i=0;i<current_point_arr.length;i++) {
			if (rot != 0) {
				PointF rot_point = BizCom.BizRotatePoint(current_point_arr[i], current_point, (float) Math.toRadians(rot));
				g_pt[i] = new PointF(rot_point.x, rot_point.y);
			}else{
				g_pt[i] = new PointF(current_point_arr[i].x, current_point_arr[i].y);
			}
		}


		// Same bounding step as the other overload, giving an axis-aligned box around the four
		// corners.
		Path vRect = new Path();
		for (int m = 0; m < g_pt.length; m++) {
			if (m == 0) {
				vRect.moveTo(g_pt[m].x, g_pt[m].y);
			} else {
				vRect.lineTo(g_pt[m].x, g_pt[m].y);
			}
		}

		RectF bounds = new RectF();
		vRect.computeBounds(bounds, true);

		return bounds;
	}

	/**
	 * The boolean from View.getGlobalVisibleRect, which says whether any part of the view is
	 * visible, is dropped; callers get only the rectangle.
	 */
	public static Rect getGlobalVisibleRect(View v) {
		Rect rc = new Rect();
		v.getGlobalVisibleRect(rc);
		return rc;
	}

	/**
	 * Only the offset is kept: the view's top-left position in global coordinates. The visible
	 * rectangle filled in alongside it is discarded.
	 */
	public static Point getGlobalOffset(View v) {
		Rect rc = new Rect();
		Point offset = new Point(0, 0);
		v.getGlobalVisibleRect(rc, offset);
		return offset;
	}

	/**
	 * Reads mContext, so setContext must already have run.
	 */
	public static String getLangString(int id) {
		return mContext.getResources().getString(id);
	}

	/**
	 * String.replace swaps every occurrence, and all three tokens take the same replace_str.
	 * Example: "Saved [D] pages" with "3" gives "Saved 3 pages". The replacements run one after
	 * another, so a replace_str containing "[STR]" or "[VERSION]" is itself replaced by the later
	 * steps.
	 */
	public static String getLangString(int id, String replace_str) {
		String str = mContext.getResources().getString(id).trim();
		if (str.contains("[D]")) {
			str = str.replace("[D]", replace_str);
		}
		if (str.contains("[STR]")) {
			str = str.replace("[STR]", replace_str);
		}
		if (str.contains("[VERSION]")) {
			str = str.replace("[VERSION]", replace_str);
		}
		return str;
	}

	/**
	 * Gives the same result as getFilesPathDir.
	 */
	public static String getFilesSdCardPathDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}


	public static void refreshSdCard() {
	}

	/**
	 * Deletes depth-first, clearing children before the directory itself, because File.delete
	 * fails on a directory that is not empty.
	 */
	public static void DeleteDir(String path){
		File f_dir = new File(path);
		for (File f_ch : f_dir.listFiles()) {
			if (f_ch.isDirectory())
				DeleteDir(f_ch.getAbsolutePath());
			else
				f_ch.delete();
		}

		f_dir.delete();
	}

	/**
	 * Asks only for the single most recent task and compares its top activity's class name with
	 * v's class. getClass().toString() has the form "class a.b.C", so contains() matches the bare
	 * "a.b.C". On newer Android versions getRunningTasks is limited to the caller's own tasks.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isPackageName(Context v) {

		boolean result = false;
		ActivityManager manager = (ActivityManager) v.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> procTaskInfo = manager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo manuprocess = null;
		if (procTaskInfo.size() == 1)
		{
			manuprocess = procTaskInfo.get(0);
		}

		if (manuprocess != null)
		{
			if (v.getClass().toString().contains(manuprocess.topActivity.getClassName())) {
				result = true;
			}
		}
		return result;
	}


	/**
	 * The mContext parameter hides the static field of the same name, so the dialog uses the
	 * caller's context.
	 */
	public static void showConnectPopup(Context mContext, int observerMode) {

		PNFDeviceConnectDialog dialog = new PNFDeviceConnectDialog(mContext,observerMode);
		dialog.start();
	}


	/**
	 * Uses system display metrics, not the app's resources, and truncates the result. Example: at
	 * density 1.5, 15 dp becomes 22.5 and then 22 px.
	 */
	public static int DpToPixel(int dp){

		int result = dp;
		Resources resources = Resources.getSystem();

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dp , resources.getDisplayMetrics() );

		result = (int)px;

		return result;
	}



	/**
	 * Divides by densityDpi/160 and truncates. Example: at 480 dpi the factor is 3, so 100 px
	 * gives 33 dp. Converting that back gives 99 px, so a round trip can lose pixels.
	 */
	public static int PixelToDp(int pixel){
		int result = pixel;
		Resources resources = Resources.getSystem();

		float dp = (float)pixel / ( (float) resources.getDisplayMetrics().densityDpi / 160f);

		result = (int)dp;

		return result;
	}

	/**
	 * Builds and configures a non-cancelable box but does not show it here; zonemode is handed to
	 * setButtonOrientation. The text parameter is applied through setText after construction.
	 */
	public static CustomMessageBox MessagePopupBox(Context mContext, String text, String[] TxtArr, int[] BtnArr, int zonemode){
		CustomMessageBox Popup_Cmb;
		Popup_Cmb = new CustomMessageBox(mContext,TxtArr,BtnArr,-1);
		Popup_Cmb.setText(text);
		Popup_Cmb.setCancelable(false);
		Popup_Cmb.setButtonOrientation(zonemode);
		return Popup_Cmb;
	}



	/**
	 * The authority is the package name plus ".fileprovider". It must match a FileProvider
	 * declared in the manifest, or getUriForFile throws IllegalArgumentException.
	 */
	public static Uri getProvierUrl(Context v, File file) {
		Uri uri_getprovier = FileProvider.getUriForFile(v, v.getPackageName() + ".fileprovider", file);
		return uri_getprovier;
	}


	/**
	 * Decodes the file first and then reads its EXIF data. If ExifInterface throws after a
	 * successful decode, the catch keeps the bitmap that was already decoded, so the caller gets
	 * it unrotated. decodeFile returns null for undecodable input, and rotate passes that null
	 * through.
	 */
	public static Bitmap getMediastoreImage(String value) {
		Bitmap result = null;
		try {
			result = BitmapFactory.decodeFile(value);
			ExifInterface exif = new ExifInterface(value);
			result = rotate(result, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
		} catch (Exception e) {
			Log.e("error", "getMediastoreImage Err 000~" + e);
		}

		return result;
	}

	/**
	 * With options.inJustDecodeBounds set, decodeFile returns null and only fills the size fields,
	 * and rotate returns that null unchanged.
	 */
	public static Bitmap getMediastoreImage(String value, BitmapFactory.Options options) {
		Bitmap result = null;
		try {
			result = BitmapFactory.decodeFile(value, options);
			ExifInterface exif = new ExifInterface(value);
			result = rotate(result, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
		} catch (Exception e) {
			Log.e("error", "getMediastoreImage Err 001~" + e);
		}

		return result;
	}

	/**
	 * Resolves the Uri to a file path through uriToFile first. If that step throws, nothing is
	 * decoded and null is returned.
	 */
	public static Bitmap getMediastoreImage(Context context, Uri value, BitmapFactory.Options options) {
		Bitmap result = null;
		try {
			String uri_path = uriToFile(context, value).toString();
			result = BitmapFactory.decodeFile(uri_path, options);
			ExifInterface exif = new ExifInterface(uri_path);
			result = rotate(result, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
		} catch (Exception e) {
			Log.e("error", "getMediastoreImage Err 002~" + e);
		}

		return result;
	}

	/**
	 * Same as the options overload, but decodes at full size with default options.
	 */
	public static Bitmap getMediastoreImage(Context context, Uri value) {
		Bitmap result = null;
		try {
			String uri_path = uriToFile(context, value).toString();
			result = BitmapFactory.decodeFile(uri_path);
			ExifInterface exif = new ExifInterface(uri_path);
			result = rotate(result, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
		} catch (Exception e) {
			Log.e("error", "getMediastoreImage Err 003~" + e);
		}

		return result;
	}

	/**
	 * A colon in the path is taken as a document Uri: the part after the first colon of the
	 * document id is used as a MediaStore image _ID. For example, a document id of the form
	 * "image:42" gives 42. Otherwise a content Uri is queried directly for the DATA column, and
	 * any other scheme uses the Uri's path as it stands. filePath keeps its initial value when no
	 * row matches.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	static File uriToFile(Context v, Uri value){
		File result;
		String filePath = "";
		String wholeID;

		if(value.getPath().contains(":"))
		{
			wholeID = DocumentsContract.getDocumentId(value);

			// Split at colon, use second item in the array
			String id = wholeID.split(":")[1];
			String[] column = {MediaStore.Images.Media.DATA};
			// where id is equal to
			String sel = MediaStore.Images.Media._ID + "=?";

			Cursor cursor = v.getContentResolver().
					query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{ id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		else {

			value.getLastPathSegment();
			String[] column = {MediaStore.Images.Media.DATA};
			if(value.getScheme().equalsIgnoreCase("content")) {
				Cursor cursor = v.getContentResolver().query(value, column, null,
						null, null);
				if ( cursor.moveToFirst() ) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					filePath  = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			else {
				filePath  = value.getPath();
			}
		}
		result = new File(filePath);

		return result;
	}

	/**
	 * Only the three pure-rotation EXIF values map to degrees; normal, flipped, transposed and
	 * unknown values all give 0.
	 */
	public static int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Rotates about the centre with filtering, so a 400x300 bitmap turned 90 degrees comes back
	 * 300x400. When a new bitmap is produced, the input is recycled, so callers must use only the
	 * returned bitmap. On OutOfMemoryError, or for null input or 0 degrees, the original is
	 * returned.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				Log.e("error", "rotate Err~" + ex);
			}
		}
		return b;
	}

	/**
	 * Throws Resources.NotFoundException when id is not an integer resource.
	 */
	public static int getResInteger(Context c,int id)
	{
		return c.getResources().getInteger(id);
	}

	/**
	 * A null intent, or one with no extras, gives defaultValue, as does a missing key.
	 */
	public static boolean getBooleanExtras(Intent intent, String name, boolean defaultValue) {
		if (intent == null) { return defaultValue; }
		Bundle bundle = intent.getExtras();
		if (bundle == null) {return defaultValue;}
		return bundle.getBoolean(name, defaultValue);
	}

	public static int getIntExtras(Intent intent, String name, int defaultValue) {
		if (intent == null) { return defaultValue; }
		Bundle bundle = intent.getExtras();
		if (bundle == null) {return defaultValue;}
		return bundle.getInt(name, defaultValue);
	}

	public static String getStringExtras(Intent intent, String name, String defaultValue) {
		if (intent == null) { return defaultValue; }
		Bundle bundle = intent.getExtras();
		if (bundle == null) {return defaultValue;}
		return bundle.getString(name, defaultValue);
	}

	/**
	 * Bundle.getParcelable is generic, so a non-Uri value stored under name throws
	 * ClassCastException at this return.
	 */
	public static Uri getParcelableExtra(Intent intent, String name) {
		if (intent == null) { return null; }
		Bundle bundle = intent.getExtras();
		if (bundle == null) {return null;}
		return bundle.getParcelable(name);
	}

	/**
	 * A missing key, a JSON null, a value that is not a boolean, or a null v (its
	 * NullPointerException is caught) all give false. org.json also accepts the strings "true" and
	 * "false".
	 */
	public static boolean jObject_getBoolean(JSONObject v, String name) {
		boolean result = false;
		try {
			if (v.isNull(name) == false) {
				result = v.getBoolean(name);
			}
		} catch (Exception e) {}
		return result;
	}
	/**
	 * org.json converts numbers and numeric strings, so "12" gives 12 and 3.9 gives 3. value is
	 * returned for a missing key, a JSON null or anything that will not convert.
	 */
	public static int jObject_getInt(@NonNull JSONObject v, String name, int value) {
		int result = value;
		try {
			if (v.isNull(name) == false) {
				result = v.getInt(name);
			}
		} catch (Exception e) {}
		return result;
	}
	/**
	 * defaultValue is used only for a missing key or a JSON null. Non-string values are converted
	 * to text, so 5 gives "5". Any exception yields the empty string rather than defaultValue.
	 */
	public static String jObject_getString(@NonNull JSONObject v, String name, String defaultValue) {
		String result = defaultValue;
		try {
			if (v.isNull(name) == false) {
				result = v.getString(name);
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	/**
	 * Returns null when the key is missing, holds JSON null, or holds something other than an
	 * array.
	 */
	public static JSONArray jObject_getJSONArray(@NonNull JSONObject v, String name) {
		JSONArray result = null;
		try {
			if (v.isNull(name) == false) {
				result = v.getJSONArray(name);
			}
		} catch (Exception e) {}
		return result;
	}


	/**
	 * Disables the view and posts the re-enable to the calling thread's Looper. new Handler()
	 * throws on a thread without a Looper. Calling it again inside 200 ms queues a second
	 * re-enable, and the first one still fires at its own time.
	 */
	public static void viewClickedDelay(final View v) {
		if (v == null) {return;}
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 200);    //0.2초후.
	}


	/**
	 * Same as viewClickedDelay(View) with a caller-chosen delay; 0 re-enables on the next pass of
	 * the message loop.
	 */
	public static void viewClickedDelay(final View v, int millis) {
		if (v == null) {return;}
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, millis);
	}

	/**
	 * Pairs the incoming activity's animation with the outgoing one's. For example, UP slides the
	 * new screen in from below while the old one holds still. Unknown type values fall through and
	 * keep the defaults, just like NOME.
	 */
	public static AnimActivityData getStartActivityAnim(int type) {
		AnimActivityData data = new AnimActivityData();
		if(type == ACTIVITY_SHOW_TYPE_NOME) {
			//default
		}else if(type == ACTIVITY_SHOW_TYPE_UP) {
			data.enterAnim = R.anim.push_up_in;
			data.exitAnim = R.anim.hold;
		}else if(type == ACTIVITY_SHOW_TYPE_DOWN) {
			data.enterAnim = R.anim.push_down_in;
			data.exitAnim = R.anim.hold;
		}else if(type == ACTIVITY_SHOW_TYPE_LEFT) {
			data.enterAnim = R.anim.push_left_in;
			data.exitAnim = R.anim.hold;
		}else if(type == ACTIVITY_SHOW_TYPE_LEFT_AND_OUT) {
			data.enterAnim = R.anim.push_left_in;
			data.exitAnim = R.anim.push_left_out_slow;
		}else if(type == ACTIVITY_SHOW_TYPE_FADE) {
			data.enterAnim = R.anim.fade_in;
			data.exitAnim = R.anim.hold;
		}else if(type == ACTIVITY_SHOW_TYPE_HOLD_AND_OUT){
			data.enterAnim = R.anim.hold;
			data.exitAnim = R.anim.push_down_out;
		}

		return data;
	}

	/**
	 * Reverses the matching start animation; for example, UP finishes by pushing the closing
	 * screen down. HOLD_AND_OUT has no branch here, so it gets defaults.
	 */
	public static AnimActivityData getFinishActivityAnim(int type) {
		AnimActivityData data = new AnimActivityData();
		if(type == ACTIVITY_SHOW_TYPE_NOME) {
			//default
		}else if(type == ACTIVITY_SHOW_TYPE_UP) {
			data.enterAnim = R.anim.hold;
			data.exitAnim = R.anim.push_down_out;
		}else if(type == ACTIVITY_SHOW_TYPE_DOWN) {
			data.enterAnim = R.anim.hold;
			data.exitAnim = R.anim.push_up_out;
		}else if(type == ACTIVITY_SHOW_TYPE_LEFT) {
			data.enterAnim = R.anim.hold;
			data.exitAnim = R.anim.push_right_out;
		}else if(type == ACTIVITY_SHOW_TYPE_LEFT_AND_OUT) {
			data.enterAnim = R.anim.push_right_in;
			data.exitAnim = R.anim.push_right_out_slow;
		}else if(type == ACTIVITY_SHOW_TYPE_FADE) {
			data.enterAnim = R.anim.hold;
			data.exitAnim = R.anim.fade_out;
		}

		return data;
	}


	/**
	 * Takes the first ACTION_SEND image/jpeg handler whose package or activity name, lowercased,
	 * contains text, and returns "" when none match. text itself is not lowercased, so any
	 * uppercase letter in it prevents a match.
	 */
	@SuppressLint("DefaultLocale")
	public static String getSharePackageName(Context v, String text) {
		String packageName = "";
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		List<ResolveInfo> resInfo = v.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()){
			for (ResolveInfo info : resInfo) {
				if(info.activityInfo.packageName.toLowerCase().contains(text) || info.activityInfo.name.toLowerCase().contains(text) ) {
					packageName = info.activityInfo.packageName;
					break;
				}
			}
		}
		return packageName;
	}


}
