package de.eldavik.vpn.ncpmon;

/**
 * Listens to timed events to update the traffic statistics
 * 
 * 
 */
class StatisticsRefresher implements Runnable {
	final StatisticsScreen owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            owning StatisticsScreen instance
	 */
	StatisticsRefresher(StatisticsScreen o) {
		owner = o;
	}

	/**
	 * Updates the statistics and schedules the next run after one second
	 */
	@Override
	public void run() {
		this.owner.updateStatistics();
		// Reposts itself every 1000 ms. The loop ends only when this runnable is removed from the
		// handler.
		this.owner.handler.postDelayed(this, 1000);
	}
}
