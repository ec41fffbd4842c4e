/*
 * Answers the pending question with 0, the "Yes" value, through the owner's service; the matching
 * "No" handler sends 1, and a null service is ignored.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class YesConnectListener implements DialogInterface.OnClickListener {

    final BaseMainScreen owner;

    YesConnectListener( BaseMainScreen main )
    {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (owner.rwsrsuService != null) {
            owner.rwsrsuService.setQuestionDialogResult( 0 );        // Yes
        }
    }
}
