/*
 * On each Timer tick, posts the screen's refreshTask to its handler, so the log reload runs on the
 * handler's thread rather than the Timer thread.
 */
package de.eldavik.vpn.ncpmon;

import java.util.TimerTask;

class LogUpdateTimerTask extends TimerTask {
    final MonLogScreen logScreen;

    LogUpdateTimerTask(final MonLogScreen view) {
        logScreen = view;
    }

    @Override
    public void run() {
        logScreen.handler.post(logScreen.refreshTask);
    }
}
