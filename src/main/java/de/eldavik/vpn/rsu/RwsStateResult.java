/*
 * Holder for the client state read back; success stays false until a read fills it in.
 */
package de.eldavik.vpn.rsu;

/**
 * The client's state as read from the engine's state records.
 */
class RwsStateResult {
	boolean success = false;
	String vpnAddress = "";
	String lanAddress = "";
	String lanId = "";
	int mediaType;
	boolean vpnConnected;
	int connectionType;
}
