package de.eldavik.vpn.ncpmon;

/**
 * Refreshes the log once per second
 * 
 */
class TraceRefresher implements Runnable {
	final TraceScreen owner;

	TraceRefresher(TraceScreen o) {
		owner = o;
	}

	@Override
	public void run() {
		this.owner.refreshLog();
		// Reposts itself each second until it is removed from the owner's handler.
		this.owner.handler.postDelayed(this, 1000);
	}
}
