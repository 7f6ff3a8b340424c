// Stand-in for net.posprinter.utils.BitmapToByteData of the Bluetooth POS printer SDK (not served by
// any registry): the image options that DataForSendToPrinterPos80.printRasterBmp takes.
package net.posprinter.utils;

public class BitmapToByteData {

    // Threshold: each pixel turns black or white by its brightness.
    public enum BmpType {
        Threshold
    }

    public enum AlignType {
        Left
    }
}
