package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * OK button on dialog 1012. Closing the dialog is all it does.
 */
class ReadLlsSuccessListener implements DialogInterface.OnClickListener {

    final MainScreen2 owner;

    ReadLlsSuccessListener(MainScreen2 main) {
        owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }

  }
