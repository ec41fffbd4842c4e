/*
 * Polls the service every second until its connection state is no longer 42, then broadcasts a
 * CONNECTPROFILE intent carrying the active profile. An interrupt only prints a trace, and the
 * polling continues.
 */
package de.eldavik.vpn;

import android.content.Intent;

class ConnectProfileTask implements Runnable {

	final ClientMonService service;

	ConnectProfileTask(ClientMonService monService) {
		service = monService;
	}
	@Override
	public void run() {
		// wait as long as the connection state is 42
		while(service.connectionState == 42) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent();
		intent.setAction("de.eldavik.vpn.monservice.intent.action.CONNECTPROFILE");
		intent.putExtra("PROFILE_NAME", service.activeProfile);
		service.sendBroadcast(intent);
	}
	
}
