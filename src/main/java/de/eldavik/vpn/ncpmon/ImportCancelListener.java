/*
 * Dialog button listener that closes the import screen by finishing it, whichever button index it
 * receives.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener
{
    final ImportScreen screen;

    ImportCancelListener (ImportScreen sc)
    {
        screen = sc;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        screen.finish();
    }
}
