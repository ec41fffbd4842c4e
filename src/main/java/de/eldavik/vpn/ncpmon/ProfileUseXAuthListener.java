/*
 * Copies the new Boolean checkbox value into the owner's useXAuth setting, refreshes the summaries
 * and always returns true so the preference keeps its state.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileUseXAuthListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileUseXAuthListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if ((Boolean)newValue == true) {
      owner.profileSettings.useXAuth = true;
    } else {
      owner.profileSettings.useXAuth = false;
    }
    owner.updateSummaries();
    
    return true;
  }

}
