package de.eldavik.vpn.ncpmon;

import android.widget.ScrollView;

/**
 * Scrolls the log view down to the last entry
 * 
 */
class TraceScrollRunnable implements Runnable {
	final TraceScreen owner;

	TraceScrollRunnable(TraceScreen o) {
		owner = o;
	}

	@Override
	public void run() {
		// When posted after an append, this runs after layout and reaches the new last line.
		owner.logScroll.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
