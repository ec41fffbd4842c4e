/*
 * Forwards every broadcast it is registered for to updateStatistics on the screen, ignoring the
 * intent's action and extras.
 */
package de.eldavik.vpn.ncpmon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the statistics screen on each STATDATA broadcast of the engine.
 */
class StatReceiver extends BroadcastReceiver {
	final StatisticsScreen screen;

	StatReceiver(StatisticsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		screen.updateStatistics();
	}
}
