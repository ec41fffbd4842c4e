/*
 * Handles the button of the ReadLls error dialog; closing the dialog is all that happens, and the
 * stored owner is never read.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class ReadLlsErrorListener implements DialogInterface.OnClickListener {

    final BaseMainScreen owner;

    ReadLlsErrorListener(BaseMainScreen main) {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }

  }
