package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Closes MainScreen2 without stopping the VPN or touching the binding.
 */
class CloseClickListener implements android.content.DialogInterface.OnClickListener {
 
	final MainScreen2 owner;
 
	CloseClickListener(MainScreen2 owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
