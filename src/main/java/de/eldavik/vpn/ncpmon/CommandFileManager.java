/*
 * Checks marker files in the NCP folder on external storage and acts on them, showing a toast for
 * each action through the stored context. The reading part runs first: it toggles the expert flag,
 * removes the trace file, imports the database and installs the trace file. Then, only if storage
 * is writable, it exports the database when asked. Most marker files are deleted once handled, so
 * each request runs only once. The expert mode marker stays, and its state is checked again on
 * each call.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

public class CommandFileManager {
    private Context context = null;
    private boolean expertMode = false;

    /**
     * Returns true only when storage is both readable and writable; the read-side actions still
     * run when it is not writable.
     */
    public boolean prepareCommandFiles(Context context) {
        boolean result = false;
        
        this.context = context;
        if (!NcpUtils.isExternalStorageReadable()) {
            Log.w("Acme Command file", "Removal Storage not available");
        } else {
            // The order matters. If both del_fulltrace and fulltrace exist, the trace file is
            // first deleted and then copied again, so the end state is tracing enabled.
            String baseDir = Environment.getExternalStorageDirectory().getPath();
            String ncpDir = baseDir + "/NCP";
            String importDir = baseDir + "/NCP/Import";
            String exportDir = baseDir + "/NCP/Export";
            
            // update expert mode
            updateExpertMode(ncpDir);
            
            // handle fulltrace
            disableFulltrace(ncpDir);
            
            // handle import of database files
            importDatabase(importDir);

            // handle fulltrace
            enableFulltrace(ncpDir);

            if (!NcpUtils.isExternalStorageWritable()) {
                Log.w("Acme Command file", "Removal Storage not writeable");
            } else {
                // Export is requested by the presence of this marker, not by its contents.
                String exportNcpdb = ncpDir + "/export_ncpdb";
                if (NcpUtils.fileExists(exportNcpdb)) {
                    exportDatabase(exportDir);
                    // The marker is deleted even if the copy failed, so a failed export is not
                    // retried.
                    NcpUtils.deleteFile(exportNcpdb);
                }
                // The context is dropped only on this path; on the other paths the reference is
                // kept.
                this.context = null;
                result = true;
            }
        }

        return result;
    }
    
    /**
     * The flag lives in this instance, so a toast appears only on a change. Example: the first
     * call with the marker present shows "enabled", and later calls stay silent until the marker
     * is removed.
     */
    private boolean updateExpertMode(String baseDir) {
        String expert = baseDir + "/expert_mode";
        if (NcpUtils.fileExists(expert)) {
            if (expertMode == false) {
                Toast.makeText(context, "expert mode enabled", Toast.LENGTH_LONG).show();
            }
            expertMode = true;
        } else {
            if (expertMode == true) {
                Toast.makeText(context, "expert mode disabled", Toast.LENGTH_LONG).show();
            }
            expertMode = false;
        }
        return expertMode;
    }
    
    public boolean isExpertMode() {
        return expertMode;
    }

    /**
     * Returns false only when there is no file to import. The source is deleted only after a
     * successful copy, so a failed copy is tried again on the next call.
     */
    private boolean importDatabase(String importDir) {
        boolean result = true;
        String importNcpdb = importDir + "/ncp.db";
        if (NcpUtils.fileExists(importNcpdb)) {
            if (NcpUtils.copyFile(importNcpdb, NcpUtils.dbFile, false) == true) {
                NcpUtils.deleteFile(importNcpdb);

                Toast.makeText(context, "ncp.db imported successfully, please restart VPN service", Toast.LENGTH_LONG).show();
            }
        } else {
            result = false;
        }
        return result;
    }

    private void exportDatabase(String exportDir) {
        String exportNcpdb = exportDir + "/ncp.db";
        if (NcpUtils.copyFile(NcpUtils.dbFile, exportNcpdb, false) == true) {
            Toast.makeText(context, "ncp.db exported successfully", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The marker file's own contents are copied to the trace file. The marker is removed only if
     * the copy succeeds.
     */
    private boolean enableFulltrace(String baseDir) {
        boolean result = true;
        String fulltrace = baseDir + "/fulltrace";
        if (NcpUtils.fileExists(fulltrace)) {
            if (NcpUtils.copyFile(fulltrace, NcpUtils.fullTraceFile, false) == true) {
                NcpUtils.deleteFile(fulltrace);

                Toast.makeText(context, "fulltrace enabled, please restart VPN service", Toast.LENGTH_LONG).show();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Removes both the trace file and the marker. If no marker exists, nothing happens.
     */
    private void disableFulltrace(String baseDir) {
        String delete = baseDir + "/del_fulltrace";
        if (NcpUtils.fileExists(delete)) {
            NcpUtils.deleteFile(NcpUtils.fullTraceFile);
            NcpUtils.deleteFile(delete);

            Toast.makeText(context, "fulltrace disabled, please restart VPN service", Toast.LENGTH_LONG).show();
        }
    }
}
