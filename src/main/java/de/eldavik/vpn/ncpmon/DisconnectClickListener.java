/*
 * Dialog button handler that drops the monitor binding, stops the rwsrsu service only when the
 * trial flag is set, stops the monitor service, then closes BaseMainScreen.
 */
package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

import de.eldavik.vpn.LicenseChecker;

class DisconnectClickListener implements android.content.DialogInterface.OnClickListener {
 
	final BaseMainScreen owner;
 
	DisconnectClickListener(BaseMainScreen owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.stopMonBinding();
		if (LicenseChecker.getInstance().isTrialFlag()) {
			owner.stopRwsrsuService();
		}
		owner.stopMonService();
		owner.finish();
	}
}
