/*
 * Reads the configuration source from the prefix of the chosen value and sets at most one of the
 * owner's PKI configuration name and P12 file name, clearing the other.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileConfigSourceListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileConfigSourceListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    boolean ok = true;
    
    String value = (String)newValue;
    
    if (value.startsWith("<none>")) {
      /* no configuration source */
      owner.pkiConfigName = null;
      owner.p12FileName = null;
      owner.updateSummaries();
    } else if (value.startsWith("<config>")) {
      /* PKI configuration */
      owner.pkiConfigName = value.substring(8);
      owner.p12FileName = null;
      owner.updateSummaries();
    } else if (value.startsWith("< file>")) {
      // The seven-character prefix is cut off; the remaining file name may be at most 255
      // characters, and a longer one shows dialog 2 and is rejected.
      if (value.substring(7).length() <= 255) {
        /* PKI file */
        owner.pkiConfigName = null;
        owner.p12FileName = value.substring(7);
        owner.updateSummaries();
      } else {
        owner.showDialog(2);
        ok = false;
      }
    } else {
      // A value with none of the three prefixes is rejected with no dialog and no change.
      ok = false;
    }
    
    return ok;
  }
}
