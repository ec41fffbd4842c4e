/*
 * Runs on its own thread and sleeps in one-second steps until the service's connectionState reads
 * 0. It then broadcasts the widget connect action, which ConnectionIntentReceiver handles by
 * calling requestConnect.
 */
package de.eldavik.vpn;

import android.content.Intent;

class ReconnectAfterDisconnectTask implements Runnable {

	final ConnectionIntentReceiver connectionIntentReceiver;
	
	ReconnectAfterDisconnectTask(ConnectionIntentReceiver connectionIntentReceiver) {
		this.connectionIntentReceiver = connectionIntentReceiver;
	}

	@Override
	public void run() {
		while( connectionIntentReceiver.monService.connectionState != 0 ) {
			try {
				// An interrupt only prints a stack trace; the loop goes on until the state is 0.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}
		Intent connectIntent = new Intent("de.eldavik.vpn.monservice.custom.intent.action.USERCONNECT_WIDGET");
		connectionIntentReceiver.monService.sendBroadcast(connectIntent);		
	}

}
