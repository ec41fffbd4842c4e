/*
 * Click handler that hands each click on its view to the owning trace screen's showLogLevelDialog,
 * keeping no state itself.
 */
package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for button clicks and opens the log level dialog
 */
class TraceLogLevelClickListener implements View.OnClickListener {
	final TraceScreen owner;

	TraceLogLevelClickListener(TraceScreen o) {
		owner = o;
	}

	@Override
	public void onClick(View v) {
		// Only opens the log level dialog. The click itself changes no level.
		owner.showLogLevelDialog();
	}
}
