/*
 * Turns the timeout text into the owner's profile settings: empty input means 0, and a parsed
 * value must lie in 0 to 65536 inclusive, else dialog 7 shows and the change is rejected.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileTimeoutListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileTimeoutListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    boolean ok = true;
    int value = 0;
    
    if (((String)newValue).equals("")) {
      value = 0;
    } else {
      try {
        value = Integer.parseInt((String)newValue);
      } catch (Exception e) { 
        owner.showDialog(7);
        return false;
      }
      
    }
    
    // Example: "-5" parses to -5, fails this check and leaves the stored timeout unchanged.
    if ((value < 0) || (value > 65536)) {
      owner.showDialog(7);
      ok = false;
    } else {
      owner.profileSettings.timeout = value;
      owner.updateSummaries();
    }
    
    return ok;
  }

}
