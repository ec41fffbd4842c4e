/*
 * Checks a new profile name in order: over 39 characters shows dialog 1, empty shows dialog 3, and
 * a name the owner reports as not unique shows dialog 4, each rejecting the change.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileNameListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileNameListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  

  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if (((String)newValue).length() > 39) {
      owner.showDialog(1);
      return false;
    } else if (((String)newValue).equals("")) {
      owner.showDialog(3);
      return false;
    } else if (!owner.isNameUnique((String)newValue)) {
      owner.showDialog(4);
      return false;
    } else {
      // Only a name that passed all three checks is stored as a copy in the profile settings.
      owner.profileSettings.profileName = new String((String)newValue);
      owner.updateSummaries();
      return true;
    }
  }

}
