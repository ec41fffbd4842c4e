/*
 * Holds a ready flag and a count, both starting false or zero, created only within this package.
 */
package de.eldavik.vpn.rsu;

public class ProgressInfo {
	public boolean ready = false;
	public int count = 0;

	ProgressInfo() {
		ready = false;
		count = 0;
	}
}
