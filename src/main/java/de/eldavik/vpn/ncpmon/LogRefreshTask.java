/*
 * A Runnable that refreshes the log screen by calling its loadLogTail on whatever thread runs it.
 */
package de.eldavik.vpn.ncpmon;

class LogRefreshTask implements Runnable {
    final MonLogScreen logScreen;

    LogRefreshTask(final MonLogScreen view) {
        logScreen = view;
    }

    @Override
    public void run() {
        logScreen.loadLogTail();
    }
}
