/*
 * Copies the new Boolean checkbox value into the owner's compression setting, refreshes the
 * summaries and always returns true so the preference keeps its new state.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileCompressionListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileCompressionListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if ((Boolean)newValue == true) {
      owner.profileSettings.compression = true;
    } else {
      owner.profileSettings.compression = false;
    }
    owner.updateSummaries();
    
    return true;
  }

}
