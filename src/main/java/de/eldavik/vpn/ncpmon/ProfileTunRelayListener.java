/*
 * Copies the new Boolean checkbox value into the owner's tunRelay setting, refreshes the summaries
 * and always returns true so the preference keeps its state.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileTunRelayListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileTunRelayListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if ((Boolean)newValue == true) {
      owner.profileSettings.tunRelay = true;
    } else {
      owner.profileSettings.tunRelay = false;
    }
    owner.updateSummaries();
    
    return true;
  }

}
