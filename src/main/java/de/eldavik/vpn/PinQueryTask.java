/*
 * Tries up to ten times, one second apart, to bring up the main activity until uiActive is set. It
 * then broadcasts GETPIN with CLOSEMON set to 1 and the service's active profile, even if the UI
 * never became active.
 */
package de.eldavik.vpn;

import android.content.Intent;
import android.util.Log;

class PinQueryTask implements Runnable {

	final ClientMonService service;

	PinQueryTask(ClientMonService monService) {
		service = monService;
	}

	@Override
	public void run() {
		int cnt = 0;

		while (!service.uiActive && (cnt < 10)) {
			Log.e("NcpMonService", "queryPin: start main activity");
			service.startMainActivity();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cnt++;
		}

		Intent callIntent = new Intent();
		callIntent.setAction("de.eldavik.vpn.monservice.custom.intent.action.GETPIN");
		callIntent.putExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 1);
		callIntent.putExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE",
				service.activeProfile);
		service.appContext.sendBroadcast(callIntent);
	}
}
