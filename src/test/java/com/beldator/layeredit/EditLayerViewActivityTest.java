/*
 * Tests the layers screen on its own and inside the running app. openWithThreeLayers fills
 * BizCom.layerItemList with three layers and opens EditLayerViewActivity on them. The tests then
 * drag rows and change visibility and opacity. They check that the shared list, its offset, the
 * broadcast and undo all follow. deleteBottomLayer works through the whole app, starting from
 * ExportAndPreviewTest's two-layer note, and its tests check undo, redo and what the canvas draws
 * afterwards. waitForTask lets the screen's background work end before any assertion.
 */
package com.beldator.layeredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.beldator.AppRunner;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.redoundo.LayerItem;
import com.beldator.redoundo.LayerItemList;
import com.beldator.rock.ExportAndPreviewTest;
import com.beldator.sketch.SketchActTest;
import com.beldator.sketchpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditLayerViewActivityTest {

    EditLayerViewActivity activity;
    List<LayerItem> layers;

    void openWithThreeLayers() {
        Define.setContext(RuntimeEnvironment.getApplication());
        BizCom.iDisGetWidth = 30;
        BizCom.iDisGetHeight = 40;
        BizCom.layerItemList = new LayerItemList();
        BizCom.layerItemList.initData();
        // initData followed by two additions gives the three layers the assertions below count on.
        BizCom.layerItemList.addLayer(new LayerItem());
        BizCom.layerItemList.addLayer(new LayerItem());
        // The layers are copied into a new list, so this snapshot keeps the starting order after
        // the screen reorders the live list.
        layers = new ArrayList<LayerItem>(BizCom.layerItemList.layerItemList);

        // As SketchAct.onLayers opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLayerViewActivity.class);
        intent.putExtra("showAnimMode", 5);
        activity = Robolectric.buildActivity(EditLayerViewActivity.class, intent).setup().get();
        // Idling runs whatever the screen posted while opening, so its rows exist before the tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragRow0ToRow2_movesLayer_andUndoRestores() {
        openWithThreeLayers();
        EditLayerListView list = activity.editLayerListView;
        View row0 = list.getChildAt(0);
        View row2 = list.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // Long press on row 0's thumbnail, then move to row 2 and let go.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row0.getTop() + 20, 0));
        // Holding for one second lets the long-press timeout pass, so the drag has begun before
        // the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, row2.getTop() + 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, row2.getTop() + 20, 0));

        // Row 0's layer went to index 2 and the other two each moved up one, giving [1, 2, 0] by
        // starting index.
        assertEquals(Arrays.asList(layers.get(1), layers.get(2), layers.get(0)), BizCom.layerItemList.layerItemList);
        // The offset follows the dragged layer to its new index, 2.
        assertEquals(2, BizCom.layerItemList.getOffset());
        // The reorder is announced by a broadcast whose mode extra is 0.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getIntExtra("mode", -1));

        BizCom.undo();
        // A single undo brings back the whole starting order.
        assertEquals(layers, BizCom.layerItemList.layerItemList);
    }

    @Test
    public void visibilityAndOpacity_reachLayerList() throws Exception {
        openWithThreeLayers();
        View row1 = activity.editLayerListView.getChildAt(1);
        // The click hides layer 1, but the change reaches the list only after the screen's task
        // has run.
        row1.findViewById(R.id.layerAliveCbox).performClick();
        waitForTask();
        assertFalse(BizCom.layerItemList.getAliveItem(1));

        SeekBar alpha = (SeekBar) row1.findViewById(R.id.layerAlphaSeekBar);
        // setProgress from code does not call the tracking callbacks, so onStopTrackingTouch is
        // called by hand. The opacity reaches the list only after that call.
        alpha.setProgress(128);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        waitForTask();
        assertEquals(128, BizCom.layerItemList.getAlphaItem(1));
    }

    /**
     * Through the running app: a note of two layers (a stroke at y 100 below, one at y 300 on
     * top), then on the Layers screen the bottom row chosen, deleted, and the screen closed.
     */
    static AppRunner deleteBottomLayer() {
        AppRunner runner = ExportAndPreviewTest.twoLayerNote();
        ExportAndPreviewTest.menu(runner, "Layers");
        EditLayerListView list = ((EditLayerViewActivity) runner.top()).editLayerListView;
        // Row 1 is the bottom layer, the stroke at y 100, because rows list the top layer first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        runner.settle();
        runner.click(R.id.layerDeleteBtn);
        runner.top().onBackPressed();
        runner.settle();
        return runner;
    }

    @Test
    public void deleteBottomLayer_undoThenRedo_leavesItDeleted() {
        AppRunner runner = deleteBottomLayer();
        runner.click(R.id.showMenuBtn);
        runner.click(R.id.undoBtn);
        assertEquals(2, BizCom.layerItemList.getLayerCnt());

        runner.click(R.id.redoBtn);
        // No progress view is left once redo has finished.
        assertNull(BizCom.progressView);
        assertEquals(1, BizCom.layerItemList.getLayerCnt());
        // With one layer left, the offset is back to 0.
        assertEquals(0, BizCom.layerItemList.getOffset());
        // The remaining layer holds the y 300 stroke, so redo deleted the bottom layer again and
        // not the other one.
        assertNotEquals(0, Color.alpha(BizCom.layerItemList.getBitmapItem().getPixel(100, 300)));
    }

    @Test
    public void deleteBottomLayer_screenShowsTheLayerLeft() {
        AppRunner runner = deleteBottomLayer();
        runner.click(R.id.showMenuBtn);
        // The eraser line crosses the y 300 stroke only at x 100.
        runner.click(R.id.eraserDownBtn);
        SketchActTest.stroke(runner, SketchActTest.line(100, 250, 100, 350));
        Bitmap screen = SketchActTest.screen(runner.top());
        // The stroke is erased at x 100 but still shows at x 150, so the screen draws the one
        // layer left and erasing acts on it.
        assertEquals(Color.WHITE, screen.getPixel(100, 300));
        assertNotEquals(Color.WHITE, screen.getPixel(150, 300));
    }

    // Runs the screen's progress task to its end and lets the 500 ms broadcast lock pass.
    void waitForTask() throws InterruptedException {
        // At most 300 steps of 10 ms, about 3 s.
        for (int i = 0; i < 300 && BizCom.progressView != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
