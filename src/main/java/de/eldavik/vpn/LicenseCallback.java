/*
 * Handles the three license check outcomes for the monitor service. allow only logs, then hands
 * over to dontAllow when either of two checks fails. dontAllow posts message 5 to the service
 * handler, and both dontAllow and error keep launching the main screen every two seconds until
 * uiActive is set, then broadcast their result. These waits have no attempt limit, so the calling
 * thread blocks until the UI comes up.
 */
package de.eldavik.vpn;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import app.dorritix.ErrorCode;
import app.dorritix.PendingRequest;
import de.eldavik.vpn.ncpmon.MainScreen;

class LicenseCallback implements PendingRequest {

	final ClientMonService service;

	LicenseCallback(ClientMonService s) {
		service = s;
	}

	@Override
	public void allow(int r) {

		Log.v("NcpMonService", "License check result: allow");
		service.logMessage("License check result: allow");
		// A result that arrives less than 2000 ms after lastActionTime fails this check. For
		// example, lastActionTime 10,000 and a current time of 11,500 differ by 1,500, so
		// dontAllow runs.
		if ((System.currentTimeMillis() - service.lastActionTime < 2000)) {
			Log.v("NcpMonService", "License check result: t check failed");
			service.logMessage("License check result: t check failed");
			dontAllow(r);
		}

		// r must echo the random pendingCount that ServiceInitializer stored and passed into the
		// RequestContext.
		if (r != service.pendingCount) {
			Log.v("NcpMonService", "License check result: r check failed");
			service.logMessage("License check result: r check failed");
			dontAllow(r);
		}
	}

	@Override
	public void error(ErrorCode e, int r) {
		Log.e("NcpMonService", String.format("License check result: error(%1$s)", e));
		service.logMessage(String.format("License check result: error (%1$s)", e));
		while (!service.uiActive) {
			Log.e("NcpMonService", "License check result: start main activity");
			launchMainActivity();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex1) {
				ex1.printStackTrace();
			}
		}

		Intent intent = new Intent();
		intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKERROR");
		intent.putExtra("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKERRORCODE",
				String.format("%1$s", e));
		service.appContext.sendBroadcast(intent);
	}

	@Override
	public void dontAllow(int r) {
		Log.e("NcpMonService", "License check result: dont allow");
		service.logMessage("License check result: dont allow");

		// The handler may be unset; then only an error is logged, and the wait and broadcast below
		// still follow.
		if (service.handler != null) {
			Message msgObj = Message.obtain();
			msgObj.what = 5;
			service.handler.sendMessage(msgObj);
		} else {
			Log.e("NcpMonService", "dontAllow: handler not available");
		}

		while (!service.uiActive) {
			Log.e("NcpMonService", "License check result: start main activity");
			launchMainActivity();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex1) {
				ex1.printStackTrace();
			}
		}

		Intent intent = new Intent();
		intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKDONTALLOW");
		service.appContext.sendBroadcast(intent);
	}

	/**
	 * Starts MainScreen explicitly as a launcher MAIN intent. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the start comes from a service, not from an activity.
	 */
	private void launchMainActivity() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName cn = new ComponentName(service.appContext, MainScreen.class);
		intent.setComponent(cn);
		service.startActivity(intent);
	}

}
