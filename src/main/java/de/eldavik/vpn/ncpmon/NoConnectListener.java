/*
 * Reports 1, the "No" answer, to the owner's service for its pending question; the click is
 * ignored while the owner holds no service.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class NoConnectListener implements DialogInterface.OnClickListener {

    final BaseMainScreen owner;

    NoConnectListener( BaseMainScreen main )
    {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (owner.rwsrsuService != null) {
            owner.rwsrsuService.setQuestionDialogResult( 1 );        // No
        }
    }
}
