// Stand-in for com.drarevel.mongezpay.printer_type2.Printer, the payment terminal's built-in thermal
// printer (a device). Nothing goes to paper here: every line and image is kept in Printer.printed
// and appended to target/printer/builtin.txt as a readable trace, so a receipt can be checked.
package com.drarevel.mongezpay.printer_type2;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {

    // 58 mm paper: the receipts' separator lines are 32 characters.
    private static final int LINE_CHARS = 32;

    /**
     * What one call printed: a text line (text set) or an image (image set).
     */
    public static class Line {
        public final String  text;
        public final boolean center;
        public final Boolean flag;   // printText/printTextCenter's boolean, null when not passed
        public final int     size;   // printText's size, 1 when not passed
        public final byte[]  image;  // printImage's raster bytes
        public final int     width;
        public final int     height;

        Line(String text, boolean center, Boolean flag, int size, byte[] image, int width, int height) {
            this.text   = text;
            this.center = center;
            this.flag   = flag;
            this.size   = size;
            this.image  = image;
            this.width  = width;
            this.height = height;
        }
    }

    /**
     * Everything printed, in order. Screens may print from background threads.
     */
    public static final List<Line> printed      = Collections.synchronizedList(new ArrayList<Line>());
    public static final File       OUT          = new File("target/printer/builtin.txt");
    // Device state the screens check before printing: 1 = paper ready (0 no paper, 2 error).
    public static       int        paperStatus  = 1;
    public static       boolean    voltageOk    = true;

    private static Printer instance;

    private Printer() {
    }

    public static synchronized Printer getInstance() {
        if (instance == null) {
            instance = new Printer();
        }
        return instance;
    }

    public int getPaperStatus() {
        return paperStatus;
    }

    public boolean voltageCheck() {
        return voltageOk;
    }

    public void printText(String text) {
        add(new Line(text, false, null, 1, null, 0, 0), text);
    }

    public void printText(String text, boolean flag) {
        add(new Line(text, false, flag, 1, null, 0, 0), text);
    }

    public void printText(String text, int size) {
        add(new Line(text, false, null, size, null, 0, 0), text);
    }

    public void printTextCenter(String text, boolean flag) {
        int pad = Math.max(0, (LINE_CHARS - text.length()) / 2);
        add(new Line(text, true, flag, 1, null, 0, 0), repeat(' ', pad) + text);
    }

    public void printImage(byte[] data, int width, int height) {
        add(new Line(null, false, null, 1, data, width, height), "[bitmap " + width + "x" + height + "]");
    }

    private static synchronized void add(Line line, String trace) {
        printed.add(line);
        OUT.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(OUT, true), StandardCharsets.UTF_8)) {
            out.write(trace + "\n");
        } catch (IOException e) {
            Log.e("Printer", "trace not written", e);
        }
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
