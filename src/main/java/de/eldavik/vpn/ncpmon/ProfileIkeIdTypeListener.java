/*
 * Parses the chosen IKE ID type string as a decimal integer into the owner's profile settings and
 * refreshes summaries; non-numeric text would throw NumberFormatException.
 */
package de.eldavik.vpn.ncpmon;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class ProfileIkeIdTypeListener implements OnPreferenceChangeListener {

  final ProfileConfPrefScreen owner;
  
  ProfileIkeIdTypeListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  

  @Override
  public boolean onPreferenceChange (Preference p, Object newValue) {
    
    String value = new String((String)newValue);
    owner.profileSettings.ikeIdType = Integer.parseInt(value);
    owner.updateSummaries();

    return true;
  }

}
