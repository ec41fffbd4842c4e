/*
 * Submits the PIN through the owner when a matching key goes down, reacting only to ACTION_DOWN so
 * one press submits once, not again on release.
 */
package de.eldavik.vpn.ncpmon;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;

class PinDlgKeyListener implements OnKeyListener {

  final PinDlg owner;
  
  PinDlgKeyListener(PinDlg owner) {
    this.owner = owner;
  }
  
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == EditorInfo.IME_ACTION_DONE))) {
      owner.submitPin();
    }
    
    // Returning false leaves the event unconsumed, so the view still handles the key.
    return false;
  }
  

}
