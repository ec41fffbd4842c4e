package de.eldavik.vpn.ncpmon;

import android.preference.Preference;

/**
 * Listens for changes in the password field
 *
 */
class ProfilePasswordListener implements Preference.OnPreferenceChangeListener {

	final ProfileConfPrefScreen owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            the owning profile configuration screen
	 */
	ProfilePasswordListener(ProfileConfPrefScreen o) {
		owner = o;
	}

	/**
	 * Called when the password is changed; rejects values longer than 255
	 * characters
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = false;

		String pass = (String) newValue;
		// Over 255 characters: dialog 2 is shown and false is returned, so the preference keeps
		// its old value. Exactly 255 is accepted.
		if (pass.length() > 255) {
			owner.showDialog(2);
		} else {
			owner.profileSettings.password = new String(pass);
			owner.updateSummaries();
			ret = true;
		}
		return ret;
	}
}
