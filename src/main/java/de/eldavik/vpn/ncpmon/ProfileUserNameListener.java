package de.eldavik.vpn.ncpmon;

import android.preference.Preference;

/**
 * Listens for changes in the user name field
 *
 */
class ProfileUserNameListener implements Preference.OnPreferenceChangeListener {

	final ProfileConfPrefScreen owner;

	/**
	 * The standard constructor
	 * 
	 * @param o
	 *            the owning profile configuration screen
	 */
	ProfileUserNameListener(ProfileConfPrefScreen o) {
		owner = o;
	}

	/**
	 * Called when user name is changed; rejects values longer than 255
	 * characters
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = false;

		String user = (String) newValue;
		// Over 255 characters: dialog 2 is shown and false is returned, so the preference keeps
		// its old value. Exactly 255 is accepted.
		if (user.length() > 255) {
			owner.showDialog(2);
		} else {
			owner.profileSettings.userName = new String(user);
			owner.updateSummaries();
			ret = true;
		}
		return ret;
	}
}
