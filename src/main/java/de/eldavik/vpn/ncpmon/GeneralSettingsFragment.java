/*
 * Loads the general settings page from its layout resource. Without a premium license, it removes
 * the numeric-keyboard PIN preference so that option is not shown.
 */
package de.eldavik.vpn.ncpmon;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.LicenseChecker;

/**
 * \brief Settings "General" Page
 */
public class GeneralSettingsFragment extends PreferenceFragment
{
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(LayoutIds.settingsgeneral);

        LicenseChecker check = LicenseChecker.getInstance();
        // A missing preference key is only logged, and the rest of the page stays as loaded.
        if (!check.hasPremium())
        {
            Preference p = getPreferenceScreen().findPreference("settings_general_show_number_key_only_pin_dlg");
            if (p != null)
            {
                getPreferenceScreen().removePreference(p);
            }
            else
            {
                Log.e("GeneralSettings", "Can't find numeric pin keyboard preference");
            }
        }
    }
}
