/*
 * Forwards every click on its view to the owning wizard's onNextClicked, passing the clicked view
 * through unchanged.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;
import android.view.View.OnClickListener;

class CfgImportWizardClickListener implements OnClickListener {

  final CfgImportWizard owner;
  
  CfgImportWizardClickListener(CfgImportWizard owner) {
    this.owner = owner;
  }
  
  @Override
    public void onClick(View view) {
    owner.onNextClicked(view);
  }

}
