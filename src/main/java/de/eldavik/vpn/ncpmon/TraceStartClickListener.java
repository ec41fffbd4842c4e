package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for button clicks and starts/stops the logging
 * 
 */
class TraceStartClickListener implements View.OnClickListener {

	final TraceScreen owner;

	TraceStartClickListener(TraceScreen o) {
		owner = o;
	}

	@Override
	public void onClick(View v) {
		// One button both starts and stops logging through the owner's toggle.
		owner.toggleLogging();
	}
}
