/*
 * Copies the new Boolean checkbox value into the owner's usePathFinder setting, refreshes the
 * summaries and always returns true so the preference keeps its state.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileUsePathFinderListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileUsePathFinderListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if ((Boolean)newValue == true) {
      owner.profileSettings.usePathFinder = true;
    } else {
      owner.profileSettings.usePathFinder = false;
    }
    owner.updateSummaries();
    
    return true;
  }

}
