/*
 * Holds the sketch editor's shared state in public static fields and the helpers that act on it.
 * The fields cover screen size, pen and eraser settings, the current LayerItemList, the undo
 * manager and the pen file-transfer queues, and other classes read and write them directly.
 * Geometry helpers sort reversed rectangles, rotate points, measure angles and clip segments
 * against polygons. Each note is saved in its own folder under the sketch directory, holding
 * book.dat (a JSON string written through ObjectOutputStream), one layer_N.png per layer, and
 * full-size and thumbnail screenshots. setInitLCDSize must run before saving, loading or undo,
 * because it sets the screen size and creates layerItemList; InitredoUndoMgr must run before undo,
 * redo or SetUndoRedo.
 */
package com.beldator.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beldator.info.InfoData;
import com.beldator.option.TutoDefine;
import com.beldator.progress.LoadingProgressView;
import com.beldator.redoundo.LayerItem;
import com.beldator.redoundo.LayerItemList;
import com.beldator.undoredomgr.UndoRedoItem;
import com.beldator.undoredomgr.UndoRedoManager;
import com.nortenix.bt.lib.PNFPenController;
import com.nortenix.bt.lib.PenDataClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BizCom {

    /**
     * Set from the _appType argument of setInitLCDSize.
     */
    public static int AppSizeType = 0;

    public static int statusBarHeight = 0;

    /**
     * Screen size in pixels, set by setInitLCDSize. Every full-canvas bitmap made in saveAllData
     * and redo uses this size, and ResizeToBeforeSizeBitmap scales loaded images to it.
     */
    public static int iDisGetWidth = 0;
    public static int iDisGetHeight = 0;
    /**
     * setInitLCDSize sets this to the screen width.
     */
    public static int iDisMaxScaleLength = 0;

    public static boolean g_bMDI = false;

    public static boolean g_bLoading = false;

    public static boolean g_ViewPageNoYn = false;

    public static boolean g_FigFillYn; // 도형채우기 적용 유무
    public static float gHColorAlpha; // 형광펜 투명도

    public static int gTransColor; // 투명 색상값 변수
    public static int g_LineShape;

    public static float g_AlphaVal; // Eraser 알파값
    /**
     * The thickness and dash arrays have fixed lengths (6, 3, 2, 2 and 4), start out as zeros, and
     * are never written in this class.
     */
    public static float[] gLineThickArr = new float[6]; // Pen 굵기값 설정
    public static float[] gEraserThickArr = new float[3]; // Eraser 굵기값 설정
    public static float[] g_DASH_DASH = new float[2];
    public static float[] g_DASH_DOT = new float[2];
    public static float[] g_DASH_DASHDOT = new float[4];

    /**
     * Null until assigned. setDiArray, both OpenNoHaveFiles overloads and DeleteStationFiles use
     * it without a null check, so it must be set before any of them runs.
     */
    public static PNFPenController penController = null; // Bluetooth

    public static boolean isDeviceLeft;
    public static boolean isDropboxSync = false;
    public static boolean isHardMenuKey = false;
    public static boolean isLanguge_KR = false;

    public static float DPIDensity = 0;

    /**
     * Null until InitredoUndoMgr creates it; undo, redo and the SetUndoRedo family all dereference
     * it.
     */
    public static UndoRedoManager redoUndoMgr = null;

    /**
     * Replaced with a fresh list by each setInitLCDSize call. The save, load and undo methods
     * below all read or change this one shared list.
     */
    public static LayerItemList layerItemList = null;

    /**
     * prograssdismiss cancels, dismisses and clears this, so it is null again afterwards.
     */
    public static LoadingProgressView progressView = null;

    /**
     * Filled by setDiArray from the pen controller. NoHaveFileArr is rebuilt on each setDiArray
     * call that finds folders and holds 6-byte identifiers. CompleteFileArr is created on first
     * use by addCompleteFileArr and is only added to in this class.
     */
    public static ArrayList<String> FolderName = null; // Directory List
    public static CopyOnWriteArrayList<byte[]> NoHaveFileArr = null; // 읽어야 될 파일 List
    public static CopyOnWriteArrayList<byte[]> CompleteFileArr = null; // 읽은 파일 List
    public static boolean isStartImport = false;
    /**
     * Set through SetRetObjForMsg; sendActivityMessage returns at once while this is null.
     */
    public static Handler messageHandler = null; // 펜 컨트롤 결과 값을 활동 화면에 전달 하기 위한
    // Handler
    public static boolean isHaveModelCode3 = false; // ModelCode 3번 있는지 없는지 체크

    /**
     * Not read or written anywhere in this class.
     */
    public static ArrayList<ArrayList<PenDataClass>> penDataArray;

    /**
     * Almost every member is static. An instance is needed only for the few non-static helpers
     * such as BizAvgPoint or BizSign.
     */
    public BizCom() {

    }

    /**
     * Instance field that no method in this class reads.
     */
    boolean g_bFromActiveLink;

    // 두 사각 영역이 겹치는지 계산
    public static boolean BizIntersect(RectF _r1, RectF _r2) {
        // Each rectangle is sorted so left <= right and top <= bottom before testing, because a
        // rect built from a drag up or to the left can have swapped edges. For example,
        // (10,10,0,0) becomes (0,0,10,10), which overlaps (5,5,20,20), so the result is true.
        float ltx1, lty1, rbx1, rby1;
        float ltx2, lty2, rbx2, rby2;
        ltx1 = _r1.left;
        lty1 = _r1.top;
        rbx1 = _r1.right;
        rby1 = _r1.bottom;
        ltx2 = _r2.left;
        lty2 = _r2.top;
        rbx2 = _r2.right;
        rby2 = _r2.bottom;

        if (ltx1 > rbx1) {
            ltx1 = _r1.right;
            rbx1 = _r1.left;
        }

        if (lty1 > rby1) {
            lty1 = _r1.bottom;
            rby1 = _r1.top;
        }

        if (ltx2 > rbx2) {
            ltx2 = _r2.right;
            rbx2 = _r2.left;
        }

        if (lty2 > rby2) {
            lty2 = _r2.bottom;
            rby2 = _r2.top;
        }

        // The sorted copies are new objects, so RectF.intersect shrinks only r1 and leaves the
        // caller's rectangles unchanged. Rectangles that only share an edge do not count as
        // intersecting.
        RectF r1 = new RectF(ltx1, lty1, rbx1, rby1);
        RectF r2 = new RectF(ltx2, lty2, rbx2, rby2);

        return r1.intersect(r2);
    }

    // 스케치 폴더에 .nomedia 파일이 없으면 생성
    public static void CheckNomediaFile() {
        // A .nomedia file makes the Android media scanner skip the sketch folder, so saved layer
        // and screenshot PNGs stay out of the gallery. If the folder is missing, createNewFile
        // throws, and the IOException is only logged.
        try {
            File sketchFolder = new File(Define.getSketchPathDir());
            File nomediaFile = new File(sketchFolder, ".nomedia");
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e("error", "getNomediaFile IOException : " + e);
        }
    }

    // 현재 레이어 데이터, 레이어 이미지, 스크린샷과 썸네일을 저장하고 노트 폴더 이름을 리턴
    public static String saveAllData(String _noteName) {
        // The .nomedia check runs first, so the marker exists before any PNG is written into the
        // sketch folder.
        Log.e("0107", "saveAllData name==>" + _noteName);
        CheckNomediaFile();

        File sketchFolder = new File(Define.getSketchPathDir());
        File layerFolder = new File(sketchFolder, _noteName);
        // An existing folder for _noteName is emptied and reused under the same name. For an
        // unknown name, a new name "sketch_layer_" plus a unique number is made, so the returned
        // name can differ from the argument. Callers must store the returned name, not the one
        // they passed in.
        if (layerFolder.exists()) {
            DeleteDir(layerFolder.toString());
        } else {
            _noteName = "sketch_layer_" + BaseCom.GetUniqNumber();
            layerFolder = new File(sketchFolder, _noteName);
        }
        // The folder is created again here because DeleteDir also removes the folder itself, not
        // just its contents.
        layerFolder.mkdir();

        // book.dat holds only the list metadata (date, selected offset, per-layer alpha and
        // visibility); the pixels go into the PNGs written below.
        saveCurrentNoteJsonData(layerFolder.toString());

        File screenshotFile = new File(layerFolder, "screenshot.png");
        File thumbFile = new File(layerFolder, "screenshot_thumb.png");

        // ARGB_4444 keeps an alpha channel at two bytes per pixel, so transparent areas of the
        // layers stay transparent in the composite.
        Bitmap screenshot = Bitmap.createBitmap(iDisGetWidth, iDisGetHeight,
                Bitmap.Config.ARGB_4444);
        Canvas screenshotCanvas = new Canvas(screenshot);

        // The loop runs from the highest index down to 0, so layer 0 is drawn last and ends up on
        // top of the screenshot. Each layer is copied into its own bitmap before writing, because
        // createCaptureImage_Png recycles the bitmap it is given and would otherwise destroy the
        // live layer bitmap.
        for (int i = layerItemList.getLayerCnt() - 1; i >= 0; i--) {
            File layerFile = new File(layerFolder, "layer_" + i + ".png");
            Bitmap layerBitmap = Bitmap.createBitmap(iDisGetWidth,
                    iDisGetHeight, Bitmap.Config.ARGB_4444);
            new Canvas(layerBitmap).drawBitmap(layerItemList.getBitmapItem(i),
                    0, 0, null);
            createCaptureImage_Png(layerBitmap, layerFile);

            // Alpha and visibility affect only the screenshot. Hidden layers are still saved as
            // layer_N.png, so loading can restore them.
            Paint paint = new Paint();
            paint.setAlpha(layerItemList.getAlphaItem(i));
            if (layerItemList.getAliveItem(i)) {
                screenshotCanvas.drawBitmap(layerItemList.getBitmapItem(i), 0,
                        0, paint);
            }
        }

        // A 0.25 scale matrix gives a quarter-size thumbnail; a 1080x1920 screen gives 270x480.
        // The thumbnail must be written before the screenshot, because writing the screenshot
        // recycles it.
        Matrix matrix = new Matrix();
        matrix.setScale(0.25f, 0.25f);
        createCaptureImage_Png(Bitmap.createBitmap(screenshot, 0, 0,
                iDisGetWidth, iDisGetHeight, matrix, false), thumbFile);
        createCaptureImage_Png(screenshot, screenshotFile);

        return _noteName;
    }

    /**
     * Builds a JSON object with makeDate, layerOffset and one {alphaItem, aliveItem} entry per
     * layer, then writes its text with ObjectOutputStream.writeObject. The file is therefore a
     * Java serialization stream holding one String, not plain JSON, and readers must use
     * ObjectInputStream.readObject. Any exception is only logged, which can leave a truncated
     * file.
     */
    public static void saveCurrentNoteJsonData(String _layerFolder) {
        Log.e("0107", "saveCurrentNoteJsonData _layerFolder==>" + _layerFolder);
        File dataFile = new File(_layerFolder, "book.dat");

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }
            // Opening FileOutputStream without append truncates an old book.dat, so the file
            // always holds just the latest write.
            fos = new FileOutputStream(dataFile);
            oos = new ObjectOutputStream(fos);

            JSONObject rootJSONdata = new JSONObject();
            rootJSONdata.put("makeDate", layerItemList.makeDate);
            rootJSONdata.put("layerOffset", layerItemList.layerOffset);

            JSONArray layerItemListJSONArray = new JSONArray();
            for (int l = 0; l < layerItemList.getLayerCnt(); l++) {
                JSONObject layerJSONdata = new JSONObject();
                layerJSONdata.put("alphaItem", layerItemList.getAlphaItem(l));
                layerJSONdata.put("aliveItem", layerItemList.getAliveItem(l));
                layerItemListJSONArray.put(layerJSONdata);
            }
            rootJSONdata.put("layerItemList", layerItemListJSONArray);

            oos.writeObject(rootJSONdata.toString());
        } catch (Exception e) {
            Log.e("error", "saveCurrentNoteJsonData Exception==>" + e);
        } finally {
            // The object stream is closed first so its buffered bytes are flushed into fos before
            // fos closes.
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Same format as saveCurrentNoteJsonData, but writes the given list instead of the shared one.
     * checkSafeSketchFiles uses it to turn a legacy book.lol into book.dat.
     */
    public static void saveNoteJsonData(String _layerFolder,
            LayerItemList _layerItemList) {
        Log.e("0107", "saveNoteJsonData _layerFolder==>" + _layerFolder);
        File dataFile = new File(_layerFolder, "book.dat");

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }
            fos = new FileOutputStream(dataFile);
            oos = new ObjectOutputStream(fos);

            JSONObject rootJSONdata = new JSONObject();
            rootJSONdata.put("makeDate", _layerItemList.makeDate);
            rootJSONdata.put("layerOffset", _layerItemList.layerOffset);

            JSONArray layerItemListJSONArray = new JSONArray();
            for (int l = 0; l < _layerItemList.getLayerCnt(); l++) {
                JSONObject layerJSONdata = new JSONObject();
                layerJSONdata.put("alphaItem", _layerItemList.getAlphaItem(l));
                layerJSONdata.put("aliveItem", _layerItemList.getAliveItem(l));
                layerItemListJSONArray.put(layerJSONdata);
            }
            rootJSONdata.put("layerItemList", layerItemListJSONArray);

            oos.writeObject(rootJSONdata.toString());
        } catch (Exception e) {
            Log.e("error", "saveNoteJsonData Exception==>" + e);
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Reads book.dat from the named note folder into the shared layerItemList. It returns false if
     * the file is missing or any step throws, and true once every entry has been read. Layers are
     * added at indexes 0..n-1 with addLayer and the list is not cleared here. Missing keys fall
     * back to the current time, offset 0 and alpha 255.
     */
    public static boolean loadCurrentNoteJsonData(String _noteName) {
        Log.e("0107", "loadCurrentNoteJsonData noteName==>" + _noteName);
        File sketchFolder = new File(Define.getSketchPathDir());
        File layerFolder = new File(sketchFolder, _noteName);
        File dataFile = new File(layerFolder, "book.dat");
        if (!dataFile.exists()) {
            return false;
        }

        boolean result = false;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(dataFile);
            ois = new ObjectInputStream(fis);

            JSONObject rootJSONdata = new JSONObject((String) ois.readObject());

            // The list is marked unmodified because its contents now match what is on disk.
            layerItemList.isModify = false;
            layerItemList.makeDate = Define.jObject_getString(rootJSONdata,
                    "makeDate", BaseCom.GetCurrentTime());
            layerItemList.layerOffset = Define.jObject_getInt(rootJSONdata,
                    "layerOffset", 0);

            JSONArray layerItemListJSONArray = Define.jObject_getJSONArray(
                    rootJSONdata, "layerItemList");
            if (layerItemListJSONArray != null) {
                for (int l = 0; l < layerItemListJSONArray.length(); l++) {
                    JSONObject layerJSONdata = (JSONObject) layerItemListJSONArray
                            .get(l);
                    // The layer_N.png file name comes from the entry's position in the JSON array,
                    // matching the index saveAllData used. A missing PNG gives a null bitmap from
                    // ResizeToBeforeSizeBitmap rather than an error.
                    File imageFile = new File(layerFolder, "layer_" + l + ".png");
                    LayerItem item = new LayerItem();
                    item.setAlpha(Define.jObject_getInt(layerJSONdata,
                            "alphaItem", 255));
                    item.setAlive(Define.jObject_getBoolean(layerJSONdata,
                            "aliveItem"));
                    item.setBitmap(ResizeToBeforeSizeBitmap(imageFile.toString()));
                    layerItemList.addLayer(l, item);
                }
            }
            result = true;
        } catch (Exception e) {
            Log.e("error", "loadCurrentNoteJsonData Exception==>" + e);
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {

            }
        }

        return result;
    }

    /**
     * Reads only the metadata of a note folder into a new list; no bitmaps are loaded. It returns
     * null only when book.dat is missing. On a parse error the partly filled list is still
     * returned, so callers cannot use null to detect a corrupt file.
     */
    public static LayerItemList loadNoteJsonData(String _layerFolder) {
        Log.e("0107", "loadNoteJsonData _layerFolder==>" + _layerFolder);
        File dataFile = new File(_layerFolder, "book.dat");
        if (!dataFile.exists()) {
            return null;
        }

        LayerItemList tmpLayerItemList = new LayerItemList();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(dataFile);
            ois = new ObjectInputStream(fis);

            JSONObject rootJSONdata = new JSONObject((String) ois.readObject());

            // This clears isModify on the shared layerItemList, not on tmpLayerItemList, so the
            // shared list must already exist.
            layerItemList.isModify = false;
            tmpLayerItemList.makeDate = Define.jObject_getString(rootJSONdata,
                    "makeDate", BaseCom.GetCurrentTime());
            tmpLayerItemList.layerOffset = Define.jObject_getInt(rootJSONdata,
                    "layerOffset", 0);

            JSONArray layerItemListJSONArray = Define.jObject_getJSONArray(
                    rootJSONdata, "layerItemList");
            if (layerItemListJSONArray != null) {
                for (int l = 0; l < layerItemListJSONArray.length(); l++) {
                    JSONObject layerJSONdata = (JSONObject) layerItemListJSONArray
                            .get(l);
                    LayerItem item = new LayerItem();
                    item.setAlpha(Define.jObject_getInt(layerJSONdata,
                            "alphaItem", 255));
                    item.setAlive(Define.jObject_getBoolean(layerJSONdata,
                            "aliveItem"));
                    tmpLayerItemList.addLayer(l, item);
                }
            }
        } catch (Exception e) {
            Log.e("error", "loadNoteJsonData Exception==>" + e);
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {

            }
        }

        return tmpLayerItemList;
    }

    /**
     * Writes the legacy binary book.lol format: makeDate as UTF, the layer count, one (int alpha,
     * boolean alive) pair per layer, then layerOffset. loadNoteData and the legacy branch of
     * checkSafeSketchFiles read the fields in exactly this order, so the order must not change.
     */
    public static void saveNoteData(String _layerFolder) {
        Log.e("0107", "saveNoteData _layerFolder==>" + _layerFolder);
        File dataFile = new File(_layerFolder, "book.lol");

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }
            fos = new FileOutputStream(dataFile);
            oos = new ObjectOutputStream(fos);

            oos.writeUTF(layerItemList.makeDate);
            oos.writeInt(layerItemList.getLayerCnt());
            for (int l = 0; l < layerItemList.getLayerCnt(); l++) {
                oos.writeInt(layerItemList.getAlphaItem(l));
                oos.writeBoolean(layerItemList.getAliveItem(l));
            }
            oos.writeInt(layerItemList.layerOffset);
        } catch (Exception e) {
            Log.e("error", "saveNoteData Exception==>" + e);
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Reads book.lol in the order saveNoteData wrote it into the shared list, with no bitmaps. It
     * returns true only if every field was read. layerOffset is reset to 0 first, so a read that
     * fails part-way leaves the offset at 0 and may leave only some layers added.
     */
    public static boolean loadNoteData(String _layerFolder) {
        Log.e("0107", "loadNoteData _layerFolder==>" + _layerFolder);
        File dataFile = new File(_layerFolder, "book.lol");
        if (!dataFile.exists()) {
            return false;
        }

        boolean result = false;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(dataFile);
            ois = new ObjectInputStream(fis);

            layerItemList.isModify = false;
            layerItemList.layerOffset = 0;
            layerItemList.makeDate = ois.readUTF();

            int _layerCnt = ois.readInt();
            for (int l = 0; l < _layerCnt; l++) {
                new File(_layerFolder, "layer_" + l + ".png");
                LayerItem item = new LayerItem();
                item.setAlpha(ois.readInt());
                item.setAlive(ois.readBoolean());
                layerItemList.addLayer(l, item);
            }
            layerItemList.layerOffset = ois.readInt();
            result = true;
        } catch (Exception e) {
            Log.e("error", "loadNoteData Exception 000 : " + e);
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                Log.e("error", "loadNoteData Exception 001 : " + e);
            }
        }

        return result;
    }

    // 첫 번째 사각 영역이 두 번째 사각 영역을 포함하는지 계산
    public static boolean BizContains(RectF _r1, RectF _r2) {
        // Both rectangles are sorted first, so swapped edges do not affect the result.
        // RectF.contains returns true when r2 lies inside r1 or equals it, and false when r1 has
        // zero width or height.
        float ltx1, lty1, rbx1, rby1;
        float ltx2, lty2, rbx2, rby2;
        ltx1 = _r1.left;
        lty1 = _r1.top;
        rbx1 = _r1.right;
        rby1 = _r1.bottom;
        ltx2 = _r2.left;
        lty2 = _r2.top;
        rbx2 = _r2.right;
        rby2 = _r2.bottom;

        if (ltx1 > rbx1) {
            ltx1 = _r1.right;
            rbx1 = _r1.left;
        }

        if (lty1 > rby1) {
            lty1 = _r1.bottom;
            rby1 = _r1.top;
        }

        if (ltx2 > rbx2) {
            ltx2 = _r2.right;
            rbx2 = _r2.left;
        }

        if (lty2 > rby2) {
            lty2 = _r2.bottom;
            rby2 = _r2.top;
        }

        RectF r1 = new RectF(ltx1, lty1, rbx1, rby1);
        RectF r2 = new RectF(ltx2, lty2, rbx2, rby2);

        return r1.contains(r2);
    }

    // 사각 영역이 지정한 좌표를 포함하는지 계산
    public static boolean BizContains(RectF _r1, PointF _p) {
        // The rectangle is sorted and then tested with RectF.contains(x, y). That test includes
        // the left and top edges but excludes the right and bottom ones, so (10,5) is outside
        // (0,0,10,10) while (0,5) is inside.
        float ltx1, lty1, rbx1, rby1;
        ltx1 = _r1.left;
        lty1 = _r1.top;
        rbx1 = _r1.right;
        rby1 = _r1.bottom;

        if (ltx1 > rbx1) {
            ltx1 = _r1.right;
            rbx1 = _r1.left;
        }

        if (lty1 > rby1) {
            lty1 = _r1.bottom;
            rby1 = _r1.top;
        }

        RectF r1 = new RectF(ltx1, lty1, rbx1, rby1);

        return r1.contains(_p.x, _p.y);
    }

    // 사각 영역을 지정한 폭과 높이만큼 확장
    public static RectF BizRectInflate(RectF _rect, float _w, float _h) {
        // Each side moves outward along the rectangle's own direction, so reversed rectangles also
        // grow. For (10,10,20,20) with w=2 and h=3 the result is (8,7,22,23). For the reversed
        // (20,10,10,20) with w=2, left becomes 22 and right becomes 8. Zero width or height takes
        // the reversed sign branch.
        RectF rc = new RectF(_rect.left, _rect.top, _rect.right, _rect.bottom);
        rc.left = rc.left + (_rect.width() > 0 ? -1 : 1) * _w;
        rc.top = rc.top + (_rect.height() > 0 ? -1 : 1) * _h;
        rc.right = _rect.left + _rect.width()
                + (_rect.width() > 0 ? 1 : -1) * _w;
        rc.bottom = _rect.top + _rect.height()
                + (_rect.height() > 0 ? 1 : -1) * _h;
        return rc;
    }

    // 입력한 좌표와 반지름으로 원형 영역 설정
    public static RectF BizGetRectFromPtWithR(PointF _p, float _r) {
        // Returns the bounding square of the circle, (x-r, y-r, x+r, y+r). For p=(5,5) and r=2
        // that is (3,3,7,7).
        RectF rc = new RectF(_p.x - _r, _p.y - _r, _p.x - _r + _r * 2, _p.y
                - _r + _r * 2);
        return rc;
    }

    // 지정한 두점의 좌표로 사각 영역 얻기
    public static RectF BizGetRectFromPt(PointF _p1, PointF _p2) {
        // The result is always sorted, whatever order the corners come in. (10,2) and (4,8) give
        // (4,2,10,8).
        RectF rc = new RectF(Math.min(_p1.x, _p2.x), Math.min(_p2.y, _p1.y),
                Math.min(_p1.x, _p2.x) + Math.abs(_p1.x - _p2.x),
                Math.min(_p2.y, _p1.y) + Math.abs(_p1.y - _p2.y));
        return rc;
    }

    // PointF[] 리스트에서 Rect 얻기
    public static RectF BizGetRectFromPts(PointF[] _pt, int _nCount) {
        // Bounding box of the first _nCount points; _nCount must not exceed the array length. With
        // _nCount 0 the loop is skipped and an empty rect at the origin is returned.
        RectF rc = new RectF();
        float min_x = 0, min_y = 0, max_x = 0, max_y = 0;

        for (int i = 0; i < _nCount; i++) {
            if (i == 0) {
                min_x = _pt[i].x;
                min_y = _pt[i].y;
                max_x = min_x;
                max_y = min_y;
            } else {
                if (min_x > _pt[i].x)
                    min_x = _pt[i].x;
                if (max_x < _pt[i].x)
                    max_x = _pt[i].x;
                if (min_y > _pt[i].y)
                    min_y = _pt[i].y;
                if (max_y < _pt[i].y)
                    max_y = _pt[i].y;
            }
        }

        rc.left = min_x;
        rc.top = min_y;
        rc.right = rc.left + max_x - min_x;
        rc.bottom = rc.top + max_y - min_y;

        return rc;
    }

    // 도 |호를 라디안 각도로 변환
    public static float BizDegreeToRadian(float _degree) {
        // The factors of 2 cancel, leaving degree * PI / 180, so 90 gives about 1.5708.
        return (float) (((2 * _degree) * Math.PI) / (2 * 180));
    }

    // 라디안 각도를 도 |호로 변환
    float BizRadianToDegree(float _radian) {
        // Inverse of BizDegreeToRadian: radian * 180 / PI. This one is an instance method.
        return (float) ((_radian * (2 * 180)) / (2 * Math.PI));
    }

    // 지정한 좌표를 회전(Rotate) 시키고, 회전한 결과의 좌표를 얻는다.
    public static PointF BizRotatePoint(PointF _p, PointF _p0, float _radian) {
        // With a zero angle the input object itself is returned, not a copy, so changing the
        // result also changes _p. Otherwise the point is moved relative to _p0, rotated with the
        // standard matrix and moved back. With y pointing down on screen, a positive angle turns
        // clockwise: (2,0) about (0,0) by PI/2 gives about (0,2).
        if (_radian == 0)
            return _p;

        PointF pSub = new PointF();
        PointF pPrime = new PointF();

        pSub.x = _p.x - _p0.x; // p0를 기준으로 x 상대좌표 변경
        pSub.y = _p.y - _p0.y; // p0를 기준으로 y 상대좌표 변경

        // x' = x*cos - y*sin
        pPrime.x = (float) (pSub.x * Math.cos(_radian) - pSub.y
                * Math.sin(_radian));
        // y' = x*sin + y*cos
        pPrime.y = (float) (pSub.x * Math.sin(_radian) + pSub.y
                * Math.cos(_radian));

        pPrime.x += _p0.x;
        pPrime.y += _p0.y;

        return pPrime;
    }

    // 두점의 기울기 구하기
    public static float BizGetSlopeBetPt(PointF _p1, PointF _p2) {
        // (0,0) to (2,4) gives 2. Horizontal lines also give 0, so 0 alone does not say which of
        // the two cases applies.
        if (_p2.x == _p1.x)
            return 0; // 수직인 경우의 기울기는 0으로 처리

        return (_p2.y - _p1.y) / (_p2.x - _p1.x);
    }

    // pt의 평균값 구하기
    PointF BizAvgPoint(PointF[] _pt, int _nCount) {
        // Averages the x and y of the first _nCount points of the array.
        PointF avg = new PointF();
        int sx = 0;
        int sy = 0;

        for (int i = 0; i < _nCount; i++) {
            sx += _pt[i].x;
            sy += _pt[i].y;
        }

        avg.x = sx / _nCount;
        avg.y = sy / _nCount;

        return avg;
    }

    // 만일 좌표가 다각형 내부에 있다면 TRUE를 그렇지 않다면 FASLE를 리턴 한다.(Ray Tracing)
    public static boolean BizIsRegion(PointF _p, final PointF[] _poly,
            int _nCount) {
        // Even-odd crossing test. v1 starts at the last vertex so the closing edge (last to first)
        // is checked first; after each step v1 becomes the vertex just used, so each pass handles
        // edge (v1, _poly[i]). v2 is the end with the larger x and vc the other.
        int N, cnt;
        PointF v1, v2, vc;
        v1 = new PointF();
        v2 = new PointF();
        vc = new PointF();
        cnt = 0;

        if (_poly == null)
            return false;

        if (_nCount < 3)
            return false;

        N = _nCount;
        v1 = _poly[N - 1];

        for (int i = 0; i < _nCount; v1 = _poly[i++]) {
            if (_poly[i].x > v1.x) {
                v2 = _poly[i];
                vc = v1;
            } else {
                v2 = v1;
                vc = _poly[i];
            }

            // 수평 ray 와 현재 변의 교차 가능성을 체크
            if (((_poly[i].x < _p.x) == (_p.x <= v1.x))
                    && ((_p.y - vc.y) * (v2.x - vc.x) < (v2.y - vc.y)
                            * (_p.x - vc.x))) {
                // 교점이 있으면 내부/외부 상태를 반전
                cnt = 1 - cnt;
            }
        }
        return (cnt != 0);
    }

    // 두 좌표점의 벡터 구하기
    static PointF BizGetVector(PointF _p0, PointF _p1) {
        // Vector from _p0 to _p1, that is _p1 minus _p0.
        return new PointF(_p1.x - _p0.x, _p1.y - _p0.y);
    }

    // 세 좌표점이 이루는 각도 구하기
    public static float BizGetAnglePoints(PointF _p1, PointF _p2, PointF _p3) {
        // By the law of cosines, (b² + c² - a²) / 2bc is the cosine of the angle at _p3 between
        // the rays to _p2 and _p1, since a is the side opposite _p3. The sign of the cross product
        // of (_p2 - _p3) and (_p1 - _p3) sets the turn direction, so the result is in radians
        // within [-PI, PI]. If any two points coincide, the result is 0.
        float a = BizGetLengthPoints(_p2, _p1);
        float b = BizGetLengthPoints(_p2, _p3);
        float c = BizGetLengthPoints(_p1, _p3);
        double q = 0.0;
        PointF v1 = new PointF();
        PointF v2 = new PointF();

        if (a > 0 && b > 0 && c > 0) {
            q = (b * b + c * c - a * a) / (2 * b * c);
            q = Math.acos(q);
            v1 = BizGetVector(_p3, _p2);
            v2 = BizGetVector(_p3, _p1);

            // With _p3=(0,0), _p2=(1,0), _p1=(0,1): a=√2 and b=c=1, so q=acos(0)=PI/2. The cross
            // product is 1, not negative, so the result is +PI/2.
            if (v1.x * v2.y - v1.y * v2.x < 0) {
                q *= -1;
            }
        } else {
            q = 0;
        }

        return (float) q;
    }

    // 두 좌표점의 길이 구하기
    public static float BizGetLengthPoints(PointF _p1, PointF _p2) {
        // Plain Euclidean distance; (0,0) and (3,4) give 5.
        float sx, sy;
        sx = _p1.x;
        sx -= _p2.x;
        sx = (float) Math.pow(sx, 2);

        sy = _p1.y;
        sy -= _p2.y;
        sy = (float) Math.pow(sy, 2);

        return (float) Math.sqrt(sx + sy);
    }

    // 선을 이용하는 도형의 시점과 종점이 같으면 유효하지 않은 도형으로 판단
    boolean BizCheckValidateFigure(int _figtype, PointF _pt0, PointF _ptCur) {
        // For the listed figure type codes, a figure whose current point equals its start point
        // has zero size and is rejected. Any other type code is always accepted.
        boolean bvalue = true;
        switch (_figtype) {
        // 선을 이용할 수 있는 도형들... line, rect, ellipse, arc 등...
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 12:
        case 21:
        case 22: {
            if (_ptCur.x == _pt0.x && _ptCur.y == _pt0.y)
                bvalue = false;
            break;
        }
        default:
            break;
        }
        return bvalue;
    }

    void BizMakeTransparentImage(Canvas _canvas, RectF _selectedRect,
            final int _alpha) {
        // Passes the selected rect as both target and source rect, with image format 0.
        BizMakeTransparentImageWithSrcRect(_canvas, _selectedRect,
                _selectedRect, _alpha, 0);
    }

    public static void BizMakeTransparentImageWithSrcRect(Canvas _canvas,
            RectF _selectedRect, RectF _srcRect, final int _alpha,
            final int _imgformat) {
    }

    public static void BizMakeTransparentImageWithSrcRectAndFillColor(
            Canvas _canvas, RectF _selectedRect, RectF _srcRect,
            final int _alpha, final int _imgformat, int _fillcolor) {
    }

    // pt1, pt2의 중간 좌표를 구한다.
    public static PointF BizMidPoint(PointF _p1, PointF _p2) {
        return new PointF((_p1.x + _p2.x) / 2, (_p1.y + _p2.y) / 2);
    }

    // 지정한 사각영역의 중심좌표 구하기
    PointF BizGetCenterPointFromRect(RectF _srcRect) {
        // Uses width()/2 and height()/2, which are negative for reversed rects, so (10,0,0,10)
        // still gives its center (5,5).
        return new PointF(_srcRect.left + (_srcRect.width() / 2), _srcRect.top
                + (_srcRect.height() / 2));
    }

    float BizGetPressVal(final float _PressureVal) {
        // Maps pressure linearly onto 0.2 + p/255: 0 gives 0.2, 127.5 gives 0.7 and 255 gives 1.2.
        // Values above 255 are not clamped.
        return 1.0f * (_PressureVal / 255) + 0.2f;
    }

    int BizSign(float _val) {
        // Zero counts as negative here and returns -1; no value returns 0.
        if (_val > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    public static PointF BizScaleTraCGPoint(PointF _src, float _scalex,
            float _scaley) {
        // Scales x and y separately: (4,6) with 2 and 0.5 gives (8,3).
        PointF pt = new PointF(_src.x * _scalex, _src.y * _scaley);
        return pt;
    }

    // 선분과 다각형 변의 교점 개수(최대 2)를 리턴하고, 교점을 _pCrPt0, _pCrPt1 에 저장
    public static int BizClipLineByPolygon(PointF _linept0, PointF _lineptcur,
            final PointF[] _polypt, int _nCount, PointF _pCrPt0,
            PointF _pCrPt1) {
        // Walks the polygon edges in order, including the closing edge from the last vertex back
        // to the first, and returns as soon as a second crossing is found. The result is therefore
        // 0, 1 or 2. The first crossing goes to _pCrPt0 and the second to _pCrPt1. A null output
        // is skipped but the crossing is still counted.
        int nCount = 0;
        int j;
        PointF p0 = new PointF();
        PointF p1 = new PointF();
        PointF p = new PointF();

        for (int i = 0; i < _nCount; i++) {
            if (i == _nCount - 1) {
                j = 0;
                p0 = _polypt[i];
                p1 = _polypt[j];
            } else {
                p0 = _polypt[i];
                p1 = _polypt[i + 1];
            }

            // p is reused as scratch for every edge. That works because set() copies its
            // coordinates into the output points instead of keeping the object.
            if (BizCrossLinePoint(p0, p1, _linept0, _lineptcur, p) == true) {
                if (nCount == 1) {
                    if (_pCrPt1 != null)
                        _pCrPt1.set(p.x, p.y);
                    nCount++;
                    return nCount;
                }
                if (_pCrPt0 != null)
                    _pCrPt0.set(p.x, p.y);
                nCount++;
            }
        }
        return nCount;
    }

    /**
     * Intersects segments p1-p2 and p3-p4 in parametric form. denom is the cross product of the
     * two directions, and zero means they are parallel or collinear, so there is no single point.
     * ua is the position along p1→p2 and ub along p3→p4; both must lie in [0,1], endpoints
     * included.
     */
    static boolean BizCrossLinePoint(PointF _p1, PointF _p2, PointF _p3,
            PointF _p4, PointF _result) {
        float denom, ua, ub;
        float ua1, ub1;
        denom = (_p4.y - _p3.y) * (_p2.x - _p1.x) - (_p4.x - _p3.x)
                * (_p2.y - _p1.y);
        if (denom == 0.0f)
            return false;

        ua1 = (_p4.x - _p3.x) * (_p1.y - _p3.y) - (_p4.y - _p3.y)
                * (_p1.x - _p3.x);
        ub1 = (_p2.x - _p1.x) * (_p1.y - _p3.y) - (_p2.y - _p1.y)
                * (_p1.x - _p3.x);

        ua = ua1 / denom;
        ub = ub1 / denom;

        if (ua < 0.0 || ua > 1.0 || ub < 0.0 || ub > 1.0)
            return false;

        // With denom nonzero, ua1 and ub1 are both zero only when the crossing is at p1 and at p3
        // at once, that is p1 == p3. That shared-start case returns false.
        if (ua1 == 0.0 && ub1 == 0.0)
            return false;

        // Example: p1(0,0), p2(2,2), p3(0,2), p4(2,0) give denom -8 and ua1 = ub1 = -4, so ua = ub
        // = 0.5 and the result is (1,1).
        _result.x = _p1.x + (_p2.x - _p1.x) * ua;
        _result.y = _p1.y + ua * (_p2.y - _p1.y);

        return true;
    }

    void BizGetBezierPoints(double x0, double x1, double x2, double x3,
            double y0, double y1, double y2, double y3, double lengthA,
            double lengthB, double llX, double llY) {
        // 제어 다각형의 각 변 길이로 곡선 길이를 근사한다 (결과는 사용되지 않음)
        double aX, aY, aLL;
        double bX, bY, bLL;
        double cX, cY, cLL;
        aX = x1 - x0;
        aY = y1 - y0;
        aLL = Math.sqrt(aX * aX + aY * aY);

        bX = x2 - x1;
        bY = y2 - y1;
        bLL = Math.sqrt(bX * bX + bY * bY);

        cX = x3 - x2;
        cY = y3 - y2;
        cLL = Math.sqrt(cX * cX + cY * cY);

        // abLL and bcLL add the lengths of two neighboring control-polygon sides; each cmp value
        // is 1, 0 or -1 for above, equal to or below 1.0.
        double abLL = aLL + bLL;
        int cmpAB = abLL > 1.0 ? 1 : abLL == 1.0 ? 0 : -1;
        double bcLL = bLL + cLL;
        int cmpBC = bcLL > 1.0 ? 1 : bcLL == 1.0 ? 0 : -1;
    }

    // 입력한 사각 영역의 복사본을 리턴
    public static RectF scaleDownRect(RectF srcRect) {
        return new RectF(srcRect);

    }

    /**
     * Status Bar 숨기기/보이기
     *
     * @param _active
     *            true 이면 숨김, false 이면 보임
     * @param _activity
     */
    public static void removeStatusBar(boolean _active, Activity _activity) {
        if (_active) {
            // HIDE
            _activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // SHOW
            _activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static RectF AffineRect(PointF srcPoint, float srcWidth,
            float srcHeight, float affineScale, float affineRad) {
        // addHalfWidth and addHalfHeight are half the extra size from scaling. Center (50,50),
        // 20x10, scale 2 and no rotation give addHalfWidth=10 and addHalfHeight=5, so the corners
        // span x 30..70 and y 40..60.
        float addHalfWidth = ((srcWidth * affineScale) - srcWidth) / 2;
        float addHalfHeight = ((srcHeight * affineScale) - srcHeight) / 2;

        RectF tmpRect = null;
        PointF wArrRect[] = new PointF[4];
        wArrRect[0] = new PointF(srcPoint.x - (srcWidth / 2) - addHalfWidth,
                srcPoint.y - (srcHeight / 2) - addHalfHeight);
        wArrRect[1] = new PointF(srcPoint.x + (srcWidth / 2) + addHalfWidth,
                srcPoint.y - (srcHeight / 2) - addHalfHeight);
        wArrRect[2] = new PointF(srcPoint.x + (srcWidth / 2) + addHalfWidth,
                srcPoint.y + (srcHeight / 2) + addHalfHeight);
        wArrRect[3] = new PointF(srcPoint.x - (srcWidth / 2) - addHalfWidth,
                srcPoint.y + (srcHeight / 2) + addHalfHeight);

        // The four corners turn about the center, and their axis-aligned bounding box becomes the
        // result, so a rotated box gives a larger enclosing rect.
        if (affineRad != 0) {
            for (int i = 0; i < 4; i++) {
                wArrRect[i] = BizRotatePoint(wArrRect[i], srcPoint, affineRad);
            }
        }

        // The max trackers start at 0, so if every corner has negative x or y, right or bottom
        // stays 0. The int casts truncate toward zero, so the edges are whole numbers.
        int tmpLeft = 999999;
        int tmpTop = 999999;
        int tmpBottom = 0;
        int tmpRight = 0;
        for (PointF tmpPoint : wArrRect) {
            if (tmpLeft > tmpPoint.x)
                tmpLeft = (int) tmpPoint.x;
            if (tmpRight < tmpPoint.x)
                tmpRight = (int) tmpPoint.x;
            if (tmpTop > tmpPoint.y)
                tmpTop = (int) tmpPoint.y;
            if (tmpBottom < tmpPoint.y)
                tmpBottom = (int) tmpPoint.y;
        }
        tmpRect = new RectF(tmpLeft, tmpTop, tmpRight, tmpBottom);
        return tmpRect;
    }

    static Bitmap ByteToBitmap(byte[] byteArray) {
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
                byteArray.length);
        return bitmap;
    }

    public static byte[] BitmapToByte(Bitmap inputBitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored. The input bitmap is not recycled and
        // stays with the caller.
        inputBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public static String createCaptureImage_Png(Bitmap bitmap) {

        // Every call writes to the same fixed file in the capture subfolder and deletes the
        // previous one first, so only the latest capture is kept. The bitmap is recycled in
        // finally even if the write fails, so callers must not use it afterwards. The path is
        // returned whether or not the write succeeded.
        File sketchFolder = new File(Define.getSketchPathDir());

        File capture = new File(sketchFolder, "capture");
        if (!capture.exists()) {
            capture.mkdirs();
        }

        File imgFile = new File(capture, "EquilSketch.png");
        if (imgFile.exists()) {
            imgFile.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("error", "CreateCaptureImage_Png Err : " + e);
        } finally {
            if (bitmap != null)
                bitmap.recycle();
        }

        return imgFile.toString();
    }

    public static void createCaptureImage_Png(Bitmap bitmap, File imgFile) {

        // Quality 0 has no effect for PNG, so the output is still lossless. The input is recycled
        // afterwards, which is why saveAllData passes copies of its layer bitmaps.
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("error", "CreateCaptureImage_Png Err :" + e);
        } finally {
            if (bitmap != null)
                bitmap.recycle();
        }

    }

    public static void createCaptureImage_Png_None(Bitmap bitmap, File imgFile) {

        // Same as the two-argument createCaptureImage_Png but without recycling, so the caller
        // keeps the bitmap and can still draw it.
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("error", "CreateCaptureImage_Png Err :" + e);
        }
    }

    public static void createCaptureImage_Jpeg(Bitmap bitmap, File imgFile) {

        // For JPEG, quality 0 gives the smallest, lowest-quality output, and the format drops
        // transparency. The input is recycled.
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 0, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("error", "CreateCaptureImage_Png Err :" + e);
        } finally {
            if (bitmap != null)
                bitmap.recycle();
        }

    }

    public static String createCaptureImage_Jpeg(Bitmap bitmap) {

        // Writes JPEG at quality 50 to the same fixed capture file as the PNG variant, so the two
        // overwrite each other. The bitmap is recycled.
        File sketchFolder = new File(Define.getSketchPathDir());

        File capture = new File(sketchFolder, "capture");
        if (!capture.exists()) {
            capture.mkdirs();
        }

        File imgFile = new File(capture, "EquilSketch.png");
        if (imgFile.exists()) {
            imgFile.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("error", "CreateCaptureImage_Png Err :" + e);
        } finally {
            if (bitmap != null)
                bitmap.recycle();
        }

        return imgFile.toString();
    }

    public static void deleteCaptureImage_Png() {

        // Removes the whole capture subfolder, including any file written by either capture
        // variant.
        File sketchFolder = new File(Define.getSketchPathDir());
        File capture = new File(sketchFolder, "capture");
        DeleteDir(capture.toString());

    }

    /**
     * Only the parent folder is created, and only when _isCreateDir is true. The returned Undo_<n>
     * folder is never created here.
     */
    public static File getTempUndoFolder(int _tmpVal, boolean _isCreateDir) {
        File tempUndoFolder;
        String _Dir = Define.getFilesSdCardPathDir();
        File _root = new File(_Dir, "EquilSketch");
        if (_isCreateDir && !_root.exists()) {
            _root.mkdirs();
        }
        tempUndoFolder = new File(_root, "Undo_" + _tmpVal);
        return tempUndoFolder;
    }

    /**
     * Depth-first: files and subfolders are removed before their parent, because File.delete fails
     * on a non-empty directory. Failed deletes are ignored silently. If listFiles returns null,
     * for example when the path is a plain file, only the path itself is deleted.
     */
    public static void DeleteDir(String _path) {
        File root = new File(_path);
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        DeleteDir(file.getAbsolutePath());
                    } else {
                        file.delete();
                    }
                }
            }
            root.delete();
        }
    }

    /**
     * Define.mContext must be set before this runs. Each missing key falls back to the default
     * shown, so a fresh install starts with these values. The key names, including their spelling,
     * must match saveInfoData exactly or saved values will not be found.
     */
    public static InfoData loadInfoData() {
        InfoData infoData = new InfoData();

        SharedPreferences sp = Define.mContext.getSharedPreferences(
                "PNFDeviceData", Context.MODE_PRIVATE);
        infoData.isDeviceLeft = sp.getBoolean("left", true);
        infoData.hoveringMode = sp.getBoolean("hoveringMode", true);
        infoData.autoLock = sp.getBoolean("autoLock", false);

        infoData.eraseModeForStroke = sp.getBoolean("eraseModeForStroke", true);
        infoData.alwayasShowCalibration = sp.getBoolean(
                "alwayasShowCalibration", true);
        infoData.alwayasPenConnectShowCalibration = sp.getBoolean(
                "alwayasPenConnectShowCalibration", true);
        infoData.defaultSkin = sp.getString("defaultSkin", "no_01");
        infoData.defaultAdvertisement = sp.getBoolean("defaultAdvertisement",
                true);

        infoData.isViewMode = sp.getBoolean("isViewMode", false);

        return infoData;

    }

    public static void saveInfoData(InfoData _infoData) {
        SharedPreferences sp;
        // Uses the same "PNFDeviceData" file and keys as loadInfoData.
        sp = Define.mContext.getSharedPreferences("PNFDeviceData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("left", _infoData.isDeviceLeft);
        editor.putBoolean("hoveringMode", _infoData.hoveringMode);
        editor.putBoolean("autoLock", _infoData.autoLock);

        editor.putBoolean("eraseModeForStroke", _infoData.eraseModeForStroke);
        editor.putBoolean("alwayasShowCalibration",
                _infoData.alwayasShowCalibration);
        editor.putBoolean("alwayasPenConnectShowCalibration",
                _infoData.alwayasPenConnectShowCalibration);
        editor.putString("defaultSkin", _infoData.defaultSkin);
        editor.putBoolean("defaultAdvertisement",
                _infoData.defaultAdvertisement);

        editor.putBoolean("isViewMode", _infoData.isViewMode);

        // commit writes to disk synchronously, unlike apply, so the values are stored when this
        // method returns.
        editor.commit();
    }

    public static void setInitLCDSize(Point _lcdSize, int _appType,
            boolean isHardKey, float _density) {
        // The size fields must be set before TutoDefine.initData and checkSafeSketchFiles run,
        // since both follow in this method.
        BizCom.isHardMenuKey = isHardKey;

        BizCom.iDisGetWidth = _lcdSize.x;
        BizCom.iDisGetHeight = _lcdSize.y;
        BizCom.iDisMaxScaleLength = _lcdSize.x;
        BizCom.AppSizeType = _appType;
        DPIDensity = _density;

        // Any previous layer list is thrown away here, so calling this again drops the open note's
        // layers.
        BizCom.layerItemList = new LayerItemList();

        TutoDefine.initData(iDisGetWidth, iDisGetHeight);

        checkSafeSketchFiles();

    }

    // 스케치 폴더들을 검사하여 이전 형식(book.lol)은 book.dat 로 변환하고, 손상된 폴더는 삭제
    public static void checkSafeSketchFiles() {
        // Run at start-up from setInitLCDSize. It either confirms or deletes each note folder, so
        // later loads only see folders whose PNGs exist.
        Log.e("0107", "checkSafeSketchFiles~~");

        File sketchFolder = new File(Define.getSketchPathDir());
        File[] files = sketchFolder.listFiles();
        if (files == null) {
            return;
        }
        // Sorting and then walking backwards handles entries in descending name order. Only
        // entries whose names contain "sketch_layer_" are examined.
        Arrays.sort(files);

        FileInputStream fis;
        ObjectInputStream ois;

        for (int i = files.length - 1; i >= 0; i--) {
            String _layerPath = files[i].getPath();
            if (!files[i].getName().contains("sketch_layer_")) {
                continue;
            }

            File layerFileData = new File(_layerPath + "/book.lol");
            File jsonFileData = new File(_layerPath + "/book.dat");
            File screenshotFileData = new File(_layerPath + "/screenshot.png");

            boolean success = false;

            // book.lol is checked first, so a folder holding both book.lol and book.dat takes the
            // legacy path. Either path also needs screenshot.png; a folder with neither data file
            // plus a screenshot is deleted.
            if (layerFileData.exists() && screenshotFileData.exists()) { // 이전 버전
                // 데이터이면..

                fis = null;
                ois = null;
                try {
                    fis = new FileInputStream(layerFileData);
                    ois = new ObjectInputStream(fis);

                    LayerItemList tmpLayerItemList = new LayerItemList();
                    // Fields are read in saveNoteData's order; reading them in any other order
                    // would misread the stream.
                    tmpLayerItemList.makeDate = ois.readUTF();

                    int _layerCnt = ois.readInt();

                    boolean isExistSketchFile = true;
                    for (int l = 0; l < _layerCnt; l++) {
                        File imageFile = new File(_layerPath + "/layer_" + l
                                + ".png");
                        LayerItem item = new LayerItem();
                        item.setAlpha(ois.readInt());
                        item.setAlive(ois.readBoolean());
                        tmpLayerItemList.addLayer(l, item);

                        // The loop stops at the first missing layer PNG, which leaves success
                        // false so the whole folder is deleted below.
                        if (!imageFile.exists()) {
                            isExistSketchFile = false;
                            break;
                        }
                    }

                    if (isExistSketchFile) {
                        tmpLayerItemList.layerOffset = ois.readInt();

                        // book.lol is removed before book.dat is written, and success is set once
                        // that call returns, since saveNoteJsonData only logs its own errors.
                        layerFileData.delete();
                        saveNoteJsonData(_layerPath, tmpLayerItemList);
                        success = true;
                    }
                } catch (Exception e) {
                    Log.e("error", "checkSafeSketchFiles Exception 000 : " + e);
                } finally {
                    try {
                        if (ois != null)
                            ois.close();
                        if (fis != null)
                            fis.close();
                    } catch (IOException e) {

                    }
                }
            } else if (jsonFileData.exists() && screenshotFileData.exists()) { // 현재
                // 데이터이면..

                fis = null;
                ois = null;
                try {
                    fis = new FileInputStream(jsonFileData);
                    ois = new ObjectInputStream(fis);

                    JSONObject rootJSONdata = new JSONObject(
                            (String) ois.readObject());

                    // LayerList Read
                    JSONArray layerItemListJSONArray = Define
                            .jObject_getJSONArray(rootJSONdata, "layerItemList");
                    boolean isExistSketchFile = true;
                    // If the JSON has no layerItemList array, no images are checked and the folder
                    // is kept.
                    if (layerItemListJSONArray != null) {
                        for (int l = 0; l < layerItemListJSONArray.length(); l++) {
                            File imageFile = new File(_layerPath + "/layer_"
                                    + l + ".png");
                            if (!imageFile.exists()) {
                                isExistSketchFile = false;
                                break;
                            }
                        }
                    }

                    if (isExistSketchFile) {
                        success = true;
                    }
                } catch (Exception e) {
                    Log.e("error", "checkSafeSketchFiles Exception 001 : " + e);
                } finally {
                    try {
                        if (ois != null)
                            ois.close();
                        if (fis != null)
                            fis.close();
                    } catch (IOException e) {

                    }
                }
            }

            // Deletes the entry through Define.DeleteDir. A plain file whose name matches is
            // removed the same way.
            if (!success) {
                Define.DeleteDir(_layerPath);
            }

        }
    }

    public static void recycleBitmap(ImageView iv) {
        // iv must hold a drawable, because d is used without a null check. Only BitmapDrawable
        // bitmaps are recycled, and clearing the callback detaches the drawable from the view.
        Drawable d = iv.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            b.recycle();
        }

        d.setCallback(null);
    }

    public static Bitmap ResizeToBeforeSizeBitmap(String _Strfilename) {

        // 파일 유무 체크하기
        if (!new File(_Strfilename).exists()) {
            // 파일이 존재하지 않습니다!..
            return null;
        }
        // If the file exists, the decoded size is compared with the screen size next.
        Bitmap resultBitmap = BitmapFactory.decodeFile(_Strfilename);

        // 높이나 폭 중 하나라도 화면 크기와 같아질 때까지 화면 크기로 조정하기
        int H = resultBitmap.getHeight();
        int W = resultBitmap.getWidth();
        while (true) {
            // The loop ends as soon as either dimension matches the screen, so an image 1080 wide
            // on a 1080x1920 screen is returned unchanged even if its height differs. Otherwise
            // one createScaledBitmap to the exact screen size makes both match: 540x960 becomes
            // 1080x1920 after a single pass.
            if ((H == iDisGetHeight) || (W == iDisGetWidth)) {
                break;
            }

            resultBitmap = Bitmap.createScaledBitmap(resultBitmap,
                    iDisGetWidth, iDisGetHeight, true);
            H = resultBitmap.getHeight();
            W = resultBitmap.getWidth();

        }

        return resultBitmap;
    }

    /*
     * Undo & Redo
     */

    public static void InitredoUndoMgr() {
        // Keeps at most MAX_HISTORY_SIZE entries. The first Draw entry records the selected
        // layer's current image as the starting point, so layerItemList must already hold a layer
        // at its offset.
        BizCom.redoUndoMgr = new UndoRedoManager();
        BizCom.redoUndoMgr.init(MAX_HISTORY_SIZE);
        BizCom.SetUndoRedo(Define.AttributeType.Draw, null);
    }

    public static void undo() {

        // The entry at historyIdx is read before undo() moves the index. Its image paths are
        // fetched from the manager at that point too, so they describe the step being undone.
        if (!BizCom.redoUndoMgr.canUndo())
            return;

        UndoRedoItem item = BizCom.redoUndoMgr
                .getItem(BizCom.redoUndoMgr.historyIdx);

        // The same file is decoded twice so each copy can be handed on or recycled on its own.
        // Only a Mergy entry swaps the second copy for the After image.
        Bitmap imgBeforeMergy = ResizeToBeforeSizeBitmap(BizCom.redoUndoMgr
                .getImageFilepath());

        Bitmap imgAfterMergy = ResizeToBeforeSizeBitmap(BizCom.redoUndoMgr
                .getImageFilepath());

        if (item.type == Define.AttributeType.Mergy) {
            imgAfterMergy = ResizeToBeforeSizeBitmap(BizCom.redoUndoMgr
                    .getAfterImageFilepath());
        }

        BizCom.redoUndoMgr.undo();

        // After undo(), historyIdx points at the previous entry, and its offset is used to put the
        // selection back where it was.
        UndoRedoItem itemafter = BizCom.redoUndoMgr
                .getItem(BizCom.redoUndoMgr.historyIdx);

        switch (item.type) {
        // Undoing an add or copy removes the layer at the entry's offset.
        case Add: // 추가
        case Copy: // 복사
        {
            BizCom.layerItemList.setOffset(item.getOffset());
            BizCom.layerItemList.delLayer();
            imgBeforeMergy.recycle();
            break;
        }
        case Delete: // 삭제
        {
            // The removed layer comes back at its old offset with its saved image, visibility and
            // alpha. The bitmap now belongs to the layer, so it is not recycled here.
            LayerItem delItem = new LayerItem();
            delItem.setBitmap(imgBeforeMergy);
            delItem.setAlive(item.getAlive());
            delItem.setAlpha(item.getAlpha());
            BizCom.layerItemList.addLayer(item.getOffset(), delItem);
            break;
        }
        case Move: // 이동
        {
            // Adjacent swaps walk the layer back from its new index to its old one: moved 1→3,
            // undo swaps (3,2) then (2,1).
            if (item.getAfterOffset() > item.getOffset()) {
                for (int i = item.getAfterOffset(); i > item.getOffset(); i--) {
                    BizCom.layerItemList.swapLayer(i, i - 1);
                }
            } else {
                for (int i = item.getAfterOffset(); i < item.getOffset(); i++) {
                    BizCom.layerItemList.swapLayer(i, i + 1);
                }
            }
            BizCom.layerItemList.setOffset(itemafter.getOffset());
            break;
        }
        case Opacity: // 투명도
        {
            BizCom.layerItemList.setAlphaItem(item.getOffset(),
                    item.getAlpha());
            BizCom.layerItemList.setOffset(itemafter.getOffset());
            break;
        }
        case Mergy: // 병합
        {
            // The layer merged away is inserted again, then the merge target at afterOffset gets
            // back its image, alpha and visibility from the entry's after fields.
            LayerItem delItem = new LayerItem();
            delItem.setBitmap(imgBeforeMergy);
            delItem.setAlive(item.getAlive());
            delItem.setAlpha(item.getAlpha());
            BizCom.layerItemList.addLayer(item.getOffset(), delItem);

            BizCom.layerItemList.setBitmapItem(item.getAfterOffset(),
                    imgAfterMergy);
            BizCom.layerItemList.setAlphaItem(item.getAfterOffset(),
                    item.getAfterAlpha());
            BizCom.layerItemList.setAliveItem(item.getAfterOffset(),
                    item.getAfterAlive());
            BizCom.layerItemList.setOffset(itemafter.getOffset());

            imgBeforeMergy.recycle();
            imgAfterMergy.recycle();
            break;
        }
        case Draw: // 그리기
        case Rotatate: // 회전
        {
            // For non-Mergy entries imgAfterMergy was decoded from getImageFilepath, so the layer
            // gets the image stored for this entry.
            BizCom.layerItemList.setBitmapItem(item.getAfterOffset(),
                    imgAfterMergy);
            BizCom.layerItemList.setOffset(itemafter.getOffset());
            imgBeforeMergy.recycle();
            break;
        }
        case IsView: // 보이기
        {
            BizCom.layerItemList.setAliveItem(item.getOffset(),
                    item.getAlive());
            BizCom.layerItemList.setOffset(itemafter.getOffset());
            break;
        }
        default:
            break;
        }

    }

    public static void redo() {

        if (!BizCom.redoUndoMgr.canRedo())
            return;

        // redo() advances historyIdx first, so the entry and image read next belong to the step
        // being redone.
        BizCom.redoUndoMgr.redo();

        UndoRedoItem item = BizCom.redoUndoMgr
                .getItem(BizCom.redoUndoMgr.historyIdx);

        Bitmap img = ResizeToBeforeSizeBitmap(BizCom.redoUndoMgr
                .getAfterImageFilepath());

        switch (item.type) {
        case Add: // 추가
        case Copy: // 복사
        {
            // The added or copied layer is rebuilt from the After image and inserted at its
            // offset. Unlike the other cases this one does not return, so the final block after
            // the switch also runs for it.
            LayerItem addItem = new LayerItem();
            addItem.setBitmap(img);
            addItem.setAlive(item.getAlive());
            addItem.setAlpha(item.getAlpha());

            BizCom.layerItemList.addLayer(item.getOffset(), addItem);
            break;
        }
        case Delete: // 삭제
        {
            BizCom.layerItemList.setOffset(item.getOffset());
            BizCom.layerItemList.delLayer();

            img.recycle();
            return;
        }
        case Move: // 이동
        {
            // Mirror of undo: moved 1→3 is redone as swap(1,2) then swap(2,3).
            if (item.getOffset() > item.getAfterOffset()) {
                for (int i = item.getOffset(); i > item.getAfterOffset(); i--) {
                    BizCom.layerItemList.swapLayer(i, i - 1);
                }
            } else {
                for (int i = item.getOffset(); i < item.getAfterOffset(); i++) {
                    BizCom.layerItemList.swapLayer(i, i + 1);
                }
            }
            BizCom.layerItemList.setOffset(item.getAfterOffset());
            return;
        }
        case Opacity: // 투명도
        {
            BizCom.layerItemList.setAlphaItem(item.getAfterOffset(),
                    item.getAfterAlpha());
            BizCom.layerItemList.setOffset(item.getAfterOffset());
            return;
        }
        case Mergy: // 병합
        {
            // A new screen-size bitmap is built by drawing the After-path image and then the
            // Image-path image on top. It becomes the layer at afterOffset with full alpha and
            // visible, and then the layer at the entry's offset is selected and deleted.
            img.recycle();
            img = Bitmap.createBitmap(iDisGetWidth, iDisGetHeight,
                    Bitmap.Config.ARGB_4444);
            Canvas imageCanvas_ = new Canvas(img);

            imageCanvas_.drawBitmap(ResizeToBeforeSizeBitmap(BizCom.redoUndoMgr
                    .getAfterImageFilepath()), 0, 0, null); // 이전
            imageCanvas_.drawBitmap(
                    ResizeToBeforeSizeBitmap(BizCom.redoUndoMgr
                            .getImageFilepath()), 0, 0, null); // 이후
            BizCom.layerItemList.setBitmapItem(item.getAfterOffset(), img);
            BizCom.layerItemList.setAliveItem(item.getAfterOffset(), true);
            BizCom.layerItemList.setAlphaItem(item.getAfterOffset(), 255);
            BizCom.layerItemList.setOffset(item.getOffset());

            BizCom.layerItemList.delLayer();
            img.recycle();

            return;
        }
        case Draw: // 그리기
        case Rotatate: // 회전
        {
            BizCom.layerItemList.setBitmapItem(item.getAfterOffset(), img);
            BizCom.layerItemList.setOffset(item.getAfterOffset());

            img.recycle();
            return;
        }
        case IsView: // 보이기
        {
            BizCom.layerItemList.setAliveItem(item.getAfterOffset(),
                    item.getAfterAlive());
            BizCom.layerItemList.setOffset(item.getAfterOffset());
            return;
        }
        default:
            break;
        }

        // Reached only by Add, Copy and unknown types. The selection moves to afterOffset and the
        // selected layer's bitmap is set from img before img is recycled.
        BizCom.layerItemList.setOffset(item.getAfterOffset());
        BizCom.layerItemList.setBitmapItem(img);

        if (img != null)
            img.recycle();

    }

    /**
     * History length passed to UndoRedoManager.init.
     */
    private static final int MAX_HISTORY_SIZE = 10;

    /**
     * Records the selected layer's visibility, alpha, offset and the action type. The item is
     * added before the PNGs are written, so the images land in the folder for the index the
     * manager holds after the add. Before.png comes from _afterimg when given, and that bitmap is
     * then recycled, so the caller gives it up; otherwise it comes from the current layer.
     * After.png always holds the current layer image.
     */
    public static void SetUndoRedo(Define.AttributeType _type, Bitmap _afterimg) {

        UndoRedoItem item = new UndoRedoItem();

        int offset = BizCom.layerItemList.getOffset();

        item.Alive.add(layerItemList.getAliveItem(offset));
        item.Alpha.add(layerItemList.getAlphaItem(offset));
        item.Idx.add(offset);
        item.type = _type;

        redoUndoMgr.addItem(item);

        if (_afterimg != null) {

            createBeforeImage_Png(_afterimg, redoUndoMgr.historyIdx,
                    "Before.png");
            _afterimg.recycle();
        } else {
            createBeforeImage_Png(layerItemList.getBitmapItem(offset),
                    redoUndoMgr.historyIdx, "Before.png");
        }

        createBeforeImage_Png(layerItemList.getBitmapItem(offset),
                redoUndoMgr.historyIdx, "After.png");

    }

    public static void SetBerforeAfterUndoRedo(UndoRedoItem item) {

        // Adds an entry without writing any images; the caller fills in the item's fields.
        redoUndoMgr.addItem(item);
    }

    public static void SetMergyUndoRedo(UndoRedoItem item) {

        // Both the item's offset and afterOffset must still hold layers when this runs, because
        // their bitmaps are saved as Before.png and After.png for the new history index.
        redoUndoMgr.addItem(item);

        // 이전 이미지 중에 변경되지 않은 레이어
        createBeforeImage_Png(
                layerItemList.getBitmapItem(item.getOffset().intValue()),
                redoUndoMgr.historyIdx, "Before.png");

        // 이후 추가 레이어에 이미지 덮어쓰기
        createBeforeImage_Png(
                layerItemList.getBitmapItem(item.getAfterOffset().intValue()),
                redoUndoMgr.historyIdx, "After.png");

    }

    public static void createBeforeImage_Png(Bitmap _image, int _PNG_FIL_IDX,
            String _filename) {
        // Each history entry gets its own folder temp/<index> under the sketch directory. Reusing
        // an index overwrites that entry's earlier images.
        File dir = new File(Define.getSketchPathDir() + "/temp/"
                + String.valueOf(_PNG_FIL_IDX));
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        File imgFile = new File(dir.getPath(), _filename);
        // try-with-resources closes the stream even when compress throws. The image is not
        // recycled, since callers pass live layer bitmaps.
        try (FileOutputStream fos = new FileOutputStream(imgFile)) {
            _image.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.flush();
        } catch (Exception e) {
            Log.e("error", "createBeforeImage_Png Err :" + e);
        }

    }

    /*
     * Undo & Redo END
     */

    public static void SetRetObjForMsg(Handler msghandler) {
        // sendActivityMessage posts to this handler.
        BizCom.messageHandler = msghandler;
    }

    // 펜 디렉토리의 파일들로 식별자(Byte 배열)를 만들고, 로컬에 없는 파일의 식별자를
    // 다운로드 목록에 추가
    public static void setDiArray() {

        // NoHaveFileArr is replaced only when the controller returns at least one folder;
        // otherwise the earlier list stays.
        FolderName = penController.getDIFolderName();

        if ((FolderName == null) || (FolderName.size() == 0)) {
            return;
        }

        NoHaveFileArr = new CopyOnWriteArrayList<byte[]>();

        for (int i = 0; i < FolderName.size(); i++) {

            // Folder names must have at least 8 digit characters, and file names must start with 6
            // digit characters. Otherwise substring or Integer.valueOf throws, and nothing here
            // catches it.
            ArrayList<String> FileName = penController
                    .getDIFileName(FolderName.get(i));
            for (int j = 0; j < FileName.size(); j++) {

                // 월(MM) 과 일(DD) 값이 범위를 벗어난 경우 (replace 결과는 반영되지 않음)
                if (Integer.valueOf(FolderName.get(i).substring(4, 6)) < 1) {
                    FolderName.get(i).replace(FolderName.get(i).substring(4, 6),
                            "1");
                } else if (Integer.valueOf(FolderName.get(i).substring(4, 6)) > 12) {
                    FolderName.get(i).replace(FolderName.get(i).substring(4, 6),
                            "12");
                }

                if (Integer.valueOf(FolderName.get(i).substring(6, 8)) < 1) {
                    FolderName.get(i).replace(FolderName.get(i).substring(6, 8),
                            "1");
                } else if (Integer.valueOf(FolderName.get(i).substring(6, 8)) > 31) {
                    FolderName.get(i).replace(FolderName.get(i).substring(6, 8),
                            "31");
                }

                // An entry is queued only when no local folder sketch_layer_<n> exists, where n
                // comes from the folder name plus the first six characters of the file name.
                long lUnichNum = BaseCom.GetUniqNumber(FolderName.get(i)
                        + (FileName.get(j)).substring(0, 6));
                if (!new File(
                        (Define.getSketchPathDir() + ("/sketch_layer_" + String
                                .valueOf(lUnichNum)))).exists()) {
                    // Builds the identifier from folder characters 2–3, 4–5 and 6–7 and file
                    // characters 0–1, 2–3 and 4–5, each parsed as a decimal and narrowed to a
                    // byte. Folder "00010203" with file "040506x" gives {1,2,3,4,5,6}.
                    byte[] imsi = { Integer.valueOf(FolderName.get(i)
                                    .substring(2, 4)).byteValue(),
                            Integer.valueOf(FolderName.get(i).substring(4, 6))
                                    .byteValue(),
                            Integer.valueOf(FolderName.get(i).substring(6, 8))
                                    .byteValue(),
                            Integer.valueOf(FileName.get(j).substring(0, 2))
                                    .byteValue(),
                            Integer.valueOf(FileName.get(j).substring(2, 4))
                                    .byteValue(),
                            Integer.valueOf(FileName.get(j).substring(4, 6))
                                    .byteValue() };
                    boolean queued = false;
                    // byte[] equals compares identity, so Arrays.equals is needed to spot an
                    // identifier that is already queued.
                    for (byte[] item : NoHaveFileArr) {
                        queued = queued || Arrays.equals(item, imsi);
                    }
                    if (!queued) {
                        NoHaveFileArr.add(imsi);
                    }

                }

            }

        }

        return;
    }

    // 없는 파일 목록 중 0번째 파일을 연다
    public static void OpenNoHaveFiles() {

        // Opens only the first queued identifier and leaves the list unchanged. Removing it once
        // handled is left to the caller.
        if ((NoHaveFileArr != null) && (NoHaveFileArr.size() > 0)) {
            penController.OpenFileTobyte(NoHaveFileArr.get(0));
        }

        return;
    }

    // 지정한 식별자의 파일을 연다
    public static void OpenNoHaveFiles(final byte[] brr) {
        // Passes the identifier straight to the controller, with no queue check.
        penController.OpenFileTobyte(brr);

        return;
    }

    public static void addCompleteFileArr(final byte[] brr) {
        // The list is created on first use. Duplicate identifiers are allowed.
        if (CompleteFileArr == null) {
            CompleteFileArr = new CopyOnWriteArrayList<byte[]>();
        }

        CompleteFileArr.add(brr);

    }

    // 스테이션의 파일 중 처리 완료된 애들을 처리하라는 이야기임..
    public static void DeleteStationFiles() {

        // Passes the first completed identifier to OpenFileTobyte without removing it from the
        // list.
        if (CompleteFileArr != null) {
            if (CompleteFileArr.size() > 0) {
                penController.OpenFileTobyte(CompleteFileArr.get(0));
            }
        }

    }

    // 디렉토리 안의 파일만 삭제 (하위 디렉토리는 유지)
    public static void DeleteOnlyFile(String dirname) {

        // Only plain files in this folder are deleted; subfolders and their contents stay, and
        // failed deletes are ignored.
        File root = new File(dirname);
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }
            }
        }
    }

    // 프로그레스 바 종료 시키도록.. 함.
    public static void prograssdismiss() {

        // Clearing the field after dismissing makes repeated calls do nothing.
        if (progressView != null) {
            progressView.cancel(true);
            progressView.dismiss();
            progressView = null;
        }

    }

    // 지정한 메세지를 활동 화면의 Handler 로 전달
    public static void sendActivityMessage(int _msgid) {

        // Only the listed message ids are posted, as empty messages; any other id is dropped
        // without notice.
        if (messageHandler == null) {
            return;
        }

        switch (_msgid) {
        case 11:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 12:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 15:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 16:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 17:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 32:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 46:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 47:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 102:
        case 103:
        case 105:
        case 106:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        case 998:
        case 999:
        case 1000:
        case 1001:
        case 1002:
        case 9999:
            messageHandler.sendEmptyMessage(_msgid);
            break;
        default:
            break;
        }

        return;
    }

}
