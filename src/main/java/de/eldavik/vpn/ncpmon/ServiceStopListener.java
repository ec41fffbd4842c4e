/*
 * Passes 1 as the general dialog result to the owner's service when stop is pressed, skipping the
 * call if no service exists.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class ServiceStopListener implements DialogInterface.OnClickListener {

    final BaseMainScreen owner;

    ServiceStopListener(BaseMainScreen main) {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.rwsrsuService != null) {
            owner.rwsrsuService.setDialogResult( 1 );
        }
    }
}
