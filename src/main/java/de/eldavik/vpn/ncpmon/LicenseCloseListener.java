/*
 * Passes clicks on the license dialog's close button to the fragment's onCloseClicked, which
 * cancels the dialog.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;

class LicenseCloseListener implements View.OnClickListener
{
    final LicenseDialogFragment fragment;


    LicenseCloseListener (LicenseDialogFragment frag)
    {
        fragment = frag;
    }

    public void onClick (final View v)
    {
        fragment.onCloseClicked(v);
    }
}
