/*
 * Accepts a new gateway string of at most 255 characters and stores a copy in the owner's profile
 * settings; longer input shows dialog 2 and is rejected.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileGatewayListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileGatewayListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  

  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if (((String)newValue).length() <= 255) {
      owner.profileSettings.gateway = new String((String)newValue);
      owner.updateSummaries();
      return true;
    } else {
      owner.showDialog(2);
      return false;
    }
  }

}
