/*
 * Maps the OTP token checkbox onto an integer setting, storing 2 when checked and 0 when cleared,
 * then refreshes summaries and always accepts the change.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileUseOtpTokenListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileUseOtpTokenListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    if ((Boolean)newValue == true) {
      owner.profileSettings.useOtpToken = 2;
    } else {
      owner.profileSettings.useOtpToken = 0;
    }
    owner.updateSummaries();
    
    return true;
  }

}
