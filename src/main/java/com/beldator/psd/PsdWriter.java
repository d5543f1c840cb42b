/*
 * Collects layers with addLayer, then write emits the whole file in one pass: the header, empty
 * colour and resource sections, the layer and mask section, and the merged image. The section
 * lengths come from namePadded and channelLength before any record is written, so those helpers
 * must stay in step with the bytes actually written. Every layer has four channels, transparency
 * then red, green and blue, which writeChannels takes from the ARGB pixels.
 */
package com.beldator.psd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

// Writes an 8-bit RGB Photoshop document (PSD version 1) with one raw (uncompressed) layer
// record per added layer and a merged image of the visible layers.
public class PsdWriter {

    private final int width;
    private final int height;
    // In the order added, which is bottom to top, as the file lists them.
    private final ArrayList<Layer> layers = new ArrayList<Layer>();

    private static class Layer {
        byte[] name;
        Bitmap bitmap;
        Point offset;
        boolean visible;
        int alpha;
    }

    public PsdWriter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // A later layer stands above the earlier ones. A null bitmap adds nothing.
    public void addLayer(String name, Bitmap bitmap, Point offset, boolean visible, int alpha) {
        if(bitmap == null) {
            return;
        }
        Layer layer = new Layer();
        layer.name = name.getBytes();
        layer.bitmap = bitmap;
        layer.offset = offset;
        layer.visible = visible;
        layer.alpha = alpha;
        layers.add(layer);
    }

    public void write(OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
        // Header
        out.writeBytes("8BPS");
        // The header is version 1, six reserved zero bytes and four channels, then height before
        // width, 8 bits per channel, and colour mode 3, which is RGB.
        out.writeShort(1);
        out.write(new byte[6]);
        out.writeShort(4);
        out.writeInt(height);
        out.writeInt(width);
        out.writeShort(8);
        out.writeShort(3);
        // Empty colour mode data and image resources
        out.writeInt(0);
        out.writeInt(0);

        // Layer info: count, records, then each layer's channels; its length is rounded up to even.
        int info = 2;
        for(Layer layer : layers) {
            // Each layer adds 66 record bytes (rectangle 16, channel count 2, four channel entries
            // of 6, signature and blend key 8, four single bytes, extra length 4, two empty
            // lengths 8), plus its padded name and four channels. For example, a 3-byte name on a
            // 10x10 layer adds 66 + 4 + 4*102 = 478.
            info += 66 + namePadded(layer) + 4 * channelLength(layer);
        }
        int pad = info & 1;
        // The outer length counts the inner length field, the padded layer info, and the four-byte
        // global mask length written after it.
        out.writeInt(4 + info + pad + 4);
        out.writeInt(info + pad);
        // Negative: the merged image's alpha channel holds its transparency.
        out.writeShort(-layers.size());
        for(Layer layer : layers) {
            int left = layer.offset.x, top = layer.offset.y;
            out.writeInt(top);
            out.writeInt(left);
            out.writeInt(top + layer.bitmap.getHeight());
            out.writeInt(left + layer.bitmap.getWidth());
            out.writeShort(4);
            // Channel ids -1 (transparency), 0, 1 and 2 follow the order in which writeChannels
            // emits a layer's planes: shifts 24, 16, 8 and 0.
            for(int id = -1; id <= 2; id++) {
                out.writeShort(id);
                out.writeInt(channelLength(layer));
            }
            out.writeBytes("8BIMnorm");
            out.writeByte(layer.alpha);
            out.writeByte(0);
            // A flags value of 2 marks the layer as hidden.
            out.writeByte(layer.visible ? 0 : 2);
            out.writeByte(0);
            // The extra data is two empty 4-byte lengths followed by the padded name.
            out.writeInt(8 + namePadded(layer));
            out.writeInt(0);
            out.writeInt(0);
            out.writeByte(layer.name.length);
            out.write(layer.name);
            // Pads the name out to its padded length; a 3-byte name gets 4 - 1 - 3 = 0 filler
            // bytes.
            out.write(new byte[namePadded(layer) - 1 - layer.name.length]);
        }
        for(Layer layer : layers) {
            writeChannels(out, layer.bitmap, true, 24, 16, 8, 0);
        }
        out.write(new byte[pad]);
        // Empty global layer mask info
        out.writeInt(0);

        // Merged image: the visible layers drawn over transparency, with their opacity.
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        for(Layer layer : layers) {
            if(layer.visible) {
                Paint paint = new Paint();
                paint.setAlpha(layer.alpha);
                canvas.drawBitmap(layer.bitmap, layer.offset.x, layer.offset.y, paint);
            }
        }
        // Compression 0 (raw) is written once for the whole merged image, whose planes are red,
        // green, blue and then alpha.
        out.writeShort(0);
        writeChannels(out, merged, false, 16, 8, 0, 24);
        merged.recycle();
        out.flush();
    }

    // The Pascal name with its length byte, padded to a multiple of 4.
    private static int namePadded(Layer layer) {
        // Adds the length byte to the name length and rounds up to a multiple of 4: a 3-byte name
        // gives 4, and a 4-byte name gives 8.
        return (layer.name.length + 4) & ~3;
    }

    // A channel's compression word and raw bytes.
    private static int channelLength(Layer layer) {
        return 2 + layer.bitmap.getWidth() * layer.bitmap.getHeight();
    }

    // Writes one raw channel per shift, each taking that byte of the ARGB pixels. A layer's
    // channels each start with their own compression word; the merged image has one for all.
    private static void writeChannels(DataOutputStream out, Bitmap bitmap, boolean layer, int... shifts) throws IOException {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] plane = new byte[pixels.length];
        for(int shift : shifts) {
            if(layer) {
                out.writeShort(0);
            }
            for(int i = 0; i < pixels.length; i++) {
                // Shift 24 takes alpha, 16 red, 8 green and 0 blue; the cast to byte keeps only
                // the low byte.
                plane[i] = (byte) (pixels[i] >> shift);
            }
            out.write(plane);
        }
    }
}
