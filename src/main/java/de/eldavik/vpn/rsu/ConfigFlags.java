/*
 * Holds a validity flag, a lock flag and an integer timeout, all starting false or zero.
 */
package de.eldavik.vpn.rsu;

public class ConfigFlags {

	public boolean valid = false;
	public boolean locked = false;
	public int timeout = 0;

	ConfigFlags() {
		valid = false;
		locked = false;
		timeout = 0;
	}
}
