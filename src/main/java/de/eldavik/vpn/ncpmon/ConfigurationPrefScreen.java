/*
 * Builds a two-entry settings menu linking to general settings and the profile list. The profile
 * entry is disabled when license flag 0x10 is set and the license is inactive.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.StringIds;

public class ConfigurationPrefScreen extends PreferenceActivity {

	@Override
	protected void onResume() {
		super.onResume();
	    // The menu is rebuilt on every resume, so the license state is checked again when the user
	    // returns to this screen.
	    this.setPreferenceScreen(buildPreferenceScreen());
	}
	
	private PreferenceScreen buildPreferenceScreen() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		PreferenceScreen subPref = getPreferenceManager()
				.createPreferenceScreen(this);
		subPref.setIntent(new Intent(this, GeneralSettingsScreen.class));
		subPref.setTitle(StringIds.confGeneral);
		root.addPreference(subPref);

		subPref = getPreferenceManager().createPreferenceScreen(this);
		subPref.setIntent(new Intent(this, ProfileListPrefScreen.class));
		subPref.setTitle(StringIds.confProfiles);

		/*
		 * if flag 0x10 is set and the license is not active, disable
		 * ProfileListPrefScreen
		 */
		if (((LicenseChecker.getInstance().majorVersion & 0x10) > 0)
				&& (LicenseChecker.getInstance().active == false)) {
			subPref.setEnabled(false);
		}
		root.addPreference(subPref);

		return root;
	}
}
