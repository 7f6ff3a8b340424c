package com.drarevel.mongezpay.Utils;

/**
 * Text helpers for receipts.
 */
public class AppUtils {

    /**
     * True when the text holds any Arabic letter. The printers take Arabic text as it is, while
     * other text is reversed first, so one Arabic letter is enough to decide.
     */
    public static boolean isProbablyArabic(String text) {
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if ((c >= 0x0600 && c <= 0x06FF)      // Arabic
                    || (c >= 0x0750 && c <= 0x077F)  // Arabic Supplement
                    || (c >= 0xFB50 && c <= 0xFDFF)  // Presentation Forms-A
                    || (c >= 0xFE70 && c <= 0xFEFF)) { // Presentation Forms-B
                return true;
            }
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * An amount as text with its decimals (12.75 stays "12.75"), and a whole amount without ".0",
     * so a zero bill reads "0".
     */
    public static String amountText(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }
}
