/*
 * Holds an active flag and an integer limit, both starting false or zero.
 */
package de.eldavik.vpn.rsu;

public class StatusInfo {
	public boolean active = false;
	public int limit = 0;

	StatusInfo() {
		active = false;
		limit = 0;
	}
}
