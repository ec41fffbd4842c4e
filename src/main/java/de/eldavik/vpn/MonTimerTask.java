/*
 * Runs on the service handler once a second. It calls timerTick only once monLibReady is set, and
 * reschedules itself either way.
 */
package de.eldavik.vpn;

import android.util.Log;

class MonTimerTask implements Runnable {
	final ClientMonService service;

	MonTimerTask(ClientMonService s) {
		service = s;
	}

	@Override
	public void run() {
		if (service.monLibReady) {
			service.timerTick();
		} else {
			Log.v("NcpMonService","Timer ---- monlib object not created");
		}
		service.handler.postDelayed(this, 1000);
	}
}
