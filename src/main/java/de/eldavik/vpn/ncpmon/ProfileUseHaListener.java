/*
 * Copies the new Boolean checkbox value into the owner's useHa setting, refreshes the summaries
 * and always returns true so the preference keeps its state.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileUseHaListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileUseHaListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if ((Boolean)newValue == true) {
      owner.profileSettings.useHa = true;
    } else {
      owner.profileSettings.useHa = false;
    }
    owner.updateSummaries();
    
    return true;
  }

}
