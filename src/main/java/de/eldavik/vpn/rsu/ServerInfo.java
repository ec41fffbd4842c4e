/*
 * Holds a logged-on flag plus user, domain and secret strings, all starting false or empty.
 */
package de.eldavik.vpn.rsu;

public class ServerInfo {
	public boolean loggedOn = false;
	public String user = "";
	public String domain = "";
	public String secret = "";

	ServerInfo() {
		loggedOn = false;
		user = "";
		domain = "";
		secret = "";
	}
}
