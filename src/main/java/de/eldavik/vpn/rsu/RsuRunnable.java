/*
 * Runnable that calls runMainLoop on the RsuService given at construction when a thread runs it.
 */
package de.eldavik.vpn.rsu;

class RsuRunnable implements Runnable {
	final RsuService callback;

	RsuRunnable(RsuService rwsrsu) {
		callback = rwsrsu;
	}

	@Override
	public void run() {
		callback.runMainLoop();
	}

}
