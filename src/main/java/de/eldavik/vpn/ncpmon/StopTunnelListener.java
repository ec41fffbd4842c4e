package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Same sequence as DisconnectConfirmListener: stop VPN, optional shutdown(), mark unbindPending, finish.
 */
class StopTunnelListener implements android.content.DialogInterface.OnClickListener {
 
	final MainScreen2 owner;
 
	StopTunnelListener(MainScreen2 owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.isMonActive();
		if (owner.monService != null) {
			owner.monService.shutdown();
		}
		owner.unbindPending = true;
		owner.finish();
	}
}
