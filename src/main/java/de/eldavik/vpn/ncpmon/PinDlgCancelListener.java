/*
 * Cancels the PIN dialog by reporting closure to the owner with 0 and an empty string, returning
 * RESULT_CANCELED to the caller, then finishing.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class PinDlgCancelListener implements OnClickListener {

  final PinDlg owner;
  
  PinDlgCancelListener(PinDlg owner) {
    this.owner = owner;
  }
  
  
  @Override
  public void onClick(View v) {
    
    owner.pinDialogClosed(0, "");
    
    Intent resultValue = new Intent();
    // The CLOSEMON extra is set only when the owner's closeMonitor flag is true; otherwise the
    // result intent has no extras.
    if (owner.closeMonitor) {
      resultValue.putExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 1);
    }
    owner.setResult(Activity.RESULT_CANCELED, resultValue);
    owner.finish();
  }
  

}
