package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Closes BaseMainScreen without stopping the VPN or touching the binding.
 */
class CloseClickListener implements android.content.DialogInterface.OnClickListener {
 
	final BaseMainScreen owner;
 
	CloseClickListener(BaseMainScreen owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
