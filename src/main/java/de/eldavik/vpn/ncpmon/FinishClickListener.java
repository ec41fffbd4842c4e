package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the owning BaseMainScreen.
 */
class FinishClickListener implements android.content.DialogInterface.OnClickListener {
 
	final BaseMainScreen owner;
 
	FinishClickListener(BaseMainScreen owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
