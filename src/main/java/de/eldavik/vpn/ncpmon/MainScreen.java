/*
 * Runs the main VPN monitor screen, which holds a profile spinner, a connect switch, connection
 * statistics and a status picture drawn by a StatusImageRenderer. Overridden hooks drive it:
 * onMonServiceConnected fills the spinner and draws the icons, onServiceStarted and onStateChanged
 * copy service flags and tunnel state into the renderer and redraw it, onErrorCode sets the
 * renderer's texts, and onVpnReady refreshes the statistic texts. The options menu forwards
 * choices to other screens or to the service. onPrepareOptionsMenu sets item titles and enabled
 * states from prepareMode, pinSet and LicenseChecker.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.MenuIds;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ncpmonlibGuiFlags;
import de.eldavik.vpn.ncpmonlibStatisticData;

import java.util.Collections;
import java.util.List;

public class MainScreen extends BaseMainScreen {

    private Spinner profileSpinner = null;
    private TextView errorText = null;
    private TextView totalTxText = null;
    private TextView totalRxText = null;
    private TextView speedText = null;
    private TextView timeOnlineText = null;
    private TextView timeoutText = null;
    private TextView encryptionText = null;

    private TextView lblTotalTxText = null;
    private TextView lblTotalRxText = null;
    private TextView lblSpeedText = null;
    private TextView lblTimeOnlineText = null;
    private TextView lblTimeoutText = null;
    private TextView lblEncryptionText = null;
    private TextView statisticLogoText = null;
    private ImageView animationImage = null;

    /**
     * Together with lastRxBytes, holds the totals from the previous onVpnReady call. Both start at
     * 0, so the first call counts the whole total as new traffic.
     */
    private int lastTxBytes = 0;
    private int lastRxBytes = 0;
    /**
     * Set by onServiceStarted when the PIN flag is E_PIN_GREEN. onPrepareOptionsMenu enables the
     * reset-PIN item only while it is true.
     */
    private boolean pinSet = false;
    /**
     * Created at the end of onCreate. The callbacks write its state fields and then ask it for a
     * fresh bitmap.
     */
    private StatusImageRenderer statusImages = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.main);

        profileSpinner = (Spinner) findViewById(ViewIds.spnProfile);
        // Spinner selections go to a DestinationSelectedListener that receives this screen.
        profileSpinner.setOnItemSelectedListener(new DestinationSelectedListener(this));
        errorText = (TextView) findViewById(ViewIds.txtError);
        vpnSwitch = (Switch) findViewById(ViewIds.mainSwitchConnect);

        onErrorCode(0);

        totalTxText = (TextView) findViewById(ViewIds.txtTotalTx);
        totalRxText = (TextView) findViewById(ViewIds.txtTotalRx);
        speedText = (TextView) findViewById(ViewIds.txtSpeed);
        timeOnlineText = (TextView) findViewById(ViewIds.txtTimeOnline);
        timeoutText = (TextView) findViewById(ViewIds.txtTimeout);
        encryptionText = (TextView) findViewById(ViewIds.txtEncryption);

        lblTotalTxText = (TextView) findViewById(ViewIds.txtLblTotalTx);
        lblTotalRxText = (TextView) findViewById(ViewIds.txtLblTotalRx);
        lblSpeedText = (TextView) findViewById(ViewIds.txtLblSpeed);
        lblTimeOnlineText = (TextView) findViewById(ViewIds.txtLblTimeOnline);
        lblTimeoutText = (TextView) findViewById(ViewIds.txtLblTimeout);
        lblEncryptionText = (TextView) findViewById(ViewIds.txtLblEncryption);

        statisticLogoText = (TextView) findViewById(ViewIds.txtSpaceStatisticLogo);
        animationImage = (ImageView) findViewById(ViewIds.imgAnimation);


        // The statistic values start empty until the first onVpnReady call fills them.
        totalTxText.setText("");
        totalRxText.setText("");
        speedText.setText("");
        timeOnlineText.setText("");
        timeoutText.setText("");
        encryptionText.setText("");

        // Switch changes go to MainScreenCheckListener, including changes made through the Connect
        // menu item.
        vpnSwitch.setOnCheckedChangeListener(new MainScreenCheckListener(this));
        vpnSwitch.setTextOn(getString(StringIds.mainSwitchOn));
        vpnSwitch.setTextOff(getString(StringIds.mainSwitchOff));

        // encryption layout entfernen
        LinearLayout encryptLayout = (LinearLayout) findViewById(ViewIds.layoutEncryption);
        // The encryption row is detached from its parent. encryptionText and its label stay
        // referenced and keep receiving text and visibility updates, but they are not shown.
        LinearLayout parent = (LinearLayout) encryptLayout.getParent();
        parent.removeView(encryptLayout);

        // Image Renderer erzeugen
        statusImages = new StatusImageRenderer(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.main_options, menu);
        // The test item stays hidden, so its branch in onMenuItemSelected is not offered in the
        // menu.
        menu.findItem(ViewIds.mainBtnTest).setVisible(false);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int panel, MenuItem item) {
        boolean ret = true;

        int itemId = item.getItemId();
        if (itemId == ViewIds.mainBtnConnect) {
            // Connect flips the switch. setChecked fires the switch's change listener whenever the
            // state changes, and here it always changes.
            if(vpnSwitch.isChecked())
                vpnSwitch.setChecked(false);
            else
                vpnSwitch.setChecked(true);
        } else if (itemId == ViewIds.mainBtnStatistic) {
            openStatistics();
        } else if (itemId == ViewIds.mainBtnLog) {
            openMonLog();
        } else if (itemId == ViewIds.mainBtnExit) {
            exitApp();
        } else if (itemId == ViewIds.mainBtnConfigure) {
            // Configure goes through canConnect, which opens the configuration screen only while
            // the service is bound. Otherwise the tap does nothing.
            canConnect();
        } else if (itemId == ViewIds.mainBtnImport) {
            openImportScreen();
        } else if (itemId == ViewIds.mainBtnResetPin) {
            resetPin();
        } else if (itemId == ViewIds.mainBtnUnlockParams) {
            toggleParamsLock();
        } else if (itemId == ViewIds.mainBtnAbout) {
            openLicInfo();
        } else if (itemId == ViewIds.mainBtnTest) {
            findOtherRunningService();
        } else {
            // Any other item ID falls back to the base class, so its items keep working.
            ret = super.onMenuItemSelected(panel, item);
        }
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;

        item = menu.findItem(ViewIds.mainBtnConnect);
        if (item != null) {
            // prepareMode 0 shows Disconnect, 1 shows Stop and 2 shows Connect. Any other value
            // leaves the title as it was last set.
            if (prepareMode == 0) {
                item.setTitle(StringIds.mainBtnDisconnect);
            } else if (prepareMode == 1) {
                item.setTitle(StringIds.mainBtnStop);
            } else if (prepareMode == 2) {
                item.setTitle(StringIds.mainBtnConnect);
            }
        }

        item = menu.findItem(ViewIds.mainBtnResetPin);
        if (item != null) {
            if (pinSet) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }

        //lizenzprüfung
        if (LicenseChecker.getInstance().hasPremium()) {
            // statistic
            item = menu.findItem(ViewIds.mainBtnStatistic);
            // Both license branches apply the same statistics rule: the item is disabled when bit
            // 0x40000 of majorVersion is set and active is false. For example, majorVersion
            // 0x40001 with active false disables it, while the same value with active true enables
            // it.
            if (((LicenseChecker.getInstance().majorVersion & 0x40000) > 0)
                    && !LicenseChecker.getInstance().active) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
        } else {
            // Without premium, the reset-PIN item is also hidden, after its enabled state was set
            // above.
            menu.findItem(ViewIds.mainBtnResetPin).setVisible(false);
            // statistic
            item = menu.findItem(ViewIds.mainBtnStatistic);
            if (((LicenseChecker.getInstance().majorVersion & 0x40000) > 0)
                    && !LicenseChecker.getInstance().active) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
        }

        // Unlock Params
        item = menu.findItem(ViewIds.mainBtnUnlockParams);
        // Two flags decide this item. enabled decides whether it can be chosen, and active picks
        // the title, so with active true it offers locking and otherwise unlocking.
        if (LicenseChecker.getInstance().enabled) {
            item.setEnabled(true);
            if (LicenseChecker.getInstance().active) {
                item.setTitle(StringIds.mainMenuLockParams);
            } else {
                item.setTitle(StringIds.mainMenuUnlockParams);
            }
        } else {
            item.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean canConnect() {
        boolean ret = false;
        // Returns false and opens nothing while the service is absent or unbound. The menu handler
        // ignores the result.
        if ((monService != null) && monBound) {
            Intent intent = new Intent(this, ConfigurationPrefScreen.class);
            startActivity(intent);
            ret = true;
        }

        return ret;
    }

    private boolean findOtherRunningService() {
        boolean ret = true;

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a "hide" flag, so it is negated here. When unset it defaults
        // to false, and the statistics are shown. It is read on every resume, so a change made in
        // settings applies on return.
        boolean visibility = !(sp.getBoolean(getString(StringIds.generalSettingsHideStatMain), false));
        setStatisticsVisible(visibility);
    }


    @Override
    protected void onMonServiceConnected() {
        super.onMonServiceConnected();

        // onVpnStopped is reused to fill the profile spinner, and then onServiceStarted draws the
        // icons from the service's current flags.
        onVpnStopped();

        //Anzeige Logo entsprechend der anzuzeigenden Verbindungsinformationen
        onServiceStarted();
    }

    private boolean openImportScreen() {
        Intent intent = new Intent(this, ImportScreen.class);
        startActivity(intent);
        return true;
    }


    private boolean resetPin() {
        boolean ret = false;
        // Needs a ready service as well as a bound one. Otherwise nothing is reset and false is
        // returned.
        if ((monService != null) && monBound && monReady) {
            monService.monLib.ResetPin();
            ret = true;
        }
        return ret;
    }

    private boolean toggleParamsLock() {
        // Locking is immediate and is logged through the monitor library at level 5. Unlocking
        // leaves active unchanged here and opens UnlockParamsScreen with request code 4.
        if (LicenseChecker.getInstance().active) {
            LicenseChecker.getInstance().active = false;
            monService.monLib.Log(5, "Set Params locked");
        } else {
            Intent intent = new Intent(this, UnlockParamsScreen.class);
            startActivityForResult(intent, 4);
        }
        return true;
    }


    private boolean exitApp() {
        boolean ret = false;
        // Shuts down in a fixed order: request a disconnect, reset the PIN, then shut down the
        // service. If the service is not bound and ready, nothing happens and false is returned.
        if ((monService != null) && monBound && monReady) {
            requestDisconnect();
            monService.monLib.ResetPin();
            monService.shutdown();
            // wenn lizenziert activity beenden und dabei den service in unbind
            if (LicenseChecker.getInstance().isLicensed()) {
                // A licensed app marks the unbind as pending and finishes. Otherwise the activity
                // stays alive and its task moves to the background.
                unbindPending = true;
                finish();
            } else {
                moveTaskToBack(true);
            }
            ret = true;
        }
        return ret;
    }


    @Override
    protected void onVpnStopped() {
        String currentProfileName = "";
        if ((monService != null) && monBound) {
            List<String> profile = null;
            profile = getProfileList();
            if (profile == null) {
                // A null list is only logged, and the spinner keeps its previous entries.
                Log.e("NcpMon MainScreen", "GetProfileList failed");
            } else {
                currentProfileName = getActiveUserName();
                // Sorting makes the spinner list names alphabetically and makes the automatic
                // choice the first name in that order.
                Collections.sort(profile);
                int i = 0;
                // With no active profile, the first sorted name is selected through selectProfile
                // and the spinner stays at index 0. Otherwise the spinner points at the active
                // name. For example, the list [b, a, c] with active c sorts to [a, b, c] and gives
                // index 2.
                if (currentProfileName.equals("")) {
                    if (!profile.isEmpty()) {
                        String autoProfile = profile.get(0);
                        if (autoProfile != null) {
                            selectProfile(autoProfile);
                        }
                    }
                } else {
                    i = profile.indexOf(currentProfileName);
                }
                // alle profile in spinner anhaengen
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, profile);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                profileSpinner.setAdapter(adapter);

                profileSpinner.setSelection(i);
            }
        }
    }

    @Override
    public void onServiceStarted() {
        // Does nothing until the service is bound and the renderer exists.
        if ((monService != null) && monBound && (statusImages != null)) {
            ncpmonlibGuiFlags flags = monService.getGuiFlags();

            // pin status
            if (flags.iPin == ncpmonlibGuiFlags.E_PIN_GREEN) {
                pinSet = true;
            } else {
                pinSet = false;
            }
            // set the smartcard icon
            if (flags.iCardState == ncpmonlibGuiFlags.E_CCARD_NOTPRESENT) {
                statusImages.smartcardState = 1;
            } else if (flags.iCardState == ncpmonlibGuiFlags.E_CCARD_PRESENT) {
                statusImages.smartcardState = 2;
            } else {
                statusImages.smartcardState = 0;
            }

            // set the pin icon
            if (flags.iPin == ncpmonlibGuiFlags.E_PIN_GREEN) {
                statusImages.pinState = 1;
            } else if (flags.iPin == ncpmonlibGuiFlags.E_PIN_RED) {
                statusImages.pinState = 2;
            } else {
                statusImages.pinState = 0;
            }

            // set the world icon
            if (flags.iLink == 0) {
                statusImages.worldState = 0;
            } else if (flags.iLink == 1) {
                statusImages.worldState = 1;
            } else if (flags.iLink == 2) {
                statusImages.worldState = 2;
            } else {
                statusImages.worldState = 3;
            }

            // set the hand icon
            if (flags.iAuth == 0) {
                statusImages.handsState = 0;
            } else if (flags.iAuth == 1) {
                statusImages.handsState = 1;
            } else if (flags.iAuth == 2) {
                statusImages.handsState = 2;
            } else {
                statusImages.handsState = 3;
            }

            // set the crypt icon
            if (flags.iCrypt == 0) {
                statusImages.cryptState = 0;
            } else if (flags.iCrypt == 1) {
                statusImages.cryptState = 1;
            } else if (flags.iCrypt == 2) {
                statusImages.cryptState = 2;
            } else {
                statusImages.cryptState = 3;
            }

            // set the compress icon
            if (flags.iComp == 0) {
                statusImages.compressState = 0;
            } else if (flags.iComp == 1) {
                statusImages.compressState = 1;
            } else if (flags.iComp == 2) {
                statusImages.compressState = 2;
            } else {
                statusImages.compressState = 3;
            }

            // set the pathfinder icon
            if (flags.iPathFinder == 1) {
                statusImages.pathfinderState = 1;
            } else {
                statusImages.pathfinderState = 0;
            }

            // set the epsec icon
            if (flags.iEpSec == 0) {
                statusImages.epsecCertState = 0;
            } else if ((flags.iEpSec == 1) && (prepareMode == 0)) {
                statusImages.epsecCertState = 1;
            } else if ((flags.iEpSec == 2) && (prepareMode == 0)) {
                statusImages.epsecCertState = 2;
            } else if ((flags.iEpSec == 3) && (prepareMode == 0)) {
                statusImages.epsecCertState = 3;
            } else {
                statusImages.epsecCertState = 0;
            }

            Bitmap image;
            // Keeps calling the renderer until it returns a bitmap, so this method returns only
            // once a picture exists, and the ImageView never receives null.
            do {
                image = statusImages.renderStatusImage();
            } while (image == null);
            animationImage.setImageBitmap(image);
        }

    }

    @Override
    protected void onVpnReady() {
        // statistik erneuern
        if ((monService != null) && monBound) {
            // Each call reads a fresh statistics snapshot from the service and rewrites every
            // statistic text.
            ncpmonlibStatisticData sd = monService.getStatisticData();
            timeOnlineText.setText(sd.conStatsConTime + " sec.");
            timeoutText.setText(sd.conStatsConTimeout + " sec.");
            String text;
            // Picks a unit by size, using integer division in the thresholds: below 10000 bytes
            // shows bytes, below 10000 KB shows KB, and anything larger shows MB. For example,
            // 20000 bytes gives 19 KB in the check and formats 19.53 with the KB text, while
            // 10240000 bytes gives exactly 10000 KB and so shows 9.77 MB.
            if (sd.conStatsTotTxBytes < 10000) {
                text = String.format(getString(StringIds.statTxtByte), sd.conStatsTotTxBytes);
            } else if ((sd.conStatsTotTxBytes / 1024) < 10000) {
                text = String.format(getString(StringIds.statTxtKByte), (float) sd.conStatsTotTxBytes / 1024);
            } else {
                text = String.format(getString(StringIds.statTxtMByte), (float) sd.conStatsTotTxBytes / 1024 / 1024);
            }
            totalTxText.setText(text);

            // Received bytes use the same thresholds as the sent bytes above.
            if (sd.conStatsTotRxBytes < 10000) {
                text = String.format(getString(StringIds.statTxtByte), sd.conStatsTotRxBytes);
            } else if ((sd.conStatsTotRxBytes / 1024) < 10000) {
                text = String.format(getString(StringIds.statTxtKByte), (float) sd.conStatsTotRxBytes / 1024);
            } else {
                text = String.format(getString(StringIds.statTxtMByte), (float) sd.conStatsTotRxBytes / 1024 / 1024);
            }
            totalRxText.setText(text);

            // Modes 0 and 2 to 8 have their own texts. Mode 1 and every other value show the
            // unknown text.
            switch (sd.conStatsEncryptMode) {
                case 0:
                    encryptionText.setText(StringIds.statEncryptionNone);
                    break;
                case 2:
                    encryptionText.setText(StringIds.statEncryptionDES);
                    break;
                case 3:
                    encryptionText.setText(StringIds.statEncryption3DES);
                    break;
                case 4:
                    encryptionText.setText(StringIds.statEncryptionBlowfish);
                    break;
                case 5:
                    encryptionText.setText(StringIds.statEncryptionBlowfish448);
                    break;
                case 6:
                    encryptionText.setText(StringIds.statEncryptionAES128);
                    break;
                case 7:
                    encryptionText.setText(StringIds.statEncryptionAES192);
                    break;
                case 8:
                    encryptionText.setText(StringIds.statEncryptionAES256);
                    break;
                default:
                    encryptionText.setText(StringIds.statEncryptionUnknown);
                    break;
            }
            // Speed is the growth of the combined sent-plus-received total since the previous
            // call, shown in KB with three decimals in a 10-character field. For example, last
            // totals of 5000 and 3000 with current totals of 6024 and 4000 give a delta of 2048,
            // shown as 2.000 padded to 10 characters. An unchanged or smaller total keeps 0,000.
            String speed = "0,000";
            int lastValue = lastTxBytes + lastRxBytes;
            int curValue = sd.conStatsTotTxBytes + sd.conStatsTotRxBytes;
            if (lastValue != curValue) {
                int deltaValue = curValue - lastValue;
                if (deltaValue > 0) {
                    speed = String.format("%10.3f", ((double) deltaValue / (double) 1024));
                }
            }
            speedText.setText(speed);
            // Stored after the speed is computed, so the next call measures against this snapshot.
            lastTxBytes = sd.conStatsTotTxBytes;
            lastRxBytes = sd.conStatsTotRxBytes;
        }
    }


    private void setStatisticsVisible(boolean visible) {
        // GONE also removes the views from the layout, so hidden statistics take no space.
        int viewState = View.GONE;
        if (visible) {
            viewState = View.VISIBLE;
        }

        lblTotalTxText.setVisibility(viewState);
        totalTxText.setVisibility(viewState);
        lblTotalRxText.setVisibility(viewState);
        totalRxText.setVisibility(viewState);
        lblSpeedText.setVisibility(viewState);
        speedText.setVisibility(viewState);
        lblTimeOnlineText.setVisibility(viewState);
        timeOnlineText.setVisibility(viewState);
        lblTimeoutText.setVisibility(viewState);
        timeoutText.setVisibility(viewState);
        lblEncryptionText.setVisibility(viewState);
        encryptionText.setVisibility(viewState);
        statisticLogoText.setVisibility(viewState);
    }

    @Override
    protected void onErrorCode(int errorCode) {
        // Only fills the renderer's texts, which appear on the next render, for example from
        // onStateChanged or onServiceStarted. The call does nothing before the renderer exists.
        if (statusImages != null) {
            statusImages.statusText = ErrorStrings.getErrorDescription(this, errorCode);
            statusImages.detailText = ErrorStrings.getErrorText(this, errorCode);
        }
    }

    @Override
    protected void onStateChanged(int curState) {
        if (statusImages != null) {
            // States 0 to 4 go both to the renderer and to vpnState. Any other value leaves both
            // unchanged, but the picture below is still redrawn.
            if (curState == 0) {
                statusImages.tunnelState = 0;
                vpnState = 0;
            } else if (curState == 1) {
                statusImages.tunnelState = 1;
                vpnState = 1;
            } else if (curState == 2) {
                statusImages.tunnelState = 2;
                vpnState = 2;
            } else if (curState == 3) {
                statusImages.tunnelState = 3;
                vpnState = 3;
            } else if (curState == 4) {
                statusImages.tunnelState = 4;
                vpnState = 4;
            }
        }
        // Redraws at once, calling the renderer repeatedly until it returns a bitmap.
        Bitmap image;
        do {
            image = statusImages.renderStatusImage();
        } while (image == null);
        animationImage.setImageBitmap(image);

    }

}
