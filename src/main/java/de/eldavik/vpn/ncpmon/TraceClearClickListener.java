/*
 * Click handler that hands each click on its view to the owning trace screen's clearLog, with no
 * other state.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for button clicks and clears the log buffer
 * 
 */
class TraceClearClickListener implements View.OnClickListener {

	final TraceScreen owner;

	TraceClearClickListener(TraceScreen o) {
		owner = o;
	}

	@Override
	public void onClick(View v) {
		// This button only clears the log. Start and stop share the other button.
		owner.clearLog();
	}
}
