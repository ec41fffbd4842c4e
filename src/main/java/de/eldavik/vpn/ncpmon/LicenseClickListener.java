/*
 * Click listener that shows the license dialog through the license info screen's fragment manager,
 * under the tag "dialog".
 */
package de.eldavik.vpn.ncpmon;

import android.app.DialogFragment;
import android.view.View;

/**
 * Display a dialog with the license.
 */

class LicenseClickListener implements View.OnClickListener
{
    final LicInfoScreen screen;


    LicenseClickListener (LicInfoScreen sc)
    {
        screen = sc;
    }

    public void onClick (final View v)
    {
        // A new fragment is created on every click.
        DialogFragment df = LicenseDialogFragment.newInstance();
        df.show(screen.getFragmentManager(), "dialog");
    }
}
