/*
 * Validates a new address-assignment value as IPv4 and stores its integer form in the owner's
 * profile settings, then refreshes the summaries.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileAddrAssignmentListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileAddrAssignmentListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    // An invalid address shows dialog 6 and returns false, so the change is rejected and the
    // stored setting stays as it was.
    if (!NcpUtils.isValidIpv4Address((String)newValue)) {
      owner.showDialog(6);
      return false;
    }
    
    owner.profileSettings.addrAssignment = NcpUtils.ipAddressToInt((String)newValue);
    owner.updateSummaries();
    return true;
  }

}
