/*
 * Sets the first SEM address in the owner's profile settings: empty input stores 0, other input
 * must be a valid IPv4 address and is stored as its integer form.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileSemAddr1Listener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileSemAddr1Listener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    boolean ok = true;
    
    if (((String)newValue).equals("")) {
      /* don't use an SEM address */
      owner.profileSettings.semAddr1 = 0;
      owner.updateSummaries();
    } else {
      // Invalid text shows dialog 6 and returns false, so semAddr1 keeps its previous value and
      // summaries are not refreshed.
      if (!NcpUtils.isValidIpv4Address((String)newValue)) {
        owner.showDialog(6);
        ok = false;
      } else {
        /* we use an SEM address */
        owner.profileSettings.semAddr1 =
          NcpUtils.ipAddressToInt((String)newValue);
        owner.updateSummaries();
      }
    }
    
    return ok; 
  }


}
