/*
 * Lets the user edit one VPN profile through a bound monitor service. onCreate reads the profile
 * name and the copy and new flags from the intent and binds; once the service is ready,
 * buildPreferenceScreen loads the settings (or keeps those restored from saved state), the
 * certificate configs and the certs directory, and builds categories whose listeners write edits
 * into the shared profileSettings. updateSummaries mirrors profileSettings into the widgets and
 * field visibility, and updateEnabledStates disables locked fields. saveProfile, run from the Save
 * menu item or the back key, settles the certificate config and derived values and hands
 * profileSettings to the service as a copy, a new profile or an edit.
 */
package de.eldavik.vpn.ncpmon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.eldavik.vpn.Features;
import de.eldavik.vpn.R;
import de.eldavik.vpn.ncpmonlibCertConfInfo;
import de.eldavik.vpn.ncpmonlibProfileSettings;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on the inherited service, bound and connected fields: saveProfile and
 * buildPreferenceScreen check all three before any daemon call, and connected is raised only once
 * the service reports itself ready.
 */
public class ProfileConfPrefScreen extends ConnPreferenceActivity
{
    /**
     * Kept as a field so updateSummaries can detach the HA category from the root after the build.
     */
    private PreferenceScreen rootScreen;

    /**
     * Categories are fields because the checkbox and list listeners, and updateSummaries, add and
     * remove child preferences in them after the screen is built; removing a preference hides it
     * and adding it back shows it again.
     */
    private PreferenceCategory basicCategory = null; 
    private PreferenceCategory tunnelCategory = null;
    private PreferenceCategory securityCategory = null;
    private PreferenceCategory advancedCategory = null;
    private PreferenceCategory haCategory = null;
    private PreferenceCategory splitTunnelCategory = null;
    private PreferenceCategory addrAssignCategory = null;
    private PreferenceCategory lineCategory = null;
    private PreferenceCategory managementCategory = null;
    
    /**
     * Each preference field stays null until buildPreferenceScreen assigns it, and the
     * feature-dependent ones (certificate, connection mode, OTP token, path finder, the two
     * management addresses) stay null when their feature is off, which is why updateSummaries and
     * updateEnabledStates test each one for null.
     */
    private EditTextPreference profileNamePref = null;
    private CheckBoxPreference defaultAfterRestartPref = null;
    private ListPreference lanPref = null;
    private EditTextPreference gatewayPref = null;
    private CheckBoxPreference useXauthPref = null;
    private EditTextPreference userNamePref = null;
    private EditTextPreference passwordPref = null;
    private EditTextPreference pskPref = null;
    private CheckBoxPreference compressionPref = null;
    private CheckBoxPreference pathFinderPref = null;
    private CheckBoxPreference haActivationPref = null;
    private EditTextPreference haSrv1Pref = null;
    private EditTextPreference haSrv2Pref = null;
    private EditTextPreference dveSecretPref = null;
    private CheckBoxPreference useLastHaPref = null;
    private EditTextPreference splitNet1Pref = null;
    private EditTextPreference splitNet2Pref = null;
    private EditTextPreference splitNet3Pref = null;
    private EditTextPreference splitNet4Pref = null;
    private EditTextPreference splitNet5Pref = null;
    
    private CheckBoxPreference tunRelayPref = null;
    
    private ListPreference exchangeModePref = null;
    private ListPreference ikeIdTypePref = null;
    private EditTextPreference ikeIdPref = null;
    private ListPreference addrAssignPref = null;
    /**
     * Package-visible, unlike its neighbours; its text is read both when saving and when the
     * address assignment list switches to manual entry.
     */
    EditTextPreference manualIpPref = null;
    private EditTextPreference manualMaskPref = null;
    private ListPreference pfsGroupPref = null;
    private EditTextPreference timeoutPref = null;
    private ListPreference connModePref = null;
    private CheckBoxPreference otpTokenPref = null;
    private EditTextPreference sem1Pref = null;
    private EditTextPreference sem2Pref = null;
        
    // The profile settings which this screen presents for the user to update
    ncpmonlibProfileSettings profileSettings;
    
    // p12 file name if a new p12 file is selected for this profile
    String p12FileName = null;
    
    // Chosen pki config name 
    String pkiConfigName = null;

    // List of already existing pki configs
    List certConfigInfos = null;
    /**
     * Created only with PKI support; its entries are the "none" choice followed by the files of
     * the certs directory.
     */
    private ListPreference userCertPref = null;
    
    // List of profile names
    List profileNames;
    
    // Profile name of this profile before any changes where made to it.
    private String origProfileName;
    
    // Flags to indicate whether we work on a complete new profile 
    // or a copy of another profile
    private Boolean isCopy;
    /**
     * Both flags false means editing the existing profile named by origProfileName. saveProfile
     * tests isCopy before isNew, so a copy wins if both are set.
     */
    private Boolean isNew;
    
    // Networks
    String splitNetwork1;
    String splitNetwork2;
    String splitNetwork3;
    String splitNetwork4;
    String splitNetwork5;

    // Flag indicating that onRestore was called
    private boolean restoring = false;
        
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Retrieve intent data if present
        Bundle extras = getIntent().getExtras();
        // Without extras the empty origProfileName makes buildPreferenceScreen start from blank
        // settings with a proposed name.
        if(extras != null)
        {
            origProfileName = extras.getString("de.eldavik.vpn.mon.custom.intent.extra.CONFPROFILENAME");
            // Bundle.getBoolean yields false for a missing key, so an intent that names only a
            // profile opens it for editing.
            isCopy = extras.getBoolean("de.eldavik.vpn.mon.custom.intent.extra.CONFISCOPY");
            isNew = extras.getBoolean("de.eldavik.vpn.mon.custom.intent.extra.CONFISNEW");
        }
        else
        {
            origProfileName = "";
            isCopy = false;
            isNew = false;
        }
                    
        // The screen is not built here but later in onNcpMonServiceConnected; a failed bind is
        // only logged and onCreate carries on.
        if(!bindNcpMonService())
        {
            // Bind failed
            Log.v("ProfileListPrefScreen", "----------> Bind Service failed");           
        }
    }  
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Keeps the unsaved edits, the mode flags and the certificate choice, so a recreated
        // activity restores the user's work instead of reloading from the daemon. The key
        // "orgProfileName" must match the one read in onRestoreInstanceState. Before the service
        // has loaded the settings there is nothing to keep.
        if(profileSettings == null)
        {
            super.onSaveInstanceState(savedInstanceState);
            return;
        }
        profileSettings.SaveToBundle(savedInstanceState);
        savedInstanceState.putString("orgProfileName", origProfileName);
        savedInstanceState.putBoolean("isCopy", isCopy);
        savedInstanceState.putBoolean("isNew", isNew);
        // The certificate choice lives outside profileSettings, so it is kept separately; on save
        // it decides which certificate config resolveCertConfigId keeps, picks or creates.
        savedInstanceState.putString("p12FileName", p12FileName);
        savedInstanceState.putString("pkiConfigName", pkiConfigName);
                
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        // Tells buildPreferenceScreen to keep the settings loaded here instead of fetching them
        // again from the daemon. buildPreferenceScreen clears the flag once it has used it. A
        // state saved before the settings were loaded holds none, and they are fetched anew.
        if(!savedInstanceState.containsKey("orgProfileName"))
        {
            super.onRestoreInstanceState(savedInstanceState);
            return;
        }
        restoring = true;
        
        // A fresh settings object is filled from the bundle. buildPreferenceScreen, seeing
        // restoring set, uses it as is rather than asking the daemon, but still reloads the
        // profile names and the certificate configs.
        profileSettings = new ncpmonlibProfileSettings();
        profileSettings.LoadFromBundle(savedInstanceState);
        origProfileName = savedInstanceState.getString("orgProfileName");
        isCopy = savedInstanceState.getBoolean("isCopy");
        isNew = savedInstanceState.getBoolean("isNew");
        p12FileName = savedInstanceState.getString("p12FileName");
        pkiConfigName = savedInstanceState.getString("pkiConfigName");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onDestroy()
    {
        // Unbinds only while bound to a service; otherwise there is nothing to release.
        if(service != null && bound)
        {
            unbindNcpMonService();
        }
                                          
        super.onDestroy();
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the confBtnSave and confBtnRevert items handled in
        // onMenuItemSelected.
        inflater.inflate(R.menu.profile_conf_options, menu);
        
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {   
        // Save stores the profile but keeps the activity open; Revert finishes without saving.
        // Both return true as handled, and any other item goes to the superclass, whose result is
        // returned.
        switch (item.getItemId())
        {
        case R.id.confBtnSave:
            saveProfile();
            break;
            
        case R.id.confBtnRevert:
            revertChanges();
            break;
            
        default:
            return super.onMenuItemSelected(featureId, item);
        }
        
        return true;
    }
     
    /***************************************************************************
    *
    *  Event handler for hard back button
    * @see android.app.Activity#onBackPressed()
    **************************************************************************/
    @Override
    public void onBackPressed()
    {
        // Back saves before finishing, so leaving with the back key keeps the edits; only the
        // Revert menu item discards them. When the service is not connected saveProfile just
        // returns false and the activity still finishes.
        saveProfile();

        finish();
    }

    @Override
    protected void onNcpMonServiceConnected()
    {
        // If the service is not ready yet nothing happens here: no screen is built and connected
        // is left as it was.
        if(service.isReady()) // if NCP Monitor service has all its resources loaded
        {
            connected = true;
            // connected must be true first, because buildPreferenceScreen returns null unless
            // service, bound and connected all hold.
            setPreferenceScreen(buildPreferenceScreen());
            // Without a screen (settings or names unreadable) there is nothing to save.
            connected = (getPreferenceScreen() != null);
        }
    }
    

    /**
     * Returns false only when there is no usable service connection; a failed CopyProfile,
     * AddNewProfile or SaveProfileSettings is logged and the method still returns true. Before
     * that call it folds into profileSettings the values that live elsewhere or need normalising:
     * split networks from their text, the certificate config id, the feature-gated OTP and
     * connection mode values, and the address assignment.
     */
    private boolean saveProfile()
    {
        boolean rc = true;
        
        if(service != null && bound && connected)
        {			
            // The splitNetwork strings hold the text of the five split network fields; parsing
            // them here turns that text into the numeric network and mask fields of
            // profileSettings.
            parseSplitNetworks();
            
            // Resolve the pkiConfigId
            if(!Features.getInstance().hasPkiSupport())
            {
                // Without PKI support the config id is simply 0 and resolveCertConfigId is not
                // called, so no certificate config is created or deleted on this path.
                profileSettings.certConfigId = 0;
            }
            else
            {
                // May create or delete certificate configs on the daemon as a side effect before
                // the profile itself is saved.
                profileSettings.certConfigId = resolveCertConfigId();
            }

            // Options whose preferences were not built are reset to 0 before saving, matching
            // their absence from the screen.
            if(!Features.getInstance().hasOtpSupport())
            {
                profileSettings.useOtpToken = 0;
            }

            if(!Features.getInstance().hasConnectionModeSupport())
            {
                profileSettings.connectionMode = 0;
            }
                
            // An empty list value marks manual assignment, as set by updateSummaries; address and
            // mask then come from the text of the two manual fields, so the text last shown is
            // what gets saved. Any other list value is itself converted by NcpUtils.stringToInt
            // and the mask is cleared to 0.
            if(addrAssignPref.getValue().equals(""))
            {
                profileSettings.addrAssignment = NcpUtils.stringToInt(manualIpPref.getText());
                profileSettings.addrAssignmentMask = NcpUtils.parseMask(manualMaskPref.getText());
            }
            else
            {
                profileSettings.addrAssignment = NcpUtils.stringToInt(addrAssignPref.getValue());
                profileSettings.addrAssignmentMask = 0;
            }

            // isCopy is checked first, so a copy is saved as a copy even if isNew is also set;
            // CopyProfile receives the name of the source profile.
            if(isCopy)
            {       		
                // Save changed settings in a new profile based on the current
                if(!service.monLib.CopyProfile(origProfileName, profileSettings))
                {
                    Log.v("ProfileListPrefScreen", "Save profile copy failed");
                }
            }
            else
            {   
                // A new profile is added on its own; otherwise the edit is saved under
                // origProfileName, the name held before this session, because
                // profileSettings.profileName may already carry a new name.
                if(isNew)
                {
                    // Add a totaly independent new profile
                    if(!service.monLib.AddNewProfile(profileSettings))
                    {
                        Log.v("ProfileListPrefScreen", "Save new profile failed");
                    }
                }
                else
                {
                    // Save changed settings from an edit session
                    if(!service.monLib.SaveProfileSettings(origProfileName, profileSettings))
                    {
                        Log.v("ProfileListPrefScreen", "Save profile failed");
                    }
                }
            }
        }
        else
        {
            rc = false;
        }
        
        return rc;
    }

    
    /**
     * Finishes without calling saveProfile, so the edits held only in profileSettings are dropped
     * with the activity.
     */
    private void revertChanges()
    {
        // Finish activity without saving settings
        finish();
    }
      

    /**
     * Returns null, leaving the activity without a preference screen, when the service connection
     * is not usable, when the profile list cannot be read, or when an existing profile's settings
     * cannot be loaded. Otherwise it sets profileNames, profileSettings (unless restoring), the
     * certificate choice, the split network texts and the preference fields, and returns the
     * filled root screen.
     */
    private PreferenceScreen buildPreferenceScreen()
    {
        PreferenceScreen rc;
        
        if(service != null && bound && connected)
        {			
            // Get profile names 
            profileNames = service.getProfileList();
            // profileNames is needed later by nextProfileName and isNameUnique, which both iterate
            // it without a null check, so the build stops here if it is missing.
            if(profileNames == null)
            {
                Log.e("ProfileListPrefScreen", "Get profile names failed");
                rc = null;
            }
            else
            {
                // restoring is set only by onRestoreInstanceState and is cleared below after one
                // use, so a later call fetches the settings from the daemon again.
                if(!restoring)
                {
                    // Get profile settings from daemon if we are not revoring/restoring
                    // settings from onRestore, but otherwise retrieve the profile
                    // setting as expected 
                    if(origProfileName.compareTo("") == 0)
                    {
                        // New profile, set proposed profile name
                        profileSettings = new ncpmonlibProfileSettings();
                        // nextProfileName reads profileNames, which was assigned just above.
                        profileSettings.profileName = nextProfileName();
                    }
                    else
                    {
                        // EDIT or COPY existing profile
                        profileSettings = service.monLib.GetProfileSettings(origProfileName);
                        // An edit or copy of a profile whose settings the daemon cannot return
                        // builds no screen.
                        if(profileSettings == null)
                        {
                            return null;
                        }
                    }
                    
                    // A copy starts from the source's settings but gets a fresh proposed name, so
                    // it does not start out equal to any existing name, which isNameUnique would
                    // reject for a copy.
                    if(isCopy)
                    {
                        profileSettings.profileName = nextProfileName();
                    }
                }
                else
                {
                    // We were restoring. So set restoring to false and retrieve
                    // all dynamic infos and map them to the values already hold
                    // in profileSettings.
                    restoring = false;
                }
                                                
                // Retrieve Pki config information
                certConfigInfos = service.monLib.GetCertConfigInfos();
                // A null list is tolerated; the certificate choice then keeps whatever p12FileName
                // and pkiConfigName already hold.
                if(certConfigInfos != null)
                {
                    int count = certConfigInfos.size();
                    for(int i = 0; i < count; i++)
                    {
                        ncpmonlibCertConfInfo certConfigInfo = (ncpmonlibCertConfInfo) certConfigInfos.get(i);
                        
                        // Matching by configId finds the config the profile uses. Its name becomes
                        // pkiConfigName, but the file name is taken only for configs of type
                        // CERTTYP_PKCS12FILE, so for other types p12FileName keeps its earlier
                        // value. This runs after a restore too, overriding a restored config name
                        // for the matching id.
                        if(profileSettings.certConfigId == certConfigInfo.configId)
                        {
                            pkiConfigName = certConfigInfo.configName;
                            
                            // If it's a file config, set file name
                            if(certConfigInfo.pkiType == ncpmonlibCertConfInfo.CERTTYP_PKCS12FILE)
                            {
                                p12FileName = certConfigInfo.userP12FileName;
                            }
                        }
                    }
                }
                
                // Get certs dirctory listing:
                CharSequence[] certDirFiles = null;
                // Both arrays stay null when the certs directory does not exist, which the
                // counting below treats as zero files.
                CharSequence[] certDirPaths = null;
                File certDir = new File(NcpUtils.certsDir);
                if(certDir.exists())
                {
                    // Each directory entry fills the two arrays at the same index: the bare name
                    // to show and the full path to store. An entry user.p12 becomes the label
                    // user.p12 and the path certsDir + "/user.p12".
                    String [] dirFiles = certDir.list();
                    certDirFiles = new CharSequence[dirFiles.length];
                    certDirPaths = new CharSequence[dirFiles.length];
                    for(int i = 0; i < dirFiles.length; i++)
                    {
                        certDirFiles[i] = dirFiles[i];
                        certDirPaths[i] = NcpUtils.certsDir + "/" + dirFiles[i]; 
                    }
                }
                
                // Create array with pki config names for list preference.
                // No pki config names are offered, only the files of the certs directory.
                CharSequence[] certConfNames = null;
                // One fixed first entry plus config names plus files; with certConfNames null and
                // three files in the directory this gives 1 + 0 + 3 = 4 slots in each array.
                int totalEntries = 1 + (certConfNames == null ? 0 : certConfNames.length) + (certDirFiles == null ? 0 : certDirFiles.length);
                CharSequence pkiConfNames[] = new CharSequence[totalEntries];
                CharSequence pkiConfIds[] = new CharSequence[totalEntries];
                // Index 0 is the "none" choice; its value starts with neither prefix the
                // certificate listener looks for, so choosing it clears both p12FileName and
                // pkiConfigName.
                pkiConfNames[0] = getString(R.string.profileConfPkiConfigNone);
                pkiConfIds[0] = "<none>";
                // count is the next free slot and carries across both loops, so file entries
                // follow any config entries with no gap.
                int count = 1;
                for(int i = 0; i < (certConfNames == null ? 0 : certConfNames.length); i++)
                {
                    pkiConfNames[count] = "[" + certConfNames[i] + "]";
                    pkiConfIds[count] = "<config>" + certConfNames[i];
                    count++;
                }
                for(int i = 0; i < (certDirFiles == null ? 0 : certDirFiles.length); i++)
                {
                    pkiConfNames[count] = certDirFiles[i];
                    // The value prefix is exactly seven characters, which is why the certificate
                    // listener cuts substring(7) to get the path back; changing the prefix means
                    // changing that offset too.
                    pkiConfIds[count] = "< file>" + certDirPaths[i];
                    count++;
                }
                
                // Must run before the split network fields are created, since their initial texts
                // are read from the splitNetwork strings it fills.
                formatSplitNetworks();
                
                // A new root screen is created on each build, so every category and preference
                // field is replaced rather than reused.
                rootScreen = this.getPreferenceManager().createPreferenceScreen(this);
                
                // Create basic settings category and fill it with entries
                basicCategory = new PreferenceCategory(this);
                basicCategory.setTitle(R.string.profileConfBasicSettings);
                rootScreen.addPreference(basicCategory);
                
                profileNamePref = new EditTextPreference(this);
                profileNamePref.setDialogTitle(R.string.profileConfProfileName);
                profileNamePref.setTitle(R.string.profileConfProfileName);
                profileNamePref.setText(profileSettings.profileName);
                profileNamePref.setOnPreferenceChangeListener(new ProfileNameListener(this));
                basicCategory.addPreference(profileNamePref);
                
                // Create VPN tunneling category and fill it with entries
                tunnelCategory = new PreferenceCategory(this);
                tunnelCategory.setTitle(R.string.profileConfVpnTunneling);
                rootScreen.addPreference(tunnelCategory);      
                
                gatewayPref = new EditTextPreference(this);
                gatewayPref.setDialogTitle(R.string.profileConfGateway);
                gatewayPref.setTitle(R.string.profileConfGateway);
                gatewayPref.setText(profileSettings.gateway);
                gatewayPref.setOnPreferenceChangeListener(new ProfileGatewayListener(this));
                tunnelCategory.addPreference(gatewayPref);
                
                useXauthPref = new CheckBoxPreference(this);
                useXauthPref.setTitle(R.string.profileConfUseXauth);
                // Shows or hides the user name and password fields by the same rule
                // updateSummaries applies, so the screen matches useXAuth both after a toggle and
                // after a rebuild. A value that is not a Boolean is refused by returning false,
                // leaving the checkbox unchanged.
                useXauthPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {  
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if(newValue instanceof Boolean)
                        {
                            boolean isChecked = ((Boolean) newValue).booleanValue();
                            profileSettings.useXAuth = isChecked;
                            
                            // userNamePref and passwordPref are assigned a few lines below; the
                            // listener reads the fields only when it fires, after the build has
                            // finished.
                            if(isChecked)
                            {
                                tunnelCategory.addPreference(userNamePref);
                                tunnelCategory.addPreference(passwordPref);
                            }
                            else 
                            {
                                tunnelCategory.removePreference(userNamePref);
                                tunnelCategory.removePreference(passwordPref);
                            }
                            
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });                  
                tunnelCategory.addPreference(useXauthPref);
                
                userNamePref = new EditTextPreference(this);
                userNamePref.setDialogTitle(R.string.profileConfVpnUsername);
                userNamePref.setTitle(R.string.profileConfVpnUsername);
                userNamePref.setText(profileSettings.userName);
                userNamePref.setOnPreferenceChangeListener(new ProfileUserNameListener(this));
                tunnelCategory.addPreference(userNamePref);
                
                passwordPref = new EditTextPreference(this);
                passwordPref.setDialogTitle(R.string.profileConfVpnPassword);
                passwordPref.setTitle(R.string.profileConfVpnPassword);
                passwordPref.setText(profileSettings.password);
                // Masks the characters in the dialog's text field; the summary is masked
                // separately in updateSummaries.
                passwordPref.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordPref.getEditText().setInputType(      
                        InputType.TYPE_CLASS_TEXT 
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordPref.setOnPreferenceChangeListener(new ProfilePasswordListener(this));
                tunnelCategory.addPreference(passwordPref);
                
                
                // Create Security category and fill it with entries
                securityCategory = new PreferenceCategory(this);
                securityCategory.setTitle(R.string.profileConfSecurity);
                rootScreen.addPreference(securityCategory);
                
                // Without PKI support userCertPref stays null and saveProfile stores certificate
                // config 0.
                if(Features.getInstance().hasPkiSupport())
                {
                    userCertPref = new ListPreference(this);
                    userCertPref.setEntries(pkiConfNames);
                    userCertPref.setEntryValues(pkiConfIds);
                    userCertPref.setDialogTitle(R.string.profileConfUserCert);
                    userCertPref.setTitle(R.string.profileConfUserCert);
                    userCertPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                    {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            // The prefix of the chosen value decides the branch, and at most one
                            // of p12FileName and pkiConfigName is left set. For a value "< file>"
                            // + certsDir + "/a.p12" the seven-character prefix is cut, leaving the
                            // full path certsDir + "/a.p12".
                            if(newValue instanceof String)
                            {
                                String newId = (String) newValue;
                                 
                                if(newId.startsWith("< file>"))
                                {
                                    String fileName = newId.substring(7);
                                    p12FileName = fileName;
                                    pkiConfigName = null;
                                }
                                else if(newId.startsWith("<config>"))
                                {
                                    // "<config>" has eight characters, so substring(8) leaves just
                                    // the config name.
                                    String configName = newId.substring(8);
                                    pkiConfigName = configName;
                                    p12FileName = null;
                                }
                                else
                                {
                                    pkiConfigName = null;  
                                    p12FileName = null;
                                }
                                
                                // Refreshes the summary so it shows the file name without the
                                // certs directory part, the config name, or the "none" text.
                                updateSummaries();
                                return true;
                            }
                            else
                            {
                                // Any value that is not a String clears both choices and still
                                // refuses the change.
                                pkiConfigName = null;
                                p12FileName = null;
                                
                                return false;
                            }
                        }
                    });
                    securityCategory.addPreference(userCertPref);
                }

                pskPref = new EditTextPreference(this);
                pskPref.setDialogTitle(R.string.profileConfPsk);
                pskPref.setTitle(R.string.profileConfPsk);
                pskPref.setText(profileSettings.presharedKey);
                pskPref.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                pskPref.getEditText().setInputType(      
                        InputType.TYPE_CLASS_TEXT 
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pskPref.setOnPreferenceChangeListener(new ProfilePresharedKeyListener(this));
                securityCategory.addPreference(pskPref);
                
                // The list value and summary are set later by updateSummaries from
                // profileSettings.ikeIdType, not here.
                ikeIdTypePref = new ListPreference(this);
                ikeIdTypePref.setEntries(R.array.ikeIdTypeNames);
                ikeIdTypePref.setEntryValues(R.array.ikeIdTypeValues);
                ikeIdTypePref.setDialogTitle(R.string.profileConfIkeIdType);
                ikeIdTypePref.setTitle(R.string.profileConfIkeIdType);
                ikeIdTypePref.setOnPreferenceChangeListener(new ProfileIkeIdTypeListener(this));
                securityCategory.addPreference(ikeIdTypePref);
            
                ikeIdPref = new EditTextPreference(this);
                ikeIdPref.setDialogTitle(R.string.profileConfIkeId);
                ikeIdPref.setTitle(R.string.profileConfIkeId);
                ikeIdPref.setText(profileSettings.ikeId);
                ikeIdPref.setOnPreferenceChangeListener(new ProfileIkeIdListener(this));
                securityCategory.addPreference(ikeIdPref);
                
                exchangeModePref = new ListPreference(this);
                // With IKEv2 support a second pair of name and value arrays is used;
                // updateSummaries looks up profileSettings.exchangeMode in whichever pair was set
                // here, and a mode absent from it leaves no entry for the summary.
                if(Features.getInstance().hasIkeV2Support())
                {
                    exchangeModePref.setEntries(R.array.exchangeModeNamesWithIkeV2);
                    exchangeModePref.setEntryValues(R.array.exchangeModeValuesWithIkeV2);
                }
                else
                {
                    exchangeModePref.setEntries(R.array.exchangeModeNames);
                    exchangeModePref.setEntryValues(R.array.exchangeModeValues);
                }
                exchangeModePref.setDialogTitle(R.string.profileConfExchangeMode);
                exchangeModePref.setTitle(R.string.profileConfExchangeMode);
                exchangeModePref.setOnPreferenceChangeListener(new ProfileExchangeModeListener(this));
                securityCategory.addPreference(exchangeModePref);
                

                pfsGroupPref = new ListPreference(this);
                pfsGroupPref.setEntries(R.array.pfsGroupNames);
                pfsGroupPref.setEntryValues(R.array.pfsGroupValues);
                pfsGroupPref.setDialogTitle(R.string.profileConfPfsGroup);
                pfsGroupPref.setTitle(R.string.profileConfPfsGroup);
                pfsGroupPref.setOnPreferenceChangeListener(new ProfilePfsGroupListener(this));
                securityCategory.addPreference(pfsGroupPref);
                
                                               
                // Create line management category and fill it with entries
                lineCategory = new PreferenceCategory(this);
                lineCategory.setTitle(R.string.profileConfLineManagement);
                rootScreen.addPreference(lineCategory);
                
                timeoutPref = new EditTextPreference(this);
                timeoutPref.setDialogTitle(R.string.profileConfTimeout);
                timeoutPref.setTitle(R.string.profileConfTimeout);
                // Concatenation turns the numeric timeout into text for the field; profileSettings
                // keeps it as a number.
                timeoutPref.setText("" + profileSettings.timeout);
                timeoutPref.setOnPreferenceChangeListener(new ProfileTimeoutListener(this));
                lineCategory.addPreference(timeoutPref);
                
                // Exists only with connection mode support; without it saveProfile resets
                // connectionMode to 0.
                if(Features.getInstance().hasConnectionModeSupport())
                {
                    connModePref = new ListPreference(this);
                    connModePref.setEntries(R.array.connectionModeNames);
                    connModePref.setEntryValues(R.array.connectionModeValues);
                    connModePref.setDialogTitle(R.string.profileConfConModeDlgTitle);
                    connModePref.setTitle(R.string.profileConfConModePrefTitle);
                    connModePref.setOnPreferenceChangeListener(new ProfileConnectionModeListener(this));
                    lineCategory.addPreference(connModePref);
                }
                
                if(Features.getInstance().hasOtpSupport())
                {
                    otpTokenPref = new CheckBoxPreference(this);
                    otpTokenPref.setTitle(R.string.profileConfOtpToken);
                    otpTokenPref.setOnPreferenceChangeListener(new ProfileUseOtpTokenListener(this));
                    lineCategory.addPreference(otpTokenPref);
                }

                // Create address assignment category and fill it with entries
                addrAssignCategory = new PreferenceCategory(this);
                addrAssignCategory.setTitle(R.string.profileConfAddrAssign);
                rootScreen.addPreference(addrAssignCategory);
                
                // An empty list value stands for manual entry and reveals the IP and mask fields;
                // other values are stored as the address itself.
                addrAssignPref = new ListPreference(this);
                addrAssignPref.setEntries(R.array.ipAddrAssignNames);
                addrAssignPref.setEntryValues(R.array.ipAddrAssignValues);
                addrAssignPref.setDialogTitle(R.string.profileConfAssignPrivIp);
                addrAssignPref.setTitle(R.string.profileConfAssignPrivIp);
                addrAssignPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        // Before switching, an all-zero current address marks the assignment as
                        // manually selected; updateSummaries then keeps the list on manual instead
                        // of mapping the zero address to its list entry.
                        if(newValue instanceof String)
                        {
                            if(NcpUtils.intToIpAddress(profileSettings.addrAssignment).equals("0.0.0.0"))
                            {
                                profileSettings.addrAssignmentManualSelected = true;
                            } 
                            
                            String newAddrAssignMethod = (String) newValue;
                            
                            // Choosing manual entry shows the two fields and copies their current
                            // text into profileSettings; any other choice hides them, stores that
                            // choice's value as the address and clears the mask.
                            if(newAddrAssignMethod.equals(""))
                            {
                                addrAssignCategory.addPreference(manualIpPref);
                                addrAssignCategory.addPreference(manualMaskPref);
                                
                                // Set the manual ip. Calculate the manual mask in case
                                // of a bitmask
                                profileSettings.addrAssignment = NcpUtils.stringToInt(manualIpPref.getText());
                                profileSettings.addrAssignmentMask = NcpUtils.parseMask(manualMaskPref.getText());
                            }
                            else
                            {
                                addrAssignCategory.removePreference(manualIpPref);
                                addrAssignCategory.removePreference(manualMaskPref);
                                
                                profileSettings.addrAssignment = NcpUtils.stringToInt(newAddrAssignMethod);
                                profileSettings.addrAssignmentMask = 0;
                            }
                            
                            // Besides the summaries, this reselects the list value from the new
                            // address and shows or hides the manual fields again.
                            updateSummaries();
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
                addrAssignCategory.addPreference(addrAssignPref);
                
                // Referenced by the list listener above and by updateSummaries; both uses happen
                // after this assignment.
                manualIpPref = new EditTextPreference(this);
                manualIpPref.setDialogTitle(R.string.profileConfAssignPrivManualIpTitle);
                manualIpPref.setTitle(R.string.profileConfAssignPrivManualIp);
                manualIpPref.setText(NcpUtils.intToIpAddress(profileSettings.addrAssignment));
                manualIpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if(newValue instanceof String)
                        {
                            String newManualIp = (String) newValue;
                            int manualIpAddr = NcpUtils.stringToInt(newManualIp);
                            
                            // Validation is on the text; on failure the old text stays, and dialog
                            // 5, built in onCreateDialog with the IP address error message, is
                            // shown. The number from stringToInt is stored only for valid text.
                            if(!NcpUtils.isValidIpv4Address(newManualIp))
                            {
                                // throw error dialog
                                showDialog(5);
                                
                                return false;
                            }
                            else
                            {
                                profileSettings.addrAssignment = manualIpAddr;
                                updateSummaries();
                                return true;
                            }
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
                addrAssignCategory.addPreference(manualIpPref);
                

                manualMaskPref = new EditTextPreference(this);
                manualMaskPref.setDialogTitle(R.string.profileConfAssignPrivManualMaskTitle);
                manualMaskPref.setTitle(R.string.profileConfAssignPrivManualMask);
                // The stored mask is shown in dotted form, like the address above.
                manualMaskPref.setText(NcpUtils.intToIpAddress(profileSettings.addrAssignmentMask));
                manualMaskPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if(newValue instanceof String)
                        {
                            String newManualMask = (String) newValue;
                            int maskBits = NcpUtils.parseMask(newManualMask);
                            
                            // A result of -1 from parseMask is the only rejection; any other
                            // result is stored as the mask.
                            if(maskBits == -1)
                            {
                                // throw error dialog
                                showDialog(5);
                                
                                return false;
                            }
                            else
                            {
                                profileSettings.addrAssignmentMask = maskBits;
                                updateSummaries();
                                return true;
                            }
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
                addrAssignCategory.addPreference(manualMaskPref);
                
                
                // Create Split Tunneling category and fill it with the 5 split tunnels
                splitTunnelCategory = new PreferenceCategory(this);
                splitTunnelCategory.setTitle(R.string.profileConfSplitTunneling);
                rootScreen.addPreference(splitTunnelCategory);
                
                // The five split networks are edited as "address/prefix" text. Their listeners take
                // an empty field as the default route and reject any other text that is not of
                // that form; parseSplitNetworks converts the text only when saving.
                splitNet1Pref = new EditTextPreference(this);
                splitNet1Pref.setDialogTitle(R.string.profileConfSplitTunnelNet1);
                splitNet1Pref.setTitle(R.string.profileConfSplitTunnelNet1);
                splitNet1Pref.setText(splitNetwork1);
                splitNet1Pref.setOnPreferenceChangeListener(new ProfileRoute1Listener(this));
                splitTunnelCategory.addPreference(splitNet1Pref);
                
                splitNet2Pref = new EditTextPreference(this);
                splitNet2Pref.setDialogTitle(R.string.profileConfSplitTunnelNet2);
                splitNet2Pref.setTitle(R.string.profileConfSplitTunnelNet2);
                splitNet2Pref.setText(splitNetwork2);
                splitNet2Pref.setOnPreferenceChangeListener(new ProfileRoute2Listener(this));
                splitTunnelCategory.addPreference(splitNet2Pref);

                splitNet3Pref = new EditTextPreference(this);
                splitNet3Pref.setDialogTitle(R.string.profileConfSplitTunnelNet3);
                splitNet3Pref.setTitle(R.string.profileConfSplitTunnelNet3);
                splitNet3Pref.setText(splitNetwork3);
                splitNet3Pref.setOnPreferenceChangeListener(new ProfileRoute3Listener(this));
                splitTunnelCategory.addPreference(splitNet3Pref);

                splitNet4Pref = new EditTextPreference(this);
                splitNet4Pref.setDialogTitle(R.string.profileConfSplitTunnelNet4);
                splitNet4Pref.setTitle(R.string.profileConfSplitTunnelNet4);
                splitNet4Pref.setText(splitNetwork4);
                splitNet4Pref.setOnPreferenceChangeListener(new ProfileRoute4Listener(this));
                splitTunnelCategory.addPreference(splitNet4Pref);
                
                splitNet5Pref = new EditTextPreference(this);
                splitNet5Pref.setDialogTitle(R.string.profileConfSplitTunnelNet5);
                splitNet5Pref.setTitle(R.string.profileConfSplitTunnelNet5);
                splitNet5Pref.setText(splitNetwork5);
                splitNet5Pref.setOnPreferenceChangeListener(new ProfileRoute5Listener(this));
                splitTunnelCategory.addPreference(splitNet5Pref);
                
                // The tunnel relay checkbox sits in the split tunnelling category; its checked
                // state is set from profileSettings.tunRelay in updateSummaries.
                tunRelayPref = new CheckBoxPreference(this);
                tunRelayPref.setTitle(R.string.profileConfTunRelay);
                tunRelayPref.setOnPreferenceChangeListener(new ProfileTunRelayListener(this));
                splitTunnelCategory.addPreference(tunRelayPref);
                
                    
                // Create "Advanced" category and fill it with entries
                advancedCategory = new PreferenceCategory(this);
                advancedCategory.setTitle(R.string.profileConfAdvanced);
                rootScreen.addPreference(advancedCategory);
                
                // Checkbox states are not set at creation; updateSummaries sets them from
                // profileSettings once the whole screen is built.
                compressionPref = new CheckBoxPreference(this);
                compressionPref.setTitle(R.string.profileConfCompression);
                compressionPref.setOnPreferenceChangeListener(new ProfileCompressionListener(this));                                        
                advancedCategory.addPreference(compressionPref); 

                // Without path finder support pathFinderPref stays null and its summary and lock
                // steps are skipped.
                if(Features.getInstance().hasPathFinderSupport())
                {
                    pathFinderPref = new CheckBoxPreference(this);
                    pathFinderPref.setTitle(R.string.profileConfPathFinder);
                    pathFinderPref.setOnPreferenceChangeListener(new ProfileUsePathFinderListener(this));
                    advancedCategory.addPreference(pathFinderPref);
                }
                
                // Create "HA Support" category and fill it with entries
                haCategory = new PreferenceCategory(this);
                // The category is built regardless of HA support; updateSummaries detaches it from
                // the root screen when the client lacks it.
                haCategory.setTitle(R.string.profileConfHaSupport);
                rootScreen.addPreference(haCategory);
                
                haActivationPref = new CheckBoxPreference(this);
                haActivationPref.setTitle(R.string.profileConfHaActivation);
                // Same show and hide pattern as the XAuth checkbox, covering the two server
                // addresses, the secret and the last gateway option; those four fields are
                // assigned below, before any change can fire.
                haActivationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if(newValue instanceof Boolean)
                        {
                            boolean isChecked = ((Boolean) newValue).booleanValue();
                            profileSettings.useHa = isChecked;
                            
                            if(isChecked)
                            {
                                haCategory.addPreference(haSrv1Pref);
                                haCategory.addPreference(haSrv2Pref);
                                haCategory.addPreference(dveSecretPref);
                                haCategory.addPreference(useLastHaPref);
                            }
                            else 
                            {
                                haCategory.removePreference(haSrv1Pref);
                                haCategory.removePreference(haSrv2Pref);
                                haCategory.removePreference(dveSecretPref);
                                haCategory.removePreference(useLastHaPref);
                            }                           
                            
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });                  
                haCategory.addPreference(haActivationPref);
                
                haSrv1Pref = new EditTextPreference(this);
                haSrv1Pref.setDialogTitle(R.string.profileConfHaSrv1);
                haSrv1Pref.setTitle(R.string.profileConfHaSrv1);
                haSrv1Pref.setText(profileSettings.haAddr1);
                haSrv1Pref.setOnPreferenceChangeListener(new ProfileHaAddr1Listener(this));
                haCategory.addPreference(haSrv1Pref);
                
                haSrv2Pref = new EditTextPreference(this);
                haSrv2Pref.setDialogTitle(R.string.profileConfHaSrv2);
                haSrv2Pref.setTitle(R.string.profileConfHaSrv2);
                haSrv2Pref.setText(profileSettings.haAddr2);
                haSrv2Pref.setOnPreferenceChangeListener(new ProfileHaAddr2Listener(this));
                haCategory.addPreference(haSrv2Pref);
                
                dveSecretPref = new EditTextPreference(this);
                dveSecretPref.setDialogTitle(R.string.profileConfDveSecret);
                dveSecretPref.setTitle(R.string.profileConfDveSecret);
                dveSecretPref.setText(profileSettings.dveSecret);
                dveSecretPref.setOnPreferenceChangeListener(new ProfileDveSecretListener(this));
                haCategory.addPreference(dveSecretPref);
                
                useLastHaPref = new CheckBoxPreference(this);
                useLastHaPref.setTitle(R.string.profileConfUseLastHa);
                useLastHaPref.setOnPreferenceChangeListener(new ProfileUseLastGatewayListener(this));                        
                haCategory.addPreference(useLastHaPref);    
                
                // Create "Management" category and fill it with entries
                if(Features.getInstance().hasManagementSupport())
                {
                    // The whole category exists only with management support; without it sem1Pref
                    // and sem2Pref stay null.
                    managementCategory = new PreferenceCategory(this);
                    managementCategory.setTitle(R.string.profileConfManagement);
                    rootScreen.addPreference(managementCategory);
                    
                    sem1Pref = new EditTextPreference(this);
                    sem1Pref.setDialogTitle(R.string.profileConfManagementSem1);
                    sem1Pref.setTitle(R.string.profileConfManagementSem1);
                    // The stored numeric address is shown in dotted form.
                    sem1Pref.setText(NcpUtils.intToIpAddress(profileSettings.semAddr1));
                    sem1Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                    {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            if(newValue instanceof String)
                            {
                                String newSem1 = (String) newValue;
                                int newSem1Int = NcpUtils.stringToInt(newSem1);
                                
                                // Unlike the manual IP field, an empty entry is accepted here and
                                // stored as whatever stringToInt returns for empty text. Other
                                // text must pass isValidIpv4Address, or dialog 5 is shown and the
                                // change refused.
                                if(!newSem1.equals("") && !NcpUtils.isValidIpv4Address(newSem1))
                                {
                                    // throw error dialog
                                    showDialog(5);
                                    
                                    return false;
                                }
                                else
                                {
                                    profileSettings.semAddr1 = newSem1Int;
                                    updateSummaries();
                                    return true;
                                }
                            }
                            else
                            {
                                return false;
                            }
                        }
                    });
                    managementCategory.addPreference(sem1Pref);
                    
                    sem2Pref = new EditTextPreference(this);
                    sem2Pref.setDialogTitle(R.string.profileConfManagementSem2);
                    sem2Pref.setTitle(R.string.profileConfManagementSem2);
                    sem2Pref.setText(NcpUtils.intToIpAddress(profileSettings.semAddr2));
                    sem2Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                    {   
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            if(newValue instanceof String)
                            {
                                String newSem2 = (String) newValue;
                                int newSem2Int = NcpUtils.stringToInt(newSem2);
                                
                                if(!newSem2.equals("") && !NcpUtils.isValidIpv4Address(newSem2))
                                {
                                    // throw error dialog
                                    showDialog(5);
                                    
                                    return false;
                                }
                                else
                                {
                                    profileSettings.semAddr2 = newSem2Int;
                                    updateSummaries();
                                    return true;
                                }
                            }
                            else
                            {
                                return false;
                            }
                        }
                    });
                    managementCategory.addPreference(sem2Pref);
                }

                // Runs once every preference exists, since it reads addrAssignPref, the categories
                // and the feature-dependent fields, and it applies the locks through
                // updateEnabledStates.
                updateSummaries();
                
                rc = rootScreen;
            }
        }
        else
        {
            rc = null;
        }
        
        return rc;
    }
    
    /**
     * Copies profileSettings and the certificate choice into the screen: summaries for text
     * fields, checked states for checkboxes, and list values with their entries as summaries. It
     * then decides which optional fields are visible and calls updateEnabledStates last. It must
     * run only after buildPreferenceScreen has created addrAssignPref, tunnelCategory, haCategory
     * and rootScreen, which it uses without null checks.
     */
    final void updateSummaries() 
    {
        if(profileNamePref != null)
        {
            profileNamePref.setSummary(profileSettings.profileName);
        }
        
        if(defaultAfterRestartPref != null)
        {
            defaultAfterRestartPref.setChecked(profileSettings.defaultAfterRestart);
        }
        
        if(lanPref != null)
        {
            profileNamePref.setSummary("LAN");
        }
        
        if(gatewayPref != null)
        {
            gatewayPref.setSummary(profileSettings.gateway);
        }
        
        if(useXauthPref != null)
        {
            useXauthPref.setChecked(profileSettings.useXAuth);
        }
        
        if(userNamePref != null)
        {
            userNamePref.setSummary(profileSettings.userName);
        }
        
        if(passwordPref != null)
        {
            // The summary is one asterisk per character, so a password "abc" shows "***" and an
            // empty password gives an empty summary; the preshared key below follows the same
            // rule.
            int passwordLength = profileSettings.password.length();
            StringBuffer buf = new StringBuffer("");
            for(int i = 0; i < passwordLength; i++)
            {
                buf.append("*");
            }
            passwordPref.setSummary(buf);
        }
        
        if(userCertPref != null)
        {
            // A file choice takes precedence over a config name. Paths under certsDir lose that
            // prefix and the separating slash: with certsDir "/x/certs" (8 characters),
            // "/x/certs/a.p12" gives substring(9), which is "a.p12".
            if(p12FileName != null)
            {
                if(p12FileName.startsWith(NcpUtils.certsDir))
                {
                    userCertPref.setSummary(p12FileName.substring(NcpUtils.certsDir.length() + 1));
                }
                else
                {
                    userCertPref.setSummary(p12FileName);
                }
            }
            else
            {
                if(pkiConfigName != null)
                {
                    userCertPref.setSummary(pkiConfigName);
                }
                else
                {
                    userCertPref.setSummary(getString(R.string.profileConfPkiConfigNone));
                }
            }
        }
        
        if(pskPref != null)
        {
            int passwordLength = profileSettings.presharedKey.length();
            StringBuffer buf = new StringBuffer("");
            for(int i = 0; i < passwordLength; i++)
            {
                buf.append("*");
            }
            pskPref.setSummary(buf);
        }
        
        if(compressionPref != null)
        {
            compressionPref.setChecked(profileSettings.compression);
        }
        
        if(pathFinderPref != null)
        {
            pathFinderPref.setChecked(profileSettings.usePathFinder);
        }
        
        if(haActivationPref != null)
        {
            haActivationPref.setChecked(profileSettings.useHa);
        }
        
        if(haSrv1Pref != null)
        {
            haSrv1Pref.setSummary(profileSettings.haAddr1);
        }
        
        if(haSrv2Pref != null)
        {
            haSrv2Pref.setSummary(profileSettings.haAddr2);
        }
        
        if(useLastHaPref != null)
        {
            useLastHaPref.setChecked(profileSettings.useLastGateway);
        }
        
        if(splitNet1Pref != null)
        {
            splitNet1Pref.setSummary(splitNetwork1);
        }
        
        if(splitNet2Pref != null)
        {
            splitNet2Pref.setSummary(splitNetwork2);
        }
        
        if(splitNet3Pref != null)
        {
            splitNet3Pref.setSummary(splitNetwork3);
        }
        
        if(splitNet4Pref != null)
        {
            splitNet4Pref.setSummary(splitNetwork4);
        }
        
        if(splitNet5Pref != null)
        {
            splitNet5Pref.setSummary(splitNetwork5);
        }
        
        if(exchangeModePref != null)
        {
            // setValue selects the entry whose value equals the number as text, so exchangeMode 2
            // selects the value "2"; getEntry then gives that entry's label, or null when no value
            // matches.
            exchangeModePref.setValue("" + profileSettings.exchangeMode);
            exchangeModePref.setSummary(exchangeModePref.getEntry());
        }
        
        if(tunRelayPref != null)
        {
            tunRelayPref.setChecked(profileSettings.tunRelay);
        }
        
        if(ikeIdTypePref != null)
        {
            ikeIdTypePref.setValue("" + profileSettings.ikeIdType);
            ikeIdTypePref.setSummary(ikeIdTypePref.getEntry());
        }
        
        if(ikeIdPref != null)
        {
            ikeIdPref.setSummary(profileSettings.ikeId);
        }
        
        if(addrAssignPref != null)
        {
        	String assignedAddress = NcpUtils.intToIpAddress(profileSettings.addrAssignment);
            if(assignedAddress.equals("0.0.0.0") && profileSettings.addrAssignmentManualSelected == false)
            {
                addrAssignPref.setValue(assignedAddress);
            }
            else
            {
                // Set manual selection
                addrAssignPref.setValue("");
                profileSettings.addrAssignmentManualSelected = true;
            }
            // The summary is the label of the chosen entry, or null if the value is not in the
            // list.
            addrAssignPref.setSummary(addrAssignPref.getEntry());
        }
        
        if(manualIpPref != null)
        {
            manualIpPref.setSummary(NcpUtils.intToIpAddress(profileSettings.addrAssignment));
        }
        
        if(manualMaskPref != null)
        {
            manualMaskPref.setSummary(NcpUtils.intToIpAddress(profileSettings.addrAssignmentMask));
        }
        
        if(pfsGroupPref != null)
        {
            pfsGroupPref.setValue("" + profileSettings.pfsGroup);
            pfsGroupPref.setSummary(pfsGroupPref.getEntry());
        }
        
        if(timeoutPref != null)
        {
            timeoutPref.setSummary("" + profileSettings.timeout);
        }
        
        if(otpTokenPref != null)
        {
            // Only the value 2 checks the box; any other value, including the 0 that saveProfile
            // writes without OTP support, leaves it unchecked.
            if(profileSettings.useOtpToken == 2)
            {
                otpTokenPref.setChecked(true);
            }
            else
            {
                otpTokenPref.setChecked(false);
            }
        }
        
        if(connModePref != null)
        {
            // A connection mode missing from the list values is reset to 0 in profileSettings
            // itself, so saveProfile stores 0 as well. If the values were "0" and "1", a stored
            // mode 5 would become 0.
            if(connModePref.findIndexOfValue("" + profileSettings.connectionMode) == -1)
            {
                profileSettings.connectionMode = 0;
            }
            connModePref.setValue("" + profileSettings.connectionMode);
            connModePref.setSummary(connModePref.getEntry());
        }
        
        if(sem1Pref != null)
        {
            sem1Pref.setSummary(NcpUtils.intToIpAddress(profileSettings.semAddr1));
        }
        
        if(sem2Pref != null)
        {
            sem2Pref.setSummary(NcpUtils.intToIpAddress(profileSettings.semAddr2));
        }
        
        // Show the manual entry fields only if manual address assignment is selected
        if(addrAssignPref.getValue().equals(""))
        {
            // Visibility follows the list value chosen just above, so this must come after that
            // block.
            addrAssignCategory.addPreference(manualIpPref);
            addrAssignCategory.addPreference(manualMaskPref);
        }
        else
        {
            addrAssignCategory.removePreference(manualIpPref);
            addrAssignCategory.removePreference(manualMaskPref);
        } 
        
        // Add/remove password/username fields based on setting of useXAuth
        if(profileSettings.useXAuth)
        {
            // Recomputes the XAuth and HA visibility from profileSettings, so a rebuilt or
            // restored screen shows the same fields as the toggles would.
            tunnelCategory.addPreference(userNamePref);
            tunnelCategory.addPreference(passwordPref);
        }
        else 
        {
            tunnelCategory.removePreference(userNamePref);
            tunnelCategory.removePreference(passwordPref);
        }
        
        // Add/remove HA fields based on setting of useHa
        if(!profileSettings.useHa)
        {
            haCategory.removePreference(haSrv1Pref);
            haCategory.removePreference(haSrv2Pref);
            haCategory.removePreference(dveSecretPref);
            haCategory.removePreference(useLastHaPref);
        }
        else 
        {
            haCategory.addPreference(haSrv1Pref);
            haCategory.addPreference(haSrv2Pref);
            haCategory.addPreference(dveSecretPref);
            haCategory.addPreference(useLastHaPref);
        }
        
        // Remove HA category if client is not HA enabled
        if(!Features.getInstance().hasHaSupport())
        {
            // Without HA support the category is detached from the root on every call; the add and
            // remove calls just above still act on the detached category.
            rootScreen.removePreference(haCategory);
        }

        // Locks are applied last, once every field exists and the optional ones have been shown or
        // hidden.
        updateEnabledStates();
    }
    
    /**
     * Each lock is one bit of one of six lock words in profileSettings: ((word >> n) & 1) > 0
     * tests bit n. For example locks2 = 0x00100000 has only bit 20 set, so only gatewayPref is
     * disabled. Locks only disable; nothing here enables a field again, and when ignoreLocks is
     * true no field is touched.
     */
    private void updateEnabledStates() 
    {
        boolean ignoreLocks = Features.getInstance().ignoreLocks;
        
        // Null checks skip preferences that were not built because their feature is off.
        if(((profileSettings.locks1 >> 1) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(profileNamePref != null)
                {
                    profileNamePref.setEnabled(false);
                }
            }     
        }
        
        if(((profileSettings.locks2 >> 20) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(gatewayPref != null)
                {
                    gatewayPref.setEnabled(false);
                }
            }     
        }
        
        if(((profileSettings.locks5 >> 15) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(useXauthPref != null)
                {
                    useXauthPref.setEnabled(false);
                }
            }  
        }
        
        if(((profileSettings.locks2 >> 11) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(userNamePref != null)
                {
                    userNamePref.setEnabled(false);
                }
            }  
        }
        
        if(((profileSettings.locks2 >> 12) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(passwordPref != null)
                {
                    passwordPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks5 >> 17) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(userCertPref != null)
                {
                    userCertPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks2 >> 7) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(pskPref != null)
                {
                    pskPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks4 >> 1) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(exchangeModePref != null)
                {
                    exchangeModePref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks4 >> 17) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(ikeIdTypePref != null)
                {
                    ikeIdTypePref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks4 >> 18) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(ikeIdPref != null)
                {
                    ikeIdPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks6 >> 6) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(pfsGroupPref != null)
                {
                    pfsGroupPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks1 >> 7) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(timeoutPref != null)
                {
                    timeoutPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks1 >> 6) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(connModePref != null)
                {
                    connModePref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks4 >> 6) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(otpTokenPref != null)
                {
                    otpTokenPref.setEnabled(false);
                }   
            }
        }
        
        // One bit locks the assignment list and both manual fields together.
        if(((profileSettings.locks3 >> 26) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(addrAssignPref != null)
                {
                    addrAssignPref.setEnabled(false);
                }  
                if(manualIpPref != null)
                {
                    manualIpPref.setEnabled(false);
                }
                if(manualMaskPref != null)
                {
                    manualMaskPref.setEnabled(false);
                }
            }     
        }
        
        if(((profileSettings.locks6 >> 5) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(compressionPref != null)
                {
                    compressionPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks5 >> 24) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(pathFinderPref != null)
                {
                    pathFinderPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks3 >> 19) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(haActivationPref != null)
                {
                    haActivationPref.setEnabled(false);
                }   
            }
        }

        if(((profileSettings.locks3 >> 20) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(haSrv1Pref != null)
                {
                    haSrv1Pref.setEnabled(false);
                }   
            }
        }

        if(((profileSettings.locks3 >> 21) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(haSrv2Pref != null)
                {
                    haSrv2Pref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks3 >> 22) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(dveSecretPref != null)
                {
                    dveSecretPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks4 >> 3) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(useLastHaPref != null)
                {
                    useLastHaPref.setEnabled(false);
                }   
            }
        }
        
        // One bit locks all five split network fields together.
        if(((profileSettings.locks2 >> 24) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(splitNet1Pref != null)
                {
                    splitNet1Pref.setEnabled(false);
                }   
                if(splitNet2Pref != null)
                {
                    splitNet2Pref.setEnabled(false);
                }   
                if(splitNet3Pref != null)
                {
                    splitNet3Pref.setEnabled(false);
                }   
                if(splitNet4Pref != null)
                {
                    splitNet4Pref.setEnabled(false);
                }   
                if(splitNet5Pref != null)
                {
                    splitNet5Pref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks4 >> 22) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(tunRelayPref != null)
                {
                    tunRelayPref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks4 >> 16) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(sem1Pref != null)
                {
                    sem1Pref.setEnabled(false);
                }   
            }
        }
        
        if(((profileSettings.locks5 >> 25) & 1) > 0)
        {
            if(!ignoreLocks)
            {
                if(sem2Pref != null)
                {
                    sem2Pref.setEnabled(false);
                }   
            }
        }
    }

    private void formatSplitNetworks() 
    {
        // Turns each numeric network and mask into "address/prefix" text with
        // NcpUtils.intToIpAddress and NcpUtils.maskToPrefix; parseSplitNetworks reads such text
        // back when saving.
        splitNetwork1 = NcpUtils.intToIpAddress(profileSettings.vpnNetwork1) + "/"
                + NcpUtils.maskToPrefix(profileSettings.vpnNetwork1Mask);
        
        splitNetwork2 = NcpUtils.intToIpAddress(profileSettings.vpnNetwork2) + "/"
                + NcpUtils.maskToPrefix(profileSettings.vpnNetwork2Mask);
        
        splitNetwork3 = NcpUtils.intToIpAddress(profileSettings.vpnNetwork3) + "/"
                + NcpUtils.maskToPrefix(profileSettings.vpnNetwork3Mask);
        
        splitNetwork4 = NcpUtils.intToIpAddress(profileSettings.vpnNetwork4) + "/"
                + NcpUtils.maskToPrefix(profileSettings.vpnNetwork4Mask);
        
        splitNetwork5 = NcpUtils.intToIpAddress(profileSettings.vpnNetwork5) + "/"
                + NcpUtils.maskToPrefix(profileSettings.vpnNetwork5Mask);
    }

    private void parseSplitNetworks() 
    {
        // Relies on each string holding a part after the slash, as formatSplitNetworks writes it;
        // within this class only formatSplitNetworks assigns these strings.
        String[] parts = splitNetwork1.split("/");
        
        // parts[0] is the address text and parts[1] the text after the slash, handed to parseMask.
        int numNet = NcpUtils.stringToInt(parts[0]);
        int numMask = NcpUtils.parseMask(parts[1]);
        
        // Correct the network if the user entered something stupid like
        // 10.20.30.40/8
        profileSettings.vpnNetwork1 = numNet & numMask;
        profileSettings.vpnNetwork1Mask = numMask; 
        
        parts = splitNetwork2.split("/");
        
        numNet = NcpUtils.stringToInt(parts[0]);
        numMask = NcpUtils.parseMask(parts[1]);
        
        // Correct the network if the user entered something stupid like
        // 10.20.30.40/8
        profileSettings.vpnNetwork2 = numNet & numMask;
        profileSettings.vpnNetwork2Mask = numMask; 
        
        parts = splitNetwork3.split("/");
        
        numNet = NcpUtils.stringToInt(parts[0]);
        numMask = NcpUtils.parseMask(parts[1]);
        
        // Correct the network if the user entered something stupid like
        // 10.20.30.40/8
        profileSettings.vpnNetwork3 = numNet & numMask;
        profileSettings.vpnNetwork3Mask = numMask; 
        
        parts = splitNetwork4.split("/");
        
        numNet = NcpUtils.stringToInt(parts[0]);
        numMask = NcpUtils.parseMask(parts[1]);
        
        // Correct the network if the user entered something stupid like
        // 10.20.30.40/8
        profileSettings.vpnNetwork4 = numNet & numMask;
        profileSettings.vpnNetwork4Mask = numMask; 
        
        parts = splitNetwork5.split("/");
        
        numNet = NcpUtils.stringToInt(parts[0]);
        numMask = NcpUtils.parseMask(parts[1]);
        
        // Correct the network if the user entered something stupid like
        // 10.20.30.40/8
        profileSettings.vpnNetwork5 = numNet & numMask;
        profileSettings.vpnNetwork5Mask = numMask; 
    }

    // Calculates the next profile name -> "New Profile <x>"
    private String nextProfileName()
    {
        // Tries the suffixes 1 to size + 1. With n existing names at most n candidates can be
        // taken, so one of the n + 1 tried is free. With "<base> 1" and "<base> 3" present, where
        // <base> is the profileConfNewProfileName string, "<base> 1" is taken and "<base> 2" is
        // returned.
        for(int i = 0; i <= profileNames.size(); i++)
        {
            String proposalName = getString(R.string.profileConfNewProfileName) + " " + (i+1);
           
            // Check if name already exists
            boolean nameExists = false;
            // The scan does not stop at a match; it only records that one was seen.
            Iterator it = profileNames.iterator();
            while(it.hasNext())
            {
                String name = (String) it.next();
                if(name.equals(proposalName))
                {
                    nameExists = true;
                }
            }
            
            if(!nameExists)
            {
                return proposalName;
            }
        }
        
        return getString(R.string.profileConfNewProfileName) + " " + 1;
    }
    
    /**
     * Checks if new ProfileName is unique
     */
    final boolean isNameUnique(String newName) {
    	
        // An empty name is refused before any other check, even for an edit whose original name
        // was empty.
        if( newName.equals("") ){
            return false;
        }
    	
        // An edited profile may keep its original name, even though it is in profileNames; a copy
        // may not take its source's. Comparison is exact, so "Office" and "office" differ.
        if( !isCopy && newName.equals( origProfileName ) ){
        	return true;
        }
        
    	//new profile or new name !
        Iterator it = profileNames.iterator();
        // A name is unique when no entry of profileNames equals it exactly.
        while(it.hasNext()) 
        {
            String name = (String) it.next();
            
            if(name.equals(newName)) 
            {
            	return false;
            }
        }
        
        return true;
    }

    /**
     * Decides which certificate config id the saved profile uses, creating or deleting configs on
     * the daemon as needed. A copy never deletes: a chosen file gives a new config named after the
     * copy's profile name, otherwise 0. An edit compares the profile's current config, found by
     * id, with the user's choice, reuses it when unchanged, and deletes a current config that the
     * new choice replaces.
     */
    private int resolveCertConfigId()
    {
        int id;
        
        if(isCopy)
        {
            // Copy handling
            if(p12FileName == null)
            {
                // A copy without a chosen file gets no config even when the source used a non-file
                // config, since only p12FileName is checked here.
                id = 0;
            }
            else
            {
                // new settings with (selected) p12 file

                // create a pki config for the user selected p12 file and
                // map this new config to the new profile
                id = service.monLib.CreateNewCertConfig(p12FileName, profileSettings.profileName);   
            }
        }
        else
        {
            // Edit handling
            ncpmonlibCertConfInfo currentCertInfo = null;
            ncpmonlibCertConfInfo selectedCertInfo = null;
            // One pass finds both the config the profile now uses, by id, and the one the user
            // chose, by name; with a null list both stay null.
            if(certConfigInfos != null)
            {
                Iterator it = certConfigInfos.iterator();
                while(it.hasNext())
                {
                    ncpmonlibCertConfInfo testInfo = (ncpmonlibCertConfInfo) it.next();
                    
                    if(profileSettings.certConfigId == testInfo.configId)
                    {
                        currentCertInfo = testInfo;
                    }
                    
                    if(testInfo.configName.equals(pkiConfigName))
                    {
                        selectedCertInfo = testInfo;
                    }
                }
            }
   
            // The same file as the current config keeps its id without touching the daemon.
            // Otherwise a non-zero old id is deleted first and a new config for the file is
            // created under the profile's current name.
            if(p12FileName != null)
            {
                // If the current cert config is a file type config and it's p12 file name
                // is the same as the user selected one we keep resp. reuse it:
                if(currentCertInfo != null && currentCertInfo.userP12FileName.equals(p12FileName))
                {
                    id = profileSettings.certConfigId;
                }
                else
                {
                    if(profileSettings.certConfigId != 0)
                    {
                        // Now delete the now unused PKI config.
                        service.monLib.DeleteCertConfig(profileSettings.certConfigId);
                    }
                    
                    // create a pki config for the user selected p12 file and
                    // map this new config to the new profile
                    id = service.monLib.CreateNewCertConfig(p12FileName, profileSettings.profileName);
                }
            }
            else if(pkiConfigName != null && selectedCertInfo != null)
            {
                // Choosing a different existing config deletes the current one when it is known;
                // choosing the same one keeps it.
                if(currentCertInfo != null)
                {
                    if(currentCertInfo != selectedCertInfo)
                    {
                        service.monLib.DeleteCertConfig(currentCertInfo.configId);
                    }
                }
                
                id = selectedCertInfo.configId;
            }
            else
            {
                // With no usable choice, the "none" entry or a config name not in the list, any
                // current non-zero config is deleted and the profile gets id 0.
                if(profileSettings.certConfigId != 0)
                {
                    // Now delete the now unused PKI config.
                    service.monLib.DeleteCertConfig(profileSettings.certConfigId);
                }
                
                id = 0;
            }
        }

        return id;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Builds the error dialogs shown through showDialog. Every id shares one setup, an error
        // title and an OK button that only dismisses, and differs only in the message. In this
        // class only id 5 is shown, by the address listeners; Activity creates a dialog once per
        // id and reuses it for later showDialog calls.
        Dialog rc = null;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelling off, the back key does not close the dialog; only OK does.
        builder.setCancelable(false);
        builder.setTitle(R.string.confErrTitle);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {       
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        
        switch(id)
        {
        case 1:
            builder.setMessage(R.string.confErrMaxLength39);
            rc = builder.create();
            break;

        case 2:
            builder.setMessage(R.string.confErrMaxLength255);
            rc = builder.create();
            break;
            
        case 3:
            builder.setMessage(R.string.confErrEmptyName);
            rc = builder.create();
            break;
            
        case 4:
            builder.setMessage(R.string.confErrUniqueName);
            rc = builder.create();
            break;
            
        case 5:
            builder.setMessage(R.string.confErrIpAddress);
            rc = builder.create();
            break;
            
        case 6:
            builder.setMessage(R.string.confErrVpnNet);
            rc = builder.create();
            break;
    
        case 7:
            builder.setMessage(R.string.confErrTimeoutRange);
            rc = builder.create();
            break;
            
        // Ids not listed here go to the superclass, whose dialog, if any, is returned.
        default:
            rc = super.onCreateDialog(id);
            break;
        }
        
        return rc;
    }
    
}
