/*
 * Asks the service to start its main activity every three seconds until uiActive is set, for at
 * most ten tries. It then broadcasts DOCONNECT through the application context, whether or not the
 * UI came up.
 */
package de.eldavik.vpn;

import android.content.Intent;
import android.util.Log;

class DoConnectTask implements Runnable {
	final ClientMonService service;

	DoConnectTask(ClientMonService mon) {
		service = mon;
	}
	@Override
	public void run() {
		int cnt = 0;

		while (!service.uiActive && (cnt < 10)) {
			Log.v("NcpMonService", "Start Monitor and do connect");
			service.startMainActivity();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cnt++;
		}

		Intent callIntent = new Intent();
		callIntent.setAction("de.eldavik.vpn.monservice.custom.intent.action.DOCONNECT");
		service.appContext.sendBroadcast(callIntent);
	}
}
