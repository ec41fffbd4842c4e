package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Empty handler. The click leaves MainScreen2 and the service untouched.
 */
class IgnoreClickListener implements android.content.DialogInterface.OnClickListener {
 
	final MainScreen2 owner;
 
	IgnoreClickListener(MainScreen2 owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
