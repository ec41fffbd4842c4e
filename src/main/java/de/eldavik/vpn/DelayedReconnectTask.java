/*
 * Polls the owner's connection state on the owner's Handler. Once the state is 0, it clears
 * disconnectInProgress and, if a reconnect was stored, calls connect and clears that flag. While
 * either flag stays set, it posts itself again every 100 ms.
 */
package de.eldavik.vpn;

class DelayedReconnectTask implements Runnable {

	final ConnectivityReceiver owner;
	
	DelayedReconnectTask(ConnectivityReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// onReceive can post this task several times; removing queued copies first keeps a single
		// polling chain.
		owner.handler.removeCallbacks(this);
		if(owner.monService.getConnectionState() == 0) {
			owner.disconnectInProgress = false;
			if( owner.reconnectInProgress ) {
				owner.monService.logMessage
				 ("ConnectivityReceiver: executing delayed reconnect");
			
				owner.log("delayed RECONNECT now");
				owner.monService.connect();
				owner.reconnectInProgress = false;
			}
		}

		owner.log("Run: disconnectInProgress="+owner.disconnectInProgress+" reconnectInProgress="+owner.reconnectInProgress);
			
		if(owner.disconnectInProgress || owner.reconnectInProgress ) {
			owner.handler.postDelayed(this, 100);
		}
	}

}
