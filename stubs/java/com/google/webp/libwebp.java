/*
 * Stand-in for libwebp's Java binding (com.google.webp.libwebp), which no registry here serves:
 * decodes through Android's BitmapFactory and returns the pixels as A, R, G, B bytes, with the
 * size in width[0] and height[0].
 */
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

public class libwebp {
    public static byte[] WebPDecodeARGB(byte[] data, long dataSize, int[] width, int[] height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) dataSize);
        if (bitmap == null) {
            return null;
        }
        width[0] = bitmap.getWidth();
        height[0] = bitmap.getHeight();
        int[] pixels = new int[width[0] * height[0]];
        bitmap.getPixels(pixels, 0, width[0], 0, 0, width[0], height[0]);
        ByteBuffer argb = ByteBuffer.allocate(pixels.length * 4);
        argb.asIntBuffer().put(pixels);
        return argb.array();
    }
}
