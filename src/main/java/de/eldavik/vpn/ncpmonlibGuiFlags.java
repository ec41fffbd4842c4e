/*
 * Holds the monitor's GUI status as plain public fields, with constant sets for tunnel pictures,
 * card, PIN and firewall states. ncpmonlib keeps one instance in gFlags, and SetGuiFlags only
 * broadcasts that it changed, so readers must take the values from the fields. All defaults are 0
 * or false, which matches E_CCARD_OFF, E_PIN_OFF and E_FW_OFF.
 */
package de.eldavik.vpn;

public class ncpmonlibGuiFlags {  
        
        public static final int PICTURE_TUNNEL_NAS_GREEN = 1;
        public static final int PICTURE_TUNNEL_NAS_YELLOW = 2;
        public static final int PICTURE_TUNNEL_VPN_GREEN = 3;
        public static final int PICTURE_TUNNEL_VPN_YELLOW = 4;
        


    public static final int E_CCARD_OFF = 0;
    public static final int E_CCARD_NOTPRESENT = 1;
    public static final int E_CCARD_PRESENT = 2;
    
    public static final int E_PIN_OFF = 0;
    public static final int E_PIN_GREEN = 1;
    public static final int E_PIN_RED = 2;
    
    public static final int E_FW_OFF = 0;
    public static final int E_FW_FRIENDLY_IN = 1;
    public static final int E_FW_UNFRIENDLY_IN = 2;
    public static final int E_FW_FRIENDLY_INOUT = 3;
    public static final int E_FW_UNFRIENDLY_INOUT = 4;
    public static final int E_FW_FRIENDLY_EXTENDED = 5;
    public static final int E_FW_UNFRIENDLY_EXTENDED = 6;
    
    
    public int iCardState;
    public int iPin;
    public int iFw;
    public int iLink;
    public int iAuth;
    public int iCrypt;
    public int iComp;
    public int iPathFinder;
    public int iEpSec;
    /**
     * Unlike its int neighbours this one is a boolean, despite the same i prefix.
     */
    public boolean iEapEnabled;
    public int iEapState;
    public int iEapType;


    public ncpmonlibGuiFlags(){
        iCardState = 0;
        iPin = 0;
        iFw = 0;
        iLink = 0;
        iAuth = 0;
        iCrypt = 0;
        iComp = 0;
        iPathFinder = 0;
        iEpSec = 0;
        iEapEnabled = false;
        iEapState = 0;
        iEapType = 0;
        
    }

    /**
     * The only setter; every other field is written directly. It is separate from the iLink field
     * on ncpmonlib itself.
     */
    public void setLink(int newNettoLinkState){
        this.iLink = newNettoLinkState;
    }
   
}
