/*
 * List preference that picks the import directory. When confirmed, it stores the chosen value in
 * the screen and rebuilds the whole preference screen from it.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Context;
import android.preference.ListPreference;

class ImportListPreference extends ListPreference
{
    final ImportScreen screen;

    ImportListPreference (ImportScreen sc, Context ctx)
    {
        super(ctx);
        screen = sc;
    }

    @Override
    protected void onDialogClosed (boolean positiveResult)
    {

        super.onDialogClosed(positiveResult);
        if (positiveResult)
        {
            screen.importDir = getValue();
            screen.setPreferenceScreen(screen.buildScreen());
        }
    }
}
