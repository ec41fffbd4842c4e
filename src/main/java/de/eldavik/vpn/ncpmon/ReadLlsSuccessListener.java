/*
 * Handles the button of the ReadLls success dialog; closing the dialog is all that happens, and
 * the stored owner is never read.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class ReadLlsSuccessListener implements DialogInterface.OnClickListener {

    final BaseMainScreen owner;

    ReadLlsSuccessListener(BaseMainScreen main) {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }

  }
