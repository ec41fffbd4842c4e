package de.eldavik.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import de.eldavik.vpn.ncpmon.MainScreen;
import de.eldavik.vpn.ncpmon.NcpUtils;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the app as the launcher does and lets simulated time pass.
 */
public final class App {
    private App() {
    }

    /** Writes the phonebook the engine reads, before the app starts. */
    public static void phonebook(String text) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ncpphone.cfg");
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /** Today's monitor log, "" before there is one. */
    public static String log() {
        try {
            return new String(Files.readAllBytes(new File(NcpUtils.logsDir, NcpUtils.getCurrentLogFileName()).toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    public static ActivityController<MainScreen> start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainScreen.class);
        ActivityController<MainScreen> app = Robolectric.buildActivity(MainScreen.class, launch).setup();
        idle(2);
        return app;
    }

    /** Idles until the condition holds, for at most ten seconds of real time; tells whether it held. */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for that many simulated seconds, giving the app's threads real time too. */
    public static void idle(int seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
