package com.drarevel.mongezpay.model;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns receipt images into the built-in printer's raster data.
 */
public class Utils {

    /**
     * ESC/POS raster image: the 8-byte GS v 0 header, then ceil(width / 8) bytes a row, one bit a
     * dot with the leftmost dot in the high bit. A dot is black (1) when its brightness is under
     * half; transparent dots stay white, since they are paper.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int   width       = bmp.getWidth();
        int   height      = bmp.getHeight();
        int   bytesPerRow = (width + 7) / 8;
        int[] pixels      = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D; // GS
        data[1] = 0x76; // v
        data[2] = 0x30; // 0
        data[3] = 0x00; // normal size
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                // Luminance weights of the eye (ITU-R BT.601).
                int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                if (luminance < 128) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
