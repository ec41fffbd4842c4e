/*
 * Passes check changes of the xauth checkbox on to XauthImportFragment.onXauthCheckChanged.
 */
package de.eldavik.vpn.ncpmon;

import android.widget.CompoundButton;

class XauthCheckListener implements CompoundButton.OnCheckedChangeListener {
    final XauthImportFragment owner;

    XauthCheckListener(XauthImportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        owner.onXauthCheckChanged(checkBox, isChecked);
    }
}
