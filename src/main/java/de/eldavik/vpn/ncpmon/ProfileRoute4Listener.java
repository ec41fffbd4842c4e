/*
 * Sets the owner's fourth split network from a route string, kept in the owner's splitNetwork4
 * field rather than in profileSettings; empty input needs no check, any other value must pass the
 * CIDR test.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileRoute4Listener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileRoute4Listener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    boolean ok = true;
    
    if (((String)newValue).equals("")) {
      /* select default route */
      owner.splitNetwork4 = new String("0.0.0.0/0");
      owner.updateSummaries();
    } else {
      if (!NcpUtils.isValidCidr((String)newValue)) {
        // A value that fails the CIDR test shows dialog 6 and is rejected, leaving splitNetwork4
        // unchanged.
        owner.showDialog(6);
        ok = false;
      } else {
        /* select other route */
        owner.splitNetwork4 = new String((String)newValue);
        owner.updateSummaries();
      }
    }
    
    return ok;
  }

}
