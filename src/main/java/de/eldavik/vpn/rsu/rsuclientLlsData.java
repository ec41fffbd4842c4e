/*
 * Plain public field holder passed to and filled by the native client; every string starts as ""
 * rather than null, numbers at 0, until that side sets them.
 */
package de.eldavik.vpn.rsu;

/**
 * The licence-server settings and the answer of a licence request, read and written by the
 * native client.
 */
public class rsuclientLlsData {
	public int llsState;
	public int llsNextCheck;
	public String llsAddress = "";
	public int llsPort;
	public String serialNumber = "";
	public String llsAuthCode = "";
	public String bundleSerialNumber = "";
	public int llsCheckIntervalSuccess;
	public int llsCheckIntervalFailed;
	public int retAction;
	public String llsSecret1 = "";
	public String llsSecret2 = "";
	public String llsSecret3 = "";
	public String llsSecret4 = "";
	public String llsSecret5 = "";
}
