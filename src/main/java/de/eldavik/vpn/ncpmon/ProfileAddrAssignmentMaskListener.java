/*
 * Validates a new address-assignment mask as an IPv4 dotted address and stores its integer form in
 * the owner's profile settings, then refreshes summaries.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileAddrAssignmentMaskListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileAddrAssignmentMaskListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    // An invalid mask shows dialog 6 and returns false, so the change is rejected and the stored
    // mask is not touched.
    if (!NcpUtils.isValidIpv4Address((String)newValue)) {
      owner.showDialog(6);
      return false;
    }
    
    owner.profileSettings.addrAssignmentMask = 
      NcpUtils.ipAddressToInt((String)newValue);
    owner.updateSummaries();
    return true;
  }
}
