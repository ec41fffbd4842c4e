/*
 * Tests the import screen, the configuration import wizard and the manage-space screen against
 * files placed in emulated external storage. Each test starts in the paid state with storage
 * mounted, an Import folder under the storage root and the main screen running on the one-profile
 * office phonebook. Command files go into that folder's parent, and results appear in the Export
 * folder beside it. The import screen is opened through the main menu, and its checked entries
 * take effect when it is left with Back. The wizard is driven by pressing Next and letting queued
 * work run, then its result and the engine's profile list are checked.
 */
package de.eldavik.vpn.ncpmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import app.dorritix.RequestWorker;
import de.eldavik.vpn.App;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Two profiles in phonebook form. The second turns XAuth on and names a user but gives no
     * password, which is why the wizard asks for one. The sixty-profile test appends to this text.
     */
    static final String TWO_PROFILES = "[profile]\nprofileName=Alpha\ngateway=192.0.2.10\n"
            + "[profile]\nprofileName=Beta\ngateway=192.0.2.11\nuseXAuth=1\nuserName=carol\n";

    MainScreen screen;
    File importDir;
    /**
     * Controller of the wizard last opened by wizard(), kept so a test can pause it after the
     * activity finishes and then read its result.
     */
    org.robolectric.android.controller.ActivityController<CfgImportWizard> wizard;

    @Before
    public void start() throws Exception {
        // The paid flag is static and outlives a test, so unpaid() must reset it or later tests in
        // the same run would see a paid copy.
        RequestWorker.paid = true;
        // Without a mounted state the import screen reports storage as unavailable.
        // missingStorageIsSaid overrides this after setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        importDir = new File(Environment.getExternalStorageDirectory(), "NCP/Import");
        importDir.mkdirs();
        // The phonebook is written before the start so that the engine loads the office profile
        // when the service comes up.
        App.phonebook(MainScreenTest.OFFICE);
        screen = App.start().get();
    }

    @After
    public void unpaid() {
        RequestWorker.paid = false;
    }

    /**
     * Overwrites the file with the text in the platform default charset. Try-with-resources closes
     * the writer even when the write throws. MainScreenTest also uses this helper.
     */
    static void write(File f, String text) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /**
     * Opening the screen is also what runs the command files in the storage folder, so some tests
     * call this only for that effect and ignore the returned screen.
     */
    ImportScreen importScreen() {
        shadowOf(screen).clickMenuItem(ViewIds.mainBtnImport);
        return ProfileScreensTest.open(ImportScreen.class, shadowOf(screen).getNextStartedActivity());
    }

    /** Clicks the file's entry on the import screen and opens the wizard it starts. */
    CfgImportWizard wizard(ImportScreen imports, String file) {
        // The entry is looked up by its title, which for an import file is the bare file name.
        Preference entry = ProfileScreensTest.pref(imports.getPreferenceScreen(), file);
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        // The entry starts the wizard for a result. Request code 1 is asserted because the import
        // screen's result handling is keyed to it.
        ShadowActivity.IntentForResult request = shadowOf(imports).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        wizard = Robolectric.buildActivity(CfgImportWizard.class, request.intent).setup();
        // One idle step lets the wizard's posted start-up work run before its views are read.
        App.idle(1);
        return wizard.get();
    }

    static void next(CfgImportWizard w) {
        ((Button) w.findViewById(ViewIds.btnNext)).performClick();
        // The page change after Next is handled asynchronously, so one idle step runs before the
        // caller reads the new page.
        App.idle(1);
    }

    @Test
    public void phonebookAndConfigurationFilesAreImportedWhereTheEngineReadsThem() throws Exception {
        write(new File(importDir, "ncpphone.cfg"), TWO_PROFILES);
        write(new File(importDir, "ncppki.conf"), "pki=1\n");
        write(new File(importDir, "user.p12"), "certificate");
        ImportScreen imports = importScreen();
        // user certificates are a premium part, which this copy is not
        assertNull(ProfileScreensTest.pref(imports.getPreferenceScreen(), imports.getString(StringIds.importScreenUserCerts)));
        ((CheckBoxPreference) ProfileScreensTest.pref(imports.getPreferenceScreen(), "ncpphone.cfg")).setChecked(true);
        ((CheckBoxPreference) ProfileScreensTest.pref(imports.getPreferenceScreen(), "ncppki.conf")).setChecked(true);
        // Leaving with Back applies the checked entries: both files are copied to the paths the
        // engine reads.
        imports.onBackPressed();
        assertEquals(TWO_PROFILES, new String(Files.readAllBytes(new File(NcpUtils.phoneCfgFile).toPath())));
        assertEquals("pki=1\n", new String(Files.readAllBytes(new File(NcpUtils.ppkiConfFile).toPath())));
        // The engine lists exactly the two imported names, so the imported phonebook replaced the
        // office profile instead of adding to it. Comparing sets ignores order.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(screen.monService.getProfileList()));
    }

    @Test
    public void logsAreExportedAndCleared() throws Exception {
        // No files are written here. The exported log holds the engine's start line, written when
        // setup started the service.
        ImportScreen imports = importScreen();
        ((CheckBoxPreference) ProfileScreensTest.pref(imports.getPreferenceScreen(), imports.getString(StringIds.importExportLogs))).setChecked(true);
        ((CheckBoxPreference) ProfileScreensTest.pref(imports.getPreferenceScreen(), imports.getString(StringIds.importClearLogs))).setChecked(true);
        imports.onBackPressed();
        // The log goes to Export next to Import under the current log file name, and the clear
        // option removes the original from the logs directory.
        File exported = new File(Environment.getExternalStorageDirectory(), "NCP/Export/" + NcpUtils.getCurrentLogFileName());
        assertTrue(new String(Files.readAllBytes(exported.toPath())).contains("VPN engine started"));
        assertFalse(new File(NcpUtils.logsDir, NcpUtils.getCurrentLogFileName()).exists());
    }

    @Test
    public void maintenanceCommandFilesMoveTheDatabase() throws Exception {
        write(new File(importDir, "ncp.db"), "database");
        // The empty command file in the storage folder makes opening the import screen move the
        // database from Import to Export. Afterwards both the source and the command file are
        // gone.
        write(new File(importDir.getParentFile(), "export_ncpdb"), "");
        importScreen();
        File exported = new File(importDir.getParentFile(), "Export/ncp.db");
        assertEquals("database", new String(Files.readAllBytes(exported.toPath())));
        assertFalse(new File(importDir, "ncp.db").exists());
        assertFalse(new File(importDir.getParentFile(), "export_ncpdb").exists());
    }

    @Test
    public void fullTraceCommandFileTracesTheRestartedService() throws Exception {
        // The fulltrace command file makes the import screen create the full-trace flag file. A
        // service built after shutdown then writes the read thread's trace line.
        write(new File(importDir.getParentFile(), "fulltrace"), "");
        importScreen();
        assertTrue(new File(NcpUtils.fullTraceFile).exists());
        screen.monService.shutdown();
        de.eldavik.vpn.ClientMonService restarted = Robolectric.buildService(de.eldavik.vpn.ClientMonService.class).create().get();
        assertTrue(restarted.getTraceLog().contains("read thread 0"));
    }

    @Test
    public void missingStorageIsSaid() {
        // Set after setup's mounted state, so the screen opens on a removed card and shows its
        // not-available alert.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ImportScreen imports = importScreen();
        assertEquals(imports.getString(StringIds.importErrNotAvailable),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void wizardImportsSixtyTwoProfilesAskingForTheMissingPassword() throws Exception {
        // Two base profiles plus sixty branches give 62 profiles. With the office profile already
        // in the engine, the total afterwards is 63.
        StringBuilder ini = new StringBuilder(TWO_PROFILES);
        for (int i = 1; i <= 60; i++)
            ini.append("[profile]\nprofileName=Branch " + i + "\ngateway=192.0.2.1\n");
        write(new File(importDir, "two.ini"), ini.toString());
        ImportScreen imports = importScreen();
        CfgImportWizard w = wizard(imports, "two.ini");
        next(w);
        // Because Beta enables XAuth without a password, the wizard shows two password fields that
        // must match.
        EditText pw1 = w.findViewById(ViewIds.editXauthPassword1), pw2 = w.findViewById(ViewIds.editXauthPassword2);
        pw1.setText("one");
        pw2.setText("two");
        // Mismatched fields raise the confirmation alert. It is dismissed before the retry so that
        // the latest-dialog lookup later does not see a stale one.
        next(w);
        assertEquals(w.getString(StringIds.import_wizard_error_box_password_confirmation),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();
        pw2.setText("one");
        next(w);
        TextView progress = w.findViewById(ViewIds.importProgressTxt);
        // Profiles are imported in the background, so the progress text is polled until the last
        // branch is reported.
        assertTrue(App.until(() -> progress.getText().toString().contains("Profile Branch 60 imported")));
        next(w);
        assertTrue(w.isFinishing());
        wizard.pause();
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // The finished wizard returns RESULT_OK with a Result extra of 1. The default of 0 in the
        // lookup makes a missing extra fail.
        assertEquals(1, shadowOf(w).getResultIntent().getIntExtra("Result", 0));
        assertEquals(63, new HashSet<>(screen.monService.getProfileList()).size());
        // The password entered in the wizard is stored in Beta's settings, and the user name from
        // the file is kept.
        assertEquals("one", screen.monService.monLib.GetProfileSettings("Beta").password);
        assertEquals("carol", screen.monService.monLib.GetProfileSettings("Beta").userName);
    }

    @Test
    public void wizardStopsOnNothingSelectedAndOnAnUnreadableFile() throws Exception {
        write(new File(importDir, "two.ini"), TWO_PROFILES);
        write(new File(importDir, "broken.ini"), "this is no configuration\n");
        ImportScreen imports = importScreen();
        CfgImportWizard w = wizard(imports, "two.ini");
        android.widget.LinearLayout boxes = w.findViewById(ViewIds.importSelectionProfilesLayout);
        // Unchecking every profile box and pressing Next leaves the selection page showing instead
        // of moving on.
        for (int i = 0; i < boxes.getChildCount(); i++)
            ((CheckBox) boxes.getChildAt(i)).setChecked(false);
        next(w);
        assertTrue(boxes.isShown());

        // A second wizard from the same import screen, for a file that does not parse, opens
        // straight on the error page with the format text filled in with 3.
        w = wizard(imports, "broken.ini");
        assertEquals(String.format(w.getString(StringIds.import_wizard_error_compareprofiles_failed), 3),
                ((TextView) w.findViewById(ViewIds.txtImportErrorText1)).getText().toString());
        next(w);
        // Next on the error page ends the wizard with Result 0. The default of 1 makes a missing
        // extra fail.
        assertEquals(0, shadowOf(w).getResultIntent().getIntExtra("Result", 1));
    }

    @Test
    public void wgxNeedsItsKey() throws Exception {
        // The wgx file carries its own key line ahead of a gateway section, and the wizard asks
        // for that key before it reads the profiles.
        write(new File(importDir, "office.wgx"), "key=open sesame\n[gateway]\nprofileName=Gamma\ngateway=192.0.2.12\n");
        ImportScreen imports = importScreen();
        CfgImportWizard w = wizard(imports, "office.wgx");
        ((EditText) w.findViewById(ViewIds.editKey)).setText("wrong");
        next(w);
        // A wrong key lands on the error page with the decrypt message.
        assertEquals(w.getString(StringIds.import_wizard_error_box_decrypt),
                ((TextView) w.findViewById(ViewIds.txtImportErrorText1)).getText().toString());

        w = wizard(imports, "office.wgx");
        ((EditText) w.findViewById(ViewIds.editKey)).setText("open sesame");
        // With the right key, the first Next passes the key page and the second starts the import.
        // The third, after the progress text names the profile, finishes the wizard.
        next(w);
        next(w);
        TextView progress = w.findViewById(ViewIds.importProgressTxt);
        assertTrue(App.until(() -> progress.getText().toString().contains("Profile Gamma imported")));
        next(w);
        assertTrue(screen.monService.getProfileList().contains("Gamma"));
    }

    @Test
    public void manageSpaceDeletesTheCheckedKinds() throws Exception {
        // A certificate is placed so the test can show that a kind left unchecked is kept.
        write(new File(NcpUtils.certsDir, "user.p12"), "certificate");
        ManageSpaceActivity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        ((CheckBox) manage.findViewById(ViewIds.manageSpaceChkConfiguration)).setChecked(true);
        ((CheckBox) manage.findViewById(ViewIds.manageSpaceChkLogfiles)).setChecked(true);
        ((Button) manage.findViewById(ViewIds.manageSpaceBtnDelete)).performClick();
        assertFalse(new File(NcpUtils.phoneCfgFile).exists());
        // The logs directory itself remains; only its files go. A missing directory would make
        // list() return null and fail here.
        assertEquals(0, new File(NcpUtils.logsDir).list().length);
        assertTrue(new File(NcpUtils.certsDir, "user.p12").exists());
    }
}
