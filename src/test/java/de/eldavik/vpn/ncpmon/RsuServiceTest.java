/*
 * Runs the management-server service against a folder that plays the server: packages, a
 * configuration and CA certificates are written under a server directory beside the app's files,
 * and rsuclient.cfg points the client there. Each test starts the main screen, connects until
 * vpnState is 2, then starts the service, and follows its effects through dialogs, prompts started
 * for result, broadcasts, the app log and the service's own log. logon answers the password prompt
 * that is started with request code 3. unpaid() destroys the service so its worker ends with the
 * test.
 */
package de.eldavik.vpn.ncpmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import app.dorritix.RequestWorker;
import de.eldavik.vpn.App;
import de.eldavik.vpn.ViewIds;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The management-server service is bound only under the trial licence, which this copy is not:
 * these tests begin behind that check, binding it as the main screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class RsuServiceTest {
    MainScreen screen;
    File server;

    @Before
    public void server() throws Exception {
        RequestWorker.paid = true;
        // A null prepare result means VpnService.prepare reports the app as ready, so
        // requestConnect can bring the tunnel up without a consent screen.
        ShadowVpnService.setPrepareResult(null);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        server = new File(files.getParentFile(), "server");
        new File(server, "RWSCFG").mkdirs();
        new File(server, "CACERTSRWS").mkdirs();
        // Each line names a server folder and a title, separated by |; a listed folder that does
        // not exist fails the update, as aPackageTheServerLacksFailsTheUpdate shows.
        ImportTest.write(new File(server, "packages"), "RWSCFG|Configuration\nCACERTSRWS|CA certificates\n");
        // The configuration begins with locks1=16, so the downloaded file can be told by its first
        // line; its two profiles reappear later in the spinner.
        ImportTest.write(new File(server, "RWSCFG/ncpphone.cnf"), "locks1=16\n[profile]\nprofileName=Depot\ngateway=192.0.2.20\n"
                + "[profile]\nprofileName=Lab\ngateway=192.0.2.21\n");
        ImportTest.write(new File(server, "CACERTSRWS/root.crt"), "root certificate");
        ImportTest.write(new File(server, "initialuser"), "");
        // The [store] entry RWSRSU/ServerDir points the client at the server folder.
        ImportTest.write(new File(files, "rsuclient.cfg"), "[store]\nRWSRSU/ServerDir=" + server + "\n");
        // the profile's management server is this machine
        App.phonebook(MainScreenTest.OFFICE + "semAddr1=2130706433\n");
    }

    @After
    public void unpaid() {
        // its worker would go on into the next test's natives
        if (screen != null && screen.rwsrsuService != null)
            screen.rwsrsuService.onDestroy();
        RequestWorker.paid = false;
    }

    /**
     * The order is needed: the tunnel must be up before the service starts, and
     * noSessionBeforeATunnelAndTheLicenceServerRefuses shows that no session begins without one.
     */
    void startConnectedWithRsu() {
        screen = App.start().get();
        screen.monService.requestConnect();
        assertTrue(App.until(() -> screen.vpnState == 2));
        screen.startRwsrsuService();
        assertTrue(App.until(() -> screen.rwsrsuService != null));
    }

    /** The management-server service's own log, the first file of its rotation. */
    static String rsuLog() {
        try {
            // A missing log reads as empty text, so contains() checks stay false until the file
            // appears.
            return new String(Files.readAllBytes(new File(NcpUtils.logsDir, "rwsrsu.log.0").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    boolean broadcast(String action) {
        // Looks through every broadcast the application has sent so far.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction()))
                return true;
        return false;
    }

    AlertDialog dialogShowing() {
        // The latest dialog must be showing before App.until, called with 40, gives up. A dialog
        // other than an AlertDialog fails the cast.
        assertTrue(App.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 40));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text the dialog shows now: the screen sets it anew each time the dialog is shown. */
    static String message(AlertDialog d) {
        return ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateSessionBringsConfigurationAndCertificatesAndReloadsTheProfiles() throws Exception {
        startConnectedWithRsu();
        AlertDialog done = dialogShowing();
        assertEquals("Configuration Download completed. Select your Destination.", message(done));
        // The phonebook file was replaced by the downloaded configuration, which its first line
        // shows.
        assertTrue(new String(Files.readAllBytes(new File(NcpUtils.phoneCnfFile).toPath())).startsWith("locks1=16\n"));
        assertTrue(new File(NcpUtils.cacertsDir, "root.crt").exists());
        assertTrue(App.log().contains("Download new CA Certificates ok"));
        assertTrue(broadcast("de.eldavik.vpn.monservice.custom.intent.action.UPDATESTATE"));
        // The session also uploads the current log file to the server's uploads folder.
        assertTrue(new File(server, "uploads/" + NcpUtils.getCurrentLogFileName()).exists());
        // the initial user's tunnel goes down after a configuration update
        assertEquals(0, screen.vpnState);
        // a service stopped while its dialog waits stops at once
        long stop = System.nanoTime();
        screen.rwsrsuService.onDestroy();
        assertTrue(System.nanoTime() - stop < 3_000_000_000L);
        // Confirming the dialog leads the spinner to 3 entries, with Depot and Lab in the first
        // two places.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.Spinner spinner = screen.findViewById(ViewIds.spnProfile);
        assertTrue(App.until(() -> spinner.getCount() == 3));
        assertEquals("Depot", spinner.getItemAtPosition(0));
        assertEquals("Lab", spinner.getItemAtPosition(1));
    }

    /** Answers the server's logon prompt. */
    void logon(String user, String password) {
        // Robolectric does not run a started activity, so the test opens the prompt itself and
        // hands its result back to the main screen.
        assertTrue(App.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 40));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        RsuPasswordDlg prompt = ProfileScreensTest.open(RsuPasswordDlg.class, request.intent);
        ((EditText) prompt.findViewById(ViewIds.rsuPasswdEditUserId)).setText(user);
        ((EditText) prompt.findViewById(ViewIds.rsuPasswdEditAuth)).setText(password);
        prompt.findViewById(ViewIds.rsuPasswdBtnOk).performClick();
        // receiveResult delivers the prompt's result code and data to the main screen, as
        // onActivityResult would.
        shadowOf(screen).receiveResult(request.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
    }

    @Test
    public void aWrongLogonIsTypedAgainAndTheServersQuestionsGetTheirAnswers() throws Exception {
        // Only dave with the password pass is accepted, and one server message waits to be
        // answered.
        ImportTest.write(new File(server, "logon"), "dave|pass\n");
        ImportTest.write(new File(server, "messages"), "2|Install the new profile now?\n");
        // With no packages there is nothing to download, and the log shows the session reaching
        // the software check.
        ImportTest.write(new File(server, "packages"), "");
        new File(server, "initialuser").delete();
        startConnectedWithRsu();
        // A wrong password brings a dialog that offers another try; its positive button starts a
        // second prompt.
        logon("dave", "wrong");
        AlertDialog again = dialogShowing();
        assertTrue(message(again).contains("Do you want to enter the access data once more"));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        logon("dave", "pass");
        AlertDialog question = dialogShowing();
        assertEquals("Install the new profile now?", message(question));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.until(() -> App.log().contains("Software is the current release"), 20));
    }

    @Test
    public void cancelledLogonPromptEndsTheSession() throws Exception {
        ImportTest.write(new File(server, "logon"), "dave|pass\n");
        startConnectedWithRsu();
        assertTrue(App.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 40));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        RsuPasswordDlg prompt = ProfileScreensTest.open(RsuPasswordDlg.class, request.intent);
        prompt.findViewById(ViewIds.rsuPasswdBtnCancel).performClick();
        // The cancel is passed back as RESULT_CANCELED; the service logs a failed logon and writes
        // no configuration.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(prompt).getResultIntent());
        assertTrue(App.until(() -> rsuLog().contains("Logon to the management server failed"), 20));
        assertTrue(!new File(NcpUtils.phoneCnfFile).exists());
    }

    @Test
    public void aPackageTheServerLacksFailsTheUpdate() throws Exception {
        // EXTRAS has no folder on the server, so the update fails and no configuration is written.
        ImportTest.write(new File(server, "packages"), "EXTRAS|Extras\n");
        startConnectedWithRsu();
        assertTrue(App.until(() -> App.log().contains("not compatible"), 40));
        assertTrue(!new File(NcpUtils.phoneCnfFile).exists());
    }

    @Test
    public void noSessionBeforeATunnelAndTheLicenceServerRefuses() throws Exception {
        ImportTest.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rsuclient.cfg"),
                "[store]\nRWSRSU/ServerDir=" + server + "\nLLS/Address=127.0.0.1\nLLS/Port=12510\n");
        screen = App.start().get();
        screen.startRwsrsuService();
        assertTrue(App.until(() -> screen.rwsrsuService != null));
        // Waits out the whole bound on a condition that never holds, which gives the service time
        // to act before any tunnel exists; the result is ignored.
        App.until(() -> false, 8);
        assertTrue(!App.log().contains("Connected to the management server"));
        screen.monService.requestConnect();
        // Once the tunnel is up, the licence request fails and the log carries management server
        // error 21.
        assertTrue(App.until(() -> App.log().contains("Update License failed (request license)"), 40));
        assertTrue(App.log().contains("Management server error 21"));
        // writeLicFileData returns -10 for a file with a key= line and -4 for one without, both
        // written under NcpUtils.basePath.
        assertEquals(-10, screen.rwsrsuService.writeLicFileData(writeLicence("key=1234\n"), NcpUtils.basePath));
        assertEquals(-4, screen.rwsrsuService.writeLicFileData(writeLicence("no key here\n"), NcpUtils.basePath));
    }

    String writeLicence(String text) throws Exception {
        // Both calls use the same trial.llslic path, so the second write replaces the first.
        File f = new File(NcpUtils.basePath, "trial.llslic");
        ImportTest.write(f, text);
        return f.getPath();
    }
}
