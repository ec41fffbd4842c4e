package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Listens for clicks on the 'ok' button in the log level dialog and
 * changes the log levels in the monservice
 * 
 */
class TraceLogLevelDialogListener implements DialogInterface.OnClickListener {
	final TraceScreen owner;

	TraceLogLevelDialogListener(TraceScreen o) {
		owner = o;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Skipped when the debug control is missing or not ready. The chosen levels still stay in
		// the screen's counters.
		if (owner.monService != null && owner.monReady) {
			owner.appendLog("setting debug levels to: " + String.valueOf(owner.driverLevel) + ", " + String.valueOf(owner.pppLevel) + ", "
					+ String.valueOf(owner.capiLevel) + "\n");
			owner.monService.setDebugLevels(owner.driverLevel.intValue(), owner.pppLevel.intValue(), owner.capiLevel.intValue());
		}
	}
}
