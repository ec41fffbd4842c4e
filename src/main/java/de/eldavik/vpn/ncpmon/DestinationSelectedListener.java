/*
 * Passes the item picked in a spinner to MainScreen.selectProfile by its text, and logs an error
 * when the text is null or the screen rejects the profile.
 */
package de.eldavik.vpn.ncpmon;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Listener to be called when a profile is selected.
 */
class DestinationSelectedListener implements AdapterView.OnItemSelectedListener
{
    final MainScreen screen;

    DestinationSelectedListener(MainScreen sc)
    {
        screen = sc;
    }

    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        parent.setSelection(pos);
        // selectProfile receives the item's toString value, so the adapter's item text is what
        // names the profile.
        String selected = parent.getItemAtPosition(pos).toString();
        if ((selected == null) || !screen.selectProfile(selected))
        {
            Log.e("NcpMon MainScreen", "SelectDestination failed");
        }
    }

    public void onNothingSelected(AdapterView parent)
    {
        // Do nothing.
    }

}
