/*
 * Single-flag holder the native package request writes into; newFiles starts false.
 */
package de.eldavik.vpn.rsu;

/**
 * Filled by the native package request: whether the package brought new files.
 */
public class rsuclientRequestPkgRet {
	public boolean newFiles = false;
}
