/*
 * Clicking an import file entry launches CfgImportWizard for that file, passing the file name and
 * the state of the delete-after-import checkbox as extras.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

/**
 * Starts the import wizard for the clicked file.
 */

class ImportFileClickListener implements Preference.OnPreferenceClickListener
{
    final ImportScreen screen;

    ImportFileClickListener (ImportScreen sc)
    {
        screen = sc;
    }

    public boolean onPreferenceClick (final Preference pref)
    {
        Bundle importData = new Bundle();
        // The file name is read from the preference's summary text, not its title.
        String fname = pref.getSummary().toString();

        importData.putString("ImportFileName", fname);
        importData.putBoolean("ImportFileDelete", screen.deleteAfterImport.isChecked());

        Intent importIntent = new Intent(screen.getApplicationContext(), CfgImportWizard.class);
        importIntent.putExtras(importData);
        // Request code 1 sends the wizard's result back to the import screen.
        screen.startActivityForResult(importIntent, 1);
        return true;
    }
}
