/*
 * Receives button clicks from dialogs of the profile preference screen; its onClick takes no
 * action for any dialog or button.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ProfileDialogClickListener implements OnClickListener {

  final ProfileConfPrefScreen owner;
  
  ProfileDialogClickListener(ProfileConfPrefScreen owner) {
    this.owner = owner;
  }
  
  
  @Override
  public void onClick(DialogInterface dialog, int which) {

  }

}
