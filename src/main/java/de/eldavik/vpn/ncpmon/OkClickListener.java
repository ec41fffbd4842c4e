/*
 * Handles an acknowledgement button; it keeps the owning screen but sends no result anywhere.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final BaseMainScreen owner;

    OkClickListener(BaseMainScreen main) {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
