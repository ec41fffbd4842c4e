/*
 * Mirrors view ids from R.id as int constants with the same names, so other code can name views
 * through this class. Each value is copied from the generated R.id field when the class is
 * initialized. Android assigns one app-wide id per name, so a constant matches every view in any
 * layout that declares that id name.
 */
package de.eldavik.vpn;

/**
 * @suppress
 */
public final class ViewIds
{
	/**
	 * Names copy the R.id entry exactly, including casing such as ScrlView, so searching for
	 * either spelling finds the other.
	 */
	public static final int layout                   = R.id.layout;
	public static final int ScrlView                 = R.id.ScrlView;

	/**
	 * Generic names such as icon and text are still a single app-wide id; the value alone does not
	 * tell which layout a view came from.
	 */
	public static final int icon                     = R.id.icon;
	public static final int text                     = R.id.text;
	public static final int textView1                = R.id.textView1;
	
	public static final int logCaptionTxt            = R.id.logCaptionTxt;
	public static final int txtSpace3                = R.id.txtSpace3;
	
	/**
	 * Generated ids are nonzero and can be renumbered between builds, so these values should not
	 * be written to storage.
	 */
	public static final int logScrollView            = R.id.logScrollView;
	public static final int logBody                  = R.id.logBody;
	public static final int txtTotalTx               = R.id.txtTotalTx;
	public static final int txtLblTotalTx            = R.id.txtLblTotalTx;
	public static final int txtTotalRx               = R.id.txtTotalRx;
	public static final int txtLblTotalRx            = R.id.txtLblTotalRx;
	
	// statistics
	public static final int txtSpeed                 = R.id.txtSpeed;
	/**
	 * The txtLbl and txt pairs are separate ids, so each view of a pair must be looked up on its
	 * own.
	 */
	public static final int txtLblSpeed              = R.id.txtLblSpeed;
	public static final int txtTimeOnline            = R.id.txtTimeOnline;
	public static final int txtLblTimeOnline         = R.id.txtLblTimeOnline;
	public static final int txtTimeout               = R.id.txtTimeout;
	public static final int txtLblTimeout            = R.id.txtLblTimeout;
	public static final int txtLblEncryption         = R.id.txtLblEncryption;
	public static final int layoutEncryption         = R.id.layoutEncryption;    
	public static final int txtEncryption            = R.id.txtEncryption;
	public static final int imgAnimation             = R.id.imgAnimation;
	public static final int imgAnimationVss          = R.id.imgAnimationVss;
	
	/**
	 * These three are distinct ids; a lookup by one does not find a view declared with another.
	 */
	public static final int mainBtnConnect           = R.id.mainBtnConnect;
	public static final int mainSwitchConnect        = R.id.mainSwitchConnect;
	public static final int mainSwitchConnectVss     = R.id.mainSwitchConnectVss;
	
    /**
     * Adding a constant here requires a matching android:id declaration in some resource XML,
     * otherwise R.id has no such field and the build fails.
     */
    public static final int android_profilelist      = R.id.android_profilelist;
    public static final int spnProfile               = R.id.spnProfile;
    public static final int txtProfileName           = R.id.txtProfileName;
    public static final int checkBoxProfile          = R.id.checkBoxProfile;
    
    public static final int imgBtn                        = R.id.imgBtn;
    public static final int mainBtnStatistic              = R.id.mainBtnStatistic;
    public static final int txtError                      = R.id.txtError;
    
    //logbtns
    public static final int logBtnClear                      = R.id.logBtnClear;
    public static final int logBtnStartStop                  = R.id.logBtnStartStop;
    public static final int logBtnLogLevel                   = R.id.logBtnLogLevel;
	
    /**
     * Ids declared in several layouts share this one value, so a lookup searches only the layout
     * it is run against.
     */
    public static final int btnClose                      = R.id.btnClose;
    public static final int webview                       = R.id.webview;
	
    //licinfo
    public static final int txtLicInstalledVersion         = R.id.txtLicInstalledVersion;
    /**
     * The numbered variants such as txtInstProduct and txtInstProduct2 are unrelated ids; the
     * suffix carries no order.
     */
    public static final int txtInstProduct                 = R.id.txtInstProduct;
    public static final int txtInstProduct2                = R.id.txtInstProduct2;
    public static final int txtInstVersion                 = R.id.txtInstVersion;
    public static final int txtLicLicensedVersion          = R.id.txtLicLicensedVersion;
    public static final int txtLicProduct                  = R.id.txtLicProduct;
    public static final int txtLicVersion                  = R.id.txtLicVersion;
    public static final int txtLicSerial                   = R.id.txtLicSerial;
    public static final int txtLicType                     = R.id.txtLicType;
    public static final int txtLicense                     = R.id.txtLicense;
    
    /**
     * The statVal ids are entries separate from the txt ids above with similar names, and they are
     * not interchangeable.
     */
    public static final int mainBtnTest                     = R.id.mainBtnTest;
    public static final int statValTotalTx                  = R.id.statValTotalTx;
    public static final int statValTotalRx                  = R.id.statValTotalRx;
    public static final int statValTimeOnline               = R.id.statValTimeOnline;
    public static final int statValTimeout                  = R.id.statValTimeout;
    public static final int statValSecurityMode             = R.id.statValSecurityMode;
    public static final int statValEncryption               = R.id.statValEncryption;
	public static final int txtSpaceStatisticLogo           = R.id.txtSpaceStatisticLogo;
	public static final int imgNcpLogo                      = R.id.imgNcpLogo;
    public static final int statValVpnIp                    = R.id.statValVpnIp;
    public static final int mainBtnConfigure                = R.id.mainBtnConfigure;
	public static final int mainBtnLog                      = R.id.mainBtnLog;
	public static final int mainBtnImport                   = R.id.mainBtnImport;
	public static final int mainBtnResetPin                 = R.id.mainBtnResetPin;
	public static final int mainBtnUnlockParams             = R.id.mainBtnUnlockParams;
	public static final int mainBtnExit                     = R.id.mainBtnExit;
	
	public static final int mainBtnAbout                    = R.id.mainBtnAbout;
    
    //importwizard
    public static final int importWizardFragment            = R.id.importWizardFragment;
	/**
	 * The id names in the groups below follow their XML spelling, mixing camelCase and
	 * underscores, and must keep it.
	 */
	public static final int importProgressScrollView        = R.id.importProgressScrollView;
	public static final int btnNext                         = R.id.btnNext;
	public static final int txtImportErrorText1             = R.id.txtImportErrorText1;
	public static final int editKey                         = R.id.editKey;
	public static final int txtImportKeyHeader              = R.id.txtImportKeyHeader;
	public static final int txtImportProgressHeader         = R.id.txtImportProgressHeader;
	public static final int importProgressTxt               = R.id.importProgressTxt;
	public static final int importSelectionScrollView       = R.id.importSelectionScrollView;
	public static final int txtImportSelectionHeader        = R.id.txtImportSelectionHeader;
	public static final int txtImportSelectionSelect        = R.id.txtImportSelectionSelect;
	public static final int importSelectionProfilesLayout   = R.id.importSelectionProfilesLayout;
	public static final int txtImportXauthHeader1           = R.id.txtImportXauthHeader1;
	public static final int txtImportXauthHeader2           = R.id.txtImportXauthHeader2;
	public static final int txtImportXauthTitleProfile      = R.id.txtImportXauthTitleProfile;
	public static final int txtImportXauthTitleUserId       = R.id.txtImportXauthTitleUserId;
	public static final int editXauthUserId                 = R.id.editXauthUserId;
	public static final int txtImportXauthTitlePassword1    = R.id.txtImportXauthTitlePassword1;
	public static final int editXauthPassword1              = R.id.editXauthPassword1;
	public static final int txtImportXauthTitlePassword2    = R.id.txtImportXauthTitlePassword2;
	public static final int editXauthPassword2              = R.id.editXauthPassword2;
	
	//managespace
	public static final int manageSpaceChkCaCerts           = R.id.manageSpaceChkCaCerts;
	/**
	 * Deleting the last XML declaration of any id below removes its R.id field and breaks this
	 * class at compile time.
	 */
	public static final int manageSpaceChkCerts             = R.id.manageSpaceChkCerts;
	public static final int manageSpaceChkLogfiles          = R.id.manageSpaceChkLogfiles;
	public static final int manageSpaceChkConfiguration     = R.id.manageSpaceChkConfiguration;
	public static final int manageSpaceChkDebugFile         = R.id.manageSpaceChkDebugFile;
	public static final int manageSpaceBtnDelete            = R.id.manageSpaceBtnDelete;
	public static final int manageSpaceTxt                  = R.id.manageSpaceTxt;
	public static final int btnImport                       = R.id.btnImport;
	
	/**
	 * This id is listed apart from the other import ids but is one resource id like all the rest.
	 */
	public static final int txtImportErrorCaption           = R.id.txtImportErrorCaption;
	
	//paramUnlock
	public static final int paramUnlockLblUserId            = R.id.paramUnlockLblUserId;
	/**
	 * The Lbl and Edit ids below are pairs of separate resources.
	 */
	public static final int paramUnlockLblPass              = R.id.paramUnlockLblPass;
	public static final int paramUnlockEditUserId           = R.id.paramUnlockEditUserId;
	public static final int paramUnlockEditPass             = R.id.paramUnlockEditPass;
	public static final int paramUnlockBtnOk                = R.id.paramUnlockBtnOk;
	public static final int paramUnlockBtnCancel            = R.id.paramUnlockBtnCancel;
	
	//pindlg
	public static final int pinCaptionTxt                   = R.id.pinCaptionTxt;
	/**
	 * The Btn ids here and in the next groups are separate from the xauth ids, even where the
	 * names look alike.
	 */
	public static final int pinEditPin                      = R.id.pinEditPin;
	public static final int pinChkShowPin                   = R.id.pinChkShowPin;
	public static final int pinBtnOk                        = R.id.pinBtnOk;
	public static final int pinBtnCancel                    = R.id.pinBtnCancel;
	
	//rsupasswd
	public static final int rsuPasswdCaptionTxt             = R.id.rsuPasswdCaptionTxt;
	public static final int rsuPasswdLblUserId              = R.id.rsuPasswdLblUserId;
	public static final int rsuPasswdEditUserId             = R.id.rsuPasswdEditUserId;
	public static final int rsuPasswdLblAuth                = R.id.rsuPasswdLblAuth;
	public static final int rsuPasswdEditAuth               = R.id.rsuPasswdEditAuth;
	public static final int rsuPasswdBtnOk                  = R.id.rsuPasswdBtnOk;
	public static final int rsuPasswdBtnCancel              = R.id.rsuPasswdBtnCancel;
	
	/**
	 * These ids are listed here but are not tied to any one layout; each is found wherever its XML
	 * declares it.
	 */
	public static final int logMenuStartStop                = R.id.logMenuStartStop;
	public static final int logMenuShowType                 = R.id.logMenuShowType;
	public static final int mainBtnImportConf               = R.id.mainBtnImportConf;
	public static final int mainBtnExportLogs               = R.id.mainBtnExportLogs;
	public static final int confBtnSave                     = R.id.confBtnSave;
	public static final int confBtnRevert                   = R.id.confBtnRevert;
	public static final int numDriverDebugLevel             = R.id.numDriverDebugLevel;
	public static final int numPppDebugLevel                = R.id.numPppDebugLevel;
	public static final int numCapiDebugLevel               = R.id.numCapiDebugLevel;
	
	//trialdlg
	public static final int trial_dlg_txt                   = R.id.trial_dlg_txt;
	/**
	 * The three close ids are distinct entries, so each one must be matched separately.
	 */
	public static final int trial_dlg_close_1               = R.id.trial_dlg_close_1;
	public static final int trial_dlg_close_2               = R.id.trial_dlg_close_2;
	public static final int trial_dlg_close_3               = R.id.trial_dlg_close_3;
	
	//xauthdlg
	public static final int xauthHeadTxt                    = R.id.xauthHeadTxt;
	/**
	 * The xauth ids are separate from the editXauth ids in the import group, though the names look
	 * alike.
	 */
	public static final int xauthUsernameTxt                = R.id.xauthUsernameTxt;
	public static final int xauthEditUsername               = R.id.xauthEditUsername;
	public static final int xauthPassword1Txt               = R.id.xauthPassword1Txt;
	public static final int xauthEditPassword1              = R.id.xauthEditPassword1;
	public static final int xauthPassword2Txt               = R.id.xauthPassword2Txt;
	public static final int xauthEditPassword2              = R.id.xauthEditPassword2;
	public static final int xauthTokencodeTxt               = R.id.xauthTokencodeTxt;
	public static final int xauthEditTokencode              = R.id.xauthEditTokencode;
	public static final int xauthDomainnameTxt              = R.id.xauthDomainnameTxt;
	public static final int xauthEditDomainname             = R.id.xauthEditDomainname;
	public static final int xauthChkSave                    = R.id.xauthChkSave;
	public static final int xauthBtnOk                      = R.id.xauthBtnOk;
	public static final int xauthBtnCancel                  = R.id.xauthBtnCancel;
}
