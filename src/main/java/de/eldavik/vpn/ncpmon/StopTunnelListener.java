package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Same sequence as DisconnectConfirmListener: stop VPN, optional shutdown(), mark unbindPending, finish.
 */
class StopTunnelListener implements android.content.DialogInterface.OnClickListener {
 
	final BaseMainScreen owner;
 
	StopTunnelListener(BaseMainScreen owner) {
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
