/*
 * Holder for one package fetch: a result code, default 0, and flags for which kinds of content
 * changed.
 */
package de.eldavik.vpn.rsu;

/**
 * Outcome of fetching one package from the management server.
 */
class PackageResult {
	int result = 0;
	boolean newFiles = false;
	boolean changed = false;
	boolean configChanged = false;
	boolean p12Changed = false;
}
