/*
 * A Runnable that scrolls the log screen's logScroll view to its bottom through fullScroll with
 * FOCUS_DOWN.
 */
package de.eldavik.vpn.ncpmon;

import android.widget.ScrollView;

class LogScrollToEndTask implements Runnable {
    final MonLogScreen logScreen;

    LogScrollToEndTask(final MonLogScreen view) {
        logScreen = view;
    }

    @Override
    public void run() {
        logScreen.logScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
