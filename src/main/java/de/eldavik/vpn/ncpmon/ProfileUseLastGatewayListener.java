/*
 * Copies the new Boolean checkbox value into the owner's useLastGateway setting, refreshes the
 * summaries and always returns true so the preference keeps its new checked state.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileUseLastGatewayListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileUseLastGatewayListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if ((Boolean)newValue == true) {
      owner.profileSettings.useLastGateway = true;
    } else {
      owner.profileSettings.useLastGateway = false;
    }
    owner.updateSummaries();
      
    return true;
  }

}
