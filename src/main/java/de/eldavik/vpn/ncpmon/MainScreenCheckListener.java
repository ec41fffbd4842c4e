/*
 * Calls MainScreen.prepareTrialOrVpn whenever the VPN switch is toggled in either direction; the
 * new checked state is not passed on.
 */
package de.eldavik.vpn.ncpmon;

import android.widget.CompoundButton;

/**
 * Listener for the vpn toggle switch.
 */

class MainScreenCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final MainScreen screen;
    MainScreenCheckListener(MainScreen sc)
    {
        screen = sc;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        screen.prepareTrialOrVpn();

    }
}
