package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Empty handler. The click leaves BaseMainScreen and the service untouched.
 */
class IgnoreClickListener implements android.content.DialogInterface.OnClickListener {
 
	final BaseMainScreen owner;
 
	IgnoreClickListener(BaseMainScreen owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
