/*
 * Test helpers that prepare app files, start MainScreen with the monitor service kept alive, and
 * advance the main looper in simulated time while the app's own threads get real time. Tests call
 * phonebook before start, because the engine reads that file when the app starts. After that they
 * use until or idle to wait for results.
 */
package de.eldavik.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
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
        // Writes the file into the app's files directory; FileWriter replaces any earlier
        // contents.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ncpphone.cfg");
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /** Today's monitor log, "" before there is one. */
    public static String log() {
        try {
            // Any IOException, including a missing log file, yields "" rather than a failure;
            // bytes are decoded with the default charset.
            return new String(Files.readAllBytes(new File(NcpUtils.logsDir, NcpUtils.getCurrentLogFileName()).toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Starts the app as the launcher does. On a phone the monitor service that the screens start
     * outlives their bindings, while Robolectric ends a service with its last binding, so the host
     * holds one binding of its own the whole time.
     */
    public static ActivityController<MainScreen> start() {
        Application app = RuntimeEnvironment.getApplication();
        // BIND_AUTO_CREATE creates the service, and this connection is never unbound, so the
        // service outlives every screen binding; the callbacks are empty because only the binding
        // itself matters.
        app.bindService(new Intent("de.eldavik.vpn.monclient").setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainScreen.class);
        // setup drives the activity through create, start and resume, as a real launch would.
        ActivityController<MainScreen> screen = Robolectric.buildActivity(MainScreen.class, launch).setup();
        // Two simulated seconds let the service and its first work run before the caller looks.
        idle(2);
        return screen;
    }

    /** Idles until the condition holds, for at most ten seconds of real time; tells whether it held. */
    public static boolean until(BooleanSupplier condition) {
        return until(condition, 10);
    }

    public static boolean until(BooleanSupplier condition, int seconds) {
        // The condition is checked before each step, so a condition that already holds costs no
        // waiting; with the default 10 seconds there are at most 100 steps of 100 ms simulated
        // plus 100 ms real time.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // This restores the interrupt flag and keeps looping, so later sleeps return at
                // once and only simulated time advances.
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for that many simulated seconds, giving the app's threads real time too. */
    public static void idle(int seconds) {
        // Four steps of 250 ms make up one simulated second; idle(5) runs 20 steps, so it sleeps
        // only about 0.4 s of real time.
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
