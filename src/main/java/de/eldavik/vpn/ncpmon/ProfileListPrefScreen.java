/*
 * Lists the VPN profiles known to the monitor library as a preference screen and lets each be
 * opened, copied or deleted. Once the service is bound and reports ready, buildProfileScreen
 * fetches the profile list, sorts the names, and creates an "Add" entry followed by a category
 * with one entry per name. Each entry's intent opens ProfileConfPrefScreen with name, copy and new
 * flags. Per-profile lock bits and flags from the LicenseChecker singleton decide which entries
 * are enabled and which context-menu actions are offered. The list fetched by the last build is
 * kept and reread by the context menu.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.R;
import de.eldavik.vpn.ncpmonlibProfileConfInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileListPrefScreen extends ConnPreferenceActivity{
	
	/**
	 * Set on each long press of a profile entry and read by onContextItemSelected; it keeps the
	 * last pressed entry until another press replaces it.
	 */
	private PreferenceScreen selectedScreen = null;
	/**
	 * Raw list of ncpmonlibProfileConfInfo from the last build; it is null before the first
	 * successful build, and the context menu relies on it being filled.
	 */
	private List profileList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering the list view makes long presses on entries call onCreateContextMenu.
        registerForContextMenu(getListView());
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Release runs if either the service reference or the bound flag is set.
        if (service != null || bound == true)
            unbindNcpMonService();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!bindNcpMonService()) {
            Log.v("ProfileListPrefScreen", "----------> Bind Service failed");
        }
    }
    
    @Override
    protected void onNcpMonServiceConnected() {
        // connected is set before buildProfileScreen because that method checks it, and the screen
        // is only rebuilt when the service reports ready.
        if (service.isReady()) {
            connected = true;
            setPreferenceScreen(buildProfileScreen());
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            ListView lv = getListView();
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Preference pref = (Preference) lv.getItemAtPosition(info.position);
            if (pref instanceof PreferenceScreen) {
                selectedScreen = (PreferenceScreen)pref;
                // The "Add" entry is recognised by its title and gets no actions.
                if (!((PreferenceScreen) pref).getTitle().equals(getString(R.string.profileListAdd))) {
                    menu.setHeaderTitle("Options");
                    for (int i=0; i<profileList.size(); i++) {
                        ncpmonlibProfileConfInfo profileInfo = (ncpmonlibProfileConfInfo) profileList.get(i);
                        // Each list entry whose name equals the pressed title is checked, so the
                        // lock bits come from the stored info and not from the screen.
                        if (profileInfo.profileName.equals(((PreferenceScreen) pref).getTitle())) {
                            // A lock bit hides an action only while the license is inactive. For
                            // example, entryLocks 18 sets both bit 16 and bit 2, so with an
                            // inactive license neither Copy (id 1) nor Delete (id 2) is added.
                            if (((profileInfo.entryLocks & 16) <= 0) || (LicenseChecker.getInstance().active == true)) {
                                menu.add(0, 1, 0, getString(R.string.profileListContextMenuCopy));
                            }
                            if (((profileInfo.entryLocks & 2) <= 0) || (LicenseChecker.getInstance().active == true)) {
                                menu.add(0, 2, 0, getString(R.string.profileListContextMenuDelete));
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // Without a pressed profile, the item is passed to the superclass.
        if (selectedScreen == null)
            return super.onContextItemSelected(item);
        switch(item.getItemId()) {
            case 1:
                // Copy opens the editor on the pressed profile's name with the copy flag set and
                // the new flag clear.
                Intent i = new Intent(this, ProfileConfPrefScreen.class);
                i.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFPROFILENAME", selectedScreen.getTitle());
                i.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISCOPY", true);
                i.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISNEW", false);
                startActivity(i);
                break;
            case 2:
                // The title, a CharSequence, is concatenated with "" to pass a String. The screen
                // is rebuilt right away so the deleted entry disappears and profileList is
                // refreshed.
                service.monLib.DeleteProfile("" + selectedScreen.getTitle());
                setPreferenceScreen(buildProfileScreen());
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    private PreferenceScreen buildProfileScreen() {
        PreferenceScreen root = null;
        // Service, bound and connected must all hold; otherwise, or when the library returns no
        // list, null is returned.
        if (service != null && bound == true && connected == true) {
            List profileNameList = new ArrayList(); 
            profileList = service.monLib.GetProfileConfList();
            if (profileList == null) {
                Log.v("ProfileListPrefScreen", "GetProfileConfList failed");
            } else {
                for (int i=0; i<profileList.size(); i++) {
                    profileNameList.add(((ncpmonlibProfileConfInfo) profileList.get(i)).profileName);
                }
                // Names are sorted separately from profileList, so entries appear alphabetically
                // while lock lookups still scan the unsorted list by name.
                Collections.sort(profileNameList);
                
                root = getPreferenceManager().createPreferenceScreen(this);
                
                // "Add"-Item
                PreferenceScreen addItem = getPreferenceManager().createPreferenceScreen(this);
                Intent addIntent = new Intent(this, ProfileConfPrefScreen.class);
                // The empty name together with the new flag opens the editor for a fresh profile.
                addIntent.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFPROFILENAME", "");
                addIntent.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISCOPY", false);
                addIntent.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISNEW", true);
                addItem.setIntent(addIntent);
                addItem.setTitle(R.string.profileListAdd);
                // Bit 0x20 of majorVersion disables adding while the license is inactive; with the
                // license active or the bit clear, the entry stays enabled.
                if ((LicenseChecker.getInstance().majorVersion & 0x20) > 0) {
                    if (LicenseChecker.getInstance().active == false) {
                        addItem.setEnabled(false);
                    }
                }
                root.addPreference(addItem);
                
                // profile category
                PreferenceCategory cat = new PreferenceCategory(this);
                cat.setTitle(R.string.profileListCategory);
                root.addPreference(cat);
                
                for (int i=0; i<profileNameList.size(); i++) {
                    String name = (String) profileNameList.get(i);
                    
                    PreferenceScreen item = getPreferenceManager().createPreferenceScreen(this);
                    Intent editIntent = new Intent(this, ProfileConfPrefScreen.class);
                    editIntent.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFPROFILENAME", name);
                    editIntent.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISCOPY", false);
                    editIntent.putExtra("de.eldavik.vpn.mon.custom.intent.extra.CONFISNEW", false);
                    item.setIntent(editIntent);
                    item.setTitle(name);
                    for (int j=0; j<profileList.size(); j++) {
                        ncpmonlibProfileConfInfo profileInfo = (ncpmonlibProfileConfInfo) profileList.get(j);
                        if (profileInfo.profileName.equals(name)) {
                            // Lock bit 1 disables this profile's entry while the license is
                            // inactive, so its editor can't be opened from the list.
                            if (((profileInfo.entryLocks & 1) > 0) && (LicenseChecker.getInstance().active == false)) {
                                item.setEnabled(false);
                            }
                        }
                    }
                    // Bit 0x40 of majorVersion disables every profile entry while the license is
                    // inactive, whatever its own lock bits are.
                    if ((LicenseChecker.getInstance().majorVersion & 0x40) > 0) {
                        if (LicenseChecker.getInstance().active == false) {
                            item.setEnabled(false);
                        }
                    }
                    
                    cat.addPreference(item);
                }
            }
        }
        return root;
    }
}
