/*
 * Binder that gives an in-process client the ClientMonService it was built with.
 */
package de.eldavik.vpn;

import android.os.Binder;

public class LocalBinder extends Binder {
	final ClientMonService service;

	public LocalBinder(ClientMonService clientMon) {
		service = clientMon;
	}

	public ClientMonService getService() {
		return service;
	}

}
