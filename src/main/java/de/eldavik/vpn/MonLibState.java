/*
 * States the monitor library reports, from init results through connection and tunnel states.
 */
package de.eldavik.vpn;

public enum MonLibState {
	MONLIB_INIT_FAILED, 
	MONLIB_INIT_OK, 
	MONLIB_MSG_BOX, 
	MONLIB_CONNECTED, 
	MONLIB_DISCONNECTED, 
	MONLIB_CONNECT_PENDING,
	MONLIB_DISCONNECT_PENDING, 
	MONLIB_EXPIRED,
	MONLIB_LOGICAL_TUNNEL
}
