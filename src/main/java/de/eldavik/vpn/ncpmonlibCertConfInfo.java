/*
 * Holds one certificate configuration entry: a name, a P12 file name, an id and an integer PKI
 * type, with the type codes listed as CERTTYP constants. Defaults are empty strings and 0, which
 * equals CERTTYP_NONE.
 */
package de.eldavik.vpn;

public class ncpmonlibCertConfInfo {

    public static final int CERTTYP_NONE = 0;
    public static final int CERTTYP_SMARTCARD = 1;
    public static final int CERTTYP_PKCS12FILE = 2;
    public static final int CERTTYP_PKCS11 = 3;
    public static final int CERTTYP_ENTRUST = 4;
    public static final int CERTTYP_CSP = 5;
    public static final int CERTTYP_DATEV = 6;
    public static final int CERTTYP_NCPPKIPROV = 7;

    public String configName;
    public String userP12FileName;
    public int configId;
    public int pkiType;

    public ncpmonlibCertConfInfo(){
        this.configName = "";
        this.userP12FileName = "";
        this.configId = 0;
        this.pkiType = 0;
    }

    /**
     * Each string is copied through new String, so a null name or file name throws
     * NullPointerException and leaves the earlier fields unchanged.
     */
    public void setValues(String configName, int configId, int pkiType, String userP12FileName){

        this.configName = new String(configName);
        this.userP12FileName = new String(userP12FileName);
        this.configId = configId;
        this.pkiType = pkiType;
    }
}
