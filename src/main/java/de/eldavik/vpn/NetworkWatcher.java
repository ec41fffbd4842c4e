/*
 * Polls the receiver's active network every 500 ms and hands a detected change to the receiver's
 * onReceive; without a change it stops once the shared watchCount reaches 10.
 */
package de.eldavik.vpn;

import android.net.NetworkInfo;

class NetworkWatcher implements Runnable {

    final ConnectivityReceiver receiver;

    NetworkWatcher(ConnectivityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        final ConnectivityReceiver r = receiver;
        // Drops any queued copy of this runnable first, so at most one check stays pending.
        r.handler.removeCallbacks(this);
        NetworkInfo newInfo = r.connectivityManager.getActiveNetworkInfo();
        if (ConnectivityReceiver.sameNetwork(newInfo, r.lastNetworkInfo) == false) {
            String msg ="ConnectivityReceiver: network watcher triggering";
            r.monService.logMessage(msg);
            r.log("watcher: found network change");
            // trigger receiving network changes
            r.onReceive(null, null);
        } else if (++r.watchCount < 10) {
            // Starting from a counter of 0, this allows ten checks in all; a detected change
            // leaves the counter untouched.
            r.log("watcher: restart " + r.watchCount);
            // retry network watching
            r.handler.postDelayed(this, 500L);
        }
    }
}
