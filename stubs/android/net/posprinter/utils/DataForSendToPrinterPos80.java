// Stand-in for net.posprinter.utils.DataForSendToPrinterPos80 of the Bluetooth POS printer SDK (not
// served by any registry): builds the ESC/POS commands of an 80 mm printer.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DataForSendToPrinterPos80 {

    // ESC @: clears the buffer and resets the print modes.
    public static byte[] initializePrinter() {
        return new byte[]{0x1B, 0x40};
    }

    // GS a n: which status changes the printer reports by itself (bits of n).
    public static byte[] openOrCloseAutoReturnPrintState(int n) {
        return new byte[]{0x1D, 0x61, (byte) n};
    }

    // ESC d n: prints the buffer and feeds n lines.
    public static byte[] printAndFeedForward(int n) {
        return new byte[]{0x1B, 0x64, (byte) n};
    }

    // GS V m n: m = 65/66 feeds n units then cuts (66 a partial cut).
    public static byte[] selectCutPagerModerAndCutPager(int m, int n) {
        return new byte[]{0x1D, 0x56, (byte) m, (byte) n};
    }

    /**
     * GS v 0 m xL xH yL yH followed by the image, one bit a dot (1 = black), 8 dots a byte with the
     * leftmost dot in the high bit. An image wider than pageWidth dots is scaled down to fit it.
     */
    public static byte[] printRasterBmp(int m, Bitmap bmp, BitmapToByteData.BmpType bmpType,
                                        BitmapToByteData.AlignType alignType, int pageWidth) {
        if (bmp.getWidth() > pageWidth) {
            int height = Math.max(1, bmp.getHeight() * pageWidth / bmp.getWidth());
            bmp = Bitmap.createScaledBitmap(bmp, pageWidth, height, true);
        }
        int width       = bmp.getWidth();
        int height      = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int[] pixels    = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = (byte) m;
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                // Transparent dots are paper, so they stay white.
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                if (luminance < 128) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
