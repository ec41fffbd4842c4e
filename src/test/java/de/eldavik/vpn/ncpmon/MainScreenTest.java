/*
 * Tests the main screen's connect flow and its dialogs against the engine that the App helper
 * starts with a given phonebook. A connect runs through three steps in order: the switch starts
 * the trial dialog, the result of its close button is handed back, and the system VPN consent is
 * granted. The tests then wait until vpnState reaches 2, the value they treat as connected, while
 * 0 is the idle state. Results of activities the screen started are delivered by hand with
 * receiveResult, with the screen paused around them. Errors are checked through the status image's
 * detail text, which is read by reflection.
 */
package de.eldavik.vpn.ncpmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import app.dorritix.RequestWorker;
import de.eldavik.vpn.App;
import de.eldavik.vpn.DrawableIds;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One profile with timeout 100, which the main screen shows as "100 sec.". ImportTest and
     * MonitorToolsTest also use it as their starting phonebook.
     */
    static final String OFFICE = "[profile]\nprofileName=Office\ngateway=192.0.2.1\ntimeout=100\nexchangeMode=2\n";

    ActivityController<MainScreen> app;
    MainScreen screen;

    @Before
    public void paid() {
        // The static paid flag must be set before a start, and unpaid() clears it so other test
        // classes start unpaid.
        RequestWorker.paid = true;
    }

    @After
    public void unpaid() {
        RequestWorker.paid = false;
    }

    void start(String phonebook) throws Exception {
        // The phonebook has to exist before the start, since the engine reads it while the service
        // comes up.
        App.phonebook(phonebook);
        app = App.start();
        screen = app.get();
    }

    /** The error text the status image shows. */
    String detailText() {
        try {
            // statusImages is private, so reflection reads it and casts it to StatusImageRenderer
            // to get detailText. A reflective failure becomes an AssertionError, so the test fails
            // instead of erroring.
            java.lang.reflect.Field f = MainScreen.class.getDeclaredField("statusImages");
            f.setAccessible(true);
            return ((StatusImageRenderer) f.get(screen)).detailText;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of an activity that the screen started for one back to the screen. */
    void deliver(ShadowActivity.IntentForResult request, Activity dialog) {
        // The dialog must already have set its result. Its result code and intent are passed
        // unchanged to the screen's result handling.
        shadowOf(screen).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** The switch asks for the trial dialog first; its one right button goes on to the connect. */
    void switchOnThroughTrial() {
        screen.vpnSwitch.setChecked(true);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TrialDlg.class.getName(), request.intent.getComponent().getClassName());
        // The screen is paused while the dialog is in front and resumed only after the result is
        // delivered, as the real lifecycle would order it.
        app.pause();
        TrialDlg trial = ProfileScreensTest.open(TrialDlg.class, request.intent);
        // Six idle steps run the dialog's posted set-up before its buttons are read.
        App.idle(6);
        // Which of the three buttons carries the close text is not fixed, so it is found by its
        // text. trialDialogsOtherButtonsDoNotConnect picks a wrong one from randomDelay.
        for (Button b : new Button[] { trial.closeButton1, trial.closeButton2, trial.closeButton3 })
            if (b.getText().toString().equals(trial.getString(StringIds.trialDlgClose)))
                b.performClick();
        assertTrue(trial.isFinishing());
        deliver(request, trial);
        app.resume();
    }

    /** The system asks for the VPN consent once; the user gives it. */
    void consent() {
        // The service asks for consent asynchronously, so this polls until the request appears.
        // Request code 1 routes the answer to the screen's consent handling.
        assertTrue(App.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        app.pause();
        // A null prepare result makes later VpnService.prepare calls report consent as already
        // given, so only this one consent request is expected.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        app.resume();
    }

    void connect() {
        switchOnThroughTrial();
        consent();
        assertTrue(App.until(() -> screen.vpnState == 2));
    }

    @Test
    public void spinnerShowsProfilesAndSelectsOneInTheEngine() throws Exception {
        start(OFFICE + "[profile]\nprofileName=Home\ngateway=192.0.2.2\n");
        Spinner spinner = screen.findViewById(ViewIds.spnProfile);
        // Two profiles are listed and Office starts selected, yet position 0 holds Home, so the
        // spinner's order is not the phonebook's.
        assertEquals(2, spinner.getCount());
        assertEquals("Office", spinner.getSelectedItem());
        spinner.setSelection(0);
        // A selection reaches the engine at once: the service's active name becomes Home.
        assertEquals("Home", screen.monService.getActiveUserName());
    }

    @Test
    public void switchConnectsThroughTrialAndMenuDisconnects() throws Exception {
        start(OFFICE);
        connect();
        assertTrue(screen.vpnSwitch.isChecked());
        // prepareMode reads 0 while connected and 2 after the menu disconnect. The notification
        // with id 1 switches icon with it.
        assertEquals(0, screen.prepareMode);
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(DrawableIds.icon_connected, shadowOf(nm).getNotification(1).getSmallIcon().getResId());
        // While connected, the connect menu item disconnects.
        shadowOf(screen).clickMenuItem(ViewIds.mainBtnConnect);
        assertTrue(App.until(() -> screen.vpnState == 0));
        assertFalse(screen.vpnSwitch.isChecked());
        assertEquals(2, screen.prepareMode);
        assertEquals(DrawableIds.icon_disconnected, shadowOf(nm).getNotification(1).getSmallIcon().getResId());
    }

    @Test
    public void aRotatedScreenWhileConnectedShowsItAndItsSwitchDisconnects() throws Exception {
        start(OFFICE);
        connect();
        // recreate() stands in for a rotation. The new activity instance has to recover the
        // connected state from the service, so the test waits for both switch and state.
        app.recreate();
        screen = app.get();
        assertTrue(App.until(() -> screen.vpnSwitch.isChecked() && screen.vpnState == 2));
        screen.vpnSwitch.setChecked(false);
        assertTrue(App.until(() -> screen.vpnState == 0));
    }

    @Test
    public void trialDialogsOtherButtonsDoNotConnect() throws Exception {
        start(OFFICE);
        screen.vpnSwitch.setChecked(true);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TrialDlg trial = ProfileScreensTest.open(TrialDlg.class, request.intent);
        App.idle(6);
        // The wrong button is chosen against randomDelay. Its click opens an ACTION_VIEW intent
        // and leaves the dialog open. Finishing it without that result leaves the switch off.
        Button wrong = trial.randomDelay == 1 ? trial.closeButton2 : trial.closeButton1;
        wrong.performClick();
        assertFalse(trial.isFinishing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(trial).getNextStartedActivity().getAction());
        trial.finish();
        deliver(request, trial);
        assertFalse(screen.vpnSwitch.isChecked());
    }

    @Test
    public void liveStatusWhileConnectedAndHiddenBySetting() throws Exception {
        start(OFFICE);
        connect();
        // Three idle steps let the status views refresh with the online time and byte counts.
        App.idle(3);
        TextView online = screen.findViewById(ViewIds.txtTimeOnline);
        assertTrue(online.getText().toString().matches("\\d+ sec\\."));
        assertEquals("100 sec.", ((TextView) screen.findViewById(ViewIds.txtTimeout)).getText().toString());
        assertTrue(((TextView) screen.findViewById(ViewIds.txtTotalTx)).getText().toString().matches("\\d+ bytes"));
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putBoolean(screen.getString(StringIds.generalSettingsHideStatMain), true).commit();
        app.pause().resume();
        assertEquals(android.view.View.GONE, online.getVisibility());
    }

    @Test
    public void connectWithoutGatewayShowsTheErrorTextUntilAGoodConnect() throws Exception {
        start("[profile]\nprofileName=NoGateway\n" + OFFICE);
        ((Spinner) screen.findViewById(ViewIds.spnProfile)).setSelection(0);
        switchOnThroughTrial();
        consent();
        // The failure is reported asynchronously, so this polls until detail text exists. The
        // failed connect then leaves state 0 and the switch off.
        assertTrue(App.until(() -> detailText().length() > 0));
        assertEquals(screen.getString(StringIds.errBelowIke1), detailText());
        assertEquals(0, screen.vpnState);
        assertFalse(screen.vpnSwitch.isChecked());

        ((Spinner) screen.findViewById(ViewIds.spnProfile)).setSelection(1);
        connect();
        // A successful connect clears the error text left by the failed one.
        assertEquals("", detailText());
    }

    @Test
    public void statisticsScreenUpdatesWhileConnected() throws Exception {
        start(OFFICE);
        connect();
        shadowOf(screen).clickMenuItem(ViewIds.mainBtnStatistic);
        Intent open = shadowOf(screen).getNextStartedActivity();
        StatisticsScreen stats = Robolectric.buildActivity(StatisticsScreen.class, open).setup().get();
        TextView online = stats.findViewById(ViewIds.statValTimeOnline);
        // The online time is polled until it is above zero, and after three idle steps it must
        // have changed. This shows that the statistics screen keeps updating while connected.
        assertTrue(App.until(() -> online.getText().toString().matches("[1-9]\\d* sec\\.")));
        String first = online.getText().toString();
        App.idle(3);
        assertFalse(first.equals(online.getText().toString()));
        assertEquals("IPsec", ((TextView) stats.findViewById(ViewIds.statValSecurityMode)).getText().toString());
    }

    @Test
    public void pinDialogAnswerReachesTheEngineAndCancelFails() throws Exception {
        // certConfigId makes the engine ask for a PIN. The test writes a file named pin under
        // basePath holding the value that later succeeds.
        start(OFFICE + "certConfigId=1\n");
        ImportTest.write(new File(NcpUtils.basePath, "pin"), "1234");
        switchOnThroughTrial();
        consent();
        PinDlg pin = pinDialog();
        ((Button) pin.findViewById(ViewIds.pinBtnCancel)).performClick();
        // Cancel in the PIN dialog fails the connect with the PKI error text.
        assertTrue(App.until(() -> detailText().equals(screen.getString(StringIds.errBelowPkiClrErr))));

        // a wrong PIN sent with Enter fails once, and the next connect asks again
        switchOnThroughTrial();
        EditText edit = pinDialog().findViewById(ViewIds.pinEditPin);
        edit.setText("9999");
        // Enter is sent as a down and an up event, and that pair submits the PIN just as OK does.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle(2);
        // Pending starts are cleared so that the next pinDialog() waits for a fresh request
        // instead of taking one left from the wrong-PIN attempt.
        shadowOf(screen).clearNextStartedActivities();
        switchOnThroughTrial();
        pin = pinDialog();
        ((EditText) pin.findViewById(ViewIds.pinEditPin)).setText("1234");
        ((Button) pin.findViewById(ViewIds.pinBtnOk)).performClick();
        assertTrue(App.until(() -> screen.vpnState == 2));
    }

    PinDlg pinDialog() {
        // The engine asks for the PIN asynchronously, so this polls for the request, then opens it
        // and gives it one idle step.
        assertTrue(App.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        PinDlg pin = ProfileScreensTest.open(PinDlg.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        App.idle(1);
        return pin;
    }

    XauthDlg xauthDialog() {
        // Same pattern as pinDialog(), for the XAuth dialog.
        assertTrue(App.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        XauthDlg xauth = ProfileScreensTest.open(XauthDlg.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        App.idle(1);
        return xauth;
    }

    @Test
    public void xauthAnswerConnectsAndAnEmptyPasswordFails() throws Exception {
        start(OFFICE + "useXAuth=1\n");
        switchOnThroughTrial();
        consent();
        XauthDlg xauth = xauthDialog();
        ((EditText) xauth.findViewById(ViewIds.xauthEditUsername)).setText("alice");
        ((Button) xauth.findViewById(ViewIds.xauthBtnOk)).performClick();
        // A user name with an empty password fails with the IKE error text and leaves state 0.
        assertTrue(App.until(() -> detailText().equals(screen.getString(StringIds.errBelowIke2))));
        assertEquals(0, screen.vpnState);

        // The retry starts without consent() because consent was already given.
        switchOnThroughTrial();
        xauth = xauthDialog();
        ((EditText) xauth.findViewById(ViewIds.xauthEditUsername)).setText("alice");
        ((EditText) xauth.findViewById(ViewIds.xauthEditPassword1)).setText("secret");
        ((Button) xauth.findViewById(ViewIds.xauthBtnOk)).performClick();
        assertTrue(App.until(() -> screen.vpnState == 2));
    }

    @Test
    public void revokedVpnAsksToRestartTheMonitor() throws Exception {
        start(OFFICE);
        connect();
        // onRevoke is called directly, as the system would call it. The screen shows its restart
        // alert, and the state is already 0.
        screen.monService.onRevoke();
        assertTrue(App.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lost connection to VPN Service", shadowOf(restart).getTitle().toString());
        assertEquals(0, screen.vpnState);
        restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(App.until(() -> screen.isFinishing()));
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // OK finishes the screen and schedules an alarm. Its PendingIntent's saved intent
        // relaunches MainScreen, and a screen built from it binds the service again and enables
        // the switch.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainScreen.class.getName(), relaunch.getComponent().getClassName());
        MainScreen again = Robolectric.buildActivity(MainScreen.class, relaunch).setup().get();
        assertTrue(App.until(() -> again.monService != null && again.vpnSwitch.isEnabled()));
    }

    @Test
    public void unreadablePhonebookShowsTheEnginesMessage() throws Exception {
        // Text that is not a phonebook makes the engine's load fail, and the screen shows the
        // library's load message in an alert.
        start("not a phonebook\n");
        assertTrue(App.until(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(screen.getString(StringIds.libErrLoadPhonebook),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
