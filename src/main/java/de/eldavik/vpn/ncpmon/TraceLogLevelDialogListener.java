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
	public void onClick(DialogInterface arg0, int arg1) {
		// Skipped when the debug control is missing or not ready. The chosen levels still stay in
		// the screen's counters.
		if (owner.monService != null && owner.monReady) {
			owner.appendLog("setting debug levels to: " + String.valueOf(owner.spareCounterA) + ", " + String.valueOf(owner.spareCounterB) + ", "
					+ String.valueOf(owner.spareCounterC) + "\n");
			owner.monService.setDebugLevels(owner.spareCounterA.intValue(), owner.spareCounterB.intValue(), owner.spareCounterC.intValue());
		}
	}
}
