/*
 * Shows checkboxes for kinds of stored data together with a delete button.
 * ManageSpaceClickListener receives this activity, handles the button and can read the
 * package-visible checkboxes.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.ViewIds;

/*
 * dient dazu den allokierten speicherplatz zu managen.
 * folgende bereiche sollen verwaltebar sein:
 * - ca zertifikate
 * - zertifikate
 * - logfiles
 * - konfigurierte profile
 */
public class ManageSpaceActivity extends Activity {

    private Button deleteButton = null;

    CheckBox caCertsCheck = null;
    CheckBox certsCheck = null;
    CheckBox logfilesCheck = null;
    CheckBox configCheck = null;
    CheckBox debugFileCheck = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.managespace);

        caCertsCheck = (CheckBox) findViewById(ViewIds.manageSpaceChkCaCerts);
        certsCheck = (CheckBox) findViewById(ViewIds.manageSpaceChkCerts);
        logfilesCheck = (CheckBox) findViewById(ViewIds.manageSpaceChkLogfiles);
        configCheck = (CheckBox) findViewById(ViewIds.manageSpaceChkConfiguration);
        debugFileCheck = (CheckBox) findViewById(ViewIds.manageSpaceChkDebugFile);
        // The debug-file checkbox is hidden when no ncpdebug file exists in the app's files
        // directory, so it is offered only when that file is present.
        if (!NcpUtils.fileExists(getFilesDir().getAbsolutePath() + "/" + "ncpdebug"))
            debugFileCheck.setVisibility(View.GONE);

        deleteButton = (Button) findViewById(ViewIds.manageSpaceBtnDelete);
        deleteButton.setOnClickListener(new ManageSpaceClickListener(this));
    }
}
