/*
 * Deletes the app data chosen on the manage-space screen. For each checked box it removes every
 * entry in the cacerts, certs or logs folder under the app's files directory, or the single config
 * or debug file, and then closes the screen.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;

import java.io.File;

class ManageSpaceClickListener implements View.OnClickListener
{
    final ManageSpaceActivity screen;

    ManageSpaceClickListener(ManageSpaceActivity sc)
    {
        screen = sc;
    }

    @Override
    public void onClick(View v)
    {
        String filesDir = screen.getFilesDir().getAbsolutePath();
        if (screen.caCertsCheck.isChecked())
        {
            File caCertsDir = new File(filesDir + "/cacerts");
            // listFiles returns null when the folder is missing or cannot be listed, and the check
            // then skips it; the folder itself is kept.
            File[] fs = caCertsDir.listFiles();
            if (fs != null)
            {
                for (File f : fs) NcpUtils.deleteFile(f.getAbsolutePath());
            }
        }
        if (screen.certsCheck.isChecked())
        {
            File certDir = new File(filesDir + "/certs");
            File[] fs = certDir.listFiles();
            if (fs != null)
            {
                for (File f : fs) NcpUtils.deleteFile(f.getAbsolutePath());
            }
        }
        if (screen.logfilesCheck.isChecked())
        {
            File logsDir = new File(filesDir + "/logs");
            File[] fs = logsDir.listFiles();
            if (fs != null)
            {
                for (File f : fs) NcpUtils.deleteFile(f.getAbsolutePath());
            }
        }
        if (screen.configCheck.isChecked())
        {
            NcpUtils.deleteFile(filesDir + "/ncpphone.cfg");
        }
        if (screen.debugFileCheck.isChecked())
        {
            NcpUtils.deleteFile(filesDir + "/ncpdebug");
        }

        // The screen finishes even when no box was checked.
        screen.finish();
    }
}
