/*
 * Holds a done flag, a message starting empty and a numeric code starting zero.
 */
package de.eldavik.vpn.rsu;

public class RequestInfo {
	public boolean done = false;
	public String message = "";
	public int code = 0;

	RequestInfo() {
		done = false;
		message = "";
		code = 0;
	}
}
