/*
 * Passes the monitor service's broadcast intents to a BaseMainScreen, chosen by action string.
 * State, connection and statistics actions call the screen's handlers. Message actions copy text
 * into the screen's dialog fields and show a dialog by numeric id. Credential actions start PIN,
 * Xauth or RSU password dialogs whose results return to the screen under separate request codes. A
 * trial license-file action hands the file to the screen's rwsrsuService, maps the result to a
 * message, deletes the file and requests a license update, while actions not listed are ignored.
 */
package de.eldavik.vpn.ncpmon;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.StringIds;

/**
 * BroadcastReceiver, der die Intents des MonService an den BaseMainScreen weiterreicht
 */

public class MonIntentReceiver extends BroadcastReceiver
{
    /**
     * The screen whose fields and methods every branch reads or drives; it is fixed at
     * construction.
     */
    final BaseMainScreen screen;

    public MonIntentReceiver(BaseMainScreen sc)
    {
        screen = sc;
    }

    /**
     * Wird aufgerufen wenn ein Intent broadcastet wird
     * @param context der context
     * @param intent die Intent Daten
     */

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each branch compares the action against one string in a single else-if chain, so at most
        // one branch runs per broadcast.
        if (intent != null)
        {
            if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.GUIFLAGS"))
            {
                screen.onServiceStarted();
            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.CONNSTATE"))
            {
                // A missing extra gives state 0, which onStateChanged receives like any other
                // value.
                int connState = intent.getIntExtra("CONNSTATE_VALUE", 0);
                screen.onStateChanged(connState);
            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.SHOWMSGBOX"))
            {
                Log.v("NcpMon ConMainScreen", "Got MsgBox Intent");
                int nMsgId = intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.MSGBOXMSGID", 0);
                // Message id 18 gets its own dialog with no extras. Every other id, including a
                // missing one read as 0, passes all of the intent's extras to dialog 1000.
                if (nMsgId == 18) screen.showDialog(1001);
                else screen.showDialog(1000, intent.getExtras());
            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.GETPIN"))
            {
                // The intent is built against the static currentActivity, but the result returns
                // to this screen under request code 5.
                Intent i = new Intent(BaseMainScreen.currentActivity, PinDlg.class);
                int nClose = intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 0);
                // CLOSEMON is passed on only when it equals 1. A missing profile is replaced by an
                // empty string, so the dialog always receives that extra.
                if (nClose == 1) i.putExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 1);
                String profile = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE");
                if (profile == null) i.putExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE", "");
                else i.putExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE", profile);
                // Starte die Activity, das Ergebnis geht an den BaseMainScreen
                screen.startActivityForResult(i, 5);
            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.XAUTHDATA"))
            {
                // Same extras handling as the PIN branch, using XauthDlg and request code 6.
                Intent i = new Intent(BaseMainScreen.currentActivity, XauthDlg.class);
                int nClose = intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 0);
                if (nClose == 1) i.putExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 1);
                String profile = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE");
                if (profile == null) i.putExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE", "");
                else i.putExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE", profile);
                screen.startActivityForResult(i, 6);
            }
            // Error Text gesetzt (harte Fehlermeldungen)
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.UPDATEERRORTXT"))
            {
                // The code is passed on only while vpnState is below 2. Within that limit, codes
                // 3020, 3021 and 3022 go through only when the service, its library or its
                // statistics are missing, or when licState is 2. Any other code goes through. For
                // example, with vpnState 1 and licState 0, errNum 3021 is dropped, while errNum
                // 3000 reaches onErrorCode.
                int errNum = intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.action.UPDATEERRORTXTERRNUM", 0);
                if ((screen.vpnState < 2) &&
                        ((screen.monService == null) ||
                                (screen.monService.monLib == null) ||
                                (screen.monService.monLib.statData == null) ||
                                (screen.monService.monLib.statData.licState == 2) ||
                                ((errNum != 3020) &&
                                        (errNum != 3021) &&
                                        (errNum != 3022)
                                )
                        )
                   )
                {
                    screen.onErrorCode(errNum);
                }
            }
            else  if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.CONNECTIONSTATE"))
            {
                int  state = intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.STATE", 0);
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.HASACTIVEUSER", 0);

                // The raw state is stored in prepareMode before the switch changes, and the
                // options menu is invalidated afterwards so it is recreated after the change.
                screen.prepareMode = state;
                // State 0 checks the switch and 2 unchecks it; any other value leaves the switch
                // as it is.
                switch (state)
                {
                    case 0:
                        screen.vpnSwitch.setChecked(true);
                        break;

                    case 2:
                        screen.vpnSwitch.setChecked(false);
                        break;
                }

                screen.invalidateOptionsMenu();
            }

            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.STATDATA"))
            {
                screen.onVpnReady();
            }

            // Benutzer hat Lizenzbedingungen abgelehnt
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKDONTALLOW"))
            {
                screen.showDialog(1004);
            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKERROR"))
            {
                // The error code string is stored on the screen before dialog 1005 is shown.
                screen.connectErrorDetail = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKERRORCODE");
                screen.showDialog(1005);
            }
            // Aufruf durch MonService wenn sich die Parameter geaendert haben
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.RELOADPROFILELIST"))
            {
                // The configuration file is read again only when the screen holds a service. The
                // screen is then reset and its parameter locks synced in either case.
                if (screen.monService != null)
                {
                    screen.monService.monLib.Log(10, "received new cnf vpn message");
                    screen.monService.monLib.CheckAndReadCnfFile();
                }
                screen.onVpnStopped();
                screen.syncParamLocks();
            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.DOCONNECT"))
            {
                // VpnService.prepare returns an intent while the user has not yet granted VPN
                // consent, and that consent activity is started with request code 1. A null result
                // means consent already exists, so the VPN starts at once.
                Intent sintent = VpnService.prepare(BaseMainScreen.currentActivity);
                if (sintent != null)
                {
                    try
                    {
                        screen.startActivityForResult(sintent, 1);
                    } catch (ActivityNotFoundException e)
                    {
                        Log.v("NcpMon ConMainScreen", "Prepare: Activity not found exception");
                        e.printStackTrace();
                        // If the consent activity cannot be found, dialog 1002 is shown instead.
                        screen.showDialog(1002);
                    }
                }
                else
                {
                    screen.startVpn(true);
                }
            }

            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.MSGBOXINFOOK"))
            {
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.CAPTIONID", 0);
                // The three message-box actions differ only in the dialog they open. Title and
                // text are first copied into dialogTitle and dialogMessage, then dialog 1006, 1007
                // or 1008 is shown, and a missing string leaves its field null.
                String captiontext = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.CAPTIONTEXT");
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.TEXTID", 0);
                String texttext = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.TEXTTEXT");
                screen.dialogTitle = captiontext;
                screen.dialogMessage = texttext;
                screen.showDialog(1006); // Info Dialog
            }
            else
            if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.MSGBOXINFOOKERROR"))
            {
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.CAPTIONID", 0);
                String captiontext = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.CAPTIONTEXT");
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.TEXTID", 0);
                String texttext = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.TEXTTEXT");
                screen.dialogTitle = captiontext;
                screen.dialogMessage = texttext;
                screen.showDialog(1007); // Error Dialog
            }
            else
            if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.MSGBOXQUESTIONYESNO"))
            {
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.CAPTIONID", 0);
                String captiontext = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.CAPTIONTEXT");
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.TEXTID", 0);
                String texttext = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.TEXTTEXT");
                screen.dialogTitle = captiontext;
                screen.dialogMessage = texttext;
                screen.showDialog(1008); // YesNo Dialog
            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.RSUPASSWORD"))
            {
                // Only the password type is passed to RsuPasswordDlg, and a missing type reads as
                // 0; the result returns under request code 3.
                int reason = intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.RSUPASSWORDTYPE", 0);
                intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.RSUPASSWORDPRODNAME");
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.RSUPASSWORDLANGUAGE", 0);

                Intent i = new Intent(BaseMainScreen.currentActivity, RsuPasswordDlg.class);
                i.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.RSUPASSWORDTYPE", reason);
                screen.startActivityForResult(i, 3);

            }
            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.UPDATESTATE"))
            {
                // Rsu Update State
                intent.getIntExtra("de.eldavik.vpn.monservice.custom.intent.extra.RSUUPDATESTATE", 0);
            }

            else if (intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.RSUCHECKLLSFILE"))
            {
                // Pruefe Trial License File

                if (!LicenseChecker.getInstance().isTrialFlag()) return;

                // The file is handled only when the license has the trial flag and the screen
                // holds rwsrsuService; otherwise the broadcast is ignored and the file stays in
                // place.
                if (screen.rwsrsuService != null)
                {
                    String filename = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.extra.FILENAME");
                    // A return of 1 shows dialog 1012. Any other value picks a message for
                    // dialogDetail, one for each code from -1 to -11 and an empty string for the
                    // rest, and then shows dialog 1011. For example, -2 sets the
                    // file-does-not-exist text.
                    int ret = screen.rwsrsuService.writeLicFileData(filename, NcpUtils.basePath);
                    if (ret != 1)
                    {
                        switch (ret)
                        {
                            case -1:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrUnknown);
                                break;
                            case -2:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrFileDoesNotExist);
                                break;
                            case -3:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrFileOpenFailed);
                                break;
                            case -4:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrFileIncludesNoKey);
                                break;
                            case -5:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrLowMem);
                                break;
                            case -6:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrFileReadError);
                                break;
                            case -7:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrWrongOem);
                                break;
                            case -8:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrInvalidSfw);
                                break;
                            case -9:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrWrongVersion);
                                break;
                            case -10:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrWrongProduct);
                                break;
                            case -11:
                                screen.dialogDetail = screen.getString(StringIds.readLlsFileErrOpenDb);
                                break;
                            default:
                                screen.dialogDetail = "";
                        }

                        screen.showDialog(1011);
                    }
                    else
                    {
                        screen.showDialog(1012);
                    }
                    // Whatever the result, the service's license info is refreshed, the file is
                    // deleted and a license update is requested, in that order.
                    if (screen.monService != null) screen.monService.updateLicenseInfo();
                    // Die Datei loeschen
                    NcpUtils.deleteFile(filename);
                    screen.rwsrsuService.requestLlsUpdate();
                }
            }
        }
    }
}
