/*
 * Picks a log file path under PNF_Contents/Log on external storage and keeps it in shared static
 * fields. Call initLog first, since LogFile stays null until then.
 */
package com.nortenix.bt.lib;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PNFWriteLog {

    public static File LogFile;
    public static int writeCount;
    public static void initLog(){
        writeCount = 0;
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "PNF_Contents");
        // Each folder level is created only when missing, so repeated calls reuse the same
        // folders.
        if(!root.exists()) root.mkdirs();
        root = new File(root, "Log");
        if(!root.exists()) root.mkdirs();
        // Names are precise to the second, so two calls within one second produce the same path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String currentDateandTime = sdf.format(new Date());
        // Only the path is built here; no file is created on disk.
        LogFile = new File(root, "pnf_log_" + currentDateandTime + ".txt");

    }
    public static void Log(String ClassName, String Message){

    }

    public static void Log(String ClassName, String Message, Exception e){

    }
    public static void resetLogFile(){

    }
    public static void deleteLogFile(){

    }
}
