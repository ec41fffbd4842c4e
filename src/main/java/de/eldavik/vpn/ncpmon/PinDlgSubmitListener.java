/*
 * Each click on its view makes the owning PIN dialog submit the entered PIN.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;
import android.view.View.OnClickListener;

class PinDlgSubmitListener implements OnClickListener {

  final PinDlg owner;
  
  PinDlgSubmitListener(PinDlg owner) {
    this.owner = owner;
  }
  
  
  @Override
  public void onClick(View v) {
    owner.submitPin();
  }

}
