/*
 * Holds force-update and offline switches, both starting false.
 */
package de.eldavik.vpn.rsu;

public class UpdateFlags {
	public boolean forceUpdate = false;
	public boolean offline = false;

	UpdateFlags() {
		forceUpdate = false;
		offline = false;
	}
}
