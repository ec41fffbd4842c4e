package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Empty handler. The click triggers no action in BaseMainScreen.
 */
class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
 
	final BaseMainScreen owner;
 
	NoOpClickListener(BaseMainScreen owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
