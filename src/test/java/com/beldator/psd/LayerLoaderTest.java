/*
 * Checks LayerLoader.writeLayers by reading the PSD file it writes, field by field. Two PNG files
 * go in, with a LayerItemList that gives their opacity and visibility. The test then reads the
 * header, the layer records, each layer's channel planes and the merged image in file order.
 * Fields it does not check are skipped by their fixed size or their stored length. readPixel takes
 * the first pixel out of four raw planes.
 */
package com.beldator.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.beldator.common.BizCom;
import com.beldator.redoundo.LayerItem;
import com.beldator.redoundo.LayerItemList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeLayers_writesLayeredDocument() throws Exception {
        // Set to the bitmaps' 4 by 3 size, so the header's height 3 and width 4 agree with the
        // files and each channel plane is 12 bytes.
        BizCom.iDisGetWidth = 4;
        BizCom.iDisGetHeight = 3;
        // layer_0 is red at half opacity, layer_1 is green and hidden.
        ArrayList<File> files = new ArrayList<File>();
        LayerItemList items = new LayerItemList();
        int[] colors = {Color.RED, Color.GREEN};
        for(int i = 0; i < 2; i++) {
            Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = tmp.newFile("layer_" + i + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
            files.add(file);
            // The layers are added without bitmaps, since the pictures reach writeLayers through
            // the files.
            items.addLayer(i, new LayerItem());
        }
        items.setAlphaItem(0, 128);
        items.setAliveItem(1, false);
        File psd = new File(tmp.getRoot(), "out.psd");

        assertTrue(LayerLoader.writeLayers(psd, files, items));

        DataInputStream in = new DataInputStream(new FileInputStream(psd));
        byte[] signature = new byte[4];
        in.readFully(signature);
        assertEquals("8BPS", new String(signature));
        // Version 1, then six reserved bytes, then the channel count: 4, for RGB plus alpha.
        assertEquals(1, in.readShort());
        in.skipBytes(6);
        assertEquals(4, in.readShort());
        assertEquals(3, in.readInt());
        assertEquals(4, in.readInt());
        // Skips the bit depth and the colour mode, two shorts.
        in.skipBytes(4);
        // Two sections, each led by its length: the colour mode data, then the image resources.
        in.skipBytes(in.readInt());
        in.skipBytes(in.readInt());
        // The layer and mask section's length, then the layer info length.
        in.skipBytes(8);
        // A count of -2 means two layers, with the merged image's first alpha channel holding its
        // transparency.
        assertEquals(-2, in.readShort());
        // Records run bottom to top: layer_1 first, then layer_0 on top.
        int[] opacity = new int[2], flags = new int[2];
        for(int l = 0; l < 2; l++) {
            // Each record has 16 bytes of bounds, a 2-byte channel count, four channels of 6 bytes
            // and 8 bytes of blend signature and key. That is 50 bytes before the opacity byte.
            in.skipBytes(16 + 2 + 4 * 6 + 8);
            opacity[l] = in.readUnsignedByte();
            in.skipBytes(1);
            flags[l] = in.readUnsignedByte();
            in.skipBytes(1);
            // The extra data block is skipped by its own length.
            in.skipBytes(in.readInt());
        }
        // layer_1 is hidden: it keeps full opacity but has bit value 2 set in its flags. layer_0
        // has opacity 128 and that bit clear.
        assertEquals(255, opacity[0]);
        assertEquals(2, flags[0] & 2);
        assertEquals(128, opacity[1]);
        assertEquals(0, flags[1] & 2);
        // Channel data follows in the same order as the records, so green comes before red.
        assertEquals(Color.GREEN, readPixel(in, true));
        assertEquals(Color.RED, readPixel(in, true));
        // Merged image: only the visible layer_0, at its opacity.
        in.skipBytes(4 + 2);
        // Green is hidden, so the merged first pixel is red at alpha 128.
        assertEquals(Color.argb(128, 255, 0, 0), readPixel(in, false));
        in.close();
    }

    // Reads four raw 4x3 planes (A,R,G,B for a layer; R,G,B,A merged) and returns pixel 0 as ARGB.
    private static int readPixel(DataInputStream in, boolean layer) throws Exception {
        // Each layer plane begins with its own compression short, which must be 0 (raw). The
        // merged image has a single compression word for all its planes, which the caller skips.
        int[] v = new int[4];
        for(int c = 0; c < 4; c++) {
            if(layer) {
                assertEquals(0, in.readShort());
            }
            v[c] = in.readUnsignedByte();
            // Pixel 0 is read, then the other 11 bytes of the 12-byte plane are skipped.
            in.skipBytes(11);
        }
        // Layer planes come as A, R, G, B and merged ones as R, G, B, A, so the alpha sits at a
        // different index.
        return layer ? Color.argb(v[0], v[1], v[2], v[3]) : Color.argb(v[3], v[0], v[1], v[2]);
    }
}
