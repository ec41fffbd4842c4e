/*
 * Holds the semId that rsuclient.RequestLicenseEp passes separately, plus return-message type and
 * run-time fields, starting empty or zero.
 */
package de.eldavik.vpn.rsu;

public class rsuclientRequestLicEpData {

	public String semId;

	public int retMsgType;

	public int retTimeToRun;

	rsuclientRequestLicEpData() {
		semId = "";
		retMsgType = 0;
		retTimeToRun = 0;
	}
}
