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
     * What one call printed: a text line, or an image (text null).
     */
    public static class Line {
        public final String text;

        Line(String text) {
            this.text = text;
        }
    }

    /**
     * Everything printed, in order. Screens may print from background threads.
     */
    public static final List<Line> printed = Collections.synchronizedList(new ArrayList<Line>());
    public static final File       OUT     = new File("target/printer/builtin.txt");

    private static Printer instance;

    private Printer() {
    }

    public static synchronized Printer getInstance() {
        if (instance == null) {
            instance = new Printer();
        }
        return instance;
    }

    // Device state the screens check before printing: 1 = paper ready (0 no paper, 2 error).
    public int getPaperStatus() {
        return 1;
    }

    public boolean voltageCheck() {
        return true;
    }

    public void printText(String text) {
        add(new Line(text), text);
    }

    public void printText(String text, boolean flag) {
        add(new Line(text), text);
    }

    public void printText(String text, int size) {
        add(new Line(text), text);
    }

    public void printTextCenter(String text, boolean flag) {
        int pad = Math.max(0, (LINE_CHARS - text.length()) / 2);
        add(new Line(text), repeat(' ', pad) + text);
    }

    public void printImage(byte[] data, int width, int height) {
        add(new Line(null), "[bitmap " + width + "x" + height + "]");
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
