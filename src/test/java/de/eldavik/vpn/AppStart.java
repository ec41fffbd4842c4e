/*
 * Starts the app like a launcher, optionally with a phonebook read from a file, waits, then prints
 * every visible non-empty text and saves a PNG of the window. NATIVE graphics mode makes drawing
 * produce real pixels rather than empty bitmaps.
 */
package de.eldavik.vpn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: launches the launcher activity as a phone would, lets a few
 * simulated seconds pass, prints the screen's visible texts and draws it to
 * target/main-screen.png. A phonebook file given as -Dphonebook=FILE is the one the app finds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String phonebook = System.getProperty("phonebook");
        // An absent or empty property leaves the phonebook untouched.
        if (phonebook != null && !phonebook.isEmpty())
            App.phonebook(new String(Files.readAllBytes(Paths.get(phonebook))));
        // The decor view covers the whole window, so the output includes everything on the screen.
        View screen = App.start().get().getWindow().getDecorView();
        // These five seconds come on top of the two that start already waits.
        App.idle(5);
        print(screen);
        // The bitmap takes the size of the laid-out window, so the PNG matches what was measured.
        Bitmap image = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(image));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View v) {
        // An invisible view is skipped with all its children, so hidden texts are never printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("screen: " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
