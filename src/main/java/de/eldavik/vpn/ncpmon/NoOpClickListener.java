package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Empty handler. The click triggers no action in MainScreen2.
 */
class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
 
	final MainScreen2 owner;
 
	NoOpClickListener(MainScreen2 owner) {
		this.owner = owner;
	}
 
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
