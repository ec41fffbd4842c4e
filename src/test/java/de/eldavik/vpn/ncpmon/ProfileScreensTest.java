/*
 * Drives the profile and settings preference screens under Robolectric and checks what they store
 * through the monitor service's library: the general switches, adding, copying and deleting
 * profiles, the error dialogs for bad input, certificate linking, reloading after a saved instance
 * state, and lock bits. Every test begins from the main screen built in start(), after
 * RequestWorker.paid is set and App.phonebook is given MainScreenTest.OFFICE; unpaid() clears the
 * flag again. Screens are reached as a user would reach them, from the configure menu item through
 * the configuration screen's rows. The helpers pref, edit and shownError find a row by title, type
 * a value through its listener and read the error dialog.
 */
package de.eldavik.vpn.ncpmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import app.dorritix.RequestWorker;
import com.android.internal.view.menu.ContextMenuBuilder;
import de.eldavik.vpn.App;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ncpmonlibProfileSettings;
import java.io.File;
import java.io.FileWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * The controller is kept alongside the activity so tests can drive lifecycle steps, such as
     * pause and resume, on the main screen.
     */
    org.robolectric.android.controller.ActivityController<MainScreen> app;
    MainScreen screen;

    @Before
    public void start() throws Exception {
        // Set before App.start so the main screen is built with the flag on; the field is static,
        // so unpaid() must reset it or it would carry into later tests.
        RequestWorker.paid = true;
        App.phonebook(MainScreenTest.OFFICE);
        app = App.start();
        screen = app.get();
    }

    @After
    public void unpaid() {
        RequestWorker.paid = false;
    }

    /**
     * setup() creates, starts and resumes the activity, and App.idle(1) runs before it is
     * returned; every screen in both test classes is opened this way.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        App.idle(1);
        return a;
    }

    /** The preference titled so, anywhere on the screen. */
    @SuppressWarnings("unchecked")
    static <T extends Preference> T pref(PreferenceGroup group, String title) {
        // Depth-first in display order, and the first match wins: a match nested in an earlier
        // group is returned before a later sibling with the same title.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // String.valueOf turns a null title into the text null, so a row without a title does
            // not throw here.
            if (title.equals(String.valueOf(p.getTitle())))
                return (T) p;
            // A group that carries an intent is matched only by its own title and is never
            // entered.
            if (p instanceof PreferenceGroup && !(p.getIntent() != null)) {
                Preference found = pref((PreferenceGroup) p, title);
                if (found != null)
                    return (T) found;
            }
        }
        // Callers that cast or dereference a null result fail at once, which marks the row as
        // missing; assertNull relies on this value instead.
        return null;
    }

    /**
     * The title is resolved through the activity's own resources, so the search uses the same text
     * the screen shows.
     */
    static <T extends Preference> T pref(PreferenceActivity a, int title) {
        return pref(a.getPreferenceScreen(), a.getString(title));
    }

    /** What the preference's dialog does with a value the user typed: true when it was taken. */
    static boolean edit(Preference p, Object value) {
        // The listener runs first, as the dialog would run it, and nothing is stored when it
        // refuses; every row passed in must have a change listener, or this line throws a
        // NullPointerException.
        if (!p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
            return false;
        // The value's type must suit the row: a String for text and list rows and a Boolean for
        // the rest, which are cast to CheckBoxPreference, so any other kind of row gives a
        // ClassCastException.
        if (p instanceof EditTextPreference)
            ((EditTextPreference) p).setText((String) value);
        else if (p instanceof ListPreference)
            ((ListPreference) p).setValue((String) value);
        else
            ((CheckBoxPreference) p).setChecked((Boolean) value);
        return true;
    }

    /**
     * Each step opens the intent started by the step before it: the configure item starts the
     * configuration screen, and its Profiles row carries the list's intent. This must run after
     * start().
     */
    ProfileListPrefScreen profileList() {
        shadowOf(screen).clickMenuItem(ViewIds.mainBtnConfigure);
        ConfigurationPrefScreen conf = open(ConfigurationPrefScreen.class, shadowOf(screen).getNextStartedActivity());
        return open(ProfileListPrefScreen.class, pref(conf, StringIds.confProfiles).getIntent());
    }

    /**
     * Both flags are false, so the editor opens the named profile itself, neither as a copy nor as
     * a new one.
     */
    Intent editorIntent(String name) {
        return new Intent(screen, ProfileConfPrefScreen.class)
                .putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFPROFILENAME", name)
                .putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISCOPY", false)
                .putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISNEW", false);
    }

    ProfileConfPrefScreen editor(String name) {
        return open(ProfileConfPrefScreen.class, editorIntent(name));
    }

    /**
     * Throws when no dialog was shown or the latest one is not an AlertDialog; if the check under
     * test shows no dialog, this reads an earlier dialog's text again.
     */
    String shownError() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void generalSettingsStoreTheSwitchesUnderTheirReadersKeys() {
        shadowOf(screen).clickMenuItem(ViewIds.mainBtnConfigure);
        ConfigurationPrefScreen conf = open(ConfigurationPrefScreen.class, shadowOf(screen).getNextStartedActivity());
        // The general screen keeps its rows in a fragment placed in android.R.id.content, so rows
        // are looked up through that fragment and not through a preference screen of the activity.
        GeneralSettingsScreen general = open(GeneralSettingsScreen.class, pref(conf, StringIds.confGeneral).getIntent());
        GeneralSettingsFragment fragment = (GeneralSettingsFragment) general.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference hideStats = (CheckBoxPreference) fragment.findPreference(general.getString(StringIds.generalSettingsHideStatMain));
        assertNotNull(fragment.findPreference(general.getString(StringIds.generalSettingsHideNotificationIcon)));
        // the number-only PIN keyboard is a premium setting, which this copy is not
        assertNull(fragment.findPreference(general.getString(StringIds.generalSettingsShowOnlyNumKeybordPin)));
        // setChecked stores the value at once; the assert reads the default shared preferences
        // under the same string key.
        hideStats.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(screen.getString(StringIds.generalSettingsHideStatMain), false));
    }

    @Test
    public void addedProfileComesBackFieldByFieldAndShowsInTheSpinner() {
        ProfileListPrefScreen list = profileList();
        ProfileConfPrefScreen edit = open(ProfileConfPrefScreen.class, pref(list, de.eldavik.vpn.R.string.profileListAdd).getIntent());
        // Each edit passes through the row's listener, which also sets the summary, as the gateway
        // summary checked below shows.
        assertTrue(edit(pref(edit, de.eldavik.vpn.R.string.profileConfProfileName), "Branch"));
        assertTrue(edit(pref(edit, de.eldavik.vpn.R.string.profileConfGateway), "192.0.2.9"));
        assertTrue(edit(pref(edit, de.eldavik.vpn.R.string.profileConfUseXauth), true));
        assertTrue(edit(pref(edit, de.eldavik.vpn.R.string.profileConfVpnUsername), "bob"));
        assertTrue(edit(pref(edit, de.eldavik.vpn.R.string.profileConfSplitTunnelNet1), "10.1.0.0/16"));
        assertEquals("192.0.2.9", pref(edit, de.eldavik.vpn.R.string.profileConfGateway).getSummary().toString());
        // Back saves the new profile; opening it again by name below shows that the save happened.
        edit.onBackPressed();

        edit = editor("Branch");
        assertEquals("192.0.2.9", ((EditTextPreference) pref(edit, de.eldavik.vpn.R.string.profileConfGateway)).getText());
        assertEquals("bob", ((EditTextPreference) pref(edit, de.eldavik.vpn.R.string.profileConfVpnUsername)).getText());
        assertEquals("10.1.0.0/16", ((EditTextPreference) pref(edit, de.eldavik.vpn.R.string.profileConfSplitTunnelNet1)).getText());
        assertEquals("0.0.0.0/0", ((EditTextPreference) pref(edit, de.eldavik.vpn.R.string.profileConfSplitTunnelNet2)).getText());
        ncpmonlibProfileSettings saved = screen.monService.monLib.GetProfileSettings("Branch");
        assertEquals(0x0A010000, saved.vpnNetwork1);
        assertEquals(0xFFFF0000, saved.vpnNetwork1Mask);

        // After a pause and resume, the spinner counts 2 entries: Office and the new Branch.
        app.pause().resume();
        App.idle(1);
        assertEquals(2, ((Spinner) screen.findViewById(ViewIds.spnProfile)).getCount());
    }

    @Test
    public void badEntriesShowTheirDialogsAndKeepTheOldValue() {
        ProfileListPrefScreen list = profileList();
        ProfileConfPrefScreen edit = open(ProfileConfPrefScreen.class, pref(list, de.eldavik.vpn.R.string.profileListAdd).getIntent());
        Preference name = pref(edit, de.eldavik.vpn.R.string.profileConfProfileName);
        // Each shownError reads the dialog left by the edit just before it, so the order of the
        // pairs matters.
        assertFalse(edit(name, ""));
        assertEquals(edit.getString(StringIds.confErrEmptyName), shownError());
        // Office is already a profile's name, so it is refused as not unique.
        assertFalse(edit(name, "Office"));
        assertEquals(edit.getString(StringIds.confErrUniqueName), shownError());
        // The text has 41 characters, over the 39 that the message names.
        assertFalse(edit(name, "A name that is far too long for a profile"));
        assertEquals(edit.getString(StringIds.confErrMaxLength39), shownError());
        // A bare address without a prefix length is refused as a network.
        assertFalse(edit(pref(edit, de.eldavik.vpn.R.string.profileConfSplitTunnelNet1), "10.0.0.1"));
        assertEquals(edit.getString(StringIds.confErrVpnNet), shownError());
        // 70000 and a word that is not a number both give the same range message.
        assertFalse(edit(pref(edit, de.eldavik.vpn.R.string.profileConfTimeout), "70000"));
        assertEquals(edit.getString(StringIds.confErrTimeoutRange), shownError());
        assertFalse(edit(pref(edit, de.eldavik.vpn.R.string.profileConfTimeout), "soon"));
        assertEquals(edit.getString(StringIds.confErrTimeoutRange), shownError());
        // None of the refusals replaced the new profile's default name; only the beginning of the
        // name is compared with the default-name string.
        assertTrue(((EditTextPreference) name).getText().startsWith(edit.getString(StringIds.profileConfNewProfileName)));
    }

    @Test
    public void manualAddressIsCheckedAsAnAddressAndItsRowsShowTheChoice() {
        // a trial edition's tiers show the management rows
        org.robolectric.util.ReflectionHelpers.setField(de.eldavik.vpn.LicenseChecker.getInstance(), "trialLicense", true);
        // The flag is true only while the editor is built, and the rows it brings stay on that
        // editor. Clearing it at once keeps it from reaching later steps and tests, because the
        // instance is a shared singleton.
        ProfileConfPrefScreen edit = editor("Office");
        org.robolectric.util.ReflectionHelpers.setField(de.eldavik.vpn.LicenseChecker.getInstance(), "trialLicense", false);
        // 300 is over 255, so the first address is refused.
        typeAddress(edit, de.eldavik.vpn.R.string.profileConfManagementSem1, "198.51.100.300", "192.0.2.10");
        ListPreference assign = pref(edit, de.eldavik.vpn.R.string.profileConfAssignPrivIp);
        // The empty value chooses the manual address entry, as the summary checked next shows.
        assertTrue(edit(assign, ""));
        assertEquals(edit.getString(de.eldavik.vpn.R.string.profileConfAssignPrivIpManual), assign.getSummary().toString());
        typeAddress(edit, de.eldavik.vpn.R.string.profileConfAssignPrivManualIp, "harbour", "10.44.3.9");
        Preference mask = pref(edit, de.eldavik.vpn.R.string.profileConfAssignPrivManualMask);
        assertTrue(edit(mask, "255.255.255.0"));
        assertEquals("255.255.255.0", mask.getSummary().toString());
        // a prefix length is taken as the mask it stands for
        assertTrue(edit(mask, "16"));
        assertEquals("255.255.0.0", mask.getSummary().toString());
        edit.onBackPressed();
        assertEquals(NcpUtils.ipAddressToInt("10.44.3.9"), screen.monService.monLib.GetProfileSettings("Office").addrAssignment);
        assertEquals(NcpUtils.ipAddressToInt("192.0.2.10"), screen.monService.monLib.GetProfileSettings("Office").semAddr1);
        assertEquals(0xFFFF0000, screen.monService.monLib.GetProfileSettings("Office").addrAssignmentMask);
    }

    /** A bad address shows dialog 5 and the row keeps 0.0.0.0; a good one the row shows at once. */
    void typeAddress(ProfileConfPrefScreen edit, int row, String bad, String good) {
        EditTextPreference p = pref(edit, row);
        assertFalse(edit(p, bad));
        assertEquals(edit.getString(de.eldavik.vpn.R.string.confErrIpAddress), shownError());
        assertEquals("0.0.0.0", p.getSummary().toString());
        assertTrue(edit(p, good));
        assertEquals(good, p.getSummary().toString());
    }

    /** Opens the profile list's context menu on a profile and picks an item. */
    static void contextItem(ProfileListPrefScreen list, String profile, int item) {
        // The adapter is walked, not the preference screen, because the menu info must carry the
        // row's adapter position.
        for (int pos = 0; pos < list.getListView().getAdapter().getCount(); pos++) {
            Object p = list.getListView().getAdapter().getItem(pos);
            if (p instanceof Preference && profile.equals(String.valueOf(((Preference) p).getTitle()))) {
                // Builds the menu as a long press would, then picks the item by id; the tests pass
                // 1, which starts a copy, and 2, which deletes.
                ContextMenuBuilder menu = new ContextMenuBuilder(list);
                list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, pos, 0));
                list.onContextItemSelected(menu.findItem(item));
                return;
            }
        }
        // Fails the test when no adapter row has the title.
        throw new AssertionError(profile + " not listed");
    }

    @Test
    public void copyAndDeleteShowInTheList() {
        ProfileListPrefScreen list = profileList();
        contextItem(list, "Office", 1);
        // The copy's editor is opened from the intent that the list started.
        ProfileConfPrefScreen copy = open(ProfileConfPrefScreen.class, shadowOf(list).getNextStartedActivity());
        EditTextPreference name = pref(copy, de.eldavik.vpn.R.string.profileConfProfileName);
        assertFalse("a copy may not take its source's name", edit(name, "Office"));
        assertTrue(edit(name, "Office copy"));
        copy.onBackPressed();
        assertEquals("192.0.2.1", screen.monService.monLib.GetProfileSettings("Office copy").gateway);

        // The list is opened again so that it is built after the copy was saved.
        list = profileList();
        assertNotNull(pref(list.getPreferenceScreen(), "Office copy"));
        contextItem(list, "Office", 2);
        // After item 2 the row is gone, and the service lists only the copy.
        assertNull(pref(list.getPreferenceScreen(), "Office"));
        assertEquals(1, screen.monService.getProfileList().size());
        // an editor left open on the deleted profile has nothing to save
        ProfileConfPrefScreen gone = editor("Office");
        gone.onBackPressed();
        // Back still closes the editor.
        assertTrue(gone.isFinishing());
    }

    @Test
    public void editorTurnedBeforeTheServiceAnswersLoadsTheProfileAnew() {
        Intent i = editorIntent("Office");
        android.os.Bundle state = new android.os.Bundle();
        // The first activity is only created, and its state is saved at once; the second activity
        // is then set up from that bundle.
        Robolectric.buildActivity(ProfileConfPrefScreen.class, i).create().saveInstanceState(state);
        ProfileConfPrefScreen turned = Robolectric.buildActivity(ProfileConfPrefScreen.class, i).setup(state).get();
        App.idle(1);
        // The gateway must be loaded from the service again, since the saved bundle was taken
        // before any loading.
        assertEquals("192.0.2.1", ((EditTextPreference) pref(turned, de.eldavik.vpn.R.string.profileConfGateway)).getText());
    }

    @Test
    public void userCertificateIsLinkedAndUnlinked() throws Exception {
        // Only the file's name and path are checked below.
        File p12 = new File(NcpUtils.certsDir, "alice.p12");
        try (FileWriter w = new FileWriter(p12)) {
            w.write("certificate");
        }
        ProfileConfPrefScreen edit = editor("Office");
        // The value is the path after the prefix "< file>"; the summary then shows only the file
        // name.
        assertTrue(edit(pref(edit, de.eldavik.vpn.R.string.profileConfUserCert), "< file>" + p12.getPath()));
        assertEquals("alice.p12", pref(edit, de.eldavik.vpn.R.string.profileConfUserCert).getSummary().toString());
        edit.onBackPressed();
        // Saving links a new certificate configuration, with a non-zero id, that holds the p12
        // path.
        int id = screen.monService.monLib.GetProfileSettings("Office").certConfigId;
        assertTrue(id != 0);
        assertEquals(p12.getPath(), ((de.eldavik.vpn.ncpmonlibCertConfInfo) screen.monService.monLib.GetCertConfigInfos().get(0)).userP12FileName);

        edit = editor("Office");
        // Opening and going back without a change must keep the same id and not make another
        // configuration.
        edit.onBackPressed();
        assertEquals("saving unchanged keeps the configuration", id, screen.monService.monLib.GetProfileSettings("Office").certConfigId);

        edit = editor("Office");
        assertTrue(edit(pref(edit, de.eldavik.vpn.R.string.profileConfUserCert), "<none>"));
        edit.onBackPressed();
        assertEquals(0, screen.monService.monLib.GetProfileSettings("Office").certConfigId);
        assertTrue(screen.monService.monLib.GetCertConfigInfos().isEmpty());
    }

    @Test
    public void lockBitsGateTheListAndTheEditorUntilTheParametersAreUnlocked() throws Exception {
        // entryLocks 1|2|16: no editing, no delete, no copy; locks2 bit 20: the gateway is fixed
        App.phonebook("[profile]\nprofileName=Fixed\ngateway=192.0.2.3\nentryLocks=19\nlocks2=1048576\n");
        // The phonebook is replaced after start, so the service is told to reload it before the
        // list is opened.
        screen.monService.monLib.ReloadPhonebook();
        ProfileListPrefScreen list = profileList();
        assertFalse(pref(list.getPreferenceScreen(), "Fixed").isEnabled());
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        // The menu is built for adapter position 2; with these lock bits set it gets no items.
        list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, 2, 0));
        assertEquals(0, menu.size());
        assertFalse(pref(editor("Fixed"), de.eldavik.vpn.R.string.profileConfGateway).isEnabled());

        // With the licence active the locks no longer hold: the row is enabled, the menu has two
        // items and the gateway can be edited. The flag is reset in finally because the shared
        // instance would keep it.
        de.eldavik.vpn.LicenseChecker.getInstance().active = true;
        try {
            list = profileList();
            assertTrue(pref(list.getPreferenceScreen(), "Fixed").isEnabled());
            menu = new ContextMenuBuilder(list);
            list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, 2, 0));
            assertEquals(2, menu.size());
            assertTrue(pref(editor("Fixed"), de.eldavik.vpn.R.string.profileConfGateway).isEnabled());
        } finally {
            de.eldavik.vpn.LicenseChecker.getInstance().active = false;
        }
    }
}
