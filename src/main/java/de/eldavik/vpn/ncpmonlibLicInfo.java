/*
 * Holds license details as public fields, filled through ncpmonlib.GetLicInfo, which returns the
 * object only when native reading succeeds. The constructor gives every number 0, every flag false
 * and every string an empty, non-null value. So the state field starts equal to LLS_STATE_OFF, and
 * text fields can be used without null checks.
 */
package de.eldavik.vpn;

public class ncpmonlibLicInfo {
    /**
     * Named values for the state field's integer codes; 10 is not a step following 2.
     */
    public static final int LLS_STATE_OFF = 0;
    public static final int LLS_STATE_ON = 1;
    public static final int LLS_STATE_DEACTIVATED = 2;
    public static final int LLS_STATE_SEM = 10;

    public int valid;
    public int verSw;
    public int servicePackNr;
    public int swProdType;
    public int oemVersion;
    public int verLic;
    public boolean withPki;
    public boolean isTestVer;
    public boolean govNet;
    public boolean business;
    public boolean ipSecOnly;
    public boolean isActivated;
    public int secToRun;
    public String serNr;
    public String key;
    public String versionExt;
    public String productName;
    public int g_intInternalVerNr;
    public boolean withVPN;
    public boolean withFirewall;
    public boolean isTrial;
    public boolean isAcademicEdition;
    public boolean isAndroidPremium;
    public int state;

    /**
     * The defaults guarantee non-null strings for serNr, key, versionExt and productName, even if
     * native filling leaves them unset.
     */
    public ncpmonlibLicInfo(){
        this.valid = 0;
        this.verSw = 0;
        this.servicePackNr = 0;
        this.swProdType = 0;
        this.oemVersion = 0;
        this.verLic = 0;
        this.withPki = false;
        this.isTestVer = false;
        this.govNet = false;
        this.business = false;
        this.ipSecOnly = false;
        this.isActivated = false;
        this.secToRun = 0;
        this.serNr = new String("");;
        this.key = new String("");
        this.versionExt = new String("");
        this.productName = new String("");
        this.g_intInternalVerNr = 0;
        this.withVPN = false;
        this.withFirewall = false;
        this.isTrial = false;
        this.isAcademicEdition = false;
        this.isAndroidPremium = false;
        this.state = 0;
    }

}
