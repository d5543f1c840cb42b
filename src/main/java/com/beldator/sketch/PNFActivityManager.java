/*
 * Keeps a process-wide, lazily created registry of live activities in launch order, so code can
 * find the topmost screen, test by class-name substring whether a screen is already open, and
 * finish groups of screens. Activities add themselves with addActivity when they start and drop
 * out with removeActivity when destroyed, as SpuitViewActivity does. The finish helpers only call
 * finish() and leave list cleanup to that removal. The copy-on-write list lets loops iterate over
 * a snapshot while entries are removed.
 */
package com.beldator.sketch;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity管理クラス
 */
public class PNFActivityManager {
    // 自身(シングルトン)
    private static PNFActivityManager activityMananger = null;
    /**
     * Ordered oldest first, so the last element is treated as the top activity.
     */
    private CopyOnWriteArrayList<Activity> activityList = null;

    /* コンストラクタ */
    private PNFActivityManager() {
        activityList = new CopyOnWriteArrayList<>();
    }

    /*シングルトンインスタンス化*/
    public static PNFActivityManager getInstance() {
        // Created on the first call; every later call returns the same instance and therefore the
        // same list.
        if (activityMananger == null) {
            activityMananger = new PNFActivityManager();
        }
        return activityMananger;
    }

    /*get/set*/
    public CopyOnWriteArrayList<Activity> getActivityList() {
        return activityList;
    }
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public Activity getActivity(int pos) {
        return activityList.get(pos);
    }
    public boolean removeActivity(Activity activity) {
        return activityList.remove(activity);
    }

    /**
     * リストのActivityを全部finish
     */
    public void finishAllActivity() {
        if (activityList != null && activityList.size() > 0) {
            // The loop walks a snapshot of the list, so removals made while it runs do not disturb
            // it.
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * リストの最後のActivityの取得
     */
    public Activity getTopActivity(){
        if (activityList.size() == 0 )return null;
        return activityList.get(activityList.size() - 1);
    }

    public boolean getUseAfterMeassgeActivity(){
        // Requires a non-empty list. Returns true when the top activity's class name contains any
        // of the five listed names, matched as substrings.
        final int top = activityList.size() - 1;
        String str = activityList.get(top).getComponentName().getClassName();
        if(str.contains("ENImportViewActivity")||str.contains("ENUploadViewActivity")||str.contains("DropBoxImportViewActivity")||str.contains("DropBoxUploadViewActivity")||str.contains("Calib2PointActivity")){
            return true;
        }
        return false;
    }

    /**
     * SketchActが既に立ち上がっているかのフラグ取得
     */
    public boolean getSketchAct(){
        for (Activity activity : activityList) {
            // Substring match, so any class whose name contains SketchAct counts, not only an
            // exact SketchAct class.
            if(activity.getComponentName().getClassName().contains("SketchAct")){
                return true;
            }
        }
        return false;
    }

    /**
     * GalleryActivityが既に立ち上がっているかのフラグ取得
     */
    public boolean getGalleryActivity(){
        for (Activity activity : activityList) {
            if(activity.getComponentName().getClassName().contains("GalleryActivity")){
                return true;
            }
        }
        return false;
    }

    /**
     * Calib2PointActivityが既に立ち上がっているかのフラグ取得
     */
    public boolean getCalib2PointActivity(){
        for (Activity activity : activityList) {
            if(activity.getComponentName().getClassName().contains("Calib2PointActivity")){
                return true;
            }
        }
        return false;
    }

    /**
     * SketchActより上のActivityを削除する
     */
    public void removeSketchActTop(){
        // Walks from the top down, finishing each activity not named SketchAct and stopping at the
        // first SketchAct. For example, [BaseActivity, SketchAct, GalleryActivity,
        // SpuitViewActivity] finishes SpuitViewActivity and GalleryActivity only. With no
        // SketchAct present, every activity is finished.
        for(int iPos=(activityList.size()-1);iPos >= 0; iPos--){
            String str = activityList.get(iPos).getComponentName().getClassName();
            if(!str.contains("SketchAct")){
                activityList.get(iPos).finish();
            }
            else{
                return;
            }
        }
    }

    /**
     * 全てのActivityを削除する
     */
    public void removeAll(){
        for(int iPos=(activityList.size()-1);iPos >= 0; iPos--){
            activityList.get(iPos).finish();
        }
    }

    /**
     * GalleryActivity、BaseActivityとSketchAct以外のActivityを削除する
     */
    public void removeOtherActivity(){
        // Unlike removeSketchActTop this never stops early: every entry whose name contains none
        // of the three kept names is finished, wherever it sits in the stack.
        for(int iPos=(activityList.size()-1);iPos >= 0; iPos--){
            String str = activityList.get(iPos).getComponentName().getClassName();
            if(!str.contains("GalleryActivity") && !str.contains("BaseActivity") && !str.contains("SketchAct")){
                activityList.get(iPos).finish();
            }
        }
    }

    /**
     * リストのサイズ取得
     */
    public int getActivitySize(){
        if (activityList == null) return 0;
        return activityList.size();
    }
}
