/*
 * Click handler that hands each click on its view to the owning trace screen's toggleLogging,
 * keeping no state itself.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for button clicks and starts/stops the logging
 * 
 */
class TraceStartStopClickListener implements View.OnClickListener {

	final TraceScreen owner;

	TraceStartStopClickListener(TraceScreen o) {
		owner = o;
	}

	@Override
	public void onClick(View v) {
		// One button both starts and stops logging through the owner's toggle.
		owner.toggleLogging();
	}
}
