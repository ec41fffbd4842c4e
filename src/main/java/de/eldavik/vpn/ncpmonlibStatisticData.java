package de.eldavik.vpn;

/**
 *
 * Klasse zum halten der Statistiken eines VPNTunnels
 *
 */
public class ncpmonlibStatisticData {

    /**
     * "Media type"
     */
    public int mediatype;

    /**
     * "2 Phase connection"
     */
    public int twophasecon;

    /**
     * "Crypt"
     */
    public int crypt;

    /**
     * "Comp"
     */
    public int comp;

    /**
     * "PPP finished"
     */
    public int pppFinish;

    /**
     * "Error code"
     */
    public int errorCode;

    /**
     * "Connection count"
     */
    public int conCount;

    /**
     * "Local connection count"
     */
    public int localConCount;

    /**
     * "Communication state"
     */
    public int comStat;

    /**
     * "Firewall state"
     */
    public int firewallState;

    /**
     * "Friendly net state"
     */
    public int friendlyNetState;

    /**
     * "FW state"
     */
    public int fwActiveState;

    /**
     * "EAP state"
     */
    public int eapState;

    /**
     * "EPSEC state"
     */
    public int epsecState;

    /**
     * "EAP type"
     */
    public int eapType;

    /**
     * "ACE message length"
     */
    public int aceMsgLen;

    /**
     * "ACE message"
     */
    public String aceMsg;

    /**
     * "ACE buffer length"
     */
    public int aceBufLen;

    /**
     * "ACE buffer"
     */
    public String aceBuf;

    public int chan0S;

    public int chan1S;

    /**
     * "Pathfinder"
     */
    public int pathFinder;


    /* Statistics data */
    /**
     * "Connection time"
     */
    public int conStatsConTime;

    /**
     * "Total bytes sent"
     */
    public int conStatsTotTxBytes;

    /**
     * "Total bytes received"
     */
    public int conStatsTotRxBytes;

    /**
     *
     * "Total IP bytes sent"
     */
    public int conStatsIPTxBytes;

    /**
     * "Total IP bytes received"
     */
    public int conStatsIPRxBytes;

    /**
     * "Total IPX bytes sent"
     */
    public int conStatsIPXTxBytes;

    /**
     * "Total IPX bytes received"
     */
    public int conStatsIPXRxBytes;

    /**
     * "Remote IP address"
     */
    public String conStatsIpAddress;

    /**
     * "NAS IP address"
     */
    public String conStatsIpAddressNas;

    /**
     * "DNS server IP address"
     */
    public String conStatsIpAddressDns;

    /**
     * "Gateway IP address"
     */
    public String conStatsIpAddressGw;

    /**
     * "Encryption"
     */
    public int conStatsSecMode;

    /**
     * "Encryption mode"
     */
    public int conStatsEncryptMode;

    /**
     * "Connection timeout"
     */
    public int conStatsConTimeout;


    /* Configuration settings */

    /**
     * "Encryption support"
     */
    public int confDataSecMode;

    /**
     * "Encryption Mode"
     */
    public int confDataCryptMode;

    /**
     * "L2TP mode"
     */
    public int confDataL2TPMode;

    /**
     * "Compression support"
     */
    public int confDataCompMode;

    /**
     * "Multilink support"
     */
    public int confDataMultiLink;

    /**
     * "OTP support"
     */
    public int confDataOTPMode;

    /**
     * "license state"
     */
    public int licState;


    /**
     * Setzt alle Klassenvariablen auf Standardwerte (0 bzw. leere Strings)
     */
    public ncpmonlibStatisticData()
    {
        // Numbers start at 0 and every String field at an empty string, so a fresh object can be
        // shown or compared without null checks.
        mediatype = 0;
        twophasecon = 0;
        crypt = 0;
        comp = 0;
        pppFinish = 0;
        errorCode = 0;
        conCount = 0;
        localConCount = 0;
        comStat = 0;
        firewallState = 0;
        friendlyNetState = 0;
        fwActiveState = 0;
        eapState = 0;
        epsecState = 0;
        eapType = 0;
        // Each length starts at 0 beside its empty string. This class does nothing to keep
        // aceMsgLen with aceMsg, or aceBufLen with aceBuf, in step later.
        aceMsgLen = 0;
        // new String() is a distinct empty object: equals("") is true, but == against the literal
        // "" is false.
        aceMsg = new String();
        aceBufLen = 0;
        aceBuf = new String();
        chan0S = 0;
        chan1S = 0;
        pathFinder = 0;

        // The byte counters are int, so they hold at most 2,147,483,647, about 2 GiB. A larger
        // total cannot be stored in them.
        conStatsConTime = 0;
        conStatsTotTxBytes = 0;
        conStatsTotRxBytes = 0;
        conStatsIPTxBytes = 0;
        conStatsIPRxBytes = 0;
        conStatsIPXTxBytes = 0;
        conStatsIPXRxBytes = 0;
        conStatsIpAddress = new String();
        conStatsIpAddressNas = new String();
        conStatsIpAddressDns = new String();
        conStatsIpAddressGw = new String();
        conStatsSecMode = 0;
        conStatsEncryptMode = 0;
        conStatsConTimeout = 0;

        // confData fields hold configured settings and are separate from the conStats values.
        // conStatsSecMode and confDataSecMode are two distinct fields.
        confDataSecMode = 0;
        confDataCryptMode = 0;
        confDataL2TPMode = 0;
        confDataCompMode = 0;
        confDataMultiLink = 0;
        confDataOTPMode = 0;
        licState = 0;
    }
}
