/*
 * Each click on its view asks the owning PIN dialog to refresh its input type.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;
import android.view.View.OnClickListener;

class PinDlgButtonListener implements OnClickListener {

  final PinDlg owner;
  
  PinDlgButtonListener (PinDlg owner) {
    this.owner = owner;
  }
  
  @Override
  public void onClick (View v) {
    owner.updateInputType();
  }
}
