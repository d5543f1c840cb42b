/*
 * Saves layer bitmaps as a PSD file sized to BizCom.iDisGetWidth by BizCom.iDisGetHeight.
 * writeLayers removes any existing file and has addLayerFile decode each existing bitmap into a
 * PsdWriter. It writes the file only if every layer was added. Both methods log a failure and
 * return false.
 */
package com.beldator.psd;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import com.beldator.common.BizCom;
import com.beldator.redoundo.LayerItemList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class LayerLoader {

    public static boolean writeLayers(File saveFile, ArrayList<File> filePathList, LayerItemList items) {
        if(saveFile.exists()) {
            // The old file is deleted before anything is built, so after a false return the
            // previous save is already gone.
            saveFile.delete();
        }
        try {
            PsdWriter psdWriter = new PsdWriter(BizCom.iDisGetWidth, BizCom.iDisGetHeight);
            if(addLayerFile(psdWriter, filePathList, items)) {
                // try-with-resources closes the stream even when write throws; that IOException is
                // then caught below and false is returned.
                try(OutputStream stream=new FileOutputStream(saveFile)) {
                    psdWriter.write(stream);
                }
                return true;
            }
        }
        catch(IOException ex) {
            Log.e("error", "LayerLoader writeLayers IOException : " + ex);
        }
        return false;

    }

    private static boolean addLayerFile(PsdWriter psdWriter, ArrayList<File> filePathList, LayerItemList items) {
        try {
            // Layers are added from the last index down to 0. A missing file is skipped, but its
            // index still selects the alive and alpha values, so those stay matched to file
            // positions. With three files and file 1 missing, layers come from files 2 and then 0,
            // using the items at 2 and 0.
            for(int i=filePathList.size()-1;i >=0; i--){
                if(filePathList.get(i).exists())
                    psdWriter.addLayer("",
                            BitmapFactory.decodeFile(
                                    filePathList.get(i).getPath()),
                            new Point(0, 0),items .getAliveItem(i),items.getAlphaItem(i));
            }
            return true;
        } catch(Exception ex) {
            // Any exception while adding aborts the save before the output stream is opened.
            Log.e("error", "LayerLoader addLayerFile Err~" + ex);
        }

        return false;
    }
}
