package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Stops the VPN, and skips shutdown() when monService is null. unbindPending is set before finish in either
 * case.
 */
class DisconnectConfirmListener implements android.content.DialogInterface.OnClickListener {
 
	final BaseMainScreen owner;
 
	DisconnectConfirmListener(BaseMainScreen owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.requestDisconnect();
		if (owner.monService != null) {
			owner.monService.shutdown();
		}
		owner.unbindPending = true;
		owner.finish();
	}
}
