/*
 * Keeps this client up to date from a management server through an rsuclient object, with license
 * updates and package downloads. onCreate sets up logging and the binder and starts a worker
 * thread; runMainLoop's cycle wakes every 5 s, reads the connection state from ClientMonService as
 * type-length-value records, runs license or package sessions when due, and turns each outcome
 * into the next due time and retry counters. A package session logs on (primary, then secondary
 * address), updates the enterprise license, requests each update-list entry and disconnects.
 * Dialogs block the worker, which polls volatile flags that the public result setters set from
 * another thread.
 */
package de.eldavik.vpn.rsu;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import de.eldavik.vpn.ClientMonService;
import de.eldavik.vpn.ncpmon.LogFileFilter;
import de.eldavik.vpn.ncpmon.LogFormatter;
import de.eldavik.vpn.ncpmon.NcpUtils;
import de.eldavik.vpn.ncpmon.P12FileFilter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler.Callback serves only the Handler built in onCreate; handleMessage returns false, so any
 * message reaching it falls through to the Handler's own handling.
 */
public class RsuService extends Service implements Handler.Callback {

    /**
     * Worker thread built in onCreate with RsuRunnable, started as the last step there, then
     * interrupted and joined in onDestroy.
     */
    private Thread                  mainThread;

    private Handler                 handler;
    private IBinder                 binder;
    private int                     pendingErrorCode         = 0;
    /**
     * Consecutive failure counters for LAN sessions, LAN sessions while the VPN is connected, and
     * VPN sessions. runUpdate raises the matching one on a failed session, resets all three after
     * a valid unlocked session, and resets one when it reaches its limit or when a session is
     * cancelled.
     */
    private int                     lanFailures              = 0;
    private int                     lanFnFailures            = 0;
    private int                     vpnFailures              = 0;
    /**
     * Volatile because onDestroy writes it on the thread that destroys the service while the
     * worker reads it at the loop head and in every dialog wait.
     */
    private volatile boolean        stopRequested            = false;
    /**
     * Set by askDownloadNow when a download is declined; runPackageUpdate then skips its
     * post-session reporting, and runUpdate picks the long cancel delay and clears the flag.
     */
    private boolean                 cancelRequested          = false;
    /**
     * Copied from the RsuInteractive setting at each startSession, 1 when the setting is missing
     * (-1). With 0, askLogonCredentials tries stored access data first and, after a failure, shows
     * an error instead of offering a retry; with 1, handleUpdateCompletion shows the completion
     * dialog.
     */
    private int                     interactiveMode;
    /**
     * Read once in runMainLoop from RsuDisablePopups, where 0 or a missing value (-1) keeps popups
     * on. When true, each dialog path logs its text instead and takes a fixed answer: YES for the
     * download question, NO for retries and message-box questions, false for credential prompts.
     */
    private boolean                 popupsDisabled           = false;
    /**
     * Threshold for logMessage: a message is written only when its type is at most this value. It
     * starts at 0, so nothing reaches the file until startSession raises it to the configured
     * RsuLogLevel, at least 2, and then to the server's debug level after logon.
     */
    private int                     logLevel                 = 0;
    /**
     * Last update state sent with broadcastUpdateState; seeded from the LastRsuState setting, with
     * a missing -1 read as 0, so an unchanged state is not broadcast again.
     */
    private int                     lastRsuState             = 0;
    /**
     * ORed into additionalProdInfo by updateProductInfo; readRwsState sets it to 64 while
     * productInfoPending is true.
     */
    private int                     extraProductFlags        = 0;
    private boolean                 productInfoPending       = false;
    private boolean                 fullSoftwareUpdate       = false;
    /**
     * Product data copied from ReadProductInfo by updateProductInfo. connectToServer sends these
     * values in the logon data, updateEnterpriseLicense sends semId, and requestClientSoftware
     * reports prodVerNr and servicePackNr as the installed version.
     */
    private String                  semId;
    private String                  swVersion;
    private String                  buildNr;
    private int                     oemNr                    = 0;
    private int                     additionalProdInfo;
    private int                     prodVerNr                = 0;
    private int                     servicePackNr            = 0;
    private int                     licVer                   = 0;
    private int                     licSrvState              = 0;
    private boolean                 vpnUpdateRequested       = false;
    /**
     * Atomic because requestLlsUpdate can set it from any thread while the worker reads and clears
     * it at the loop head.
     */
    private AtomicBoolean           llsUpdateRequested       = new AtomicBoolean(false);
    /**
     * Set by readRwsState from the type-201 record, or to 8192 when the state is read for a LAN
     * session, and passed with clientType to CreateRsuClientObject at every session start.
     */
    private int                     clientMediaType;
    /**
     * Passed to CreateRsuClientObject and compared with the leading digit of each message-box
     * entry in handleMessageBox.
     */
    private int                     clientType;
    /**
     * License server data shared by checkLlsUpdateDue, which fills it with ReadLlsInfo, and
     * runLicenseUpdate, which logs on with its address, port and codes and writes it back; the
     * check has to run first in each cycle.
     */
    rsuclientLlsData                llsData;
    private NotificationManager     notificationManager;
    /**
     * Created by runMainLoop and released when that loop ends and again by onDestroy. It is null
     * before the loop starts, so the config helpers and the session methods may only run once it
     * exists.
     */
    private rsuclient               rsuClient;

    /**
     * The logger level is ALL, so filtering is done only by logLevel in logMessage.
     */
    private Logger                  logger;
    /**
     * Rotating file handler added in onCreate; it stays null when the log file can't be opened,
     * which onDestroy checks.
     */
    private FileHandler             logFileHandler;

    /**
     * Link to the monitoring service that shows dialogs, receives status and supplies the
     * connection state; null until setClientMonService, and every use checks for null.
     */
    private ClientMonService clientMonService;

    /**
     * Each dialog kind has its own result field and volatile done flag. The setter writes the
     * result before the flag and the worker reads the result only after seeing the flag, so the
     * volatile write and read make the new result visible to the worker.
     */
    private int dialogResult;
    private volatile boolean dialogDone;

    private int errorDialogResult;
    private volatile boolean errorDialogDone;

    private int questionDialogResult;
    private volatile boolean questionDialogDone;

    /**
     * Answer and text for the user-ID prompts, written by setPopupAnswer before popupDone and
     * appended to the caller's buffers by askUserId and askUserIdAndPassword.
     */
    private boolean popupAnswerYes;
    private String popupUserId;
    private String popupPassword;
    private volatile boolean popupDone;

    /**
     * Consecutive readRwsState calls that found the VPN-connected condition; an update starts only
     * from the second one, and a normal read without that condition resets it to 0.
     */
    private int lanCheckCount;

    /**
     * Sets up everything the worker uses before starting it: binder, license data holder, file
     * logger and the rsudata directory. The worker thread is started last, so these fields are
     * already assigned when it runs.
     */
    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Log.v("RwsrsuService", "NCP rwsrsu service create.");
        super.onCreate();

        // Created on the thread running onCreate, so it uses that thread's looper.
        handler = new Handler(this);
        RsuBinder rsuBinder = new RsuBinder();
        rsuBinder.callback = this;
        binder = rsuBinder;
        llsData = new rsuclientLlsData();

        logger = Logger.getLogger("rwsrsu");
        logger.setLevel(Level.ALL);
        try {
            // Up to 200000 bytes per file, two files, appended across restarts. With a count of 2
            // and no %g in the pattern, FileHandler adds .0 and .1 to the name, which is why
            // uploadLogFiles looks for rwsrsu.log.0 and rwsrsu.log.1. The logs directory must
            // already exist, or an IOException leaves the logger without a file.
            logFileHandler = new FileHandler(getFilesDir().getAbsolutePath() + "/logs/rwsrsu.log", 200000, 2, true);
            LogFormatter formatter = new LogFormatter();
            logFileHandler.setFormatter(formatter);
            logger.addHandler(logFileHandler);

            logger.info("rwsrsu service created");
        }
        catch (SecurityException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }

        // mkdir creates only the last directory level, so the parent of rsuDataDir must exist; a
        // failure is only logged and the service goes on.
        File fRsuDataDir = new File(NcpUtils.rsuDataDir);
        if (!fRsuDataDir.exists()) {
            if (!fRsuDataDir.mkdir()) {
                Log.e("NCP Rsu", "Create rsudata dir failed");
            }
        }
        mainThread = new Thread(new de.eldavik.vpn.rsu.RsuRunnable(this));
        mainThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("RwsrsuService", "NCP rwsrsu service onStart.");
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is not read here; all update work runs on the worker, not in this
        // callback.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.v("RwsrsuService", "NCP rwsrsu service onDestroy.");

        // The interrupt ends the worker's 5 s sleep, and a dialog wait ends on the flag, so `join`
        // returns once the worker's current step is done.
        stopRequested = true;
        mainThread.interrupt();
        try {
            mainThread.join();
        } catch (InterruptedException e) {
            Log.v("RwsrsuService", "join main thread exception");
        }

        // These steps run after join, once the worker thread has ended, unless the join itself was
        // interrupted.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        if (logFileHandler != null) {
            logger.removeHandler(logFileHandler);
            logFileHandler.close();
        }

        // Deletes both client objects and shuts the client down, then clears the field so
        // writeLicFileData returns -1 from here on.
        if (rsuClient != null) {
            rsuClient.DeleteRsuClientObject();
            rsuClient.DeleteRsuClientConfigObject();
            rsuClient.rsuclientExit();
            rsuClient = null;
        }

        super.onDestroy();
    }

    /** Called when a client is binding to the service with bindService() **/
    @Override
    public IBinder onBind(Intent intent) {
        Log.v("RwsrsuService", "NCP rwsrsu service onBind.");
        // Every bind returns the same RsuBinder built in onCreate, whose callback points back to
        // this service.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("RwsrsuService", "NCP rwsrsu service onUnbind.");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v("RwsrsuService", "NCP rwsrsu service onRebind.");

        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only logs; nothing is stopped when the task is removed.
        Log.v("NCP Rsu", "RwsrsuService - Task removed");
    }

    /**
     * Registers the monitoring service that receives all callbacks. Before this, status only goes
     * to the log, every dialog wait returns at once with its default, and readRwsState returns its
     * result object unfilled, so the main loop gets no connection state. Always returns true.
     */
    public boolean setClientMonService(ClientMonService clientMonService) {
        this.clientMonService = clientMonService;
        return true;
    }

    /**
     * Picked up at the worker's next loop pass, after the current 5 s sleep or any session still
     * running; that pass forces a license check.
     */
    public void requestLlsUpdate() {
        llsUpdateRequested.set(true);
    }

    /**
     * The config helpers delegate to rsuClient and need it created. Callers treat -1 from
     * CfReadInt and an empty string from CfReadString as a missing setting.
     */
    private int rwsReadConfigInt(String section, String entry) {
        return rsuClient.CfReadInt(section, entry);
    }

    private String rwsReadConfigString(String section, String entry) {
        return rsuClient.CfReadString(section, entry);
    }

    private boolean rwsWriteConfigString(String section, String entry, String value) {
        return rsuClient.CfWriteString(section, entry, value);
    }

    private boolean rwsDeleteConfigValue(String section, String entry) {
        return rsuClient.CfDelValue(section, entry);
    }

    /**
     * Status goes to the monitoring service when one is registered and is logged as type 1, which
     * is written once logLevel is 1 or more; before the first startSession logLevel is 0 and only
     * the forwarded copy exists.
     */
    public void notifyStatus(String str) {
        if (clientMonService != null) {
            clientMonService.forwardLog(str);
        }

        logMessage(1, str);
    }

    /**
     * Writes a message to the log file if its level does not exceed the current log level.
     * @param msgType: level of the message.
     * @param msg: the message to write.
     */
    public void logMessage(int msgType, String msg) {
        // Example: with logLevel 2, types 1 and 2 are written and types 3, 5 or 10 are dropped.
        // Level.ALL is passed, and the logger is also at ALL, so the logger itself never filters
        // the record.
        if (msgType <= logLevel)
            logger.log(Level.ALL, msg);
    }

    private void setLogLevel(int lvl) {
        logLevel = lvl;
    }

    /**
     * Writes the failed package, its code and, for the codes listed, a readable reason; any other
     * code is logged by number only. All lines are type 1, so they are written whenever a session
     * has set the log level.
     */
    private void reportUpdateFailure(int errorCode, String packageName, String fullName) {
        logMessage(1, "update failed:");
        logMessage(1, "  package name: " + packageName + " full name: " + fullName);
        logMessage(1, "  error code: " + errorCode);
        switch (errorCode) {
            case 5:
                logMessage(1, "  user abort");
                break;
            case 4:
                logMessage(1, "  error update GINA. Please reboot your system");
                break;
            case 1003:
                logMessage(1, "  backup failed");
                break;
            case 1006:
                logMessage(1, "  copy files failed");
                break;
            case 1013:
                logMessage(1, "  out of memory");
                break;
            case 3:
                logMessage(1, "  package request failed");
                break;
            case 11:
                logMessage(1, "  package not active for Client media type");
                break;
            case 8:
                logMessage(1, "  lost conntact to SEM");
                break;
            default:
                break;
        }
    }

    /**
     * Logs a reason for some request codes at type 10, so the text appears only when logLevel is
     * 10 or more; requestClientSoftware calls it on a non-zero result.
     */
    private void reportLogonError(int errorCode) {
        switch (errorCode) {
            case 8:
                logMessage(10, "The connection to the Management Server has been terminated.");
                break;
            case 1008:
                logMessage(10, "Timeout while transfering files.");
                break;
            case 1004:
                logMessage(10, "Error before copy commands");
                break;
            case 11:
                logMessage(10, "Package not active for Client media type");
                break;
            default:
                break;
        }
    }

    /**
     * Runs after a fully successful session for the initial user. A LAN session only reloads
     * profiles when the configuration changed. A VPN session first asks the monitoring service to
     * disconnect, then shows a blocking completion dialog in interactive mode, or in
     * non-interactive mode deletes RsuInteractive, so the next startSession reads -1 and falls
     * back to interactive.
     */
    private void handleUpdateCompletion(boolean configurationChanged, boolean lanUpdate) {
        if (lanUpdate) {
            // LAN update
            if (configurationChanged) {
                notifyFinished();
            }
        }
        else {
            // VPN update
            if (clientMonService != null) {
                clientMonService.userDisconnectCallback();
            }

            if (interactiveMode == 1) {
                // interactive
                if (configurationChanged) {
                    if (!popupsDisabled) {
                        showDialogAndWait(0, "NCP Secure Managed Client", 1, "Configuration Download completed. Select your Destination.");
                    }
                    else {
                        logMessage(1, "Configuration Download completed. Select your Destination.");
                    }
                }
            }
            else {
                // non-interactive
                rwsDeleteConfigValue("RWSRSU", "RsuInteractive");
            }

            if (configurationChanged) {
                notifyFinished();
            }
        }
    }

    private void resetPendingError(int errorCode) {
    }

    /**
     * Broadcasts only when the state differs from the last one sent; without a monitoring service
     * nothing is sent and lastRsuState keeps its old value. runUpdate sets 1 at its start and 0 at
     * its end.
     */
    private void setUpdateState(int state) {
        if (lastRsuState != state && clientMonService != null) {
            clientMonService.broadcastUpdateState(state);
            lastRsuState = state;
        }
    }

    /**
     * Asks the monitoring service to broadcast a profile reload; does nothing when none is
     * registered.
     */
    private void notifyFinished() {
        if (clientMonService != null) {
            clientMonService.broadcastReloadProfiles();
        }
    }

    /**
     * Calls renewCertCallback; runPackageUpdate uses it after a new PKCS#12 file arrived during a
     * LAN session.
     */
    private void notifyRestart() {
        if (clientMonService != null) {
            clientMonService.renewCertCallback();
        }
    }

    /**
     * Calls reloadProfilesCallback; runPackageUpdate uses it after a VPN session changed the
     * configuration for a non-initial user.
     */
    private void notifyDisconnected() {
        if (clientMonService != null) {
            clientMonService.reloadProfilesCallback();
        }
    }

    /**
     * Returns true only when a monitoring service took the code. runLicenseUpdate sends 20 for a
     * failed logon, 21 for a failed request or save, and 22 or 21 for return actions 2 and 5.
     */
    private boolean sendErrorToUi(int errorCode) {
        boolean sent = false;

        if (clientMonService != null) {
            clientMonService.rwsErrorCallback(errorCode);
            sent = true;
        }

        return sent;
    }

    /**
     * Asks the monitoring service to refresh its license information; false when none is
     * registered, which callers only log.
     */
    private boolean sendDbChangedMessage() {
        boolean sent = false;

        if (clientMonService != null) {
            clientMonService.updateLicenseInfo();
            sent = true;
        }

        return sent;
    }

    /**
     * Blocks the calling worker thread until `setDialogResult` is called from outside, the service
     * stops, or about 60001 polls of 10 ms each have passed, which is roughly 600 seconds or more.
     * With no `clientMonService` it returns at once.
     */
    private int showDialogAndWait(int nType, String strTitle, int nTime, String strMessage) {
        int countdown = 0;

        // The result is reset to 0 before the request. After a timeout or a stop, or with no
        // `clientMonService`, the method therefore returns 0, which the callers read as OK.
        dialogResult = 0;
        dialogDone = false;

        if (clientMonService != null) {
            clientMonService.rwsMessageBoxInfoOk(nType, strTitle, nTime, strMessage);

            // An interrupt during the sleep is printed and the loop goes on; it ends only on the
            // done flag, the stop flag that onDestroy sets before interrupting, or the count.
            while(!dialogDone && !stopRequested) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (countdown > 60000) {
                    break;
                }

                countdown++;
            }
        }

        return dialogResult;
    }

    /** Called by clientMonService after anwer was provided.
     * @param answer: value 0 means that the "OK" button was pushed.
     * @return always true means dialog result was processed sucessfully.
     */
    public boolean setDialogResult(int answer) {
        // A call with no dialog waiting still stores the value, and the next showDialogAndWait
        // resets it before asking, so an early answer is never taken for a later dialog.
        dialogResult = answer;
        dialogDone = true;

        return true;
    }

    /**
     * Same wait as showDialogAndWait, with its own flag pair and the error message box. Callers in
     * this class ignore the returned value.
     */
    private int showErrorDialogAndWait(int nType, String strTitle, int nTime, String strMessage) {
        int countdown = 0;

        errorDialogResult = 0;
        errorDialogDone = false;

        if (clientMonService != null) {
            clientMonService.rwsMessageBoxInfoOkError(nType, strTitle, nTime, strMessage);
            while(!errorDialogDone && !stopRequested) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (countdown > 60000) {
                    break;
                }

                countdown++;
            }
        }

        return errorDialogResult;
    }

    /** Called by clientMonService after anwer was provided.
     * @param answer: value 0 means that the "OK" button was pushed.
     * @return always true means dialog result was processed sucessfully.
     */
    public boolean setErrorDialogResult(int answer) {
        // Pairs only with showErrorDialogAndWait; an answer here does not end an info or question
        // dialog wait.
        errorDialogResult = answer;
        errorDialogDone = true;
        return true;
    }

    /**
     * Same wait for a yes/no box. The result starts at 0, which callers read as YES, so a timeout,
     * a stop request or a missing monitoring service counts as YES.
     */
    private int showQuestionDialogAndWait(int nType, String strTitle, int nTime, String strMessage) {
        int countdown = 0;

        questionDialogResult = 0;
        questionDialogDone = false;

        if (clientMonService != null) {
            clientMonService.rwsMessageBoxQuestionYesNo(nType, strTitle, nTime, strMessage);
            while(!questionDialogDone && !stopRequested) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (countdown > 60000) {
                    break;
                }

                countdown++;
            }
        }

        return questionDialogResult;
    }

    /** Called by clientMonService after anwer was provided.
     * @param answer: value 0 means that the "YES" button was pushed.
     * @return always true means dialog result was processed sucessfully.
     */
    public boolean setQuestionDialogResult(int answer) {
        questionDialogResult = answer;
        questionDialogDone = true;

        return true;
    }

    /**
     * Waits for `setPopupAnswer` in the same way as the dialogs, then appends `popupUserId` even
     * if the wait timed out; the answer is then false. With no `clientMonService` the loop never
     * runs, `countdown` stays 0, and the method returns false.
     */
    private boolean askUserId(String strTitle, StringBuffer strUserID, int nTime) {
        int countdown = 0;

        popupDone = false;
        popupAnswerYes = false;

        if (clientMonService != null) {
            clientMonService.rwsPromptText(strTitle, strUserID, nTime);

            while(!popupDone && !stopRequested) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (countdown > 60000) {
                    break;
                }

                countdown++;
            }

            strUserID.append(popupUserId);
            return popupAnswerYes;
        }

        return countdown != 0;
    }

    /**
     * Like askUserId, but appends both the user ID and the password stored by setPopupAnswer;
     * returns the OK answer, false after a timeout or stop, and false with no monitoring service.
     */
    private boolean askUserIdAndPassword(String strTitle, StringBuffer strUserID, StringBuffer strPassword, int nTime) {
        int countdown = 0;

        popupDone = false;
        popupAnswerYes = false;

        if (clientMonService != null) {
            clientMonService.rwsPromptTextPair(strTitle, strUserID, strPassword,nTime);

            while(!popupDone && !stopRequested) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (countdown > 60000) {
                    break;
                }

                countdown++;
            }

            strUserID.append(popupUserId);
            strPassword.append(popupPassword);
            return popupAnswerYes;
        }

        return countdown != 0;
    }

    /**
     * Called from another thread when a prompt closes: both strings and the answer are stored
     * before the volatile done flag, so the worker sees all three once it sees the flag. answer
     * true means OK.
     */
    public boolean setPopupAnswer(boolean answer, String strUserID, String strPassword) {
        popupUserId   = strUserID;
        popupPassword = strPassword;
        popupAnswerYes= answer;
        popupDone = true;

        return true;
    }

    /**
     * Removes every file that P12FileFilter accepts in the client's rsudata path before a new
     * PKCS#12 package is fetched. Single delete failures are ignored; the result is false only
     * when the client reports an empty path, and the caller ignores it.
     */
    private boolean deleteRsuDataFiles() {
        boolean ok = true;

        // Search and delete all PKCS#12 files in the rsudata dir.
        String rsuDataPath = rsuClient.GetRsuDataPath();
        if (!rsuDataPath.equals("")) {
            File rsuDataDir = new File(rsuDataPath);
            File[] files = rsuDataDir.listFiles(new P12FileFilter());

            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        else {
            ok = false;
        }

        return ok;
    }

    /**
     * False when rsuClient doesn't exist yet; otherwise the client's own result for creating an
     * object for clientType and the current clientMediaType.
     */
    private boolean createRsuClientObject() {
        boolean ok;

        if (rsuClient != null) {
            ok = rsuClient.CreateRsuClientObject(clientType, clientMediaType);
        }
        else {
            ok = false;
        }

        return ok;
    }

    private boolean cleanupCycle() {
        boolean ok = true;
        return ok;
    }

    /**
     * Decides whether a package download goes ahead; true means download. RsuAutoAnswer 1 answers
     * YES and 2 answers NO without asking; any other value, including a missing -1, asks the user
     * unless popups are off, which answers YES. A NO sets cancelRequested, which runUpdate turns
     * into the long cancel delay.
     */
    public boolean askDownloadNow(String packageName, int packageSize) {
        boolean doUpdate = true;

        logMessage(5, "ask user begin");
        // The size is shown as whole megabytes and two truncated hundredths. Example: 1572864
        // bytes gives 1 and 524288*100/1048576 = 50, shown as 1,50. The remainder times 100 stays
        // below 104857600, so it can't overflow an int.
        int sizeDotTwo = packageSize / 1048576;
        int sizeDotOne = (packageSize % 1048576) * 100 / 1048576;
        String szFileSize = String.format("%d,%02d", sizeDotTwo, sizeDotOne);

        int nAnswer = rwsReadConfigInt("RWSRSU", "RsuAutoAnswer");
        if (nAnswer == 1) {
            nAnswer = 0;
        }
        else if (nAnswer == 2) {
            nAnswer = 1;
        }
        else {
            if (!popupsDisabled) {
                nAnswer = showQuestionDialogAndWait(0, "NCP Secure Managed Client", 0, "Your software is not up to date!\nNew component:\n\"" + packageName + "\" (" + szFileSize + " MB) \n\nWould you like to update this component ?");
            }
            else {
                logMessage(1, "MessageBox: DownloadNow popups disabled, answer YES");
                nAnswer = 0;
            }
        }

        if (nAnswer == 0) {
            logMessage(1, "MessageBox: \"DownloadNow?, component:" + packageName + "(" + packageSize + " byte)\" answer=YES");
        }
        else {
            logMessage(1, "MessageBox: \"DownloadNow?, component:" + packageName + "(" + packageSize + " byte)\" answer=NO");
        }

        if (nAnswer == 0) {
            notifyStatus("starting download of \"" + packageName + "\"");
        }
        else {
            cancelRequested = true;
            doUpdate = false;
        }

        return doUpdate;
    }

    /**
     * Supplies logon access data by appending to the buffers; true means try the logon with them.
     * nCount is the number of failed attempts so far. Non-interactive first attempts use the
     * stored RsuLogonUserId and RsuLogonPw; any failure deletes them, more than 10 failures end
     * with an error, and otherwise only interactive mode offers a retry. A first attempt without a
     * stored user ID prompts, and an OK stores the entries.
     */
    public boolean askLogonCredentials(StringBuffer strUserID, StringBuffer strPassword, int nPwdType, int nTimeout, int nCount) {
        boolean again = false;

        if (interactiveMode == 0 && nCount == 0) {
            String strPresetPw = rwsReadConfigString("RWSRSU", "RsuLogonPw");

            if (strPresetPw.equals("")) {
                logMessage(20, "Read RsuLogonPw failed or not configured");
                strPassword.append("");
            }
            else {
                strPassword.append(strPresetPw);
            }

            String strPresetUserid = rwsReadConfigString("RWSRSU", "RsuLogonUserId");

            if (!strPresetUserid.equals("")) {
                strUserID.append(strPresetUserid);
                return true;
            }
        }

        if (nCount > 0) { // a previous logon failed
            rwsDeleteConfigValue("RWSRSU", "RsuLogonUserId");
            rwsDeleteConfigValue("RWSRSU", "RsuLogonPw");

            // With more than ten failed attempts the method returns false whatever the mode, after
            // an error box or its log line.
            if (nCount > 10) // Exit, if number of password tries is too big
            {
                if (!popupsDisabled) {
                    showErrorDialogAndWait(0, "NCP Secure Managed Client", 7, "The logon at the Management Server has failed !\nAccess data is invalid.\nPlease contact your system administrator.");
                }

                logMessage(1, "Password: MessageBox: \"Logon at the Management Server failed. Access data is invalid\"");
            }
            else {
                if (interactiveMode == 0) {
                    if (!popupsDisabled) {
                        showErrorDialogAndWait(0, "NCP Secure Managed Client", 6, "The logon at the Management Server has failed !\nAccess data is incorrect.\nPlease contact your system administrator.");
                    }

                    logMessage(1, "PasswordNonInteractive: MessageBox: \"Access data is incorrect.\"");

                }
                else {
                    int nAnswer;

                    if (!popupsDisabled) {
                        nAnswer= showQuestionDialogAndWait(0, "NCP Secure Managed Client", 9, "The logon at the Management Server has failed !\nDo you want to enter the access data once more ?");
                    }
                    else {
                        logMessage(1, "logon failed, try again: popups disabled, answer NO");
                        nAnswer = 1;
                    }

                    if (nAnswer == 0) {
                        logMessage(1, "Password: MessageBox: \"Access data is incorrect. Try again?\" answer=YES");
                        again = true;
                    }
                    else {
                        logMessage(1, "Password: MessageBox: \"Access data is incorrect. Try again?\" answer=NO");
                    }
                }
            }
        }
        else { // ask the user for the access data
            boolean answer = false;

            if (nPwdType == 1) { // ask user id only
                if (!popupsDisabled) {
                    answer = askUserId("NCP Secure Managed Client", strUserID, nTimeout);
                }
                else {
                    logMessage(1, "Password Dlg (User ID): popups disabled, return FALSE");
                    answer = false;
                }
            }
            else { // ask user id and password
                if (!popupsDisabled) {
                    answer = askUserIdAndPassword("NCP Secure Managed Client", strUserID, strPassword, nTimeout);
                }
                else {
                    logMessage(1, "Password Dlg (User ID, Password): popups disabled, return FALSE");
                    answer = false;
                }
            }

            if (answer) { // user pressed OK
                // store the entered access data
                rwsWriteConfigString("RWSRSU", "RsuLogonUserId", strUserID.toString());
                rwsWriteConfigString("RWSRSU", "RsuLogonPw", strPassword.toString());
            }

            if (answer) {
                again = true;
            }
        }
        return again;
    }

    /**
     * Shows a message box requested by the server. param1 gives the box type, with 1 info, 2
     * question and 3 error, and a non-number or any other type returns false; param1 also counts
     * among the ten text entries. param11 and param12 are passed on as the box's type and time
     * values. Returns true for an info box, the YES answer for a question, and false for an error
     * box.
     */
    public boolean handleMessageBox(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, int param11, int param12) {
        String strMsg = "";
        int nType;
        try {
            nType = Integer.parseInt(param1);
        } catch (NumberFormatException nfe) {
            logMessage(3,"Message Box: param1 - wrong format");
            return false;
        }

        if (nType == 0) {
            logMessage(3,"Message Box: wrong type");
            return false;
        }

        // each message starts with the client type it is meant for
        String[] msgArray = {param1,param2,param3,param4,param5,param6,param7,param8,param9,param10};
        boolean found = false;
        String strTemp = "";
        // Each entry is read as a one-digit client type, two separator characters and the text.
        // The first entry whose digit equals clientType wins; failing that, the last entry with
        // digit 2 is used. Example: "2: hello" becomes "hello" after substring(3). Entries must be
        // non-null, and a chosen one at least three characters long, or isEmpty or substring
        // throws.
        for (int i=0;i<=msgArray.length-1;i++) {
            strTemp = msgArray[i];
            if (strTemp.isEmpty()) {
                continue;
            }
            String szType = strTemp.substring(0,1);
            int iParam;

            try {
                iParam = Integer.parseInt(szType);
            }
            catch (NumberFormatException nfe) {
                continue;
            }

            if (iParam == clientType) {
                found = true;
                break;
            }

            if (iParam == 2) {
                strMsg = strTemp;
            }
        }

        // When no entry matched clientType, strTemp only holds the last entry looked at, so the
        // saved type-2 entry, if any, is used instead.
        if (found)
            strMsg = strTemp;

        // An empty result means no entry fitted, and the box is shown with empty text.
        if (!strMsg.equals("")) {
            strMsg = strMsg.substring(3, strMsg.length());
        }

        switch (nType) {
            case 1: {
                if (!popupsDisabled) {
                    showDialogAndWait(param11,"NCP Secure Managed Client",param12, strMsg);
                }
                else {
                    logMessage(1,"Message Box Command: \"" + strMsg + "\"");
                }
                return true;
            }
            case 2: {
                int nAnswer;

                if (!popupsDisabled) {
                    nAnswer = showQuestionDialogAndWait(param11,"NCP Secure Managed Client",param12, strMsg);
                }
                else {
                    nAnswer = 1;
                    logMessage(1, "Message Box Command: \"" + strMsg + "\"");
                    logMessage(1, "  -> popups diasabled, answer NO");
                }
                return nAnswer == 0;
            }
            case 3: {
                if (!popupsDisabled) {
                    showErrorDialogAndWait(param11,"NCP Secure Managed Client",param12, strMsg);
                }
                else {
                    logMessage(1, "Message Box Command: \"" + strMsg + "\"");
                }
                return false;
            }
            default: {
                logMessage(3,"Message Box: wrong type");
                return false;
            }
        }
    }

    /**
     * Runs the worker's cycle until stopRequested and owns rsuClient: creates it with the base
     * path and releases it when the loop ends. Each pass may run a license check, reads the
     * connection state when the time in vpnLogonName has passed or an update is forced, possibly
     * runs a package session, then sleeps 5 s. Times are Unix seconds, and lastLlsUpdate starts at
     * 0, so the first pass always checks the license. Returns true.
     */
    boolean runMainLoop() {
        // create rsuclient
        rsuClient = new rsuclient(this);
        rsuClient.CreateRsuClientConfigObject(NcpUtils.basePath);

        // Popups are read only here, so a changed RsuDisablePopups takes effect the next time this
        // loop starts.
        int disablePopups = rwsReadConfigInt("RWSRSU", "RsuDisablePopups");
        if (disablePopups == 0 || disablePopups == -1) {
            popupsDisabled = false;
        }
        else {
            popupsDisabled = true;
            logMessage(1, "set all rwsrsu popups disabled");
        }

        lastRsuState = rwsReadConfigInt("RWSRSU", "LastRsuState");
        if (lastRsuState == -1) {
            lastRsuState = 0;
        }

        //Start main cycle
        int lastLlsUpdate = 0;
        // lastLlsUpdate and vpnLogonName hold the Unix times of the next license check and the
        // next state read; lastUpdateWasLan marks a requested license check that has not produced
        // a new time yet; vpnInitialState is true after a valid VPN session for as long as state
        // reads keep succeeding.
        int vpnLogonName = 0;
        boolean lastUpdateWasLan = false;
        boolean vpnInitialState = false;
        while (!stopRequested) {
            String llsAddr;
            String lanAddr;
            String lanId;
            int mediaType;
            boolean vpnWasConnected;
            boolean eventActivateVpnUpdate = false;
            boolean eventActivateLANUpdate = false;

            // vpnUpdateRequested is read and cleared here and forces a state read in this pass.
            if (vpnUpdateRequested) {
                logMessage(9, "Activate VPN Update by event");
                eventActivateVpnUpdate = true;
                vpnUpdateRequested         = false;
            }

            // A request also sets lastUpdateWasLan, which stays true until a license check
            // produces a new time, so later passes keep retrying the check while this pass can't
            // read a state.
            if (llsUpdateRequested.get()) {
                logMessage(2, "Activate LLS Update by event");
                eventActivateLANUpdate = true;
                llsUpdateRequested.set(false);
                lastUpdateWasLan       = true;
            }
            else if ((lastLlsUpdate < NcpUtils.currentUnixTime())  || lastUpdateWasLan) {
                eventActivateLANUpdate = true;
            }

            if(vpnLogonName < NcpUtils.currentUnixTime() || eventActivateVpnUpdate|| eventActivateLANUpdate) {
                // Pushed 5 s ahead before the state read, so a failed read, or a pass that runs no
                // package session, is retried about one sleep later; a package session replaces it
                // with its own next time.
                vpnLogonName = NcpUtils.currentUnixTime() + 5;

                // forceLLS is always false here, so success needs the connection condition in
                // readRwsState on two consecutive reads.
                RwsStateResult rwsState = readRwsState(false, eventActivateLANUpdate);
                if (rwsState.success) {
                    llsAddr                 = rwsState.vpnAddress;
                    lanAddr                 = rwsState.lanAddress;
                    lanId                   = rwsState.lanId;
                    mediaType               = rwsState.mediaType;
                    vpnWasConnected         = rwsState.vpnConnected;

                    // VPN update logic
                    boolean runVpnUpdate = true;

                    int onceOnly = rwsReadConfigInt("RWSRSU", "OnlyOncePerConnection");
                    if (onceOnly == -1) {
                        onceOnly = 0;
                    }

                    // With OnlyOncePerConnection set, a valid VPN session blocks further ones
                    // until a state read fails, which resets vpnInitialState.
                    if (vpnInitialState && onceOnly != 0) {
                        runVpnUpdate = false;
                    }

                    // license update first
                    if (eventActivateLANUpdate) {
                        // lastUpdateWasLan is passed as the event flag, so a requested check logs
                        // on regardless of the stored next check time.
                        LicenseFlags licenseFlags = checkLlsUpdateDue(lastUpdateWasLan, lastLlsUpdate, false);

                        // If logon is due, its returned time becomes the next check; otherwise a
                        // non-zero retryCount, a day ahead when license updates are off or the
                        // server's next check time on the first run, replaces it, and 0 leaves it
                        // unchanged.
                        if (licenseFlags.autoConnect) {
                            lastLlsUpdate = runLicenseUpdate();
                            lastUpdateWasLan = false;
                        }
                        else if (licenseFlags.retryCount != 0) {
                            lastLlsUpdate = licenseFlags.retryCount;
                            lastUpdateWasLan = false;
                        }
                    }

                    // A pass that ran the license step skips the package session; it runs on a
                    // later pass whose license check isn't due.
                    if (runVpnUpdate && !eventActivateLANUpdate) {
                        logMessage(99, "start update VPN");
                        // Sessions from this loop always pass false for the LAN flag, so runUpdate
                        // takes its VPN paths; its limit becomes the next state-read time.
                        StatusInfo updateStatus = runUpdate(llsAddr, lanAddr, lanId, mediaType, vpnWasConnected, false);
                        vpnInitialState = updateStatus.active;
                        vpnLogonName    = updateStatus.limit;
                    }
                }
                else {
                    vpnInitialState = false;
                }
            }

            // The stop flag is checked here, at the loop head and in the dialog waits; a stop
            // request interrupts the 5 s sleep and waits out any running update.
            if (!stopRequested) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // Ignore exception
                }
            }
            else {
                logMessage(20, "end flag is set -> stop main loop");
                break;
            }
        } //main cycle

        // Releases the client on the worker once the loop has ended.
        rsuClient.DeleteRsuClientConfigObject();
        rsuClient.rsuclientExit();

        return true;
    }

    /**
     * Runs one package session and turns the outcome into the next session time in Unix seconds
     * and an active flag, true only for a valid session not locked by an agent download. Success
     * schedules now plus the session timeout. A failed VPN or LAN session retries after 15 s until
     * the fifth in a row, which waits 3600 s and resets the counter; a LAN session while the VPN
     * is connected waits 600 s each time, resetting at 15. A cancel overrides all of these.
     */
    StatusInfo runUpdate(String llsAddr, String lanAddr, String lanId, int mediaType, boolean vpnWasConnected, boolean eventActivateLANUpdate) {
        int nextLogon = 0;
        StatusInfo retState = new StatusInfo();

        setUpdateState(1);

        // RunUpdate (VPN and LAN) ************************************
        if (eventActivateLANUpdate) {
            logMessage(2,"Start Update (LAN)");
        }
        else {
            logMessage(2,"Start Update (VPN)");
        }

        ConfigFlags pkgr = runPackageUpdate(llsAddr, lanAddr, lanId, mediaType, eventActivateLANUpdate);
        if (pkgr.valid) {
            // A locked session, where new agent software arrived, leaves nextLogon at 0, so the
            // main loop reads the state again on its next pass.
            if (pkgr.locked) {
                nextLogon = 0;
            }
            else {
                retState.active = true;

                vpnFailures = 0;
                lanFailures = 0;
                lanFnFailures = 0;

                if (!cancelRequested) {
                    nextLogon= NcpUtils.currentUnixTime() + pkgr.timeout;

                    if (eventActivateLANUpdate) {
                        if (vpnWasConnected) {
                            notifyStatus("update ok (LAN FN) --> next update in " + pkgr.timeout + " sec");
                        }
                        else {
                            notifyStatus("update ok (LAN) --> next update in " + pkgr.timeout + " sec");
                        }
                    }
                    else {
                        notifyStatus("update ok (VPN) --> next update in " + pkgr.timeout + " sec");
                    }
                }
            }
        }
        else {
            // Failures only count when the user didn't cancel; cancelled sessions are handled
            // below. Example for VPN: failures 1 to 4 each retry in 15 s, the fifth waits 3600 s
            // and counting starts again from 0.
            if (!cancelRequested) {
                if (eventActivateLANUpdate) {// LAN update failed
                    if (vpnWasConnected) {
                        lanFnFailures = lanFnFailures + 1; // Retry Counter++
                        if (lanFnFailures >= 15) { // Retry Counter OVERFLOW
                            lanFnFailures = 0;
                            nextLogon= NcpUtils.currentUnixTime() + 600;
                            notifyStatus("update failed (LAN FN) --> next update in 600 sec");
                            if (pendingErrorCode != 0) {
                                pendingErrorCode = 0;
                                resetPendingError(0);
                            }
                        }
                        else { // Retry Counter doesn't OVERFLOW
                            nextLogon= NcpUtils.currentUnixTime() + 600;
                            notifyStatus("update failed (LAN FN) --> next update in 600 sec");
                        }
                    }
                    else {
                        lanFailures = lanFailures + 1; // Retry Counter++
                        if (lanFailures >= 5) { // Retry Counter OVERFLOW
                            lanFailures = 0;
                            nextLogon= NcpUtils.currentUnixTime() + 3600;
                            notifyStatus("update failed (LAN) --> next update in 3600 sec");
                            if (pendingErrorCode != 0) {
                                pendingErrorCode = 0;
                                resetPendingError(0);
                            }
                        }
                        else { // Retry Counter doesn't OVERFLOW
                            nextLogon= NcpUtils.currentUnixTime() + 15;
                            notifyStatus("update failed (LAN) --> next update in 15 sec");
                        }
                    }
                }
                else { // VPN update failed
                    vpnFailures = vpnFailures + 1; // Retry Counter++
                    if (vpnFailures >= 5) { // Retry Counter OVERFLOW
                        vpnFailures = 0;
                        nextLogon= NcpUtils.currentUnixTime() + 3600;
                        notifyStatus("update failed (VPN) --> next update in 3600 sec");

                        if (pendingErrorCode != 0) {
                            pendingErrorCode = 0;
                            resetPendingError(0);
                        }
                    }
                    else { // Retry Counter doesn't OVERFLOW
                        nextLogon= NcpUtils.currentUnixTime() + 15;
                        notifyStatus("update failed (VPN) --> next update in 15 sec");
                    }
                }
            }
        }

        // Handle canceled update sessions ************************************
        if (cancelRequested) {
            // A cancel resets the matching counter and waits 86400 s, or 600 s for a LAN session
            // while the VPN is connected, then clears cancelRequested so the next session can ask
            // again.
            if (eventActivateLANUpdate) {
                if (vpnWasConnected) {
                    lanFnFailures = 0;
                    nextLogon= NcpUtils.currentUnixTime() + 600;
                    notifyStatus("update canceled (LAN FN) --> next update in 600 sec");
                }
                else {
                    lanFailures = 0;
                    nextLogon= NcpUtils.currentUnixTime() + 86400;
                    notifyStatus("update canceled (LAN) --> next update in 86400 sec");
                }
            }
            else {
                vpnFailures = 0;
                nextLogon= NcpUtils.currentUnixTime() + 86400;
                notifyStatus("update canceled (VPN) --> next update in 86400 sec");

            }

            cancelRequested = false;
            if (pendingErrorCode != 0) {
                pendingErrorCode = 0;
                resetPendingError(0);
            }
        }

        setUpdateState(0);
        // The main loop stores this as vpnLogonName.
        retState.limit = nextLogon; // Next timer limit
        return retState;
    }

    /**
     * Reads the license server data into llsData and returns whether to log on now (autoConnect)
     * and, in retryCount, a next check time to use instead, 0 meaning none. A failed read gives no
     * logon and leaves the other field as constructed. Inactive license updates give no logon and
     * a retry a day later. When active, a requested check logs on at once; otherwise only after
     * the current time passes llsNextCheck.
     */
    LicenseFlags checkLlsUpdateDue(boolean bEventActivateLlsUpdate, int lastLlsUpdate, boolean lastUpdateWasLan) {
        LicenseFlags ageState = new LicenseFlags();

        boolean summaryState = rsuClient.ReadLlsInfo(llsData);
        if (!summaryState) {
            logMessage(5, "Read license server information failed");
            ageState.autoConnect = false;
        }
        else {
            if (llsData.llsState != 1) {
                logMessage(5, "Local License Server Update not active");
                ageState.autoConnect = false;
                ageState.retryCount = NcpUtils.currentUnixTime() + 86400;
            }
            else { // llsState is active
                if (lastLlsUpdate == 0) { // take the next check time only at first run
                    ageState.retryCount = llsData.llsNextCheck;
                }

                if (bEventActivateLlsUpdate) { // update requested by event
                    ageState.autoConnect = true;
                }
                else { // Compare Times
                    if (NcpUtils.currentUnixTime() > llsData.llsNextCheck) {
                        ageState.autoConnect = true;
                    }
                    else { // TimeStamp not reached->don't start update
                        logMessage(10,"dont start license update (time)");
                        ageState.autoConnect = false;
                    }
                }
            }
        }
        return ageState;
    }

    /**
     * Logs on to the license server from llsData with a direct connection and the license port,
     * requests a license, saves it and reports to the UI, then returns the next check time.
     * Success and a failed request both wait llsCheckIntervalSuccess; a failed logon waits
     * llsCheckIntervalFailed. Return actions 2 to 5 make the monitoring service refresh license
     * information, and 2 and 5 also raise UI codes 22 and 21.
     */
    int runLicenseUpdate() {
        int nextLLSloginTime = 0;

        notifyStatus("Start license update");

        // connect to license server ******************************************
        RequestInfo sessionInfo = startSession(llsData.llsAddress, "", llsData.serialNumber, 0, false, true, llsData.llsPort, llsData.llsAuthCode, llsData.bundleSerialNumber);

        if (sessionInfo.done) {
            boolean ok = rsuClient.RequestLicense(llsData);
            if (!ok) {
                notifyStatus("Update License failed (request license)");
                sendErrorToUi(21);
                nextLLSloginTime= NcpUtils.currentUnixTime() + llsData.llsCheckIntervalSuccess;
            }
            else {
                // The same success time is stored with the license data through WriteLlsInfo.
                nextLLSloginTime = NcpUtils.currentUnixTime() + llsData.llsCheckIntervalSuccess;
                ok = rsuClient.WriteLlsInfo(llsData, nextLLSloginTime);
                if (!ok) {
                    sendErrorToUi(21);
                    notifyStatus("License update failed");
                }
                else {
                    rsuClient.SendNewLicSecretOkMsg();

                    if (llsData.retAction == 2 || llsData.retAction == 4 || llsData.retAction == 3 || llsData.retAction == 5) {
                        logMessage(20, "Send db changed massage to service");
                        if (!sendDbChangedMessage()) {
                            logMessage(2, "Send db changed massage to service failed");
                        }
                    }
                    if (llsData.retAction == 2) {
                        sendErrorToUi(22);
                    }
                    if (llsData.retAction == 5) {
                        sendErrorToUi(21);
                    }
                    notifyStatus("License update ok");
                }
            }
            // disconnect from license server *********************************
            rsuClient.DisconnectRsuClient(true);
        }
        else {
            notifyStatus("Update License failed (logon)");
            sendErrorToUi(20);
            nextLLSloginTime = NcpUtils.currentUnixTime() + llsData.llsCheckIntervalFailed;
        }

        // cleanup ************************************************************
        cleanupCycle();
        return nextLLSloginTime;
    }

    /**
     * Runs one package session: logs on, updates the enterprise license, walks the server's update
     * list one entry at a time with the request method for its name prefix, disconnects and
     * reports. The result is valid for success and for codes 3 and 11, invalid for a failed logon
     * or any other code, and locked when new agent software arrived; its timeout is the server's
     * check interval, or 3600 s when logon failed.
     */
    private ConfigFlags runPackageUpdate(String address, String secondAddress, String lanId, int mediaType, boolean lanUpdate) {
        StringBuffer varPackageName = new StringBuffer();
        StringBuffer varPackageFullName = new StringBuffer();
        RequestInfo vars;
        ProgressInfo progressInfo;
        ConfigFlags configFlagSum = new ConfigFlags();
        int packageResult = 0;
        configFlagSum.locked = false;

        // startup **************************************************************
        updateProductInfo();

        vars = startSession(address, secondAddress, lanId, mediaType, lanUpdate, false, 0, "", "");

        configFlagSum.timeout = vars.code;

        if (vars.done) {
            // update enterprise license information
            updateProductInfo();
            progressInfo = updateEnterpriseLicense();

            boolean newHwP12 = false;
            boolean newCfg = false;
            boolean newAppSw = false;
            boolean cancelUpdate = false;

            // get names of packages to update
            int packageArrayIndex = 1;

            // A failed enterprise license step keeps its code, 2001 to 2004, as the session result
            // and stops the list before any package is requested.
            if (!progressInfo.ready) {
                logMessage(2, "Update Enterprise License failed -> Stop Update");
                packageResult = progressInfo.count;
                cancelUpdate = true;
            }

            while (rsuClient.RequestPackageFromUpdateList(packageArrayIndex, varPackageName, varPackageFullName)) {
                if (cancelUpdate) {
                    break;
                }

                logMessage(20, "work package from list: " + varPackageName);
                // Prefixes are tested in this order, and startsWith compares from the first
                // character, so RWSCFG does not match RWSP12CFG. Several types only log; a name
                // matching no prefix is requested by its full name.
                if (varPackageName.toString().startsWith("RWSRSU")) {
                    // request package from UpdateList: RSU Agent
                    PackageResult agResult = requestClientSoftware();
                    packageResult = agResult.result;
                    // locked is true when new agent software arrived; it stops the list, skips the
                    // credential cleanup and report below, and makes runUpdate treat the session
                    // as locked.
                    configFlagSum.locked = agResult.newFiles;

                    if (packageResult != 0) {
                        reportUpdateFailure(packageResult, varPackageName.toString(), varPackageFullName.toString());
                        cancelUpdate = true;
                    }

                    if (configFlagSum.locked) {
                        cancelUpdate = true;
                    }
                }
                else if (varPackageName.toString().startsWith("CLIENT_SW")) {
                    // request package from UpdateList: Client Software Update
                    logMessage(1, "CLIENT_SW not supported for Android -> do nothing");
                }
                else if (varPackageName.toString().startsWith("RWSCFG")) {
                    // request package from UpdateList: configuration
                    PackageResult cfgResult = requestClientConfig();
                    packageResult = cfgResult.result;
                    // Each of these branches assigns newCfg outright, so after the loop it
                    // reflects the last package that set it.
                    newCfg        = cfgResult.changed;
                    newAppSw      = cfgResult.configChanged;
                }
                else if (varPackageName.toString().startsWith("RWSP12CFG")) {
                    // request package from UpdateList: PKCS#12 configuration
                    // old rsudata PKCS#12 files are removed first on newer servers
                    if (rsuClient.GetServerVersion() >= 300) {
                        deleteRsuDataFiles();
                    }
                    PackageResult p12Result = requestPkcs12();
                    packageResult = p12Result.result;
                    newCfg        = p12Result.changed;
                    newHwP12      = p12Result.p12Changed;
                }
                else if ( varPackageName.toString().startsWith("HWP12CFG") ) {
                    // request package from UpdateList: HW certificate
                    logMessage(1, "HWP12CFG not supported for Android -> do nothing");
                }
                else if ( varPackageName.toString().startsWith("CONMAN") ) {
                    logMessage(1, "CONMAN not supported for Android -> do nothing");
                    // request package from UpdateList: Connection Manager
                }
                else if ( varPackageName.toString().startsWith("CACERTSRWS") ) {
                    // request package from UpdateList: CA Certs
                    PackageResult caResult= requestCaCertificates();
                    packageResult = caResult.result;
                    newCfg        = caResult.changed;
                }
                else if ( varPackageName.toString().startsWith("USERDEFINED") ) {
                    logMessage(1, "USERDEFINED not supported for Android -> do nothing");
                }
                else if ( varPackageName.toString().startsWith("UNKNOWN") ) {
                    logMessage(1, "UNKNOWN not supported for Android -> do nothing");
                }
                else {
                    PackageResult appResult= requestPackage(varPackageName.toString());
                    packageResult = appResult.result;
                    newCfg        = appResult.changed;
                }

                // Any non-zero result stops the list after this entry and stays the session
                // result.
                if (packageResult != 0) {
                    reportUpdateFailure(packageResult, varPackageName.toString(), varPackageFullName.toString());
                    cancelUpdate = true;
                }

                packageArrayIndex= packageArrayIndex+1;
            }

            // A failed enterprise license step passes false here.
            rsuClient.DisconnectRsuClient(progressInfo.ready);

            // Skipped when the user declined a download or the session is locked; otherwise stored
            // access data is removed and the connection state is read again to report the outcome.
            if (!cancelRequested) {
                if (!configFlagSum.locked) {
                    rwsDeleteConfigValue("RWSRSU", "RsuLogonUserId");
                    rwsDeleteConfigValue("RWSRSU", "RsuLogonPw");

                    // This read also counts toward lanCheckCount, and for a LAN session it takes
                    // its addresses from the LAN configuration.
                    RwsStateResult rwsState = readRwsState(lanUpdate, false);
                    if (!rwsState.success) {
                        notifyStatus("The Connection to the Management Server is not active anymore !");
                    }
                    else {
                        // The status follows the final package result: 11 not active, 3 not
                        // compatible, any other non-zero a failure, and 0 either no change or
                        // finished.
                        if (packageResult == 11) {
                            notifyStatus("Package " + varPackageFullName + " not active");
                        }
                        else if (packageResult == 3) {
                            notifyStatus("Package " + varPackageFullName + " not compatible");
                        }
                        else if (packageResult != 0) {
                            notifyStatus("Failure during Software Update");
                        }
                        else if (!newCfg) {
                            notifyStatus("Software is the current release");
                        }
                        else if (newCfg) {
                            notifyStatus("finished");
                        }
                    }

                    // Only a fully successful session for the initial user runs the completion
                    // steps; non-initial users get the notifications below.
                    if (packageResult == 0 && rsuClient.GetIsInitialUser()) {
                        logMessage(10, "rwsrsu: Disconnect");
                        handleUpdateCompletion(newAppSw, lanUpdate);
                    }
                }
            }

            // These notifications run whether or not the session was cancelled; a new PKCS#12 file
            // on a LAN session triggers notifyRestart for any user.
            if (newAppSw && lanUpdate && !rsuClient.GetIsInitialUser()) {
                notifyFinished(); // lan update
            }

            if (newHwP12 && lanUpdate) {
                notifyRestart();
            }

            if (newAppSw && !lanUpdate && !rsuClient.GetIsInitialUser()) {
                notifyDisconnected(); // vpn update
            }
        }
        else {
            // With no logon the result stays 0, but vars.done false marks the session invalid
            // below.
            packageResult = 0;
        }

        // cleanup ************************************************

        cleanupCycle();

        // analyse results *************************************************************
        if (!vars.done) {
            configFlagSum.valid = false;
        }
        else if (packageResult == 0) {
            configFlagSum.valid = true; // update ok
        }
        else if (packageResult == 3 ||
                packageResult == 11)
        {
            configFlagSum.valid = true;
        }
        else if (packageResult == 8) {
            // connection lost -> run the update again
            configFlagSum = runPackageUpdate(address, secondAddress, lanId, mediaType, lanUpdate);
        }
        else {
            configFlagSum.valid = false;
        }

        if ((!configFlagSum.locked) && configFlagSum.valid == true) {
            if (pendingErrorCode != 0) {
                pendingErrorCode = 0;
                resetPendingError(0);
            }
        }

        return configFlagSum;
    }

    private RequestInfo startSession(String address, String secondAddress, String logonId, int mediaType, boolean lanUpdate, boolean bEventActivateLlsUpdate, int nVpnPort, String authCode, String bundleSerial) {
        RequestInfo vars = new RequestInfo();

        // configuration debug level overwrites startup parameter ******************
        int loglevel = rwsReadConfigInt("RWSRSU", "RsuLogLevel");
        // Values below 2 are raised to 2, a missing -1 included, so type 1 and 2 lines are always
        // written from here on.
        if (loglevel < 2) {
            setLogLevel(2);
        }
        else {
            setLogLevel(loglevel);
        }

        // interactive mode ********************************************************
        int interactive = rwsReadConfigInt("RWSRSU", "RsuInteractive");

        if (interactive == -1) { // configuration not found
            interactive = 1;     // interactive defaults to true
        }
        if (interactive == 0)
            logMessage(3,"non interactive logon");
        interactiveMode = interactive;

        // Ports: LanRsuPort or 12503 for LAN sessions, RsuPort or 12501 for VPN sessions, and the
        // caller's port for license sessions.
        if (lanUpdate) {
            nVpnPort = rwsReadConfigInt("RWSRSU", "LanRsuPort");
            if (nVpnPort == -1) {
                nVpnPort = 12503;
            }
        }
        else {
            if (!bEventActivateLlsUpdate) { // license update: port already set
                nVpnPort = rwsReadConfigInt("RWSRSU", "RsuPort");
                if (nVpnPort == -1) {
                    nVpnPort = 12501;
                }
            }
        }

        // init return parameters **************************************************
        vars.code = 3600;

        boolean ok = createRsuClientObject();

        if (!ok) {
            logMessage(1, "Create Rsu Client failed");
            vars.done = false;
        }
        else {
            vars.message = "0.0.0.0";
            if (pendingErrorCode != 0) {
                pendingErrorCode = 0;
                resetPendingError(0);
            }

            // connect to primary address ******************************************
            boolean offline;
            boolean directConnect = false;
            // LAN and license sessions connect directly; VPN sessions pass false to
            // ConnectRsuClient and set ConnectOverVpn in the logon data.
            if (lanUpdate || bEventActivateLlsUpdate) {
                directConnect = true;
            }

            boolean forceUpdate;
            UpdateFlags updateFlags = connectToServer(address, nVpnPort, logonId, mediaType, directConnect, authCode, bundleSerial);
            forceUpdate = updateFlags.forceUpdate;
            offline = updateFlags.offline;

            if (forceUpdate) {
                vars.message = address; // remember address
            }

            // connect to secondary address ****************************************
            if (!forceUpdate) { // address logon failed
                // The secondary address is tried only when the primary came back offline, meaning
                // the connect failed or logon returned one of the two codes connectToServer treats
                // as offline, and a secondary address is set.
                if (offline && !secondAddress.equals("0.0.0.0") && !secondAddress.equals("")) {
                    updateFlags = connectToServer(secondAddress, nVpnPort, logonId, mediaType, directConnect, authCode, bundleSerial);
                    forceUpdate = updateFlags.forceUpdate;
                    if (forceUpdate) {
                        vars.message = secondAddress; // remember address
                    }
                }
            }

            // logon *****************************************************************
            if (forceUpdate) {
                vars.done = true;

                // reread debug level (logon)
                setLogLevel(rsuClient.GetDebugLevel());

                // log file upload
                if(!bEventActivateLlsUpdate) {
                    // Stored package return messages and log files are sent on every package
                    // session but not on license sessions.
                    rsuClient.SendPackageReturnMessagesFromFile();
                    uploadLogFiles();
                }

                // Set next logon time
                if (lanUpdate) {
                    vars.code = rsuClient.GetCheckIntervalLan();
                }
                else {
                    vars.code = rsuClient.GetCheckInterval();
                }
            }

        }
        return vars;
    }

    /**
     * Connects, builds a six-entry update list and logs on. forceUpdate means logon succeeded;
     * offline means the connect failed or logon failed with 12004 or 11009, logged as management
     * in progress and software update disabled, and lets startSession try the secondary address.
     * Other logon failures and a failed update list set neither.
     */
    private UpdateFlags connectToServer(String ipAddr, int nVpnPort, String logonId, int mediaType, boolean directConnect, String authCode, String bundleSerial) {
        UpdateFlags updateFlags = new UpdateFlags();
        boolean forceUpdate = false;
        int logonReturnCode;
        boolean offline = false;
        logMessage(1,"Connect to "+ ipAddr);

        boolean ok = false;
        if (directConnect) {
            ok = rsuClient.ConnectRsuClient(ipAddr, nVpnPort, true);
        }
        else {
            ok = rsuClient.ConnectRsuClient(ipAddr, nVpnPort, false);
        }

        if (!ok) {
            logMessage(1,"Connect to "+ ipAddr + " failed");
            forceUpdate = false;
            offline = true;
        }
        else {
            // Entries 4 and 5 pass 12528 as their last argument, the same value readRwsState uses
            // as clientMediaType for media codes with no case; the others pass 0.
            if (rsuClient.ClearAndCreateEmptyUpdateList(6))
            {
                // Package(0) -> Log files
                rsuClient.AddPackageToUpdateList(0, "LOG_UPLOAD", "Log file Upload", 0);
                // Package(1) -> Configuration
                rsuClient.AddPackageToUpdateList(1, "RWSCFG", "Configuration", 0);
                // Package(2) -> PKCS#12 configuration
                rsuClient.AddPackageToUpdateList(2, "RWSP12CFG", "PKCS12 File", 0);
                // Package(3) -> CA Certs
                rsuClient.AddPackageToUpdateList(3, "CACERTSRWS", "CA Certificates", 0);
                // Package(4) -> user defined packages
                rsuClient.AddPackageToUpdateList(4, "USERDEFINED", "User defined packages", 12528);
                // Package(5) -> other packages
                rsuClient.AddPackageToUpdateList(5, "UNKNOWN", "other packages", 12528);

                rsuclientLogonExData LogonExData = new rsuclientLogonExData();
                LogonExData.SWProduct    = 22;
                LogonExData.AddProdInfo  = additionalProdInfo;
                LogonExData.SWVersion    = swVersion;
                LogonExData.SWSPNr       = servicePackNr;
                LogonExData.SwBuild      = buildNr;
                LogonExData.OEMNr        = oemNr;
                // ClientVersion 400 matches the version passed to SetInstalledVerNr in
                // requestClientSoftware.
                LogonExData.ClientVersion= 400;
                if (directConnect) {
                    LogonExData.ConnectOverVpn = 0;
                }
                else {
                    LogonExData.ConnectOverVpn = 1;
                }
                LogonExData.RsuCfgId     = NcpUtils.getDeviceId2(this);

                // Logon repeats until it succeeds or LogonEx sets OutCancel in the data object;
                // the loop has no attempt limit of its own. ResetLastErrId before each try makes
                // GetLastErrId report the last try's error.
                do {
                    rsuClient.ResetLastErrId();
                    ok = rsuClient.LogonEx(logonId, authCode, mediaType, "", LogonExData, bundleSerial);
                } while (!ok && !LogonExData.OutCancel);

                if (ok) {
                    forceUpdate = true;
                    offline = false;
                }
                else {
                    logonReturnCode = rsuClient.GetLastErrId();
                    forceUpdate = false;
                    offline = false;

                    if (logonReturnCode == 12004) {
                        Log.v("RwsrsuService", "Management in progress.");
                        offline = true;
                    }
                    else if (logonReturnCode == 11009) {
                        Log.v("RwsrsuService", "Software Update is disabled.");
                        offline = true;
                    }
                }
            }
            else {
                logMessage(1, "Create Empty Update List failed");
                forceUpdate = false;
                offline = false;
            }
        }
        updateFlags.offline = offline;
        updateFlags.forceUpdate = forceUpdate;

        return updateFlags;
    }

    /**
     * Uploads log files picked by the server's request mask: bit 0x1 adds this service's log and
     * its two rotated files, bit 0x20 adds every file LogFileFilter accepts in the logs directory,
     * and otherwise bit 0x2 adds today's ncpmon log named with a yyMMdd date. Upload results are
     * ignored; it always returns true after SendUploadFileFinish.
     */
    private boolean uploadLogFiles() {
        boolean ok;

        ArrayList <String> fileList = new ArrayList<String>();
        int requestMask = rsuClient.GetReqMaskLogFile();

        // rwsrsu log files
        if ((requestMask & 0x0001) > 0) {
            if (NcpUtils.fileExists(NcpUtils.logsDir + "/rwsrsu.log")) {
                fileList.add(NcpUtils.logsDir + "/rwsrsu.log");
            }
            if (NcpUtils.fileExists(NcpUtils.logsDir + "/rwsrsu.log.0")) {
                fileList.add(NcpUtils.logsDir + "/rwsrsu.log.0");
            }
            if (NcpUtils.fileExists(NcpUtils.logsDir + "/rwsrsu.log.1")) {
                fileList.add(NcpUtils.logsDir + "/rwsrsu.log.1");
            }
        }

        // all module log files, otherwise only today's ncpmon log
        if ((requestMask & 0x0020) > 0) {
            File logsDir = new File(NcpUtils.logsDir);
            File[] files = logsDir.listFiles(new LogFileFilter());

            if (files != null) {
                for (File f : files) {
                    fileList.add(f.getAbsolutePath());
                }
            }
        }
        else if ((requestMask & 0x0002) > 0) {
            // SimpleDateFormat uses the default time zone, so the file name follows the device's
            // local date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
            new GregorianCalendar();
            Date trialTime = new Date();

            String file = NcpUtils.logsDir + "/ncpmon" + dateFormat.format(trialTime) + ".log";
            if (NcpUtils.fileExists(file)) {
                fileList.add(file);
            }
        }

        String fileName;
        for (int fileCount = 0; fileCount < fileList.size(); fileCount++) {
            fileName = fileList.get(fileCount);
            rsuClient.UploadFile(fileName, "", 65536);
        }

        rsuClient.SendUploadFileFinish();
        ok = true;

        return ok;
    }

    /**
     * Requests enterprise license data from servers reporting version 500 or higher and saves it.
     * ready is true for an older server, or for answer type 3 or 4 once saving worked. On failure
     * count holds 2001 for a failed request, 2002 for answer type 1, 2003 for any other type and
     * 2004 for a failed save.
     */
    private ProgressInfo updateEnterpriseLicense() {
        ProgressInfo progressInfo = new ProgressInfo();
        boolean summaryState;
        rsuclientRequestLicEpData varLicData = new rsuclientRequestLicEpData();

        if (rsuClient.GetServerVersion() < 500) {
            logMessage(2, "Enterprise license: SEM doesn't support lic update -> ok");
            progressInfo.ready = true;
        }
        else {
            varLicData.semId = semId;
            summaryState = rsuClient.RequestLicenseEp(varLicData);

            if (!summaryState) { // request failed
                logMessage(2, "Enterprise license: request license failed");
                progressInfo.ready = false;
                progressInfo.count = 2001;
            }
            else { // request success
                if (varLicData.retMsgType==3) {
                    logMessage(10, "Enterprise license: new sem id");
                }
                else if (varLicData.retMsgType==4) {
                    logMessage(10,"Enterprise license: new lic");
                }
                else if (varLicData.retMsgType==1) {
                    logMessage(10, "Enterprise license: no changes (wrong SEM ID)");
                    progressInfo.ready = false;
                    progressInfo.count = 2002;
                    return progressInfo; // error: no changes (wrong SEM ID)
                }
                else {
                    logMessage(2, "Enterprise license: unknown action");
                    progressInfo.ready = false;
                    progressInfo.count = 2003;
                    return progressInfo; // error: unknown action
                }

                summaryState = rsuClient.WriteEpLicInfo(varLicData);
                if (!summaryState) { // save failed
                    logMessage(2, "Enterprise license: save values failed");
                    progressInfo.ready = false;
                    progressInfo.count = 2004;
                }
                else {
                    if (varLicData.retMsgType==3 || varLicData.retMsgType==4) {
                        logMessage(20, "Enterprise license: send message to service");
                        if (!sendDbChangedMessage()) {
                            logMessage(2, "Enterprise license: send message to service failed");
                        }
                    }
                    progressInfo.ready = true;
                }
            }
        }

        return progressInfo;
    }

    /**
     * Reports the installed version and requests the agent package. newFiles in the result is set
     * only when the request returned 0 and brought new files, which locks the session; a non-zero
     * result is also logged through reportLogonError.
     */
    private PackageResult requestClientSoftware() {
        PackageResult agentResult = new PackageResult();
        rsuclientRequestPkgRet varRequest = new rsuclientRequestPkgRet();
        int packageResult = 0;

        rsuClient.SetInstalledVerNr(400, prodVerNr, servicePackNr);
        // Client Software Update
        packageResult = rsuClient.RequestPackage("RWSRSUANDROID", -1, varRequest, false);
        agentResult.result = packageResult;
        logMessage(2, "Request Package RWSRSUANDROID ret=" + packageResult + " new=" + varRequest.newFiles);
        if (packageResult == 0) {
            if (varRequest.newFiles) {
                agentResult.newFiles = true;        // indicate Client software updated
                notifyStatus("Download Update Client Software ok");
            }
        }
        else { // update error
            reportLogonError(packageResult);
        }

        return agentResult;
    }

    /**
     * Requests the configuration package. On result 3 a status is sent unless the client's last
     * error was 10001. Otherwise, whenever new files arrived, ncpphone.cnf is copied from the
     * rsudata path to the phonebook path, overwriting it, and both change flags are set even if
     * the copy failed or the result is non-zero; only result 0 sends the success status.
     */
    private PackageResult requestClientConfig() {
        PackageResult cfgResult = new PackageResult();
        rsuclientRequestPkgRet varRequest = new rsuclientRequestPkgRet();
        int packageResult = 0;

        // request package from UpdateList: configuration
        rsuClient.ResetLastErrId();
        packageResult = rsuClient.RequestPackageEx("RWSCFG", -1, "", varRequest, false);
        cfgResult.result = packageResult;
        logMessage(2, "Request Package RWSCFG ret= "+ packageResult + " new=" + varRequest.newFiles);

        if (packageResult == 3) {
            if (rsuClient.GetLastErrId() != 10001) {
                notifyStatus("Client Configuration not found on Management Server");
            }
        }
        else {
            if (varRequest.newFiles) {
                String szPhonefinderTo = rsuClient.GetPhonebookPath()  + "/ncpphone.cnf";

                String szPhonefinderCfg = rsuClient.GetRsuDataPath() + "/ncpphone.cnf";

                final boolean cFailIfExists = false;
                boolean ok = NcpUtils.copyFile(szPhonefinderCfg, szPhonefinderTo, cFailIfExists);
                if (!ok) {
                    logMessage(2, "Copy ncpphone.cnf file failed ("+ szPhonefinderCfg + " -> "+ szPhonefinderTo + ")");
                }
                else {
                    logMessage(2, "Copy ncpphone.cnf file ok ("+ szPhonefinderCfg + " -> "+ szPhonefinderTo + ")");
                }

                if (packageResult == 0) {
                    notifyStatus("Download new Configuration ok");
                }
                cfgResult.changed = true;
                cfgResult.configChanged = true;
            }
        }

        return cfgResult;
    }

    /**
     * Result 7 only sends a status. New files are copied with CopyRenameRsuP12s to hw.p12,
     * overwriting only for server version 300 or higher; a failed copy turns the result into 10,
     * which stops the update list.
     */
    private PackageResult requestPkcs12() {
        PackageResult p12Result = new PackageResult();
        p12Result.p12Changed = false;
        rsuclientRequestPkgRet varRequest = new rsuclientRequestPkgRet();

        int packageResult = rsuClient.RequestPackage("RWSP12CFG", -1, varRequest, false);
        p12Result.result = packageResult;
        logMessage(2, "Request Package RWSP12CFG ret= "+ packageResult + " new=" + varRequest.newFiles);
        if (packageResult == 7) {
            notifyStatus("PKCS12-File not found on Management Server");
        }
        else {
            if (varRequest.newFiles) {
                final boolean overwrite = (rsuClient.GetServerVersion()>= 300) ? true : false;
                String hwP12Dest = "hw.p12";
                boolean ok = rsuClient.CopyRenameRsuP12s(null, hwP12Dest, overwrite);

                if (ok) {
                    notifyStatus("Download new Certificate ok");
                    p12Result.changed = true;
                    p12Result.p12Changed= true;
                }
                else {
                    p12Result.result = 10;
                }
            }
        }

        return p12Result;
    }

    /**
     * New files set changed even when the result is non-zero; only result 0 sends the success
     * status.
     */
    private PackageResult requestCaCertificates() {
        PackageResult caResult = new PackageResult();
        rsuclientRequestPkgRet varRequest = new rsuclientRequestPkgRet();

        int packageResult = rsuClient.RequestPackage("CACERTSRWS", -1, varRequest, false);
        caResult.result = packageResult;
        logMessage(2, "Request Package CACERTSRWS ret = "+ packageResult +" new="+ varRequest.newFiles);
        if (varRequest.newFiles) {
            if (packageResult == 0) {
                notifyStatus("Download new CA Certificates ok");
            }
            caResult.changed = true;
        }

        return caResult;
    }

    /**
     * Same pattern as requestCaCertificates for any package named in the update list: new files
     * set changed, and only result 0 sends the success status.
     */
    private PackageResult requestPackage(String package_name) {
        PackageResult pkgResult = new PackageResult();
        rsuclientRequestPkgRet varRequest = new rsuclientRequestPkgRet();

        int packageResult = rsuClient.RequestPackage(package_name, -1, varRequest, false);
        pkgResult.result = packageResult;
        logMessage(2, "Request Package " + package_name + " ret = " + packageResult + " new=" + varRequest.newFiles);

        if (varRequest.newFiles) {
            if (packageResult == 0) {
                notifyStatus("Download " + package_name + " ok");
            }
            pkgResult.changed = true;
        }

        return pkgResult;
    }

    /**
     * Asks the monitoring service to fill a 5000-byte buffer with the connection state and parses
     * it as records of a 2-byte type, a 2-byte length and the value, all little endian. For a
     * normal read, success needs type 73 above 1, type 97 equal to 2 and a non-zero VPN address or
     * a LAN request, on at least the second read in a row; with forceLLS it needs that condition
     * to fail and LanIp1 to be set.
     */
    private RwsStateResult readRwsState(boolean forceLLS, boolean activateLanUpdate) {
        final int sendBufferSize = 5000;
        byte[] sendBufferByte = new byte[sendBufferSize];
        byte[] readByte = new byte[256];
        RwsStateResult rwsState = new RwsStateResult();
        int state = 0;
        int lpsState = 0;

        if (clientMonService != null) {
            int receiveBufferSize = clientMonService.sendBuffer(sendBufferByte, sendBufferSize);

            // A returned size of 0 leaves the result unfilled.
            if (receiveBufferSize != 0) {
                int index = 0;
                // read parameters
                rwsState.vpnAddress = "0.0.0.0";
                rwsState.lanAddress = "0.0.0.0";
                // Parsing stops when fewer than three bytes remain. The returned size must be at
                // most 5000 and each record's length must fit in the buffer; a type-214 value must
                // also fit in the 256-byte readByte.
                while ((index < receiveBufferSize-2) && (receiveBufferSize > 0)) {
                    // read parameter type
                    System.arraycopy(sendBufferByte, index, readByte,0, 2);
                    int dataType = bytesToInt(readByte, 2);

                    // read parameter length
                    System.arraycopy(sendBufferByte, index + 2, readByte,0,2);
                    int dataLen = bytesToInt(readByte, 2);
                    // index now points at the value; the length is added after the switch, so
                    // records of unknown type are skipped.
                    index = index + 4;

                    // process parameter
                    switch (dataType) {
                        case 73:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index, readByte,0,4);
                            state = bytesToInt(readByte, 4);
                            break;
                        case 97:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index, readByte,0, 4);
                            lpsState = bytesToInt(readByte, 4);
                            break;
                        case 201:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index, readByte,0, 4);
                            int nMtType = bytesToInt(readByte, 4);
                            // Maps the received media code to clientMediaType; codes with no case
                            // give 12528.
                            switch (nMtType) {
                                case 0:
                                    clientMediaType = 32;
                                    break;
                                case 4:
                                    clientMediaType = 16;
                                    break;
                                case 8:
                                case 15:
                                case 19:
                                case 20:
                                    if (forceLLS) {
                                        clientMediaType = 8192;
                                    }
                                    else {
                                        clientMediaType = 128;
                                    }
                                    break;
                                case 10:
                                case 14:
                                    clientMediaType = 64;
                                    break;
                                case 16:
                                    clientMediaType = 64;
                                    break;
                                case 18:
                                    clientMediaType = 4096;
                                    break;
                                default:
                                    clientMediaType = 12528;
                                    break;
                            }
                            break;
                        case 103:
                            Arrays.fill(readByte,(byte)0);
                            // The four bytes are read last to first, so bytes b0 b1 b2 b3 in the
                            // buffer give the text b3.b2.b1.b0.
                            System.arraycopy(sendBufferByte, index+3, readByte,0, 1);
                            int value1 = bytesToInt(readByte, 1);
                            System.arraycopy(sendBufferByte, index+2, readByte,0, 1);
                            int value2 = bytesToInt(readByte, 1);
                            System.arraycopy(sendBufferByte, index+1, readByte,0, 1);
                            int value3 = bytesToInt(readByte, 1);
                            System.arraycopy(sendBufferByte, index, readByte,0, 1);
                            int value4 = bytesToInt(readByte, 1);
                            String varNet = value1 + "." + value2 + "." + value3 + "." + value4;
                            rwsState.vpnAddress = varNet;
                            break;
                        case 104:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index+3, readByte,0, 1);
                            value1 = bytesToInt(readByte, 1);
                            System.arraycopy(sendBufferByte, index+2, readByte,0, 1);
                            value2 = bytesToInt(readByte, 1);
                            System.arraycopy(sendBufferByte, index+1, readByte,0, 1);
                            value3 = bytesToInt(readByte, 1);
                            System.arraycopy(sendBufferByte, index, readByte,0, 1);
                            value4 = bytesToInt(readByte, 1);
                            String varNic = value1 + "." + value2 + "." + value3 + "." + value4;
                            rwsState.lanAddress = varNic;

                            break;
                        case 218:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index, readByte,0, 4);
                            // Type 218 is read and dropped.
                            bytesToInt(readByte, 4);
                            break;
                        case 243:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index, readByte,0, 4);
                            rwsState.mediaType = bytesToInt(readByte, 4);
                            break;
                        case 113:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index, readByte,0, 4);
                            int value = bytesToInt(readByte, 4);

                            if (value == 0) {
                                rwsState.vpnConnected = false;
                            } else {
                                rwsState.vpnConnected = true;
                            }
                            break;
                        case 214:
                            Arrays.fill(readByte,(byte)0);
                            System.arraycopy(sendBufferByte, index, readByte,0, dataLen);
                            rwsState.lanId = new String(readByte, 0, dataLen);
                            break;
                        default:
                            break;
                    }

                    index = index + dataLen;
                } // while parameters

                // LAN update: addresses are taken from the LAN configuration
                if (forceLLS) {
                    // A LAN read replaces the received addresses with LanIp1, LanIp2 and LanId;
                    // without LanIp1 it fails at once.
                    clientMediaType = 8192;
                    rwsState.connectionType = 8;
                    rwsState.vpnAddress = "0.0.0.0";
                    rwsState.lanAddress = "0.0.0.0";
                    rwsState.lanId      = "";
                    ServerInfo siLanConfig= readLanConfig();
                    if (!siLanConfig.loggedOn) {             // no lan config
                        if (pendingErrorCode != 0) {
                            pendingErrorCode = 0;
                            resetPendingError(0);
                        }
                        rwsState.success = false;
                        return rwsState;
                    } else {
                        rwsState.vpnAddress = siLanConfig.user;
                        rwsState.lanAddress = siLanConfig.domain;
                        rwsState.lanId      = siLanConfig.secret;
                    }
                }

                boolean requestFlag;
                boolean startUpdate;
                // Example for a normal read: the first pass that meets this condition raises
                // lanCheckCount to 1 and fails, the next raises it to 2 and succeeds, so a session
                // starts one loop pass after the condition is first seen. A LAN read fails here
                // instead.
                if (state > 1 && lpsState == 2 && (!rwsState.vpnAddress.equals("0.0.0.0") || activateLanUpdate)) {
                    // VPN connected
                    if (forceLLS) {
                        requestFlag = false;
                        startUpdate = false;
                        logMessage(10, "GetRwsState: VPN connected -> don't start a LAN Update");
                    }
                    else {
                        requestFlag = true;
                        lanCheckCount = lanCheckCount + 1;
                        startUpdate = lanCheckCount > 1;
                    }
                }
                else if (forceLLS && !rwsState.vpnAddress.equals("0.0.0.0")) {
                    requestFlag = true;
                    startUpdate = true;
                }
                else {
                    requestFlag = false;
                    startUpdate = false;
                }

                // While productInfoPending is set, flag 64 is added to the product info and the
                // read is retried on each state read until it works.
                if (productInfoPending) {
                    extraProductFlags = 64;
                    productInfoPending = !updateProductInfo();
                }

                if (requestFlag) {
                    rwsState.success = startUpdate;
                }
                else {
                    if (pendingErrorCode != 0)  {
                        pendingErrorCode = 0;
                        resetPendingError(0);
                    }
                    // Only normal reads reset the count, so a LAN read doesn't break a run of
                    // VPN-connected reads.
                    if (!forceLLS)
                        lanCheckCount = 0;
                    rwsState.success = false;
                }
            }
        }

        return rwsState;
    }

    private ServerInfo readLanConfig() {
        ServerInfo siLanConfig = new ServerInfo();
        siLanConfig.loggedOn = true;
        siLanConfig.secret = rwsReadConfigString("RWSRSU", "LanId");

        String strIp1   = rwsReadConfigString("RWSRSU", "LanIp1");
        if (strIp1.equals("")) {
            siLanConfig.user = "0.0.0.0";
            siLanConfig.loggedOn  = false;
        }
        else {
            siLanConfig.user = strIp1;
        }

        String strIp2   = rwsReadConfigString("RWSRSU", "LanIp2");
        if (strIp2.equals("")) {
            siLanConfig.domain = "0.0.0.0";
        }
        else {
            siLanConfig.domain = strIp2;
        }

        return siLanConfig;
    }

    /**
     * Copies product data from the client into the fields sent at logon. A failed read keeps the
     * old values but still logs them; the result is also false when no client exists.
     * extraProductFlags is ORed into additionalProdInfo on each successful read.
     */
    private boolean updateProductInfo() {
        rsuclientProductInfoData prodInfo;
        boolean result;
        if (rsuClient != null) {
            prodInfo = new rsuclientProductInfoData();

            result = rsuClient.ReadProductInfo(prodInfo);
            if (result) {
                fullSoftwareUpdate = prodInfo.fullSoftwareUpdate;
                semId              = prodInfo.semId;
                swVersion          = prodInfo.swVersion;
                buildNr            = prodInfo.buildNr;
                oemNr              = prodInfo.oemNr;
                prodVerNr          = prodInfo.ProdVerNr;
                servicePackNr      = prodInfo.ServicePackNr;
                licVer             = prodInfo.LicVer;
                licSrvState        = prodInfo.LicSrvState;
                additionalProdInfo = extraProductFlags | prodInfo.AddProdInfo;
            }

            logProductInfo();
        }
        else {
            logMessage(20,"UpdateProductInfo - no rsuclient object");
            result = false;
        }

        return result;
    }

    /**
     * Logs additionalProdInfo as text: the lowest set bit of 0x1 to 0x8 picks the OEM label, -1
     * when none is set; 0x20, or else 0x40, picks the edition; 0x200 and 0x400 add tags; 0x10
     * gives PKI; the top four bits are the user flags.
     */
    private void logProductInfo() {
        String szTmp;

        logMessage(3,"   additional product info: " + Integer.toHexString(additionalProdInfo));

        if ((additionalProdInfo & 0x1) > 0) {
            szTmp = "     product info: OEM" + "0";
        } else if ((additionalProdInfo & 0x2) > 0) {
            szTmp = "     product info: OEM" + "1";
        } else if ((additionalProdInfo & 0x4) > 0) {
            szTmp = "     product info: OEM" + "2";
        } else if ((additionalProdInfo & 0x8) > 0) {
            szTmp = "     product info: OEM" + "3";
        } else {
            szTmp = "     product info: OEM" + "-1";
        }
        szTmp = szTmp + ", ";

        if ((additionalProdInfo & 0x20) > 0) {
            szTmp = szTmp + "E";
        } else if ((additionalProdInfo & 0x40) > 0) {
            szTmp = szTmp + "PRO";
        } else {
            szTmp = szTmp + "UNKNOWN";
        }
        szTmp = szTmp + "-Version";

        if ((additionalProdInfo & 0x200) > 0) {
            szTmp = szTmp + " (Business)";
        }
        if ((additionalProdInfo & 0x400) > 0) {
            szTmp = szTmp + " (Entry)";
        }

        szTmp = szTmp + ", PKI=";

        if ((additionalProdInfo & 0x10) > 0) {
            szTmp = szTmp + "YES";
        } else {
            szTmp = szTmp + "NO";
        }
        logMessage(3, szTmp);

        // userdefined flags
        szTmp = "     userdefined flags: ";

        if ((additionalProdInfo & 0x10000000) > 0) {
            szTmp = szTmp + "USER1";
        }
        szTmp = szTmp + " ";

        if ((additionalProdInfo & 0x20000000) > 0) {
            szTmp = szTmp + "USER2";
        }
        szTmp = szTmp + " ";

        if ((additionalProdInfo & 0x40000000) > 0) {
            szTmp = szTmp + "USER3";
        }
        szTmp = szTmp + " ";

        // 0x80000000 is the sign bit, so this test uses != 0; a test with > 0 would never hold.
        if ((additionalProdInfo & 0x80000000) != 0) {
            szTmp = szTmp + "USER4";
        }
        szTmp = szTmp + " ";

        logMessage(3, szTmp);
    }

    /**
     * Reads length bytes as an unsigned little-endian number. Example: {0x34, 0x12} with length 2
     * gives 0x1234 = 4660. The sum is computed in long and narrowed back to int by +=, so a 4-byte
     * value whose top byte is 0x80 or higher comes out negative, and a length above 4 drops the
     * higher bytes.
     */
    int bytesToInt(byte[] bytes, int length) {
        int value=0;
        for (int i=0; i<length; i++) {
            value += ((long) bytes[i] & 0xffL) << (8 * i);
        }
        return value;
    }

    /**
     * Returns -1 while rsuClient doesn't exist; otherwise the client's own result for writing the
     * license file data.
     */
    public int writeLicFileData(String licFilePath, String licKey) {
        int result = -1;

        if (rsuClient != null) {
            result = rsuClient.WriteLicFileDataToNcpDb(licFilePath, licKey);
        }

        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
