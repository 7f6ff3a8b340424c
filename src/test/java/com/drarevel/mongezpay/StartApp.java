/*
 * Renders the login screen once under Robolectric so its look can be checked by eye. The single
 * test starts Backend and builds Login through its full setup. printTexts then walks the window's
 * decor view and prints each visible text, or a bracketed hint. The same view is drawn into a
 * bitmap and saved as a PNG, and native graphics mode lets that drawing produce real pixels.
 */
package com.drarevel.mongezpay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevel.mongezpay.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

/**
 * The host's part: starts the backend stand-in, opens the launcher under Robolectric, prints the
 * screen's visible texts and writes a PNG of it to target/screens/start.png.
 * Run it alone: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Runs the tasks queued on the main looper during setup, so posted work has finished
        // before the texts are read and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = login.getWindow().getDecorView();
        printTexts(root);
        // The decor view's laid-out size sets the image size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen written to " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so text inside hidden
        // containers is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Typed text wins over the hint; an empty field without a hint prints nothing.
            if (text.length() > 0) {
                System.out.println(text);
            } else if (hint != null) {
                System.out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
