/*
 * Sends 1 to the owner's service as the answer to its error dialog when retry is pressed; nothing
 * happens while the service is null.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class ServiceRetryListener implements DialogInterface.OnClickListener {

    final BaseMainScreen owner;

    ServiceRetryListener( BaseMainScreen main )
    {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (owner.rwsrsuService != null) {
            owner.rwsrsuService.setErrorDialogResult( 1 );
        }
    }
}
