/*
 * Mutable record of update mode, identifier, version, build, OEM, license and state fields, each
 * given an empty or zero default by its public constructor. rsuclient.ReadProductInfo hands the
 * object itself to its native call.
 */
package de.eldavik.vpn.rsu;

public class rsuclientProductInfoData {

	public boolean fullSoftwareUpdate;
   
	public String semId;
   
	public String swVersion;
   
	public String buildNr;
   
	public int oemNr;

	public int ProdVerNr;
	public int ServicePackNr;
	public int LicVer;
	public int AddProdInfo;
	public int LicSrvState;
	
	public rsuclientProductInfoData() {

		fullSoftwareUpdate = false;
		semId = "";
		swVersion = "";
		buildNr = "";
		oemNr = 0;
		ProdVerNr = 0;
		ServicePackNr = 0;
		LicVer = 0;
		AddProdInfo = 0;
		LicSrvState = 0;
	}
}
