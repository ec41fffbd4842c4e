package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the owning MainScreen2.
 */
class FinishClickListener implements android.content.DialogInterface.OnClickListener {
 
	final MainScreen2 owner;
 
	FinishClickListener(MainScreen2 owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
