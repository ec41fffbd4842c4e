package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for button clicks and clears the log buffer
 * 
 */
class TraceStopClickListener implements View.OnClickListener {

	final TraceScreen owner;

	TraceStopClickListener(TraceScreen o) {
		owner = o;
	}

	@Override
	public void onClick(View v) {
		// This button only clears the log. Start and stop share the other button.
		owner.clearLog();
	}
}
