/*
 * Public field holder for logon details passed to the native client; strings start empty and
 * OutCancel starts false.
 */
package de.eldavik.vpn.rsu;

/**
 * What the client tells the server at logon; OutCancel is set by the native side when retrying
 * is useless.
 */
public class rsuclientLogonExData {
	public int SWProduct;
	public int AddProdInfo;
	public String SWVersion = "";
	public int SWSPNr;
	public String SwBuild = "";
	public int OEMNr;
	public int ClientVersion;
	public int ConnectOverVpn;
	public String RsuCfgId = "";
	public boolean OutCancel = false;
}
