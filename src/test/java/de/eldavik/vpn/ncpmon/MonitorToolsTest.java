/*
 * Tests the main screen's tools and licence gates: the log and trace screens, the about page,
 * locking of parameters, exit, and refusals at start-up. start() sets the static paid flag before
 * the screen starts, because the licence check runs during start-up. reset() clears that flag, the
 * injected licence failure and the LicenseChecker flag after every test. Menus are rebuilt fresh
 * for each check, and dialogs are awaited by polling. Results of child screens are handed back by
 * hand with receiveResult.
 */
package de.eldavik.vpn.ncpmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import app.dorritix.ErrorCode;
import app.dorritix.RequestWorker;
import de.eldavik.vpn.App;
import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MonitorToolsTest {
    ActivityController<MainScreen> app;
    MainScreen screen;

    void start(boolean paid) throws Exception {
        // Must be set before App.start(), since the licence outcome is decided while the screen
        // starts.
        RequestWorker.paid = paid;
        App.phonebook(MainScreenTest.OFFICE);
        app = App.start();
        screen = app.get();
    }

    @After
    public void reset() {
        // All three are static and would carry over into later tests in the same run.
        RequestWorker.paid = false;
        RequestWorker.failure = null;
        LicenseChecker.getInstance().active = false;
    }

    <T extends android.app.Activity> T openFromMenu(int item, Class<T> cls) {
        shadowOf(screen).clickMenuItem(item);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Some items start their screen plainly and some for a result, so both queues are checked
        // before the class name is asserted.
        if (next == null)
            next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return ProfileScreensTest.open(cls, next);
    }

    Menu menu() {
        // A fresh menu is created and then prepared, so its enabled state, visibility and titles
        // reflect the current state. Callers fetch a new one after every change.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    AlertDialog dialog() {
        // Dialogs appear asynchronously, so this polls until the latest one exists and is showing.
        assertTrue(App.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void logScreenShowsTheDaysLogAndOpensTheTrace() throws Exception {
        start(true);
        shadowOf(screen).clickMenuItem(ViewIds.mainBtnLog);
        ActivityController<MonLogScreen> c = Robolectric.buildActivity(MonLogScreen.class, shadowOf(screen).getNextStartedActivity()).setup();
        MonLogScreen log = c.get();
        TextView body = log.findViewById(ViewIds.logBody);
        // The day's log already holds the engine's start line, written when the service started.
        assertTrue(body.getText().toString().contains("VPN engine started"));
        android.view.MenuItem toggle = shadowOf(log).getOptionsMenu().findItem(ViewIds.logMenuStartStop);
        // A title of Stop means the screen is reloading the log.
        assertEquals(log.getString(StringIds.logTxtStop), toggle.getTitle().toString());
        // Umlaut and sharp s check that non-ASCII text survives the round trip through the log
        // file.
        screen.monService.logMessage("a new line: Gr\u00fc\u00dfe");
        assertTrue(App.until(() -> body.getText().toString().contains("a new line: Gr\u00fc\u00dfe")));
        // a paused screen stops reloading, and its resume starts again
        c.pause();
        screen.monService.logMessage("while paused");
        App.idle(2);
        // Two idle steps pass with no reload, so the line written while paused is not shown.
        assertFalse(body.getText().toString().contains("while paused"));
        c.resume();
        // a missing log file does not end the reloading
        new File(NcpUtils.logsDir, NcpUtils.getCurrentLogFileName()).delete();
        App.idle(2);
        screen.monService.logMessage("a new file");
        assertTrue(App.until(() -> body.getText().toString().contains("a new file")));
        // The toggle stops the reloading and its title turns to Start. The show-type item then
        // opens the trace screen.
        shadowOf(log).clickMenuItem(ViewIds.logMenuStartStop);
        assertEquals(log.getString(StringIds.logTxtStart), toggle.getTitle().toString());
        shadowOf(log).clickMenuItem(ViewIds.logMenuShowType);
        assertEquals(TraceScreen.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void traceShowsTheAdaptersCallsAtTheLevelsSet() throws Exception {
        start(true);
        ActivityController<TraceScreen> c = Robolectric.buildActivity(TraceScreen.class).setup();
        TraceScreen trace = c.get();
        App.idle(1);
        // The first press starts tracing. The pause ends it, and after the resume one press starts
        // it again, shown by the Stop caption.
        trace.findViewById(ViewIds.logBtnStartStop).performClick();
        // a pause ends the tracing, and one press starts it again
        c.pause().resume();
        App.idle(1);
        trace.findViewById(ViewIds.logBtnStartStop).performClick();
        assertEquals(trace.getString(StringIds.logTxtStop), ((Button) trace.findViewById(ViewIds.logBtnStartStop)).getText().toString());
        trace.findViewById(ViewIds.logBtnLogLevel).performClick();
        AlertDialog levels = dialog();
        ((NumberPicker) levels.findViewById(ViewIds.numDriverDebugLevel)).setValue(3);
        levels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(1);
        TextView body = trace.findViewById(ViewIds.logBody);
        assertTrue(App.until(() -> body.getText().toString().contains("trace levels 3 0 0")));
        // A null prepare result means no consent is needed, so requestConnect reaches the adapter
        // and its connect call shows in the trace.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        screen.monService.requestConnect();
        assertTrue(App.until(() -> body.getText().toString().contains("mif32Connect 1")));
        trace.findViewById(ViewIds.logBtnClear).performClick();
        assertEquals("", body.getText().toString());
    }

    @Test
    public void aboutShowsTheProductAndTheLicencePage() throws Exception {
        start(true);
        LicInfoScreen about = openFromMenu(ViewIds.mainBtnAbout, LicInfoScreen.class);
        // The product line and the not-started trial text come from the licence state of a fresh
        // install.
        assertEquals("VPN Client", ((TextView) about.findViewById(ViewIds.txtInstProduct)).getText().toString());
        assertEquals(about.getString(StringIds.licInfoScreenTrialNotStarted), ((TextView) about.findViewById(ViewIds.txtLicType)).getText().toString());
        about.findViewById(ViewIds.txtLicense).performClick();
        App.idle(1);
        // The licence text click shows a DialogFragment tagged dialog. Its WebView loads the
        // licence file by a file URL, and the file must not be empty.
        DialogFragment page = (DialogFragment) about.getFragmentManager().findFragmentByTag("dialog");
        WebView web = page.getView().findViewById(ViewIds.webview);
        assertEquals("file://" + NcpUtils.licenseFile, shadowOf(web).getLastLoadedUrl());
        assertTrue(new File(NcpUtils.licenseFile).length() > 0);
        // Back is ignored by the page: the dialog is still showing until its Close button is
        // pressed.
        page.getDialog().onBackPressed();
        assertTrue("only its Close button closes the page", page.getDialog().isShowing());
        page.getView().findViewById(ViewIds.btnClose).performClick();
        assertFalse(page.getDialog().isShowing());
    }

    @Test
    public void parameterLocksGateTheMenuAndUnlockChecksThePair() throws Exception {
        // The parameter file is written into the app's files directory before the start. Its locks
        // value disables the statistics item and enables the unlock item, and it holds the unlock
        // user and password pair.
        try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ncpphone.cnf"))) {
            w.write("locks1=262144\nunlockUserId=admin\nunlockPassword=secret\n");
        }
        start(true);
        assertFalse(menu().findItem(ViewIds.mainBtnStatistic).isEnabled());
        assertTrue(menu().findItem(ViewIds.mainBtnUnlockParams).isEnabled());

        UnlockParamsScreen unlock = openFromMenu(ViewIds.mainBtnUnlockParams, UnlockParamsScreen.class);
        ((EditText) unlock.findViewById(ViewIds.paramUnlockEditUserId)).setText("admin");
        ((EditText) unlock.findViewById(ViewIds.paramUnlockEditPass)).setText("wrong");
        unlock.findViewById(ViewIds.paramUnlockBtnOk).performClick();
        // The result goes back with a fresh intent and no data, carrying only the unlock screen's
        // result code. A wrong password gives the failed message and keeps the lock.
        shadowOf(screen).receiveResult(new Intent(screen, UnlockParamsScreen.class), shadowOf(unlock).getResultCode(), null);
        assertEquals(screen.getString(StringIds.mainUnlockParamFailed), shadowOf(dialog()).getMessage().toString());
        assertFalse(menu().findItem(ViewIds.mainBtnStatistic).isEnabled());

        unlock = openFromMenu(ViewIds.mainBtnUnlockParams, UnlockParamsScreen.class);
        ((EditText) unlock.findViewById(ViewIds.paramUnlockEditUserId)).setText("admin");
        ((EditText) unlock.findViewById(ViewIds.paramUnlockEditPass)).setText("secret");
        unlock.findViewById(ViewIds.paramUnlockBtnOk).performClick();
        shadowOf(screen).receiveResult(new Intent(screen, UnlockParamsScreen.class), shadowOf(unlock).getResultCode(), null);
        assertEquals(screen.getString(StringIds.mainUnlockParamOk), shadowOf(dialog()).getMessage().toString());
        assertTrue(menu().findItem(ViewIds.mainBtnStatistic).isEnabled());
        // After a good unlock the item's title becomes the lock entry, and clicking it locks again
        // at once without a dialog.
        assertEquals(screen.getString(StringIds.mainMenuLockParams), menu().findItem(ViewIds.mainBtnUnlockParams).getTitle().toString());

        shadowOf(screen).clickMenuItem(ViewIds.mainBtnUnlockParams);
        assertFalse(menu().findItem(ViewIds.mainBtnStatistic).isEnabled());
    }

    @Test
    public void exitEndsTheServiceAndResetPinIsAPremiumItem() throws Exception {
        start(true);
        // The reset-PIN item stays hidden in this copy. Exit stops the service and moves the task
        // to the back.
        assertFalse(menu().findItem(ViewIds.mainBtnResetPin).isVisible());
        shadowOf(screen).clickMenuItem(ViewIds.mainBtnExit);
        assertFalse(screen.monService.isReady());
        assertTrue(shadowOf(screen).isTaskMovedToBack());
    }

    @Test
    public void unpaidCopyIsRefusedAndItsOkStopsTheService() throws Exception {
        // Unpaid, the screen shows the refusal at start. Its OK stops the service and finishes the
        // screen.
        start(false);
        AlertDialog refused = dialog();
        assertEquals(screen.getString(StringIds.mainErrLicDontAllow), shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(1);
        assertFalse(screen.monService.isReady());
        assertTrue(screen.isFinishing());
        // the finished screen's own end stops the tunnel once more
        app.pause().stop().destroy();
    }

    @Test
    public void anErrorOfTheLicenceCheckIsShownAndItsOkStopsTheService() throws Exception {
        // The injected store error is shown by its code name, and OK still stops the service.
        RequestWorker.failure = ErrorCode.STORE_NOT_AVAILABLE;
        start(false);
        AlertDialog error = dialog();
        assertTrue(shadowOf(error).getMessage().toString().contains("STORE_NOT_AVAILABLE"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(1);
        assertFalse(screen.monService.isReady());
    }

    @Test
    public void aSecondMonitorOfAnotherPackageIsRefused() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName("de.eldavik.vpn.other", "de.eldavik.vpn.ClientMonService");
        // A running service of the same class under another package is reported by the
        // ActivityManager shadow. The screen refuses to run, names that package, and never binds
        // its own service.
        shadowOf(am).setServices(Collections.singletonList(other));
        start(true);
        AlertDialog refused = dialog();
        assertTrue(shadowOf(refused).getMessage().toString().contains("de.eldavik.vpn.other"));
        assertEquals(null, screen.monService);
    }

    @Test
    public void aMissingConsentScreenIsReported() throws Exception {
        start(true);
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent. The
        // consent screen's start then fails, and the screen reports the not-found text.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.monService.requestConnect();
        Dialog missing = dialog();
        assertEquals(screen.getString(StringIds.mainErrActNotFoundTxt), shadowOf((AlertDialog) missing).getMessage().toString());
    }
}
