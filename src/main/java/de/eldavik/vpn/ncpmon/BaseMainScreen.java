/*
 * Ties the main screen's lifecycle to the monitor service. onResume starts and binds the service
 * and registers the receiver unless another package already runs it. onPause drops the binding,
 * and onDestroy unregisters and, when unbindPending is set, also disconnects and stops the
 * services. A connect goes through prepareTrialOrVpn, perhaps the trial dialog, then startVpn and
 * the system consent. An OK from either activity only sets connectPending, and the connect happens
 * in onMonServiceConnected. Dialogs 1000 to 1012 are built once in onCreateDialog and refreshed in
 * onPrepareDialog.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Switch;

import java.util.List;

import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ncpmonlibLicInfo;
import de.eldavik.vpn.ncpmonlibParamLocks;

/**
 * Main monitor screen. It binds the monitor service while in the foreground, takes all monitor
 * broadcasts through one receiver, and runs the trial and VPN prepare flow. Subclasses hook in
 * through the empty methods at the end.
 */
public class BaseMainScreen extends BaseConnActivity
{
    /**
     * Request codes for startActivityForResult. onActivityResult also handles 3 to 6, so a new
     * code must not reuse any of these values.
     */
    private static final int PREPARE_VPN = 1;
    /**
     * Also the starting value of prepareMode, so besides being a request code it marks the mode
     * that allows the trial and consent flow.
     */
    protected static final int PREPARE_TRIAL = 2;

    /**
     * Package name of the other app running the service, or null. Only dialog 1003's text reads
     * it.
     */
    protected String otherServicePackage = null;

    protected MonIntentReceiver receiver = null;
    /**
     * When true at onDestroy, the services are stopped as well as unbound.
     */
    protected boolean unbindPending = false;
    /**
     * Set when a prepare or trial activity returns OK. That result can arrive before the monitor
     * service is bound, so onMonServiceConnected does the connect and then clears this flag.
     */
    protected boolean connectPending = false;

    /**
     * Starts as PREPARE_TRIAL; prepareTrialOrVpn and startVpn branch on whether it still has that
     * value.
     */
    protected int prepareMode = PREPARE_TRIAL;
    protected int vpnState = 0;
    /**
     * Inserted in brackets into dialog 1005's message when that dialog is first built.
     */
    protected String connectErrorDetail = "";

    // UI Components
    protected Switch vpnSwitch = null;

    /**
     * Texts for dialogs 1006 to 1008 (title and message) and 1011 (detail). Set them before
     * showDialog, because onPrepareDialog reads whatever values they hold at that moment.
     */
    protected String dialogTitle = "";
    protected String dialogMessage = "";
    protected String dialogDetail = "";

    /**
     * Static so RestartYesListener can reach them after this instance finishes. onCreate
     * overwrites both each time an instance is created.
     */
    static PendingIntent restartIntent;
    static Activity currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Wraps a copy of the launching intent so the restart dialog can relaunch this screen
        // later.
        restartIntent = PendingIntent.getActivity( getBaseContext(), 0, new Intent( getIntent() ), getIntent().getFlags() | PendingIntent.FLAG_IMMUTABLE );
        currentActivity = this;
        // The receiver is created once per instance. onResume registers it and onDestroy
        // unregisters it.
        receiver = new MonIntentReceiver( this );

        super.onCreate( savedInstanceState );
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        // Back sends the task to the background instead of finishing, so onDestroy and its service
        // teardown do not run here.
        moveTaskToBack(true);
    }

    @Override
    public void onLowMemory()
    {
        // Only logs. The superclass does the rest.
        Log.w("NcpMon ConMainScreen", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /*
     * onResume:
     *  - start and bind MonService
     *  - register broadcast receiver
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Only one NCP monitor service may run at a time. If another package runs it, dialog 1003
        // is shown and binding and receiver registration are skipped.
        otherServicePackage = findOtherRunningService();
        // When another package runs the service, this screen neither binds nor registers its
        // receiver, and dialog 1003 is its only path forward.
        if (otherServicePackage != null) {
            // Cannot start this service twice
            showDialog( 1003 );
        }
        else {
            // Start and bind monitor service
            if (!startMonService())
                Log.e("NcpMon ConMainScreen", "failed to bind to vpn mon service");

            // Subclass hook; it is called even when starting the service failed.
            onServiceStarted();

            // Register broadcast receiver
            IntentFilter guiFlags = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.GUIFLAGS" );
            // One receiver takes every monitor action. unregisterReceiver in onDestroy drops all
            // of its filters in a single call.
            registerMonReceiver( guiFlags );
            IntentFilter connState = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.CONNSTATE" );
            registerMonReceiver( connState );
            // SHOWMSGBOX, UPDATEERRORTXT, RELOADPROFILELIST, UPDATESTATE, RSUPASSWORD and the
            // three MSGBOX actions below match the strings that ClientMonService broadcasts.
            IntentFilter showMsgBox = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.SHOWMSGBOX" );
            registerMonReceiver( showMsgBox );
            IntentFilter getPin = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.GETPIN" );
            registerMonReceiver( getPin );
            IntentFilter xauthData = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.XAUTHDATA" );
            registerMonReceiver( xauthData );
            IntentFilter updateErrorTxt = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.UPDATEERRORTXT" );
            registerMonReceiver( updateErrorTxt );
            IntentFilter statData = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.STATDATA" );
            registerMonReceiver( statData );
            IntentFilter licCheckDontAllow = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.LICCHECKDONTALLOW" );
            registerMonReceiver( licCheckDontAllow );
            IntentFilter licCheckError = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.LICCHECKERROR" );
            registerMonReceiver( licCheckError );
            IntentFilter reloadProfileList = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.RELOADPROFILELIST" );
            registerMonReceiver( reloadProfileList );
            IntentFilter msgBoxInfoOk = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.MSGBOXINFOOK" );
            registerMonReceiver( msgBoxInfoOk );
            IntentFilter msgBoxInfoOkError = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.MSGBOXINFOOKERROR" );
            registerMonReceiver( msgBoxInfoOkError );
            IntentFilter msgBoxQuestionYesNo = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.MSGBOXQUESTIONYESNO" );
            registerMonReceiver( msgBoxQuestionYesNo );
            IntentFilter rsuPassword = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.RSUPASSWORD" );
            registerMonReceiver( rsuPassword );
            IntentFilter updateState = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.UPDATESTATE" );
            registerMonReceiver( updateState );
            IntentFilter doConnect = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.DOCONNECT" );
            registerMonReceiver( doConnect );
            IntentFilter rsuCheckLlsFile = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.RSUCHECKLLSFILE" );
            registerMonReceiver( rsuCheckLlsFile );
            IntentFilter connectionState = new IntentFilter( "de.eldavik.vpn.monservice.custom.intent.action.CONNECTIONSTATE" );
            registerMonReceiver( connectionState );

            // On a later resume the service may already be bound. On the first resume,
            // onMonServiceConnected makes this call instead.
            if (monService != null && monReady)
                monService.setUiActive( true );
        }

    }

    /**
     * From API 33 a receiver must declare whether it is exported. Not exported means other apps
     * cannot deliver these actions to it.
     */
    private void registerMonReceiver( IntentFilter filter )
    {
        // Broadcasts from ClientMonService still arrive at a non-exported receiver, because they
        // are sent from within the same app.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver( receiver, filter, RECEIVER_NOT_EXPORTED );
        else
            registerReceiver( receiver, filter );
    }

    /*
     * onPause:
     *  - Unbind MonService
     *  - Unbind RwsrsuService for trial
     */
    @Override
    protected void onPause()
    {
        if (monService != null || monBound) {
            monService.setUiActive( false );
            stopMonBinding();
        }
        else
            Log.e("NcpMon ConMainScreen", "MainActivity: onPause without unbind (Mon Service)");

        // The RWSRSU service is bound only in trial mode, so it is unbound only then.
        if (LicenseChecker.getInstance().isTrialFlag()) {
            if (rwsrsuService != null)
                stopRwsrsuBinding();
            else
                Log.e("NcpMon ConMainScreen", "MainActivity: onPause without unbind (Rwsrsu Service)");
        }

        super.onPause();
    }

    /*
     * onDestroy:
     *  - unregister broadcastReceiver
     *  - stop MON and RWSRSU service if running
     */
    @Override
    protected void onDestroy()
    {
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // as after the duplicate-service path in onResume.
        try {
            unregisterReceiver( receiver );
        }
        catch(IllegalArgumentException e) {
        }

        // Stop binding to service
        if (monService != null && monBound)
            stopMonBinding();

        // A pending unbind also stops the services. The RWSRSU service runs only in trial mode.
        if (unbindPending) {
            // The disconnect is asked for while the monitor service still runs, before
            // stopMonService ends it.
            requestDisconnect();
            if (LicenseChecker.getInstance().isTrialFlag())
                stopRwsrsuService();
            stopMonService();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    /**
     * Runs once the monitor service is bound. It loads the license, starts the trial service if
     * needed, then runs any connect that was waiting for the binding.
     */
    @Override
    protected void onMonServiceConnected()
    {
        // Mon service has been bound
        if (monService != null || monBound)
            monService.setUiActive( true );

        // Set here so later onResume calls can use the bound service directly.
        monReady = true;

        // The license info must be applied before isTrialFlag is read below.
        ncpmonlibLicInfo licInfo = monService.monLib.GetLicInfo();
        // The checker keeps the result. Features and later isTrialFlag calls read their licence
        // facts from it.
        LicenseChecker.getInstance().applyLicenseInfo(licInfo);

        monService.setUiActive( true );

        // Trial mode also needs the RWSRSU service. Once it is bound, onRwsrsuServiceConnected
        // gives it this monService.
        if (LicenseChecker.getInstance().isTrialFlag()) {
            if (!startRwsrsuService()) {
                monService.monLib.Log(1, "failed to bind to rwsrsu service");
                Log.e("NcpMon ConMainScreen", "failed to bind to rwsrsu service");
            }
        }

        // Connect now if a prepare dialog succeeded before the service was bound
        if (connectPending) {
            // true skips the consent step, because an OK from the prepare or trial activity is
            // what set connectPending.
            startVpn(true);
            // Cleared so a later rebind does not connect a second time.
            connectPending = false;
        }

        // Force a state update in NcpLibrary
        monService.monLib.forceStateUpdate = true;

        // Delete old log files
        NcpUtils.deleteOldLogs();

        // Copies the parameter locks from the service into the LicenseChecker.
        syncParamLocks();
    }

    // callback after RwsrsuService has been bound
    @Override
    protected void onRwsrsuServiceConnected()
    {
        // Set monService now in RwsrsuService
        rwsrsuService.setClientMonService( monService );
    }

    protected void openStatistics()
    {
        Intent intent = new Intent( this, StatisticsScreen.class );
        startActivity( intent );
    }

    protected void openMonLog()
    {
        Intent intent = new Intent( this, MonLogScreen.class );
        startActivity( intent );
    }

    protected boolean openLicInfo()
    {
        Intent intent = new Intent( this, LicInfoScreen.class );
        startActivity( intent );
        return true;
    }

    protected boolean canConnect()
    {
        // Always true here. A subclass can override it to block connects.
        return true;
    }

    /**
     * Returns false without touching the LicenseChecker when the monitor service is null. A null
     * lock set from the service counts as all three pages being 0.
     */
    protected boolean syncParamLocks()
    {
        boolean ongoing = false;
        if (monService != null) {
            ncpmonlibParamLocks locks = monService.monLib.GetParamLocks();
            if (locks == null)
                locks = new ncpmonlibParamLocks(0, 0, 0);
            LicenseChecker.getInstance().setVersion(locks.GetLocksPage1(), locks.GetLocksPage2(), locks.GetLocksPage3());
            boolean rwsconfPresent = monService.monLib.CheckRwsconfMifPresent();
            LicenseChecker.getInstance().setEnabled(rwsconfPresent);
            // true means only that the checker was updated from a bound service, not that any lock
            // is set.
            ongoing = true;
        }
        return ongoing;
    }

    /**
     * The Activity creates each dialog id only once and reuses it. For that reason the texts of
     * 1000, 1006, 1007, 1008 and 1011 are set in onPrepareDialog each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog( int id )
    {
        switch( id ) {

        // The placeholder message and title are replaced in onPrepareDialog whenever the dialog is
        // shown.
        case 1000:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( "Message" )
                .setTitle( "Title" )
                .setPositiveButton( "OK", new OkClickListener(this) )
                .create();

        case 1006:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( "Message" )
                .setTitle( "Title" )
                .setPositiveButton( "OK", new ServiceStopListener(this) )
                .create();

        case 1007:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( "Message" )
                .setTitle( "Title" )
                .setPositiveButton( "OK", new ServiceRetryListener(this) )
                .create();

        // The only yes/no dialog besides 1001. The answer goes to YesConnectListener or
        // NoConnectListener.
        case 1008:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( "Message" )
                .setTitle( "Title" )
                .setPositiveButton( "Yes", new YesConnectListener(this) )
                .setNegativeButton( "No", new NoConnectListener(this) )
                .create();

        // The binding is dropped here, when the dialog is created. Because the dialog is cached,
        // this runs only the first time 1001 is shown.
        case 1001:
            stopMonBinding();
            // Both are cleared, so afterwards onPause takes its logging branch and onDestroy skips
            // stopMonBinding.
            monService = null;
            monBound = false;
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( "Restart NCP Monitor?" )
                .setTitle( "Lost connection to VPN Service" )
                .setPositiveButton( "Yes", new RestartYesListener(this) )
                .setNegativeButton( "No", new FinishClickListener(this) )
                .create();

        // Because the text is set at creation, later showings of 1003 keep the package name found
        // the first time.
        case 1003:
            // otherServicePackage is set in onResume before showDialog(1003).
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.mainErrServiceAlreadyRunningTxt) + "\n(" + otherServicePackage + ")")
                .setTitle( getString(StringIds.mainErrServiceAlreadyRunningTitle) )
                .setPositiveButton( "OK", new CloseClickListener(this) )
                .create();

        // Shown by startVpn when no activity can handle the consent intent. OK goes to
        // DisconnectClickListener.
        case 1002:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.mainErrActNotFoundTxt) )
                .setTitle( getString(StringIds.mainErrActNotFoundTitle) )
                .setPositiveButton( "OK", new DisconnectClickListener(this) )
                .create();

        case 1004:
            // Like 1005, this disconnect runs when the dialog is built, so it happens only on the
            // dialog's first showing.
            requestDisconnect();
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.mainErrLicDontAllow) )
                .setTitle( getString(StringIds.mainErrLicDontAllowTitle) )
                .setPositiveButton( "OK", new DisconnectConfirmListener(this) )
                .create();

        // connectErrorDetail is read only here, at creation, so later showings keep the first
        // detail.
        case 1005:
            requestDisconnect();
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.mainErrLicConnectionFailed) + " ("
                                + connectErrorDetail + ")\n" + getString(StringIds.mainErrLicConnectionConntactSupport) )
                .setTitle( getString(StringIds.mainErrLicDontAllowTitle) )
                .setPositiveButton( "OK", new StopTunnelListener(this) )
                .create();

        // Shown from onActivityResult when request 4 returns resultUnlocked.
        case 1009:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.mainUnlockParamOk) )
                .setTitle( getString(StringIds.mainUnlockParamTitle) )
                .setPositiveButton( "OK", new IgnoreClickListener(this) )
                .create();

        // Shown when request 4 returns resultLocked or resultNotBound.
        case 1010:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.mainUnlockParamFailed) )
                .setTitle( getString(StringIds.mainUnlockParamTitle) )
                .setPositiveButton( "OK", new NoOpClickListener(this) )
                .create();

        // onPrepareDialog replaces this message with dialogDetail on every showing. The title
        // stays as set here.
        case 1011:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.mainErrReadLlsFileMsg) )
                .setTitle( getString(StringIds.mainErrReadLlsFileTitle) )
                .setPositiveButton( "OK", new ReadLlsErrorListener(this) )
                .create();

        case 1012:
            return new AlertDialog.Builder( this )
                .setCancelable( false )
                .setMessage( getString(StringIds.readLlsFileErrLicAuto) )
                .setTitle( getString(StringIds.readLlsFileErrCheckSuccess) )
                .setPositiveButton( "OK", new ReadLlsSuccessListener(this) )
                .create();

        default:
            // Ids not handled here fall back to the Activity's own handling.
            return super.onCreateDialog( id );
        }
    }

    /*
     * Prepare trial connect
     *   if the trial activity is started, onActivityResult will be called later
     */
    protected boolean prepareTrialOrVpn()
    {
        // The trial activity is used only in fallback license state, with prepareMode still
        // PREPARE_TRIAL and the switch on. Otherwise this goes straight to the VPN prepare.
        if (!LicenseChecker.getInstance().isFallback()
               || (prepareMode != PREPARE_TRIAL)
               || !vpnSwitch.isChecked())
        {
            // Example: outside fallback licence state, or with the switch off, this goes straight
            // to startVpn(false), which decides from prepareMode and the switch.
            return prepareVpn();
        }

        // Start trial activity
        Intent trialIntent = new Intent( this, TrialDlg.class);
        // The result comes back in onActivityResult as PREPARE_TRIAL, and OK sets connectPending.
        startActivityForResult( trialIntent, PREPARE_TRIAL );

        // onActivityResult will be executed later!
        return true;
    }

    /*
     * Prepare vpn connect
     */
    protected boolean prepareVpn()
    {
        // false means the system consent is asked for when needed, not skipped.
        return startVpn(false);
    }

    /**
     * Returns false when the monitor service is not bound. autoConnect skips the system VPN
     * consent; it is used only after a prepare has already succeeded.
     */
    protected boolean startVpn(boolean autoConnect)
    {
        boolean ret = true;

        if (monService != null && monBound) {
            if (autoConnect) {
                // VPN has already been prepared
                ret = requestConnect();
            }
            else {
                // Example: with prepareMode still 2 and the switch on, this is the connect path.
                // With prepareMode 2 and the switch off, the else below returns false.
                if ((prepareMode == PREPARE_TRIAL) && vpnSwitch.isChecked()) {
                    // VpnService.prepare returns null when this app already holds VPN consent.
                    // Otherwise the returned intent shows the consent dialog, and its result comes
                    // back as PREPARE_VPN.
                    Intent vpnIntent = VpnService.prepare(this);

                    // Create intent to establish VPN connection interactively
                    if(vpnIntent != null) {
                        try{
                            // The connect is deferred. onActivityResult sets connectPending, and
                            // ret stays true to show the flow has started.
                            startActivityForResult( vpnIntent, PREPARE_VPN );
                        }
                        catch(ActivityNotFoundException e) {
                            Log.v("NcpMon ConMainScreen", "Prepare: Activity not found exception");
                            e.printStackTrace();
                            // No activity can handle the consent intent. Dialog 1002 reports this
                            // and the connect is abandoned.
                            showDialog( 1002 );
                            ret = false;
                        }
                    }
                    else {
                        // Consent is already held, so the engine connect runs at once and its
                        // result is returned.
                        ret = requestConnect();
                    }
                }
                else {
                    // With the switch off outside trial mode this calls requestDisconnect. Every other
                    // combination returns false.
                    if ((prepareMode != PREPARE_TRIAL) && !vpnSwitch.isChecked())
                        ret = requestDisconnect();
                    else
                        ret = false;
                }
            }
        }
        else
            ret = false;

        return ret;
    }

    /*
     * Find other NCP vpn service (from mon service)
     */
    private String findOtherRunningService()
    {
        // Check running services
        String serviceName = null;
        ActivityManager am = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        // Integer.MAX_VALUE asks for the whole list without a cap.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices( Integer.MAX_VALUE );
        for (ActivityManager.RunningServiceInfo sInfo : list) {
            // A match needs the package prefix, the exact service class name and a package other
            // than this app's own. The first match found wins.
            if (sInfo.service.getPackageName().startsWith( "de.eldavik.vpn" )
                    && sInfo.service.getClassName().equals( "de.eldavik.vpn.ClientMonService" )
                    && !sInfo.service.getPackageName().equals( getPackageName() ))
            {
                serviceName = sInfo.service.getPackageName();
                Log.d( "NcpMon ConMainScreen", "another NCP VPN service is already running: " + serviceName );
                break;
            }
        }
        // null when no other copy was found.
        return serviceName;
    }

    /*
     * onActivityResult: call back from the activities started for a result.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Both prepare paths end the same way. OK defers the connect until the service is bound;
        // any other result turns the switch back off.
        if (requestCode == PREPARE_VPN) {
            if (resultCode == RESULT_OK) {
                connectPending = true;
            }
            else {
                vpnSwitch.setChecked(false);
            }
        }
        else if (requestCode == PREPARE_TRIAL) {
            if (resultCode == RESULT_OK) {
                connectPending = true;
            }
            else {
                vpnSwitch.setChecked(false);
            }
        }
        else if (requestCode == 3) {
            // Request 3 passes the user id and auth code to the RWSRSU service. Any other result
            // passes false with empty strings.
            if (resultCode == RESULT_OK) {
                // An OK result for request 3 must carry an intent with extras. UserId and AuthCode
                // are passed on as they come, null when absent.
                String userId = data.getExtras().getString( "UserId" );
                String authCode = data.getExtras().getString( "AuthCode" );
                // Without a bound RWSRSU service the answer is dropped.
                if (rwsrsuService != null)
                    rwsrsuService.setPopupAnswer( true, userId, authCode );
            }
            else
                if (rwsrsuService != null)
                    rwsrsuService.setPopupAnswer( false, "", "" );
        }
        else if (requestCode == 4) {
            // Result codes other than these three show no dialog.
            if (resultCode == UnlockParamsScreen.resultUnlocked)
                showDialog( 1009 );
            else if (resultCode == UnlockParamsScreen.resultLocked || resultCode == UnlockParamsScreen.resultNotBound)
                showDialog( 1010 );
        }
        else if (requestCode == 5) {
            // Requests 5 and 6 close the monitor only when the returning screen set CLOSEMON to 1.
            // A null intent keeps the monitor open.
            if (data != null) {
                int closeMon = data.getIntExtra( "de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 0 );
                if (closeMon == 1)
                    finish();
            }
        }
        else if (requestCode == 6) {
            // Handled exactly like request 5.
            if (data != null) {
                int closeMon = data.getIntExtra( "de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 0 );
                if (closeMon == 1)
                    finish();
            }
        }
    }

    /**
     * args is read only for id 1000, so showDialog(1000) must pass a Bundle holding both MSGBOX
     * extras.
     */
    @Override
    protected void onPrepareDialog( int id, Dialog dialog, Bundle args )
    {
        super.onPrepareDialog( id, dialog, args );
        // Only AlertDialogs are updated. Other dialogs from the superclass pass through unchanged.
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;

            switch( id ) {

            case 1000:
                alert.setMessage( args.getString( "de.eldavik.vpn.monservice.custom.intent.extra.MSGBOXMSGTEXT" ));
                alert.setTitle( args.getString( "de.eldavik.vpn.monservice.custom.intent.extra.MSGBOXINFOTEXT" ));
                break;

            // 1006, 1007 and 1008 share dialogTitle and dialogMessage, so the last values set
            // before showDialog win.
            case 1007:
                alert.setMessage( dialogMessage );
                alert.setTitle( dialogTitle );
                break;

            case 1008:
                alert.setMessage( dialogMessage );
                alert.setTitle( dialogTitle );
                break;

            case 1006:
                alert.setMessage( dialogMessage );
                alert.setTitle( dialogTitle );
                break;

            // Only the message changes. The title set at creation stays.
            case 1011:
                alert.setMessage( dialogDetail );
                break;
            }
        }
    }

    /**********************************************************
     * Methods to be overwritten in derived classes
     **********************************************************/
    protected void onServiceStarted()
    {
    }

    protected void onStateChanged(int vpnState)
    {
    }

    protected void onErrorCode(int errorIndex)
    {
    }

    protected void onVpnReady()
    {
    }

    protected void onVpnStopped()
    {
    }
}
