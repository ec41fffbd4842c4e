/*
 * Handles the address-assignment choice: an empty value selects manual mode and takes the address
 * from the owner's manual IP preference text, while any other value is itself parsed as the
 * address.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileAddrAssignmentPrefListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileAddrAssignmentPrefListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if (((String)newValue).equals("")) {
      owner.profileSettings.addrAssignmentManualSelected = true;
      owner.profileSettings.addrAssignment =
        NcpUtils.ipAddressToInt(owner.manualIpPref.getText());
    } else {
      owner.profileSettings.addrAssignmentManualSelected = false;
      owner.profileSettings.addrAssignment =
        NcpUtils.ipAddressToInt((String)newValue);
    }
    // Summaries refresh after either branch, and the change is always accepted.
    owner.updateSummaries();
    
    return true;
  }

}
