/*
 * Holds auto-connect and auto-reconnect switches plus a retry count, each starting off or zero.
 */
package de.eldavik.vpn.rsu;

public class LicenseFlags {
	public boolean autoConnect = false;
	public boolean autoReconnect = false;
	public int retryCount = 0;

	LicenseFlags() {
		autoConnect = false;
		autoReconnect = false;
		retryCount = 0;
	}
}
