package de.eldavik.vpn.ncpmon;

import android.widget.ScrollView;

/**
 * A Runnable class which handles the rescrolling of the progress view
 * 
 * 
 */
class ImportProgressScrollRunnable implements Runnable {

	final ImportProgressFragment owner;

	ImportProgressScrollRunnable(ImportProgressFragment o) {
		owner = o;
	}

	@Override
	public void run() {
		// Runs after layout, so FOCUS_DOWN reaches the newest line.
		this.owner.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
